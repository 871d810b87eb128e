/*
 * Builds a modal login dialog that collects a user name and password, rejects either one if blank
 * after trimming, and sends both to the server through the asynchronous login service. Pressing
 * Enter in the user field moves focus to the password field, and Enter in the password field
 * clicks the commit button, so keyboard input follows the same path as a mouse click. A shared
 * wait indicator is shown while the call is pending. The reply either starts the application and
 * hides the dialog, or shows a message and returns focus to a field.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class Login extends DialogBox {
	
	/**
	 * Icon bundle created by deferred binding; it supplies the image in the dialog caption.
	 */
	Icons icons = (Icons)GWT.create(Icons.class);
	
	private TextBox			textBox_Username;
	private PasswordTextBox	passwordTextBox_Passwd;
	
	/**
	 * RPC proxy created from the synchronous interface but typed as its async counterpart; each
	 * valid commit makes one validateAccess call on it.
	 */
	private LoginServiceAsync	LoginSvc = (LoginServiceAsync) GWT.create(LoginService.class);
	
	/**
	 * Kept as a field so the password box's Enter handler can click it, even though it is assigned
	 * after that handler is registered.
	 */
	private Button	btn_Commit;
	
	public Login() {
		
		if( MngServerDBfC.debug ) {
			GWT.log("--- constructor: " + this.getClass().getSimpleName() + "() ---");
		}
		
		// Each attach moves focus to the user box; the box is created further down, but the
		// handler only runs after construction.
		addAttachHandler( new AttachEvent.Handler() {
			
			@Override
			public void onAttachOrDetach( AttachEvent event ) {
				
				if( event.isAttached() ) {
					textBox_Username.setFocus(true);
				}
				
			}
		} );
		
		// Glass blocks clicks on the page behind the dialog while it is shown.
		this.setGlassEnabled(true);
		// The caption HTML is the image's string form followed by the text.
		this.setHTML( new Image(icons.MM_zaloguj()) + " Logowanie do systemu" );

		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.setVerticalAlignment( HasVerticalAlignment.ALIGN_MIDDLE );
		this.setWidget(verticalPanel);
		
		verticalPanel.setSize("303px", "148px");
		
		// Three rows of two cells: labels on the left, inputs on the right, and the close and
		// commit buttons in the last row.
		Grid grid = new Grid(3, 2);
		verticalPanel.add(grid);
		grid.setSize("300px", "140px");
		
		Label lblNewLabel = new Label("Użytkownik:");
		lblNewLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(0, 0, lblNewLabel);
		
		textBox_Username = new TextBox();
		textBox_Username.addKeyPressHandler( new KeyPressHandler() {
			
			@Override
			public void onKeyPress( KeyPressEvent event ) {
				
				if( event.getCharCode() == KeyCodes.KEY_ENTER ) {
					passwordTextBox_Passwd.setFocus(true);
				}
				
			}
		} );
		textBox_Username.setStyleName("gwt-TextBox");
		textBox_Username.setText("");
		grid.setWidget(0, 1, textBox_Username);
		textBox_Username.setWidth("150px");
		textBox_Username.setTabIndex(1);
		// Fixed prefix plus a random 0..9999999 suffix, so the field name differs from one dialog
		// instance to the next.
		textBox_Username.setName("DSEXXEWR2301428302skehfdjwe3_" + Random.nextInt(10000000));
		
		Label lblHaso = new Label("Hasło:");
		lblHaso.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, lblHaso);
		
		passwordTextBox_Passwd = new PasswordTextBox();
		passwordTextBox_Passwd.setStyleName("gwt-TextBox-Password");
		passwordTextBox_Passwd.addKeyPressHandler( new KeyPressHandler() {
			
			@Override
			public void onKeyPress( KeyPressEvent event ) {
				
				if( event.getCharCode() == KeyCodes.KEY_ENTER ) {
					btn_Commit.click();
				}
				
			}
		} );
		grid.setWidget(1, 1, passwordTextBox_Passwd);
		passwordTextBox_Passwd.setWidth("150px");
		passwordTextBox_Passwd.setTabIndex(2);
		passwordTextBox_Passwd.setName("j24LG5PEU887Hxi89kR85hr_" + Random.nextInt(10000000));
	
		// The constructor text is replaced by the setHTML call on the next line.
		btn_Commit = new Button("dkkduwo2DASkdl_" + Random.nextInt(10000000));
		btn_Commit.setHTML("Zatwierdź");
		btn_Commit.addClickHandler( new ClickHandler() {
			
			@Override
			public void onClick( ClickEvent event ) {

				// Trimmed text is written back, so the checks and the sent values use it; for
				// example "  admin " is sent as "admin".
				textBox_Username.setText(textBox_Username.getText().trim());
				passwordTextBox_Passwd.setText(passwordTextBox_Passwd.getText().trim());
				
				// The user name is checked first, so with both fields empty only the user message
				// appears.
				if( textBox_Username.getText().trim().length() == 0 ) {
					textBox_Username.setFocus(true);
					MngServerDBfC.showMessage("Proszę podać użytkownika (login).").setFocusOnExit(textBox_Username);
					return;
				}
				
				if( passwordTextBox_Passwd.getText().trim().length() == 0 ) {
					passwordTextBox_Passwd.setFocus(true);
					MngServerDBfC.showMessage("Proszę podać hasło.").setFocusOnExit(passwordTextBox_Passwd);
					return;
				}
				
				// pozyskanie danych
				String login  = textBox_Username.getText();
				String passwd = passwordTextBox_Passwd.getText();
				// The box is emptied once read, so any reply that returns focus to it finds it
				// blank.
				passwordTextBox_Passwd.setText("");
				
				// A failure hides the wait indicator and shows a message. A null or empty result
				// leaves the dialog open with no message. Only res[0] is read.
				AsyncCallback<LoginSerial.LogElemOut[]> callback = new AsyncCallback<LoginSerial.LogElemOut[]>() {
              
					@Override
					public void onFailure( Throwable caught ) {
						MngServerDBfC.waitingHide();
						MngServerDBfC.showMessage("Nie udało się zalogować. Błąd połączenia z serwerem.").setFocusOnExit(passwordTextBox_Passwd);
					}
		
					@Override
					public void onSuccess( LoginSerial.LogElemOut res[] ) {
						MngServerDBfC.waitingHide();
						if( res != null && res.length > 0 ) {
						    // On success the application is started before the dialog hides
						    // itself.
						    if( res[0].result == true ) {
						        MngServerDBfC.startApplication();
						        hide();
						    }
						    else if( res[0].resultTxt != null && res[0].resultTxt.trim().length() > 0 ) {
						    	MngServerDBfC.showMessage("Wystąpił błąd.\n\n" + res[0].resultTxt).setFocusOnExit(textBox_Username);
						    }
						    else {
						    	MngServerDBfC.showMessage("Nieprawidłowe dane.").setFocusOnExit(textBox_Username);
						    }
						}
					}
				};
				
				LoginSerial.LogElemIn inElem = new LoginSerial.LogElemIn();
				inElem.username = login;
				inElem.password = passwd;
					
				// The callback runs only after this handler returns, so waitingShow below always
				// runs before the callback's waitingHide.
				LoginSvc.validateAccess(inElem, callback);
				
				passwordTextBox_Passwd.setText("");
				
				MngServerDBfC.waitingShow();

				login = "";
				passwd = "";
				
			}
		} );
		btn_Commit.setTabIndex(3);
		btn_Commit.setWidth("150px");
		
		Button btn_Zamknij = new Button("SDQGWQRF324623DSF_" + Random.nextInt(10000000));
		btn_Zamknij.setText("Zamknij");
		btn_Zamknij.addClickHandler( new ClickHandler() {
			
			@Override
			public void onClick( ClickEvent event ) {
				// Closing shuts the application down and hides the dialog without contacting the
				// login service.
				MngServerDBfC.closeApplication();
				hide();
			}
		} );
		grid.setWidget(2, 0, btn_Zamknij);
		btn_Zamknij.setWidth("72px");
		btn_Zamknij.setTabIndex(4);
		// Tab indices run 1 to 4: user, password, commit, close.
		grid.setWidget(2, 1, btn_Commit);

	}
	

}

/*
 * Modal dialog for adding, editing or deleting one host access entry, given the owning Access
 * panel and an entry id. An id above zero selects edit mode: the dialog fetches the entry when
 * attached, fills the IP box and shows a delete button; any other id opens an empty form for a new
 * entry. Save validates the IP text and sends it with the id through setAccessHostParams, and
 * delete asks for confirmation before calling deleteAccessHost. Whenever the form is detached, as
 * happens when the dialog hides, the owner reloads its host list, so every path that closes the
 * dialog also refreshes the table.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class AccessHostEdit extends DialogBox {

	Icons icons = GWT.create(Icons.class);

	Access owner;
	/**
	 * Id of the entry being edited; zero or below means a new entry, and the value is sent
	 * unchanged in the saved HostItem.
	 */
	int idDbfcMngAccessHost = -1;
	private AccessServiceAsync socketSvc = (AccessServiceAsync) GWT.create(AccessService.class);
	private TextBox textBox_AdresIp;
	private Button btnUsun;
	
	/**
	 * AccessHostEdit
	 * 
	 * @param ownerPtr
	 * @param _idDbfcMngAccessHost
	 */
	public AccessHostEdit( Access ownerPtr, int _idDbfcMngAccessHost ) {
		
		if( MngServerDBfC.debug ) GWT.log("--- constructor: "+ this.getClass().getSimpleName() +"() ---");
		
		setSize("600px", "300px");
		owner = ownerPtr;
		idDbfcMngAccessHost = _idDbfcMngAccessHost;
		
		setModal(true);
		setGlassEnabled(true);
		
		// Only strictly positive ids count as existing entries, so both 0 and -1 produce the add
		// title.
		if( idDbfcMngAccessHost>0 ) { // --- edycja ---
			Image editImg = new Image(icons.MM_mng_access_host_edit());
			setHTML(editImg+" Edycja parametrów dostępu dla komputera");
		}else{ // --- dodanie nowego ---
			Image addImg = new Image(icons.MM_mng_access_host_add());
			setHTML(addImg+" Dodanie dostępu dla komputera");
		}
		
		FormPanel formPanel = new FormPanel();
		// Only detach matters here, and it covers Cancel, a successful save or delete, and every
		// failure path that calls hide().
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if( event.isAttached() ) {
				}else{
					owner.reloadAccessHostList();
				}
			}
		});
		setWidget(formPanel);
		formPanel.setSize("100%", "");
		
		final Grid grid = new Grid(5, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("100%", "100%");

		Label lblAdresIp = new Label("Adres IP:");
		lblAdresIp.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(0, 0, lblAdresIp);

		textBox_AdresIp = new TextBox();
		textBox_AdresIp.setStyleName("gwt-TextBox");
		grid.setWidget(0, 1, textBox_AdresIp);
		textBox_AdresIp.setWidth("163px");
		textBox_AdresIp.setMaxLength(50);

		final Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		grid.setWidget(2, 0, btnAnuluj);
		btnAnuluj.setWidth("63px");

		Image saveImg = new Image(icons.MM_mng_access_host_save());
		final Button btnZapisz = new Button("");
		btnZapisz.setHTML(saveImg+" Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		btnZapisz.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The trimmed text is written back before the checks, so the value checked is the
				// value sent; "  " becomes empty and is rejected.
				textBox_AdresIp.setText( textBox_AdresIp.getText().trim() );
				if( textBox_AdresIp.getText().length()==0 ) {
					MngServerDBfC.showMessage("Brak Adresu IP!");
					return;
				}
				// Texts of one to three characters are refused; four or more go to the server.
				if( textBox_AdresIp.getText().length()<4 ) {
					MngServerDBfC.showMessage("Adres IP jest zbyt krótki.\n\n Adres IP musi mieć minimum 7 znaków.");
					return;
				}
				
				AsyncCallback<AccessSerial.Result[]> callback = new AsyncCallback<AccessSerial.Result[]>() {
					public void onFailure(Throwable caught) {
						MngServerDBfC.callbackOnFailure("callback::setDbParams", caught);
						// A transport failure is reported and the dialog closed, which still
						// reloads the owner's list.
						hide();
					}
					public void onSuccess(AccessSerial.Result[] res) {
						if( res!=null && res.length>0 ) {
							// Only the first Result is read; false shows its error and keeps the
							// dialog open for correction, while true hides it and so triggers the
							// owner's reload.
							if( res[0].res ) { // "res OK"
								hide();
							}else{
								MngServerDBfC.showMessage("Błąd: <br />"+ res[0].error);
							}
						}else{
							Window.alert( "callback::setAccessHostParams::onSuccess::no response" );
						}
					} // onSuccess
				}; // AsyncCallback=callback
				AccessSerial.HostItem item = new AccessSerial.HostItem();
				item.setIdDbfcMngAccessHost(idDbfcMngAccessHost); 
				item.setIp(textBox_AdresIp.getValue());
				
				socketSvc.setAccessHostParams(item, callback);
			} // onClick
		});
		grid.setWidget(2, 1, btnZapisz);
		btnZapisz.setWidth("90px");
		
		Image delImg = new Image(icons.MM_mng_access_host_del());
		btnUsun = new Button("");
		btnUsun.setHTML(delImg+" Usuń");
		grid.setWidget(4, 0, btnUsun);
		btnUsun.setWidth("83px");
		// This aligns the Cancel cell in row 2, not the delete button's row 4.
		grid.getCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		btnUsun.setVisible(false);
		// The delete handler and the loading attach handler are added only in edit mode, so a new
		// entry never issues get or delete calls with its id.
		if( _idDbfcMngAccessHost>0 ) { // --- edycja ---
			btnUsun.setVisible(true);
			btnUsun.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					final String msg = "Czy na pewno konfiguracja dostępu dla komputera ma zostać usunięta? \n\n";
					final QuestionDialog qd = MngServerDBfC.showQuestion(msg);
					qd.addCloseHandler(new CloseHandler<PopupPanel>() {
						@Override
						public void onClose(CloseEvent<PopupPanel> event) {
							// The answer is read once the question dialog closes; a negative
							// answer leaves this dialog unchanged.
							if( qd.getResult() ) { // "res OK"
								AsyncCallback<AccessSerial.Result[]> callback = new AsyncCallback<AccessSerial.Result[]>() {
									public void onFailure(Throwable caught) {
										MngServerDBfC.callbackOnFailure("callback::deleteAccessHost", caught);
										hide();
									}
									public void onSuccess(AccessSerial.Result[] res) {
										if( res!=null && res.length>0 ) {
											if( res[0].res ) { // "res OK"
												MngServerDBfC.showMessage("Konfiguracja dostępu dla komputera została usunięta.");
												hide();
											}else{
												MngServerDBfC.showMessage("Błąd: <br />"+ res[0].error);
											}
										}else{
											Window.alert( "callback::deleteAccessHost::onSuccess::no response" );
										}
									} // onSuccess
								}; // AsyncCallback=callback
								socketSvc.deleteAccessHost(idDbfcMngAccessHost, callback);
							} // qd.getResult
						}
					});
				}
			});			
			addAttachHandler(new AttachEvent.Handler() {
				@Override
				public void onAttachOrDetach(AttachEvent event) {
					// --- OnAttach ---
					if( event.isAttached() ) { 
						// --- pobranie parametrów dostępu dla komputera ---
						AsyncCallback<AccessSerial.HostItem[]> callback = new AsyncCallback<AccessSerial.HostItem[]>() {
							@Override
							public void onFailure(Throwable caught) {
								MngServerDBfC.callbackOnFailure("callback::getAccessHostParams", caught);
								hide();
							}
							@Override
							public void onSuccess(AccessSerial.HostItem[] res) {
								if( res!=null && res.length>0 ) {
									for( int i=0; i<res.length; i++ ) {
										// Only entries with mode 20 set the text box; others are
										// skipped, and if several qualify the last one's IP
										// remains.
										short _mode = res[i].getMode();
										switch( _mode ) {
										case 20:
											// --- ok ---
											textBox_AdresIp.setValue(res[i].getIp());
											break;
										default:
											// --- skip ---
										}
									} // for
								} // if( res!=null && res.length>0 )
							} // onSuccess
						}; // AsyncCallback<AccessSerial.HostItem[]>
						socketSvc.getAccessHostParams(idDbfcMngAccessHost, callback);
					}
				} // onAttachOrDetach
			}); // addAttachHandler
		} // if( idDbfcMngAccessHost>0 )
		else { // if( idDbfcMngAccessHost>0 )
			// A new entry starts from an empty box.
			textBox_AdresIp.setValue("");
		} // if( idDbfcMngAccessHost>0 )
		
	} // AccessHostEdit

	
} // klasa AccessHostEdit

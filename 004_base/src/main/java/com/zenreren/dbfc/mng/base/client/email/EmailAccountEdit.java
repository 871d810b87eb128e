/*
 * A modal dialog for creating, editing or deleting one mail account through the asynchronous email
 * service. The constructor builds a two-column grid of labelled inputs and wires their handlers,
 * but loads nothing. When the dialog is attached, it calls getAccountParams, fills the server list
 * and two parallel arrays, and copies the stored values into the inputs. It then calls
 * changeServer to show only the inputs that fit the selected server. The save handler checks the
 * inputs and packs them into an AccountItem for setAccountParams, the delete handler calls
 * accountDelete after a confirmation, and each detach of the form makes the owner reload its list.
 */
package com.zenreren.dbfc.mng.base.client.email;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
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
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class EmailAccountEdit extends DialogBox {
	
	Icons icons = (Icons) GWT.create(Icons.class);
	
	EmailAccount owner ;
	
	/**
	 * Positive values mean an existing account is being edited, which shows the delete button and
	 * lets changeServer act. Zero or less means a new account.
	 */
	int idDbfcEmailAccount ;
	/**
	 * Passed unchanged to getAccountParams together with the account id. changeServer uses a local
	 * variable of the same name, not this field.
	 */
	int inputOutput ;
	private TextBox textBox_Username;
	private TextBox textBox_Password;
	/**
	 * One async proxy shared by the load, save and delete calls.
	 */
	private EmailServiceAsync emailSvc = (EmailServiceAsync) GWT.create(EmailService.class);
	private IntegerBox integerBox_maxFetchCntSingleConn;
	private Label lblAddressFrom ;
	private TextBox textBox_AddressFrom ;
	private ListBox listBox_Server ;
	private Button btnUsun;
	/**
	 * Holds the server id for each entry of the last getAccountParams response, at the same index
	 * as that entry. It is null until the response arrives, and holds -1 where an entry was not a
	 * server entry.
	 */
	private int[] idDbfcEmailServerTab = null;
	/**
	 * Holds the inputOutput value per response index, which changeServer reads to pick the visible
	 * inputs. Non-server entries hold -1, as in the id array.
	 */
	private short[] inputOutputServerTab = null;
	private Label lblMaxFetchSizeBytes ;
	private IntegerBox integerBox_MaxFetchSizeBytes ;
	private Label lblMaxFetchCntSingleConn ;
	private Label lblEnabled ;
	private SimpleCheckBox simpleCheckBox_Enabled ;
	private Label lblLeaveCopyOnServer ;
	private SimpleCheckBox simpleCheckBox_LeaveCopyOnServer ;

	/**
	 * IdDbfcEmailAccount is final because the save, delete and load handlers all capture it. Data
	 * reaches the inputs only after the dialog is attached.
	 */
	public EmailAccountEdit(EmailAccount ownerPtr, final int IdDbfcEmailAccount, int inputOutput) {
		
		this.setSize("700px", "400px");
		
		this.owner = ownerPtr;
		
		this.idDbfcEmailAccount = IdDbfcEmailAccount;
		this.inputOutput = inputOutput;
		
		this.setModal(true);
		this.setGlassEnabled(true);
		
		// setHTML receives the Image's string form, which is its markup, so the title shows the
		// icon followed by the text.
		if(IdDbfcEmailAccount>0) {
			Image editImg =new Image( icons.MM_email_account_edit() );
			this.setHTML(editImg +" "+ "Edycja parametrów konta pocztowego");
		}else {
			Image addImg =new Image( icons.MM_email_account_add() );
			this.setHTML(addImg +" "+ "Dodanie konta pocztowego");
		}
		
		FormPanel formPanel = new FormPanel();
		// The form detaches when the dialog is hidden, whether by cancel, a successful save or
		// delete, or a failed call. In each of these cases the owner reloads its list.
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if( ! event.isAttached() ) {
					EmailAccountEdit.this.owner.reloadDbList();
				}
			}
		});
		setWidget(formPanel);
		formPanel.setSize("100%", "");
		
		// The grid has thirteen rows by two columns. Rows 0, 4 and 11 stay empty as spacing, and
		// row 12 holds only the delete button.
		Grid grid = new Grid(13, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("100%", "100%");
		
		Label lblProtocol = new Label("Serwer pocztowy:");
		lblProtocol.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, lblProtocol);
		
		listBox_Server = new ListBox();
		// Picking another server reruns changeServer, so the visible inputs follow the new
		// selection.
		listBox_Server.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				EmailAccountEdit.this.changeServer();
			}
		});
		listBox_Server.setStyleName("gwt-ListBox");
		grid.setWidget(1, 1, listBox_Server);
		listBox_Server.setWidth("100%");
		listBox_Server.setVisibleItemCount(1);
		
		Label lblUsername = new Label("Login (nazwa konta pocztowego):");
		lblUsername.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(2, 0, lblUsername);
		
		textBox_Username = new TextBox();
		textBox_Username.setStyleName("gwt-TextBox");
		textBox_Username.setMaxLength(100);
		grid.setWidget(2, 1, textBox_Username);
		textBox_Username.setWidth("95%");
		
		Label lblPassword = new Label("Hasło:");
		lblPassword.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(3, 0, lblPassword);
		
		textBox_Password = new TextBox();
		textBox_Password.setStyleName("gwt-TextBox");
		textBox_Password.setMaxLength(100);
		grid.setWidget(3, 1, textBox_Password);
		textBox_Password.setWidth("95%");
		
		
		lblMaxFetchCntSingleConn = new Label("Maksymalna liczba wiadomości w 1 połączniu:");
		lblMaxFetchCntSingleConn.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(5, 0, lblMaxFetchCntSingleConn);
		
		integerBox_maxFetchCntSingleConn = new IntegerBox();
		integerBox_maxFetchCntSingleConn.setStyleName("gwt-TextBox-Integer");
		integerBox_maxFetchCntSingleConn.setMaxLength(5);
		grid.setWidget(5, 1, integerBox_maxFetchCntSingleConn);
		integerBox_maxFetchCntSingleConn.setWidth("56px");
		// Cancels any typed character that is not a digit. Keys whose Unicode code is zero or less
		// are let through, so only non-digit characters are blocked.
		integerBox_maxFetchCntSingleConn.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if ( ! ((Character.isDigit(event.getCharCode())) ||
						(event.getUnicodeCharCode()<=0))) {
					((IntegerBox)event.getSource()).cancelKey();
				}
			}
		});
		
		
		lblAddressFrom = new Label("Adres e-mail (FROM):");
		lblAddressFrom.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(6, 0, lblAddressFrom);
		
		textBox_AddressFrom = new TextBox();
		textBox_AddressFrom.setStyleName("gwt-TextBox");
		textBox_AddressFrom.setMaxLength(313);
		grid.setWidget(6, 1, textBox_AddressFrom);
		textBox_AddressFrom.setWidth("100%");
		
		
		
		Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				EmailAccountEdit.this.hide();
			}
		});
		
		
		
		
		lblMaxFetchSizeBytes = new Label("Pobieranie wiadomości o maksymalnej wielkości:");
		lblMaxFetchSizeBytes.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(7, 0, lblMaxFetchSizeBytes);
		
		integerBox_MaxFetchSizeBytes = new IntegerBox();
		integerBox_MaxFetchSizeBytes.setStyleName("gwt-TextBox-Integer");
		// Nine digits allow at most 999999999, which still fits the int held by the IntegerBox.
		integerBox_MaxFetchSizeBytes.setMaxLength(9);
		grid.setWidget(7, 1, integerBox_MaxFetchSizeBytes);
		integerBox_MaxFetchSizeBytes.setWidth("95px");
		integerBox_MaxFetchSizeBytes.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if ( ! ((Character.isDigit(event.getCharCode())) ||
						(event.getUnicodeCharCode()<=0))) {
					((IntegerBox)event.getSource()).cancelKey();
				}
			}
		});
		
		
		
		
		lblEnabled = new Label("Aktywność:");
		lblEnabled.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(8, 0, lblEnabled);
		
		simpleCheckBox_Enabled = new SimpleCheckBox();
		grid.setWidget(8, 1, simpleCheckBox_Enabled);
		
		
		
		
		lblLeaveCopyOnServer = new Label("Pozostaw kopię wiadomości na serwerze:");
		lblLeaveCopyOnServer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(9, 0, lblLeaveCopyOnServer);
		
		simpleCheckBox_LeaveCopyOnServer = new SimpleCheckBox();
		grid.setWidget(9, 1, simpleCheckBox_LeaveCopyOnServer);
		
		
		
		
		
		
		grid.setWidget(10, 0, btnAnuluj);
		btnAnuluj.setWidth("63px");
		
		Image saveImg =new Image( icons.MM_email_account_save() );
		Button btnZapisz = new Button("");
		btnZapisz.setHTML(saveImg +" "+"Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		btnZapisz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The trimmed text is written back into the boxes, so the user sees what is sent,
				// and a value made only of spaces counts as empty in the checks below.
				EmailAccountEdit.this.textBox_Username.setText(EmailAccountEdit.this.textBox_Username.getText().trim());
				EmailAccountEdit.this.textBox_Password.setText(EmailAccountEdit.this.textBox_Password.getText().trim());
				EmailAccountEdit.this.textBox_AddressFrom.setText(EmailAccountEdit.this.textBox_AddressFrom.getText().trim());
				
				if (EmailAccountEdit.this.textBox_Username.getText().length()==0) {
					MngServerDBfC.showMessage("Brak loginu do konta pocztowego!");
					return ;
				}
				if (EmailAccountEdit.this.textBox_Password.getText().length()==0) {
					MngServerDBfC.showMessage("Brak hasła do konta pocztowego!");
					return ;
				}
				// A null value, from an empty or unparsable box, passes this check and is later
				// sent as -1. Example: 40000 fits the five-digit box but stops here with a
				// message, while 32767 is accepted.
				if (EmailAccountEdit.this.integerBox_maxFetchCntSingleConn.getValue()!=null &&
						EmailAccountEdit.this.integerBox_maxFetchCntSingleConn.getValue().intValue() > Short.MAX_VALUE) {
					MngServerDBfC.showMessage("Maksymalna liczba wiadomości w 1 połączeniu nie może przekraczać "+Short.MAX_VALUE+"!");
					return ;
				}
				
                AsyncCallback<EmailSerial.Result[]> callback = new AsyncCallback<EmailSerial.Result[]>() {
                  @Override
                  public void onFailure(Throwable caught) {
                    MngServerDBfC.callbackOnFailure("callback::setAccountParams", caught);
                    // On a transport failure the error is reported and the dialog is closed
                    // anyway, which still triggers the owner reload.
                    EmailAccountEdit.this.hide();
                  }
                  @Override
                  public void onSuccess(EmailSerial.Result[] res) {
                    	// Only the first result is read. A true result hides the dialog, and the
                    	// detach handler then reloads the owner's list. A false result shows the
                    	// returned error text and leaves the dialog open so the inputs can be
                    	// corrected.
                    	if ( res != null && res.length>0 ) {
               	  		 	if (res[0].res) {
               	  		 		EmailAccountEdit.this.hide();
               	  		 	}else {
            	  		 			MngServerDBfC.showMessage("Błąd: <br />"+res[0].error);
               	  		 	}
                    	}else {
                    		Window.alert("callback::setAccountParams::onSuccess::no response");
                    	}
                  }
                };
                
                // -1 is sent when nothing is selected or the index lies outside the id array.
                // Example: with three server entries and list index 1 selected, the id stored at
                // position 1 of idDbfcEmailServerTab is sent.
                int idDbfcEmailServer = -1;
                if ( (EmailAccountEdit.this.listBox_Server.getSelectedIndex() >= 0) &&
                	 (EmailAccountEdit.this.listBox_Server.getSelectedIndex() < EmailAccountEdit.this.idDbfcEmailServerTab.length) ) { 
                	idDbfcEmailServer = EmailAccountEdit.this.idDbfcEmailServerTab[EmailAccountEdit.this.listBox_Server.getSelectedIndex()];
                }
                
                EmailSerial.AccountItem item = new EmailSerial.AccountItem();
                // The constructor's id is sent as is, so a new account reaches the service with an
                // id of zero or less.
                item.setIdDbfcEmailAccount( IdDbfcEmailAccount );
                item.setUsername( EmailAccountEdit.this.textBox_Username.getValue() );
                item.setPassword( EmailAccountEdit.this.textBox_Password.getValue() );
                if(EmailAccountEdit.this.integerBox_maxFetchCntSingleConn.getValue()!=null) {
                	// The box allows five digits, but values above 32767 are rejected before this
                	// point, so the cast to short keeps the entered value.
                	item.setMaxFetchCntSingleConn( (short)(EmailAccountEdit.this.integerBox_maxFetchCntSingleConn.getValue().intValue()));
			    }else {
			    	item.setMaxFetchCntSingleConn( (short)-1 );
			    }
                item.setIdDbfcEmailServer(idDbfcEmailServer);  
                
                item.setAddressFrom( EmailAccountEdit.this.textBox_AddressFrom.getValue() );
                
                // An empty size box is sent as -1, the same way an empty count box is.
                if(EmailAccountEdit.this.integerBox_MaxFetchSizeBytes.getValue()!=null) { 
                	item.setMaxFetchSizeBytes(EmailAccountEdit.this.integerBox_MaxFetchSizeBytes.getValue());
                }else {
                	item.setMaxFetchSizeBytes(-1);
                }
                item.setEnabled(EmailAccountEdit.this.simpleCheckBox_Enabled.getValue());
                item.setLeaveCopyOnServer(EmailAccountEdit.this.simpleCheckBox_LeaveCopyOnServer.getValue());
                
                EmailAccountEdit.this.emailSvc.setAccountParams( item,  callback ); 
			}
		});
		grid.setWidget(10, 1, btnZapisz);
		btnZapisz.setWidth("90px");
		
		
		Image delImg =new Image( icons.MM_email_account_del() );
		btnUsun = new Button("");
		btnUsun.setHTML(delImg +" "+"Usuń");
		grid.setWidget(12, 0, btnUsun);
		btnUsun.setWidth("83px");
		
		grid.getCellFormatter().setHorizontalAlignment(10, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		grid.getCellFormatter().setVerticalAlignment(5, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		
		// For a new account the delete button stays hidden and gets no click handler, since there
		// is no stored account to remove.
		btnUsun.setVisible(false);
		if (IdDbfcEmailAccount>0) {
			btnUsun.setVisible(true);
			btnUsun.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					String msg = "Czy na pewno konfiguracja konta pocztowego ma zostać usunięta? \n\n";
					
					final QuestionDialog qd = MngServerDBfC.showQuestion(msg);
					// The delete request goes out only when the question dialog closes with a true
					// result. Any other close does nothing.
					qd.addCloseHandler(new CloseHandler() {
						@Override
						public void onClose(CloseEvent event) {
							if (qd.getResult()) {
			                    AsyncCallback<EmailSerial.Result[]> callback = new AsyncCallback<EmailSerial.Result[]>() {
			                        @Override
			                        public void onFailure(Throwable caught) {
			                            MngServerDBfC.callbackOnFailure("callback::AccountDelete", caught);
			                            EmailAccountEdit.this.hide();
			                        }
			                        @Override
			                        public void onSuccess(EmailSerial.Result[] res) {
			                        	// The reply is handled as in save, except that a success
			                        	// also shows a confirmation message before hiding.
			                        	if ( res != null && res.length>0 ) {
			                   	  		 	if (res[0].res) {
			                   	  		 		MngServerDBfC.showMessage("Konfiguracja konta pocztowego została usunięta.");
			                   	  		 		EmailAccountEdit.this.hide();
			                   	  		 	}else {
		                	  		 			MngServerDBfC.showMessage("Błąd: <br />"+res[0].error);
			                   	  		 	}
			                        	}else {
			                        		Window.alert("callback::deleteDatabase::onSuccess::no response");
			                        	}
			                        }
			                      };
			                      EmailAccountEdit.this.emailSvc.accountDelete( IdDbfcEmailAccount, callback); 
							}
						}
					});
				}
			});
		}
		
		// Each attach of the dialog requests the account parameters again. The reply both builds
		// the server list and carries the stored values, so the list is cleared and rebuilt every
		// time.
		addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if ( event.isAttached() ) {
					AsyncCallback<EmailSerial.AccountItem[]> callback = new AsyncCallback<EmailSerial.AccountItem[]>() {
	                    @Override
	                    public void onFailure(Throwable caught) {
	                        MngServerDBfC.callbackOnFailure("callbackX", caught);
	                        EmailAccountEdit.this.hide();
	                    }
	                    @Override
	                    public void onSuccess(EmailSerial.AccountItem[] res) {
	                	  	EmailAccountEdit.this.listBox_Server.clear();
	                	  	
	                	  	// Both arrays are reset to zero length before the reply is read, so a
	                	  	// null or empty reply leaves no stale entries. In that case
	                	  	// changeServer is not called.
	                	  	EmailAccountEdit.this.idDbfcEmailServerTab = new int[0];
	                	  	EmailAccountEdit.this.inputOutputServerTab = new short[0];
	                	  	if ( res != null && res.length>0 ) {
	                	  		EmailAccountEdit.this.idDbfcEmailServerTab = new int[res.length];
	                	  		EmailAccountEdit.this.inputOutputServerTab = new short[res.length];
	                	  		for (int i=0; i<res.length; i++) {
	                	  			EmailAccountEdit.this.idDbfcEmailServerTab[i] = -1;
	                	  			EmailAccountEdit.this.inputOutputServerTab[i] = -1;
	                	  			short mode = res[i].getMode();
	                	  			
	                	  			// Entries of any other mode keep their -1 placeholders in both
	                	  			// arrays and add nothing to the list.
	                	  			switch( mode ){
	                	  			
		                	  			// server list entry
		                	  			case 10:
		                	  				EmailAccountEdit.this.listBox_Server.addItem(res[i].getServerName());
		                	  				EmailAccountEdit.this.idDbfcEmailServerTab[i] = res[i].getIdDbfcEmailServer();
		                	  				EmailAccountEdit.this.inputOutputServerTab[i] = res[i].getInputOutput();
		                	  				break;
		                  	  			  
		                	  			  // account parameters
		                	  			  case 20:
		          	                	  	EmailAccountEdit.this.textBox_Username.setText( res[i].getUsername() );
		          	                	  	EmailAccountEdit.this.textBox_Password.setText( res[i].getPassword() );
		          	                	  	// The stored short count is widened to int for the
		          	                	  	// IntegerBox.
		          	                	  	EmailAccountEdit.this.integerBox_maxFetchCntSingleConn.setValue( (int)res[i].getMaxFetchCntSingleConn() );
		          	                	  	
		          	                	  	int idDbfcEmailServer = res[i].getIdDbfcEmailServer();
		          	                	  	// Only a positive server id is looked up. The loop
		          	                	  	// selects the list index equal to the first array
		          	                	  	// position holding that id, and -1 placeholders can
		          	                	  	// never match.
		          	                	  	if ( idDbfcEmailServer > 0 ) {
		          	                	  		for (int p=0; p<EmailAccountEdit.this.idDbfcEmailServerTab.length; p++) {
		          	                	  			if ( EmailAccountEdit.this.idDbfcEmailServerTab[p] == idDbfcEmailServer ) {
		          	                	  				EmailAccountEdit.this.listBox_Server.setSelectedIndex( p );
		          	                	  				break;
		          	                	  			}
		          	                	  		}
		          	                	  	}
		          	                	  	
		          	                	  	EmailAccountEdit.this.textBox_AddressFrom.setText( res[i].getAddressFrom() );
		          	                	  	EmailAccountEdit.this.integerBox_MaxFetchSizeBytes.setValue( res[i].getMaxFetchSizeBytes() );
		          	                	  	EmailAccountEdit.this.simpleCheckBox_Enabled.setValue( res[i].isEnabled() );
		          	                	  	EmailAccountEdit.this.simpleCheckBox_LeaveCopyOnServer.setValue( res[i].isLeaveCopyOnServer() );
		          	                	  	
		                	  			  	break;
	                	  			} //switch
	                	  		} //for
	                	  			                	  		
	                	  		// Runs after all entries are processed, so the visible inputs
	                	  		// match the server selected from the stored account.
	                	  		EmailAccountEdit.this.changeServer();
	                	  		return;
	                    	}
	                    }
	                  };
	                  
	                  EmailAccountEdit.this.emailSvc.getAccountParams( IdDbfcEmailAccount, inputOutput, callback); 
				}
			}
		});
		
		// For a new account the count, sender address and size inputs start hidden. They stay
		// hidden because changeServer does nothing while the account id is zero or less. The
		// hidden count box still holds 0, so a save sends 0 rather than -1, while the empty size
		// box sends -1.
		if ( IdDbfcEmailAccount <= 0 ) {
			listBox_Server.setSelectedIndex(0);
			this.textBox_Username.setText("");
			this.textBox_Password.setText("");
			this.integerBox_maxFetchCntSingleConn.setValue( 0 );
			this.textBox_AddressFrom.setValue("");
			
			integerBox_maxFetchCntSingleConn.setVisible( false );
			textBox_AddressFrom.setVisible( false );
			integerBox_MaxFetchSizeBytes.setVisible( false );
			this.lblMaxFetchCntSingleConn.setVisible( false );
			this.lblAddressFrom.setVisible( false );
			this.lblMaxFetchSizeBytes.setVisible( false );
			
			simpleCheckBox_Enabled.setValue( true );
			simpleCheckBox_LeaveCopyOnServer.setValue( false );
		}
			
		
	}
	
	/**
	 * Acts only for an existing account. It reads the inputOutput value stored for the selected
	 * list index: 1 shows the size limit and the leave-copy checkbox and hides the sender address,
	 * 2 does the reverse, and any other value leaves visibility unchanged.
	 */
	private void changeServer(){

		if ( idDbfcEmailAccount > 0 ) {
			
    	  // This local variable shadows the inputOutput field. It stays -1 when nothing is
    	  // selected or the index lies outside the array, so nothing changes.
    	  short inputOutput = -1;
    	  if ( (this.listBox_Server.getSelectedIndex() >= 0) &&
    			   (this.listBox_Server.getSelectedIndex()<this.inputOutputServerTab.length) )
    	  {
    		  inputOutput = this.inputOutputServerTab[this.listBox_Server.getSelectedIndex()];
    	  }
    	  
    	  if ( inputOutput==1 ) {
    		  lblMaxFetchSizeBytes.setVisible( true );
    		  integerBox_MaxFetchSizeBytes.setVisible( true );
    		  textBox_AddressFrom.setVisible( false );
    		  lblAddressFrom.setVisible( false );
   			  simpleCheckBox_LeaveCopyOnServer.setVisible( true );
   			  lblLeaveCopyOnServer.setVisible( true );
    	  }else
    	  if ( inputOutput==2 ) {
    		  lblMaxFetchSizeBytes.setVisible( false );
    		  integerBox_MaxFetchSizeBytes.setVisible( false );
    		  textBox_AddressFrom.setVisible( true );
    		  lblAddressFrom.setVisible( true );
   			  simpleCheckBox_LeaveCopyOnServer.setVisible( false );
   			  lblLeaveCopyOnServer.setVisible( false );
    	  }
		}
		
	}
	
}

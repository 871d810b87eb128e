/*
 * A modal GWT dialog that creates a new email server entry or edits an existing one, and can
 * delete an existing one. The constructor builds a grid form and wires handlers. When the dialog
 * is attached, getServerParams returns mixed rows: mode 10 rows fill the protocol list box and two
 * protocol arrays, and a mode 20 row fills the form fields. Save trims and checks the input,
 * builds a ServerItem and sends it through setServerParams. Delete asks for confirmation, then
 * calls serverDelete, and detaching the form makes the owner reload its list.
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
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class EmailServerEdit extends DialogBox{
		
	/**
	 * Image bundle created through deferred binding; it supplies the caption icons and the save
	 * and delete button icons.
	 */
	Icons icons = (Icons) GWT.create(Icons.class);

	/**
	 * Receives reloadDbList whenever the form is detached, so its list is refreshed after any
	 * close.
	 */
	EmailServer owner;
	/**
	 * A value above zero means edit mode and at most zero means a new server; changeProtocol reads
	 * this field, while the constructor's handlers use the parameter with the same value.
	 */
	int idDbfcEmailServer;
	/**
	 * Passed unchanged to getServerParams when the dialog attaches.
	 */
	int inputOutput;
		
	private TextBox textBox_Address;
	/**
	 * RPC proxy for EmailService; every call is asynchronous and its result arrives only in the
	 * callback.
	 */
	private EmailServiceAsync emailSvc = (EmailServiceAsync) GWT.create(EmailService.class);
	private IntegerBox integerBox_Port;
	private TextBox textBox_Imap4MbSeparator;
	private TextBox textBox_Imap4InboxName;
	private TextBox textBox_SslTrust;
	private ListBox listBox_Protocol;
	private Button btnUsun;
	
	// protocol ids
	private int[] idDbfcEmailProtocolTab=null;
	/**
	 * Filled from the same result rows as idDbfcEmailProtocolTab, with -1 for rows that are not
	 * protocol entries; changeProtocol treats the value 2 as an output server. Both arrays stay
	 * null until the first getServerParams success.
	 */
	private short[] inputOutputProtocolTab=null;

	private IntegerBox integerBox_Timeout;
	private IntegerBox integerBox_ConnectionTimeout;
	private Label lblPort;
	private Label lblImap4MbSeparator;
	private Label lblImap4InboxName;
	private Label lblSslTrust;
	private Label lblConnTimeout;
	private Label lblTimeout;
	
	
	// main constructor
	public EmailServerEdit(EmailServer ownerPtr, int IdDbfcEmailServer, int inputOutput) {

		// init
		setSize("700px", "400px");
		this.owner=ownerPtr;
		this.idDbfcEmailServer=IdDbfcEmailServer;
		this.inputOutput=inputOutput;

		// Set the dialog box's caption.
		setModal(true);
		setGlassEnabled(true);
		// The caption and icon depend on the mode: a positive id means edit, anything else means
		// add.
		if(IdDbfcEmailServer>0) {
			Image editImg=new Image(icons.MM_email_server_edit());
			// Concatenating an Image uses its toString, which gives the element's HTML, so setHTML
			// shows the icon before the text.
			setHTML(editImg+" Edycja parametrów serwera pocztowego");
		}
		else {
			Image addImg=new Image(icons.MM_email_server_add());
			setHTML(addImg+" Dodanie serwera pocztowego");
		}

		// Create essential layout
		FormPanel formPanel = new FormPanel();
		// Runs on detach, which happens on Cancel, after a successful save or delete, and after an
		// RPC failure, so the owner reloads in every one of these cases.
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if(!event.isAttached()) {
					owner.reloadDbList();
				}
			}
		});
		setWidget(formPanel);
		formPanel.setSize("100%", "");

		// Has 13 rows, of which only rows 1 to 8, 10 and 12 get widgets; the rest stay empty as
		// spacing.
		final Grid grid = new Grid(13, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("100%", "100%");

		Label lblProtocol = new Label("Protokół:");
		lblProtocol.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, lblProtocol);
		
		listBox_Protocol = new ListBox();
		// Re-evaluates which IMAP fields are visible each time the user picks another protocol.
		listBox_Protocol.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				changeProtocol();
			}
		});
		listBox_Protocol.setStyleName("gwt-ListBox");
		grid.setWidget(1, 1, listBox_Protocol);
		listBox_Protocol.setWidth("100%");
		listBox_Protocol.setVisibleItemCount(1);

		Label lblNewLabel = new Label("Adres (nazwa domenowa lub IP):");
		lblNewLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(2, 0, lblNewLabel);
		
		textBox_Address = new TextBox();
		textBox_Address.setStyleName("gwt-TextBox");
		textBox_Address.setMaxLength(100);
		grid.setWidget(2, 1, textBox_Address);
		textBox_Address.setWidth("95%");
		
		lblPort = new Label("Port:");
		lblPort.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(3, 0, lblPort);
		
		integerBox_Port = new IntegerBox();
		integerBox_Port.setStyleName("gwt-TextBox-Integer");
		// Five characters allow port numbers up to 99999.
		integerBox_Port.setMaxLength(5);
		grid.setWidget(3, 1, integerBox_Port);
		integerBox_Port.setWidth("56px");
		
		// Cancels any typed non-digit character. Keys whose unicode char code is 0 are let
		// through, so control keys still work. Pasted text is not filtered; an unparsable value
		// reads as null on save and is sent as -1.
		integerBox_Port.addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {
				if (!Character.isDigit(event.getCharCode())) {
					if (event.getUnicodeCharCode() > 0)
						((IntegerBox) event.getSource()).cancelKey();
				}
			}
		});
		
		lblImap4MbSeparator = new Label("Imap4 - znak separatora:");
		lblImap4MbSeparator.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(4, 0, lblImap4MbSeparator);
		
		textBox_Imap4MbSeparator = new TextBox();
		textBox_Imap4MbSeparator.setStyleName("gwt-TextBox");
		// The IMAP mailbox separator is a single character.
		textBox_Imap4MbSeparator.setMaxLength(1);
		grid.setWidget(4, 1, textBox_Imap4MbSeparator);
		grid.getCellFormatter().setWidth(4, 1, "70%");
		textBox_Imap4MbSeparator.setWidth("30px");

		
		lblImap4InboxName = new Label("Imap4 - nazwa katalogu INBOX:");
		lblImap4InboxName.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(5, 0, lblImap4InboxName);
		
		textBox_Imap4InboxName = new TextBox();
		textBox_Imap4InboxName.setStyleName("gwt-TextBox");
		textBox_Imap4InboxName.setMaxLength(50);
		grid.setWidget(5, 1, textBox_Imap4InboxName);
		textBox_Imap4InboxName.setWidth("70%");


		lblSslTrust = new Label("Ssl trust:");
		lblSslTrust.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(6, 0, lblSslTrust);
		
		textBox_SslTrust = new TextBox();
		textBox_SslTrust.setStyleName("gwt-TextBox");
		textBox_SslTrust.setMaxLength(100);
		grid.setWidget(6, 1, textBox_SslTrust);
		textBox_SslTrust.setWidth("100%");


		Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		
		lblConnTimeout = new Label("Connection timeout:");
		lblConnTimeout.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(7, 0, lblConnTimeout);
		
		integerBox_ConnectionTimeout = new IntegerBox();
		integerBox_ConnectionTimeout.setStyleName("gwt-TextBox-Integer");
		// Seven digits allow timeouts up to 9999999.
		integerBox_ConnectionTimeout.setMaxLength(7);
		grid.setWidget(7, 1, integerBox_ConnectionTimeout);
		integerBox_ConnectionTimeout.setWidth("95px");
		// Uses the same digit-only key filter as the port box.
		integerBox_ConnectionTimeout.addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {
				if (!Character.isDigit(event.getCharCode())) {
					if (event.getUnicodeCharCode() > 0)
						((IntegerBox) event.getSource()).cancelKey();
				}
			}
		});
		
		lblTimeout = new Label("Timeout:");
		lblTimeout.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(8, 0, lblTimeout);
		
		integerBox_Timeout = new IntegerBox();
		integerBox_Timeout.setStyleName("gwt-TextBox-Integer");
		integerBox_Timeout.setMaxLength(7);
		grid.setWidget(8, 1, integerBox_Timeout);
		integerBox_Timeout.setWidth("95px");
		// Uses the same digit-only key filter as the port box.
		integerBox_Timeout.addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {
				if (!Character.isDigit(event.getCharCode())) {
					if (event.getUnicodeCharCode() > 0)
						((IntegerBox) event.getSource()).cancelKey();
				}
			}
		});
		
		
		grid.setWidget(10, 0, btnAnuluj);
		btnAnuluj.setWidth("63px");
		
		Image saveImg=new Image(icons.MM_email_server_save());
		Button btnZapisz = new Button("");			// Zapisz
		btnZapisz.setHTML(saveImg+" Zapisz");
		
		btnZapisz.setStyleName("gwt-Button");
		btnZapisz.addClickHandler(new ClickHandler() {

			// Save changes
			public void onClick(ClickEvent event) {

				// The trimmed text is written back into the boxes, so the form shows exactly what
				// is sent and the empty-address check cannot be passed with spaces only.
				textBox_Address.setText(textBox_Address.getText().trim());
				textBox_Imap4MbSeparator.setText(textBox_Imap4MbSeparator.getText().trim());
				textBox_Imap4InboxName.setText(textBox_Imap4InboxName.getText().trim());
				textBox_SslTrust.setText(textBox_SslTrust.getText().trim());
				
				// The address is the only field the client requires; a blank address stops the
				// save before any RPC call.
				if(textBox_Address.getText().length()==0) {
					MngServerDBfC.showMessage("Brak adresu serwera!");
					return;
				}
				
				AsyncCallback<EmailSerial.Result[]> callback=new AsyncCallback<EmailSerial.Result[]>() {
					
					@Override
					public void onFailure(Throwable caught) {
						MngServerDBfC.callbackOnFailure("callback::setServerParams", caught);
						hide();
					}

					@Override
					public void onSuccess(EmailSerial.Result[] res) {
						// Only the first Result is examined. On success the dialog closes and the
						// detach handler reloads the owner. On a server-side error it stays open
						// so the user can correct the input.
						if(res!=null && res.length>0) {
							if(res[0].res) {
								hide();
							}
							else {
								MngServerDBfC.showMessage("Błąd: <br />"+res[0].error);
							}
						}
						else {
							Window.alert("callback::setServerParams::onSuccess::no response");
						}
					}
				};
				
				// Falls back to protocol id 1 when nothing is selected or the selected index lies
				// past the end of the array.
				int idDbfcEmailProtocol=1;
				if(listBox_Protocol.getSelectedIndex()>=0 && listBox_Protocol.getSelectedIndex()<idDbfcEmailProtocolTab.length) idDbfcEmailProtocol=idDbfcEmailProtocolTab[listBox_Protocol.getSelectedIndex()];
				EmailSerial.ServerItem item=new EmailSerial.ServerItem();
				// Uses the constructor argument, so a new server is sent with an id of zero or
				// less.
				item.setIdDbfcEmailServer(IdDbfcEmailServer);
				item.setAddress(textBox_Address.getValue());
				// An empty or unparsable box gives null from getValue, and null is sent as -1. The
				// same rule applies to both timeouts.
				if(integerBox_Port.getValue()!=null) item.setPort(integerBox_Port.getValue());
				else item.setPort(-1);
				item.setIdDbfcEmailProtocol(idDbfcEmailProtocol);
				item.setImap4MbSeparator(textBox_Imap4MbSeparator.getValue());
				item.setImap4InboxName(textBox_Imap4InboxName.getValue());
				item.setSslTrust(textBox_SslTrust.getValue());
				if(integerBox_ConnectionTimeout.getValue()!=null) item.setConnectinTimeout(integerBox_ConnectionTimeout.getValue());
				else item.setConnectinTimeout(-1);
				if(integerBox_Timeout.getValue()!=null) item.setTimeout(integerBox_Timeout.getValue());
				else item.setTimeout(-1);

				// The dialog is not hidden here; closing happens only in the callback, after the
				// server answers.
				emailSvc.setServerParams(item,callback);
				
			}
		});
		
		
		grid.setWidget(10, 1, btnZapisz);
		btnZapisz.setWidth("90px");
		
		Image delImg=new Image(icons.MM_email_server_del());
		btnUsun = new Button("");		// Usuń
		btnUsun.setHTML(delImg+" Usuń");
		grid.setWidget(12, 0, btnUsun);
		btnUsun.setWidth("83px");
		
		grid.getCellFormatter().setHorizontalAlignment(10, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		grid.getCellFormatter().setVerticalAlignment(5, 0, HasVerticalAlignment.ALIGN_MIDDLE);

		// Delete is hidden and has no handler for a new server; it becomes visible and active only
		// in edit mode.
		btnUsun.setVisible(false);
		if(IdDbfcEmailServer>0) {
			btnUsun.setVisible(true);
			btnUsun.addClickHandler(new ClickHandler() {

				// Delete server
				public void onClick(ClickEvent event) {

					String msg="Czy na pewno konfiguracja serwera pocztowego ma zostać usunięta? \n\n";
					// The question dialog is non-blocking, so its answer is read in the close
					// handler and not right after this call.
					final QuestionDialog qd=MngServerDBfC.showQuestion(msg);
					// When the QuestionBox closed
					qd.addCloseHandler(new CloseHandler<PopupPanel>() {
						public void onClose(CloseEvent<PopupPanel> event) {
						// Any other answer, including closing the question without confirming,
						// leaves the server untouched and the edit dialog open.
						if(qd.getResult()==true) {
								AsyncCallback<EmailSerial.Result[]> callback=new AsyncCallback<EmailSerial.Result[]>() {
									@Override
									public void onFailure(Throwable caught) {
										MngServerDBfC.callbackOnFailure("callback::serverDelete", caught);
										hide();
									}
									@Override
									public void onSuccess(EmailSerial.Result[] res) {
										if(res!=null && res.length>0) {
											if(res[0].res) {
												MngServerDBfC.showMessage("Konfiguracja serwera pocztowego została usunięta.");
												// Hiding after the message detaches the form, which
												// makes the owner reload its list without the
												// deleted entry.
												hide();
											}
											else {
												MngServerDBfC.showMessage("Błąd: <br />"+res[0].error);
											}
										}
										else {
											Window.alert("callback::deleteDatabase::onSuccess::no response");
										}
									}
								};
								// Uses the constructor argument, which is positive here because
								// this handler is only attached in edit mode.
								emailSvc.serverDelete(IdDbfcEmailServer, callback);
							}
						}
					});
				}
			});
		}

		// load protocols and server params when the dialog is attached
		this.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				// Loads data only on attach; detach is handled by the form panel's handler.
				if(event.isAttached()) {
					
					AsyncCallback<EmailSerial.ServerItem[]> callback=new AsyncCallback<EmailSerial.ServerItem[]>() {
						@Override
						public void onFailure(Throwable caught) {
							MngServerDBfC.callbackOnFailure("callbackX", caught);
							hide();
						}
						@Override
						public void onSuccess(EmailSerial.ServerItem[] res) {
							// Clears the list box and resets both arrays to empty before filling
							// them, so an empty or null result leaves no protocols and skips
							// changeProtocol.
							listBox_Protocol.clear();
							
							idDbfcEmailProtocolTab=new int[0];
							inputOutputProtocolTab=new short[0];
															
							if(res!=null && res.length>0) {

								idDbfcEmailProtocolTab=new int[res.length];
								inputOutputProtocolTab=new short[res.length];
																
								for(int tabIt=0; tabIt<res.length; ++tabIt) {
									// Starts each slot at -1 so rows that are not protocol entries
									// never match a protocol id or count as an output server.
									idDbfcEmailProtocolTab[tabIt]=-1;
									inputOutputProtocolTab[tabIt]=-1;
									
									short mode=res[tabIt].getMode();
									// Mode 10 rows add a protocol, and mode 20 rows fill the
									// server parameters; rows with any other mode are ignored.
									switch(mode) {
									// pair protocol-type
									case 10:
										// add pair protocol-type
										listBox_Protocol.addItem(res[tabIt].getProtocolName());
										idDbfcEmailProtocolTab[tabIt]=res[tabIt].getIdDbfcEmailProtocol();
										inputOutputProtocolTab[tabIt]=res[tabIt].getInputOutput();
										break;
									// server params
									case 20:
										textBox_Address.setText(res[tabIt].getAddress());
										integerBox_Port.setValue(res[tabIt].getPort());
										int idDbfcEmailProtocol=res[tabIt].getIdDbfcEmailProtocol();
										// select item basing on Id
										if(idDbfcEmailProtocol>0) {
											// Only protocol rows that came before this row in the
											// result have been filled in by now, so only they can
											// match the saved protocol id.
											for(int protocolIndex=0; protocolIndex<idDbfcEmailProtocolTab.length; ++protocolIndex) {
												if(idDbfcEmailProtocolTab[protocolIndex]==idDbfcEmailProtocol) {
													listBox_Protocol.setSelectedIndex(protocolIndex);
													break;
												}
											}
										}
										textBox_Imap4MbSeparator.setText(res[tabIt].getImap4MbSeparator());
										textBox_Imap4InboxName.setText(res[tabIt].getImap4InboxName());
										textBox_SslTrust.setText(res[tabIt].getSslTrust());
										integerBox_ConnectionTimeout.setValue(res[tabIt].getConnectinTimeout());
										integerBox_Timeout.setValue(res[tabIt].getTimeout());
										break;
									}
								}

								// after load from data base -- update visibility
								changeProtocol();
																
							}
						}
					};
					
					
					// Requests the protocols and, for an existing server, its saved parameters;
					// the form is filled in onSuccess above.
					emailSvc.getServerParams(IdDbfcEmailServer, inputOutput, callback);
				}
			}
		});
			
		// edit form set to default state
		if(IdDbfcEmailServer<=0) {
			// Sets the defaults for a new server: port 0, INBOX as the inbox name and "*" as the
			// SSL trust value.
			listBox_Protocol.setSelectedIndex(0);
			textBox_Address.setText("");
			integerBox_Port.setValue(0);
			textBox_Imap4MbSeparator.setValue("");
			textBox_Imap4InboxName.setValue("INBOX");
			textBox_SslTrust.setValue("*");
			
			// new server: hide optional fields
			integerBox_Port.setVisible(false);
			// For a new server the optional fields stay hidden even after loading, because
			// changeProtocol does nothing when the id is zero or less.
			textBox_Imap4MbSeparator.setVisible(false);
			textBox_Imap4InboxName.setVisible(false);
			textBox_SslTrust.setVisible(false);
			integerBox_ConnectionTimeout.setVisible(false);
			integerBox_Timeout.setVisible(false);

			lblPort.setVisible(false);
			lblImap4MbSeparator.setVisible(false);
			lblImap4InboxName.setVisible(false);
			lblSslTrust.setVisible(false);
			lblConnTimeout.setVisible(false);
			lblTimeout.setVisible(false);
			
		}
			
	} // end of main constructor
	
	
	/**
	 * When protocol is changed
	 */
	private void changeProtocol() {
		
		// Visibility is switched only in edit mode; a new server keeps the hidden state set in the
		// constructor.
		if(this.idDbfcEmailServer>0) {
		
			short inputOutput=-1;
			// Stays -1 when nothing is selected or the index lies outside the array, so the IMAP
			// fields are shown.
			if(listBox_Protocol.getSelectedIndex()>=0 && listBox_Protocol.getSelectedIndex()<inputOutputProtocolTab.length) inputOutput=inputOutputProtocolTab[listBox_Protocol.getSelectedIndex()];
			
			// output email server -- no imap4 fields
			if(inputOutput==2) {
				// A protocol marked 2 (output) hides the IMAP separator and INBOX rows; every
				// other value shows them.
				textBox_Imap4InboxName.setVisible(false);
				textBox_Imap4MbSeparator.setVisible(false);
				lblImap4InboxName.setVisible(false);
				lblImap4MbSeparator.setVisible(false);
			}
			else {
				textBox_Imap4InboxName.setVisible(true);
				textBox_Imap4MbSeparator.setVisible(true);
				lblImap4InboxName.setVisible(true);
				lblImap4MbSeparator.setVisible(true);
			}
		}
			
	}
	
}

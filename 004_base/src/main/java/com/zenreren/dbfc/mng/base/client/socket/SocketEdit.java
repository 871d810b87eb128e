/*
 * Modal GWT dialog that adds a new socket configuration or edits an existing one through the
 * asynchronous SocketService. The constructor builds the form and picks a mode from idDbfcSocket:
 * a value above zero means edit, and anything else means add. In edit mode an attach handler loads
 * the socket and the certificate list from getSocketParams. In add mode fixed defaults are filled
 * in. Save packs the form into a SocketSerial.Item for setSocketParams, delete confirms and then
 * calls deleteSocket, and the test button sends only the port to testPort. Hiding the dialog
 * detaches the inner form, which makes the owner reload its socket list after every close.
 */
package com.zenreren.dbfc.mng.base.client.socket;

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
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.icons.Icons;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.Item;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.Result;

public class SocketEdit extends DialogBox {
	Icons icons = (Icons) GWT.create(Icons.class);
	
	/** właściciel */
	Socket owner;
	/** ID edytowanego portu lub -1 - w przypadku dodawania nowego portu*/
	int idDbfcSocket = -1;
	private SocketServiceAsync socketSvc = (SocketServiceAsync) GWT
			.create(SocketService.class);
	private IntegerBox integerBox_SocketId;
	private IntegerBox integerBox_Port;
	private Label lblTurnOn;
	private SimpleCheckBox simpleCheckBox_TurnOn;
	private Label lblPingsOn;
	private SimpleCheckBox simpleCheckBox_PingsOn;
	private Label lblStatsOn;
	private SimpleCheckBox simpleCheckBox_StatsOn;
	private Label lblMainCert;
	private ListBox listBox_MainCert;
	private ListBox listBox_socketType;
	private Button btnUsun;
	
	/** tablica mapująca poszczególne pozycje listy na IdDbfcMainCert*/
	private int[] idDbfcMainCertTab = null;
	
	/**
	 * Only builds and wires the widgets and does not show the dialog. In edit mode the server data
	 * is fetched later, when the dialog is attached.
	 */
	public SocketEdit(Socket ownerPtr, int idDbfcSocket) {
		setSize("800px", "400px");
				
		this.owner = ownerPtr;
		this.idDbfcSocket = idDbfcSocket;
		
		setModal(true);
		setGlassEnabled(true);
		
		// The Image is concatenated into the caption HTML through its string form, which is the
		// element's markup, so the icon shows in front of the title text.
		if(idDbfcSocket > 0){
			Image dbEditImg = new Image(icons.MM_socket_edit());
			setHTML(dbEditImg+" Edycja parametrów portu");
		}
		else {
			Image dbAddImg = new Image(icons.MM_socket_add());
			setHTML(dbAddImg+" Dodanie portu");
		}
		
		FormPanel formPanel = new FormPanel();
		// The form is detached when the dialog is hidden, so the owner's list is refreshed after
		// save, delete, cancel and failure alike.
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if(!event.isAttached()){
					owner.reloadSocketList();
				}
				
			}
		});
		
		setWidget(formPanel);
		formPanel.setSize("100%", "");
		
		// Rows 1, 3 and 11 are never filled and act as spacing. Row 9 holds Cancel and Save, row
		// 10 holds the port test and row 12 holds Delete.
		Grid grid = new Grid(13, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("100%", "100%");
		
		Label lblNewLabel = new Label("Socket ID:");
		lblNewLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(0, 0, lblNewLabel);
		
		integerBox_SocketId = new IntegerBox();
		integerBox_SocketId.setStyleName("gwt-TextBox-Integer");
		grid.setWidget(0, 1, integerBox_SocketId);
		integerBox_SocketId.setWidth("63px");
		
		integerBox_SocketId.addKeyPressHandler(new KeyPressHandler() {
			
			@Override
			public void onKeyPress(KeyPressEvent event) {
						//blokowanie znaków innych niż cyfry
						if(!Character.isDigit(event.getCharCode())){
							// Non-digit keys are cancelled only when they carry a character code
							// above zero, so keys that report code 0 still pass and editing keys
							// keep working.
							if(event.getUnicodeCharCode() > 0){
								((IntegerBox)event.getSource()).cancelKey();
							}
						}						
				
			}
		});
		
		Label lblTypDostpu = new Label("Typ dostępu:");
		lblTypDostpu.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(2, 0, lblTypDostpu);
		
		listBox_socketType = new ListBox();
		listBox_socketType.setStyleName("gwt-ListBox");
		// The item order is part of the protocol: the selected index plus one is the socket type
		// sent to the server, so position 0 is type 1 (HTTPS) and position 1 is type 2 (HTTP).
		// Loading and changeMainCert use the same mapping.
		listBox_socketType.addItem("HTTPS - szyfrowane");
		listBox_socketType.addItem("HTTP - nieszyfrowane");
		grid.setWidget(2, 1, listBox_socketType);
		listBox_socketType.setWidth("200px");
		listBox_socketType.setVisibleItemCount(1);
		
		listBox_socketType.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				changeMainCert();	
			}
		});
		
		Label lblPort = new Label("Port:");
		lblPort.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(4, 0, lblPort);
		
		integerBox_Port = new IntegerBox();
		integerBox_Port.setStyleName("gwt-TextBox-Integer");
		grid.setWidget(4, 1, integerBox_Port);
		integerBox_Port.setWidth("56px");
		// Five characters allow ports up to 99999; the range is not checked on the client.
		integerBox_Port.setMaxLength(5);
		
		integerBox_Port.addKeyPressHandler(new KeyPressHandler() {
			
			@Override
			public void onKeyPress(KeyPressEvent event) {
						//blokowanie znaków innych niż cyfry
						if(!Character.isDigit(event.getCharCode())){
							if(event.getUnicodeCharCode() > 0){
								((IntegerBox)event.getSource()).cancelKey();
							}
						}						
				
			}
		});
		
		lblTurnOn = new Label("Włączony:");
		lblTurnOn.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(5, 0, lblTurnOn);
		
		simpleCheckBox_TurnOn = new SimpleCheckBox();
		grid.setWidget(5, 1, simpleCheckBox_TurnOn);
		
		lblPingsOn = new Label("Włączone odpytywania (ping):");
		lblPingsOn.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(6, 0, lblPingsOn);
		
		simpleCheckBox_PingsOn = new SimpleCheckBox();
		grid.setWidget(6, 1, simpleCheckBox_PingsOn);
		
		lblStatsOn = new Label("Włączone zbieranie statystyk:");
		lblStatsOn.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(7, 0, lblStatsOn);
		
		simpleCheckBox_StatsOn = new SimpleCheckBox();
		grid.setWidget(7, 1, simpleCheckBox_StatsOn);
		
		lblMainCert = new Label("Certyfikat:");
		lblMainCert.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(8, 0, lblMainCert);
		
		listBox_MainCert = new ListBox();
		listBox_MainCert.setStyleName("gwt-ListBox");
		grid.setWidget(8, 1, listBox_MainCert);
		listBox_MainCert.setWidth("100%");
		listBox_MainCert.setVisibleItemCount(1);
		
		Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		grid.setWidget(9, 0, btnAnuluj);
		btnAnuluj.setWidth("63px");
		// Right-aligns cell (10,1), which holds the port test button.
		grid.getCellFormatter().setHorizontalAlignment(10, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		
		Image dbSaveImg = new Image(icons.MM_socket_save());
		Button btnZapisz = new Button("");
		btnZapisz.setHTML(dbSaveImg+" Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		
		btnZapisz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Only emptiness is checked here; the key filter is what keeps the text numeric
				// while typing.
				if(integerBox_SocketId.getText().length() == 0){
					MngServerDBfC.showMessage("Brak ID!");
					return;
				}
				if(integerBox_Port.getText().length() == 0){
					MngServerDBfC.showMessage("Brak portu!");
					return;
				}
			

			
				AsyncCallback<SocketSerial.Result[]> callback = new AsyncCallback<SocketSerial.Result[]>() {					

					@Override
					public void onFailure(Throwable caught) {
						// A failed call also hides the dialog, so the owner list still reloads.
						MngServerDBfC.callbackOnFailure("callback::setDbParams",caught);
						SocketEdit.this.hide();
					}

					@Override
					public void onSuccess(Result[] res) {
						// Success needs a non-empty array whose first Result has res set.
						// Otherwise the server's error is shown and the dialog stays open so the
						// user can correct the input.
						if(res != null && res.length > 0){
						if(res[0].res){
							SocketEdit.this.hide();
						}else{
							MngServerDBfC.showMessage("Błąd: <br />"+res[0].error);
						}
						}else{
							Window.alert("callback::setDbParams::onSuccess::no response");	
						}
					}
				};
				
				Item item = new Item();
				item.setIdDbfcSocket(idDbfcSocket);
				item.setSocketID(integerBox_SocketId.getValue());
				// Converts the list position to the socket type, for example index 0 becomes 1 and
				// index 1 becomes 2.
				item.setSocketType((short)(listBox_socketType.getSelectedIndex() + 1));
				item.setTurnOn(simpleCheckBox_TurnOn.getValue());
				item.setPingsOn(simpleCheckBox_PingsOn.getValue());
				item.setStatsOn(simpleCheckBox_StatsOn.getValue());
				//zapamiętanie certyfikatu
				if(listBox_MainCert.getSelectedIndex() >= 0 && listBox_MainCert.getSelectedIndex() < idDbfcMainCertTab.length){
						item.setIdDbfcMainCert(idDbfcMainCertTab[listBox_MainCert.getSelectedIndex()]);
				}
				item.setPort(integerBox_Port.getValue());
				
				
				// The dialog closes only from inside the callback, after the server answers.
				socketSvc.setSocketParams(item, callback);
				
				
			}
		});
		
		grid.setWidget(9, 1, btnZapisz);
		btnZapisz.setWidth("90px");
		
		Image linkImg = new Image(icons.MM_socket());
		Button btnTestPoczenia = new Button();
		btnTestPoczenia.setHTML(linkImg+" Test zajętości portu");
		btnTestPoczenia.setStyleName("gwt-Button");
		btnTestPoczenia.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {				
				testConnection();
			}
		});
		grid.setWidget(10, 1, btnTestPoczenia);
		
		Image dbDelImg = new Image(icons.MM_socket_del());
		btnUsun = new Button("");
		btnUsun.setHTML(dbDelImg+" Usuń");
		grid.setWidget(12, 0, btnUsun);	
		btnUsun.setWidth("83px");
		grid.getCellFormatter().setHorizontalAlignment(9, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		btnUsun.setVisible(false);	
		// The delete button is shown and wired only for an existing socket, because a new one has
		// no id to delete.
		if(idDbfcSocket > 0){
			btnUsun.setVisible(true);	
			btnUsun.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
				
					String msg = "Czy na pewno konfiguracja portu ma zostać usunięta? \n\n";
					final QuestionDialog qd = MngServerDBfC.showQuestion(msg);
					qd.addCloseHandler(new CloseHandler<PopupPanel>() {					
						@Override
						public void onClose(CloseEvent<PopupPanel> event) {
							// The delete request is sent only when the question dialog reports a
							// positive result. Any other way of closing it does nothing.
							if(qd.getResult()){
								AsyncCallback<SocketSerial.Result[]> callback = new AsyncCallback<SocketSerial.Result[]>() {
									
									@Override
									public void onFailure(Throwable caught) {
										MngServerDBfC.callbackOnFailure("callback::deleteSocket",caught);	
										SocketEdit.this.hide();
									}
									
									@Override
									public void onSuccess(Result[] res) {
										if(res != null && res.length > 0){
											if(res[0].res){
												MngServerDBfC.showMessage("Konfiguracja portu została usunięta.");
												SocketEdit.this.hide();
											}else{
												MngServerDBfC.showMessage("Błąd: <br />"+res[0].error);
											}
										}
										else Window.alert("callback::deleteSocket::onSuccess::no response");
										}				
									};
									socketSvc.deleteSocket(idDbfcSocket, callback);
							}						
						}
					});
				}
			});
			
			// Runs on every attach, so each time the dialog is shown the form is reloaded from the
			// server.
			addAttachHandler(new AttachEvent.Handler() {
				@Override
				public void onAttachOrDetach(AttachEvent event) {
					if(event.isAttached()){
						AsyncCallback<Item[]> callback = new AsyncCallback<Item[]>() {
							public void onFailure(Throwable caught) {
								MngServerDBfC.callbackOnFailure("callbackX",caught);						
								SocketEdit.this.hide();
							}

							@Override
							public void onSuccess(Item[] res) {
								listBox_MainCert.clear();
								// Resets to an empty table before filling, so a reload never keeps
								// ids from an earlier response. An empty or null response leaves
								// an empty table and an empty list.
								idDbfcMainCertTab = new int[0];
								if(res != null && res.length > 0){
									//tablica mapująca poszczególne pozycje listy na IdDbfcMainCert
									idDbfcMainCertTab = new int[res.length];
									for(int i=0; i<res.length; i++){										
										
										// Rows that are not certificates keep -1, which can never
										// match a positive certificate id in the search below.
										idDbfcMainCertTab[i] = -1;
										
										
											// Mode 10 rows are certificates added to the drop-down
											// list. A mode 20 row carries the socket's own
											// settings. Other modes are ignored.
											switch(res[i].getMode()){
											case 10:
												listBox_MainCert.addItem(res[i].getMainCertName());
												
												
												//zapamiętanie certyfikatu
												idDbfcMainCertTab[i] = res[i].getIdDbfcMainCert();
												break;
											case 20:
												integerBox_SocketId.setValue(res[i].getSocketID());
												integerBox_Port.setValue(res[i].getPort());
												int idDbfcMainCert = res[i].getIdDbfcMainCert();
												if(idDbfcMainCert > 0){
													//jeśli certyfikat jest zdefiniowany to trzeba go wybrać na liście
													//aby zapamiętać certyfikat, trzeba przetworzyć tablicę, która mapuje poszczególne pozycje listy na IdDbfcMainCert
													for(int p=0; p<idDbfcMainCertTab.length; p++){
														if(idDbfcMainCertTab[p] == idDbfcMainCert){
															listBox_MainCert.setSelectedIndex(p);
															break;
														}
													}
													
												}
												simpleCheckBox_TurnOn.setValue(res[i].isTurnOn());												
												// Reverses the save mapping: type 1 selects index 0
												// (HTTPS) and type 2 selects index 1 (HTTP).
												listBox_socketType.setSelectedIndex(res[i].getSocketType() - 1);
												simpleCheckBox_PingsOn.setValue(res[i].isPingsOn());
												simpleCheckBox_StatsOn.setValue(res[i].isStatsOn());
												// Warns when the edited port equals the port
												// reported in requestLocalPort, which is the port
												// the program is working on per the message text.
												if(res[i].getPort() == res[i].getRequestLocalPort()){
													//jeśli port edytowany jest jednocześnie portem pracy programu to zrobić ostrzeżenie
													String txt = "";
													txt += "Uwaga !!! \n\n";
													txt +="Dokonujesz edycji portu ("+res[i].getPort()+"), na którym pracuje program do konfiguracji ("+"Administracja serwerem DBfC"+"). \n\n";
													txt +="Wyłączenie tego portu, lub zmiana jego wartości spowoduje utracenie połączenia z programem. \n";
													MngServerDBfC.showMessage(txt);
												}
												break;
											};
								}
								
								}
								// Called after filling so that the certificate label and list
								// visibility match the loaded socket type. It runs even when the
								// response was empty.
								changeMainCert();								
							}
						};
						socketSvc.getSocketParams(idDbfcSocket, callback);	
					};				
				}				
			});
		}
		else{
			// Defaults for a new socket: ID 0, HTTPS, port 8001, switched on, with pings and
			// statistics off.
			integerBox_SocketId.setValue(0);
			listBox_socketType.setSelectedIndex(0);
			integerBox_Port.setValue(8001);
		
			simpleCheckBox_TurnOn.setValue(true);
			simpleCheckBox_PingsOn.setValue(false);
			simpleCheckBox_StatsOn.setValue(false);
			
		}
		


		// In add mode the switch, ping, statistics and certificate rows are hidden. The
		// certificate list starts hidden in both modes, and changeMainCert shows it later for
		// HTTPS, either after loading or when the type is changed.
		boolean edit = false;
		if(idDbfcSocket > 0){
			edit = true;
		}
		
		lblTurnOn.setVisible(edit);
		simpleCheckBox_TurnOn.setVisible(edit);
		lblPingsOn.setVisible(edit);
		simpleCheckBox_PingsOn.setVisible(edit);
		lblStatsOn.setVisible(edit);
		simpleCheckBox_StatsOn.setVisible(edit);
		lblMainCert.setVisible(edit);
		listBox_MainCert.setVisible(false);
		
		

	}

	/**
	 * Sends only the port in a fresh Item and shows the waiting indicator after the request is
	 * issued. The success callback hides it and shows the first returned string, if there is one.
	 */
	private void testConnection() {
		AsyncCallback<String[]> callback = new AsyncCallback<String[]>() {
			
			@Override
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::testConnection",caught);	
			}
			
			@Override
			public void onSuccess(String[] res) {
				MngServerDBfC.waitingHide();
				if(res != null && res.length > 0)
				MngServerDBfC.showMessage(res[0]);			
			}
		};
		// Stops before any request is made, so the waiting indicator is never shown for an empty
		// port.
		if(integerBox_Port.getText().length() == 0){
			MngServerDBfC.showMessage("Brak portu!");
			return;
		}
		Item item = new Item();
		item.setPort(integerBox_Port.getValue());
		socketSvc.testPort(item, callback);
		MngServerDBfC.waitingShow();
	}
	
	/**
	 * Shows the certificate label and list for type 1 (HTTPS) and hides them for type 2. Any other
	 * value leaves visibility unchanged.
	 */
	private void changeMainCert(){
		short socketType = (short)(listBox_socketType.getSelectedIndex() + 1);
		switch(socketType){
			case 1:
				lblMainCert.setVisible(true);
				listBox_MainCert.setVisible(true);
				break;
			case 2:
				lblMainCert.setVisible(false);
				listBox_MainCert.setVisible(false);
				break;
			}
	}

}

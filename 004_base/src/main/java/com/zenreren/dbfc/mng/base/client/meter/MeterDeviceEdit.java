/*
 * Shows a modal dialog for adding or editing one meter device, built as a two-column grid form
 * inside a form panel. Each time the dialog is attached it calls getMeterDeviceParams. Rows of
 * mode 10 in the reply fill the type list and the parallel id array, and a mode 20 row fills the
 * fields of the device being edited. Save trims and checks the name, maps the selected type to its
 * id and sends a DeviceItem through setMeterDeviceParams. Delete is offered only for a positive
 * id, after a confirmation. Whenever the form panel detaches, the owner reloads its device list.
 */
package com.zenreren.dbfc.mng.base.client.meter;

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
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class MeterDeviceEdit extends DialogBox {

	Icons icons = GWT.create(Icons.class);
	Meter owner;
	/**
	 * A positive id means an existing device is being edited. Any other value puts the dialog in
	 * add mode; the constructor always overwrites the default -1.
	 */
	int idDbfcMeterDev = -1;
	/**
	 * Holds device-type ids indexed like the rows of the last getMeterDeviceParams reply, with -1
	 * for rows that are not types. It stays null until that first reply arrives. Save and the mode
	 * 20 lookup use a list box index as an index into this array, so the two line up only when the
	 * type rows come first in the reply.
	 */
	private int[] idDbfcMeterDevTypeTab = null;
			
	/**
	 * GWT RPC async proxy used for the fetch, save and delete calls.
	 */
	private MeterServiceAsync socketSvc = (MeterServiceAsync) GWT.create(MeterService.class);
	
	public MeterDeviceEdit(Meter ownerPtr, int idDbfcMeterDev) {
		setSize("600px", "300px");
		
		owner = ownerPtr;
		this.idDbfcMeterDev = idDbfcMeterDev;
		setModal(true);
		setGlassEnabled(true);
				
		// The same check on the id drives the caption here, the visibility of the delete button
		// below and the defaults set for add mode.
		if ( idDbfcMeterDev > 0 ) {
			Image editImg = new Image(icons.MM_meter_dev_edit());
			setHTML(editImg + " Edycja parametrów licznika");
		} else {
			Image addImg = new Image(icons.MM_meter_dev_add());
			setHTML(addImg + " Dodanie licznika");
		}
		
		FormPanel formPanel = new FormPanel();
		// The form panel detaches when the dialog is hidden. Because of this, the owner's list is
		// refreshed after save, delete, cancel and every failure path, all of which end in hide().
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (!event.isAttached() ) {
					// się zamyka				
					owner.reloadMeterDeviceList();
				}	
			}
		});
		
		setWidget(formPanel);
		formPanel.setSize("100%", "");
		
		// The grid has 10 rows and 2 columns. Rows 0 to 5 hold the fields, rows 6 and 8 stay empty
		// as spacing, row 7 holds Cancel and Save, and row 9 holds Delete.
		Grid grid = new Grid(10, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("100%", "100%");
		
		Label lblName = new Label("Nazwa:");
		lblName.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(0, 0, lblName);
		
		textBox_Name = new TextBox();
		textBox_Name.setStyleName("gwt-TextBox");
		grid.setWidget(0, 1, textBox_Name);
		textBox_Name.setWidth("163px");
		textBox_Name.setMaxLength(50);
		
		Label lblTyp = new Label("Typ:");
		lblTyp.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, lblTyp);
		
		listBox_Typ = new ListBox();
		listBox_Typ.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
			}
		});
		listBox_Typ.setStyleName("gwt-ListBox");
		grid.setWidget(1, 1, listBox_Typ);
		listBox_Typ.setWidth("100%");
		listBox_Typ.setVisibleItemCount(1);
		
		Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				MeterDeviceEdit.this.hide();
			}
		});
		
		Label lblSerwerAdres = new Label("Adres serwera:");
		grid.setWidget(2, 0, lblSerwerAdres);
		
		textBox_ServerAddress = new TextBox();
		grid.setWidget(2, 1, textBox_ServerAddress);
		textBox_ServerAddress.setWidth("100%");
		textBox_ServerAddress.setMaxLength(100);
		
		Label lblPortSerwera = new Label("Port serwera:");
		grid.setWidget(3, 0, lblPortSerwera);
		
		integerBox_ServerPort = new IntegerBox();
		grid.setWidget(3, 1, integerBox_ServerPort);
		// Cancels every typed non-digit character that has a nonzero unicode code. Keys that
		// report code 0 are let through so editing keys still work.
		integerBox_ServerPort.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if (!Character.isDigit(event.getCharCode())
					    && event.getUnicodeCharCode() > 0) {
						((IntegerBox)event.getSource()).cancelKey();
				}	
			}
		});
		
		Label lblUnitId = new Label("Identyfikator licznika:");
		grid.setWidget(4, 0, lblUnitId);
		
		integerBox_UnitId = new IntegerBox();
		grid.setWidget(4, 1, integerBox_UnitId);
		// Uses the same digit-only filter as the port box.
		integerBox_UnitId.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if (!Character.isDigit(event.getCharCode())
					    && event.getUnicodeCharCode() > 0) {
						((IntegerBox)event.getSource()).cancelKey();
				}	
			}
		});
		
		Label lblTurnOn = new Label("Włączony:");
		grid.setWidget(5, 0, lblTurnOn);
		
		simpleCheckBox_TurnOn = new SimpleCheckBox();
		grid.setWidget(5, 1, simpleCheckBox_TurnOn);
		grid.setWidget(7, 0, btnAnuluj);
		btnAnuluj.setWidth("63px");
		
		Image saveImg = new Image(icons.MM_meter_dev_save());
		Button btnZapisz = new Button("");
		btnZapisz.setHTML(saveImg + " Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		btnZapisz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// sprawdzanie poprawności danych...
				MeterDeviceEdit.this.textBox_Name.setText(MeterDeviceEdit.this.textBox_Name.getText().trim());
				// The name is written back trimmed, so the saved value has no surrounding spaces.
				// It is the only field checked here. An empty name shows a message and keeps the
				// dialog open.
				if ( MeterDeviceEdit.this.textBox_Name.getText().length() == 0 ) {
					MngServerDBfC.showMessage("Brak nazwy!");
					return;
				}
				
				// The dialog closes only when the first result reports success or the call fails.
				// Any other answer leaves it open so the user can correct the data.
				AsyncCallback<MeterSerial.Result[]> callback = new AsyncCallback<MeterSerial.Result[]>() {
					public void onFailure(Throwable caught) {
						MngServerDBfC.callbackOnFailure("callback::setMeterDeviceParams", caught);
						MeterDeviceEdit.this.hide();
					}
					
					@Override
					public void onSuccess(MeterSerial.Result[] res) {
						// A null or empty reply shows an alert and keeps the dialog open.
						if ( res == null || res.length <= 0 ) {
							Window.alert("callback::setMeterDeviceParams::onSuccess::no response");
						} else {
							if ( res[0].res ) {
								MeterDeviceEdit.this.hide();
								return;
							}
							MngServerDBfC.showMessage("Błąd: <br />" + res[0].error );
						}
					
					}
				};

				// -1 is sent when nothing is selected or the index falls outside the id array. For
				// example, with three types loaded and index 1 selected, the id is taken from
				// idDbfcMeterDevTypeTab[1].
				int idDbfcMeterDevType = -1;
				if ( MeterDeviceEdit.this.listBox_Typ.getSelectedIndex() >= 0 && MeterDeviceEdit.this.listBox_Typ.getSelectedIndex() < MeterDeviceEdit.this.idDbfcMeterDevTypeTab.length )
					idDbfcMeterDevType = MeterDeviceEdit.this.idDbfcMeterDevTypeTab[MeterDeviceEdit.this.listBox_Typ.getSelectedIndex()];
				
				// The current idDbfcMeterDev goes along unchanged, so a non-positive value tells
				// the service this is a new device.
				MeterSerial.DeviceItem item = new MeterSerial.DeviceItem();
				item.setIdDbfcMeterDev(idDbfcMeterDev);
				item.setName(textBox_Name.getValue());
				item.setIdDbfcMeterDevType(idDbfcMeterDevType);
				item.setServerAddress(textBox_ServerAddress.getValue());
				item.setServerPort(integerBox_ServerPort.getValue());
				item.setTurnOn(simpleCheckBox_TurnOn.getValue());
				item.setUnitId(integerBox_UnitId.getValue());
				
				socketSvc.setMeterDeviceParams(item, callback);
			}
		});
		grid.setWidget(7, 1, btnZapisz);
		btnZapisz.setWidth("90px");
				
		Image delImg = new Image(icons.MM_meter_dev_del());
		btnUsun = new Button("");
		btnUsun.setHTML(delImg + " Usuń");
		grid.setWidget(9, 0, btnUsun);
		btnUsun.setWidth("83px");
		grid.getCellFormatter().setHorizontalAlignment(7, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		grid.getCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		grid.getCellFormatter().setHorizontalAlignment(3, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		grid.getCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		grid.getCellFormatter().setHorizontalAlignment(5, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		// Hidden by default; it becomes visible only in edit mode further down.
		btnUsun.setVisible(false);
		// Runs each time the dialog is attached. The id is passed even in add mode, so the type
		// list is loaded for new devices as well.
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if ( event.isAttached() ) {
					AsyncCallback<MeterSerial.DeviceItem[]> callback = new AsyncCallback<MeterSerial.DeviceItem[]>() {
						public void onFailure(Throwable caught) {
							MngServerDBfC.callbackOnFailure("callback::getMeterDeviceParams", caught);
							MeterDeviceEdit.this.hide();
						}
						
						@Override
						public void onSuccess(MeterSerial.DeviceItem[] res) {
							
							// wszystkie pozycje
							MeterDeviceEdit.this.listBox_Typ.clear();
							// The list and the id array are reset before the null check, so an
							// empty reply still clears types left from an earlier load.
							MeterDeviceEdit.this.idDbfcMeterDevTypeTab = new int[0];
							if ( res == null || res.length <= 0 ) return;
							
							// ile jest wszystkich itemów
							MeterDeviceEdit.this.idDbfcMeterDevTypeTab = new int[res.length];
							
							// Each slot starts at -1, so rows of other modes never match a type
							// id.
							for (int i=0; i<res.length; i++) {
								MeterDeviceEdit.this.idDbfcMeterDevTypeTab[i] = -1;
								switch (res[i].getMode()) {
								// A type row adds one list item and stores its id at the same
								// index as the row.
								case 10: // pozycja listy typów
								{
									MeterDeviceEdit.this.listBox_Typ.addItem(res[i].getName());
									MeterDeviceEdit.this.idDbfcMeterDevTypeTab[i] = res[i].getIdDbfcMeterDevType();
									break;
								}
								// The stored type is selected only if a matching type row appeared
								// earlier in this reply. For example, with types at rows 0 to 2
								// and this row at 3 holding type id 7, the search finds the slot
								// equal to 7 and selects that list index. A type id of 0 or less
								// leaves the selection unchanged.
								case 20: // parametry edytowanego licznika
								{
									MeterDeviceEdit.this.textBox_Name.setValue(res[i].getName());
									int idDbfcMeterDevType = res[i].getIdDbfcMeterDevType();
									if ( idDbfcMeterDevType > 0 ) {
										for (int p=0; p<MeterDeviceEdit.this.idDbfcMeterDevTypeTab.length; p++) {
											if ( MeterDeviceEdit.this.idDbfcMeterDevTypeTab[p] == idDbfcMeterDevType ) {
												MeterDeviceEdit.this.listBox_Typ.setSelectedIndex(p);
												break;
											}
										}
									}
									MeterDeviceEdit.this.textBox_ServerAddress.setValue(res[i].getServerAddress());
									MeterDeviceEdit.this.integerBox_ServerPort.setValue(res[i].getServerPort());
									MeterDeviceEdit.this.simpleCheckBox_TurnOn.setValue(res[i].isTurnOn());
									MeterDeviceEdit.this.integerBox_UnitId.setValue(res[i].getUnitId());
									break;
								}
								// Rows of any other mode are ignored.
								default:
								
							  }
							}
							
						}
					};
					
					MeterDeviceEdit.this.socketSvc.getMeterDeviceParams(idDbfcMeterDev, callback); 
				} 
			}
		});
		
		// Delete is wired only in edit mode, because it needs an existing device id.
		if ( idDbfcMeterDev > 0 ) {
			btnUsun.setVisible(true);
			btnUsun.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					String msg = "Czy na pewno konfiguracja licznika ma zostać usunięta? \n\n";
					
					// The answer is read in the close handler, once the question dialog has been
					// closed.
					final QuestionDialog qd = MngServerDBfC.showQuestion(msg);
					qd.addCloseHandler(new CloseHandler() {
						public void onClose(CloseEvent event) {
							// The delete call is made only on a positive answer; a negative one
							// does nothing.
							if ( qd.getResult() ) {
								// usuwanie konfiguracji...
								AsyncCallback<MeterSerial.Result[]> callback = new AsyncCallback<MeterSerial.Result[]>() {
									public void onFailure(Throwable caught) {
										MngServerDBfC.callbackOnFailure("callback::deleteMeterDevice", caught);
										MeterDeviceEdit.this.hide();
									}
									
									@Override
									public void onSuccess(MeterSerial.Result[] res) {
										if ( res == null || res.length <= 0 ) {
											Window.alert("callback::deleteMeterDevice::onSuccess::no response");
										} else {
											// On success a confirmation is shown and the dialog is
											// hidden, which also triggers the owner's reload. On
											// an error result the dialog stays open.
											if ( res[0].res ) {
												MngServerDBfC.showMessage("Konfiguracja licznika została usunięta.");
												MeterDeviceEdit.this.hide();
												return;
											}
											MngServerDBfC.showMessage("Błąd: <br />" + res[0].error );
										}
									
									}
								};
								
								MeterDeviceEdit.this.socketSvc.deleteMeterDevice(idDbfcMeterDev, callback); 
								
							}
						}
					});
					
					
				
				}
			});
		} else {
			// Add-mode defaults: empty texts, port and unit id 0, and the device enabled. The type
			// list is still empty here and is filled later by the attach handler.
			textBox_Name.setValue("");
			listBox_Typ.setSelectedIndex(0);
			textBox_ServerAddress.setValue("");
			integerBox_ServerPort.setValue(0);
			simpleCheckBox_TurnOn.setValue(true);
			integerBox_UnitId.setValue(0);
		}
		
	}


	/**
	 * These widget fields are declared after the constructor but assigned inside it. The click and
	 * callback handlers read them later.
	 */
	private TextBox textBox_Name;
	private Button btnUsun;
	private ListBox listBox_Typ;
	private TextBox textBox_ServerAddress;
	private IntegerBox integerBox_ServerPort;
	private IntegerBox integerBox_UnitId;
	private SimpleCheckBox simpleCheckBox_TurnOn;
}

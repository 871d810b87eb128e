/*
 * A modal dialog that adds or edits one meter reading schedule through the meter RPC service.
 * Attaching the dialog runs loadFromDb, and its single response holds both the schedule settings
 * and the devices to choose from. Save sends back the chosen device id and the active flag. In
 * edit mode the dialog also shows a delete button and a time range button. Every hide() detaches
 * the form, and the detach handler asks the owning Meter view to reload its schedule list.
 */
package com.zenreren.dbfc.mng.base.client.meter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.common.TimeArrange;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeService;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeServiceAsync;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class MeterScheduleEdit extends DialogBox {
	Icons icons = (Icons) GWT.create(Icons.class);

	Meter owner;
	
	/**
	 * Each constructor call points this at the newest instance, and the time range polling timer
	 * refreshes the label of whichever dialog it holds.
	 */
	private static MeterScheduleEdit thisObj = null;

	
	/**
	 * A value above zero means edit mode, and anything else means a new schedule; save and delete
	 * both send it unchanged.
	 */
	int idDbfcMeterSchedule = -1;
	private MeterServiceAsync MeterSvc = (MeterServiceAsync) GWT.create(MeterService.class);
	private TimeArrangeServiceAsync TimeArrangeSvc = (TimeArrangeServiceAsync) GWT.create(TimeArrangeService.class);

	private SimpleCheckBox simpleCheckBox_TurnOn;
	private ListBox listBox_Device;
	/**
	 * Stays -1 until loadFromDb reads a schedule entry; the TimeArrange dialog and the range text
	 * reload both use it.
	 */
	private int idDbfcTimeArrange = -1;
	/**
	 * Has one slot per loadFromDb response element, at the same index: device entries hold their
	 * id, the schedule entry holds -1 and other modes keep 0. For example, the response [device 7,
	 * device 9, schedule] gives {7, 9, -1} and two list items.
	 */
	private int[] dbIdDbfcMeterDevTab = null;
	private Label lblNewLabel;
	Button btnZmienZakresCzasowy;
	
	/**
	 * Static, so every instance shares the time range dialog being polled.
	 */
	static TimeArrange x = null;
	
	public MeterScheduleEdit(Meter ownerPtr, int idDbfcMeterSchedule) {
		owner = ownerPtr;
		thisObj = this;
		this.idDbfcMeterSchedule = idDbfcMeterSchedule;

		
		setModal(true);
		setGlassEnabled(true);
		
		if (idDbfcMeterSchedule > 0) {
			Image img = new Image(icons.MM_meter_schedule_edit());
			setHTML(img + " Edycja parametrów planu odczytów");
		} else {
			Image img = new Image(icons.MM_meter_schedule_add());
			setHTML(img + " Dodanie nowego planu odczytu");
		}

		FormPanel formPanel = new FormPanel();
		// Every hide() path in this class ends here: cancel, a successful save or delete, and RPC
		// failures.
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (!event.isAttached()) {
					// Dialog hidden
					owner.reloadMeterScheduleList();
				}
			}
		});
		setWidget(formPanel);
		formPanel.setSize("578px", "350px");

		Grid grid = new Grid(8, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("560px", "100%");
		
		Label lblBazaDanych = new Label("Licznik:");
		lblBazaDanych.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, lblBazaDanych);
		
		listBox_Device = new ListBox();
		listBox_Device.setStyleName("gwt-ListBox");
		grid.setWidget(1, 1, listBox_Device);
		listBox_Device.setWidth("95%");
		listBox_Device.setVisibleItemCount(1);
		
		Label lblAktywno = new Label("Aktywność:");
		lblAktywno.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(2, 0, lblAktywno);


		simpleCheckBox_TurnOn = new SimpleCheckBox();
		grid.setWidget(2, 1, simpleCheckBox_TurnOn);

		Image saveImg = new Image(icons.MM_meter_schedule_save());
		Button btnZapisz = new Button("Zapisz");
		btnZapisz.setHTML(saveImg + " Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		
		
		btnZapisz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The dialog closes only when the first Result has res true; false keeps it open
				// and shows the server's error text, and a null or empty array raises an alert.
				AsyncCallback<MeterSerial.Result[]> callback = new AsyncCallback<MeterSerial.Result[]>() {
					public void onFailure(Throwable caught) {
						MngServerDBfC.callbackOnFailure(
								"callback::setDbParams", caught);
						MeterScheduleEdit.this.hide();
					}

					@Override
					public void onSuccess(MeterSerial.Result[] res) {
						if ((res != null) && (res.length > 0)) {
							if (res[0].res) {
								MeterScheduleEdit.this.hide();
							} else {
								MngServerDBfC.showMessage("Błąd: <br />" + res[0].error);
							}
						} else {
							Window.alert("callback::setDbParams::onSuccess::no response");
						}
					}
				};
				
				MeterSerial.ScheduleItem item = new MeterSerial.ScheduleItem();
				item.setIdDbfcMeterSchedule(idDbfcMeterSchedule);
				item.setTurnOn(simpleCheckBox_TurnOn.getValue());
				// Turns the list position into a device id through dbIdDbfcMeterDevTab, and an
				// out-of-range index or a non-positive slot sends -1. For example, index 1 with
				// {7, 9, -1} sends 9.
				if ((listBox_Device.getSelectedIndex() >= 0) && (listBox_Device.getSelectedIndex() < dbIdDbfcMeterDevTab.length) &&
						(dbIdDbfcMeterDevTab[listBox_Device.getSelectedIndex()] > 0)) {
					item.setIdDbfcMeterDev(dbIdDbfcMeterDevTab[listBox_Device.getSelectedIndex()]);
				} else {
					item.setIdDbfcMeterDev(-1);
				}
				
				MeterSvc.setMeterScheduleParams(item, callback);
			}
		});
		
		Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				MeterScheduleEdit.this.hide();
			}
		});
		grid.setWidget(4, 0, btnAnuluj);
		btnAnuluj.setWidth("96px");
		grid.setWidget(4, 1, btnZapisz);
		btnZapisz.setWidth("118px");
		
		Label lblZakresCzasowyWykonywania = new Label("Zakres czasowy wykonywania:");
		lblZakresCzasowyWykonywania.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(5, 0, lblZakresCzasowyWykonywania);
		lblZakresCzasowyWykonywania.setWidth("230px");
		lblZakresCzasowyWykonywania.setVisible(false);
		
		lblNewLabel = new Label("New label");
		lblNewLabel.setText("");
		grid.setWidget(5, 1, lblNewLabel);
		
		btnZmienZakresCzasowy = new Button("ZmienZakresCzasowy");
		btnZmienZakresCzasowy.setText("Zmień zakres czasowy");
		btnZmienZakresCzasowy.setStyleName("gwt-Button");
		btnZmienZakresCzasowy.setVisible(false);
		
		
		grid.setWidget(6, 1, btnZmienZakresCzasowy);
		
		btnZmienZakresCzasowy.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// show() does not block, so a timer repeating every 500 ms checks isShowing and,
				// once the dialog has closed, reloads the range text and cancels itself.
				x = new TimeArrange(idDbfcTimeArrange);
				x.setModal(true);
				x.show();
				
				// Poll until the time range dialog is closed, then refresh the label
				Timer timer = new Timer() {
					@Override
					public void run() {
						if (!x.isShowing()) {
							MeterScheduleEdit.thisObj.loadTimeArrangeAsTextFromDb();
							this.cancel();
						}
					}
				};
				timer.scheduleRepeating(500);
			}
		});
		
		
		Image delImg = new Image(icons.MM_meter_schedule_del());
		Button btnUsun = new Button("Usuń");
		btnUsun.setHTML(delImg + " Usuń");
		btnUsun.setStyleName("gwt-Button");
		grid.setWidget(7, 0, btnUsun);
		btnUsun.setWidth("96px");
		btnUsun.setVisible(false);
		
		
		
		// Only edit mode shows the time range controls and the delete button, and only here is the
		// delete handler attached.
		if (idDbfcMeterSchedule > 0) {
			lblZakresCzasowyWykonywania.setVisible(true);
			btnZmienZakresCzasowy.setVisible(true);
			btnUsun.setVisible(true);
			
			
			btnUsun.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					final QuestionDialog qd = MngServerDBfC.showQuestion("Czy na pewno plan odczytu ma zostać usunięty?");
					qd.addCloseHandler(new CloseHandler() {
						@Override
						public void onClose(CloseEvent event) {
							// Only a confirmed answer sends the delete; on success the hide() that
							// follows also reloads the owner's list.
							if (qd.getResult() == true) {
								AsyncCallback<MeterSerial.Result[]> callback = new AsyncCallback<MeterSerial.Result[]>() {
									public void onFailure(Throwable caught) {
										MngServerDBfC.callbackOnFailure(
												"callback::deleteMeterSchedule", caught);
										hide();
									}

									@Override
									public void onSuccess(MeterSerial.Result[] res) {
										if ((res != null) && (res.length > 0)) {
											if (res[0].res) {
												MngServerDBfC.showMessage("Plan odczytu został usunięty.");
												hide();
											} else {
												MngServerDBfC.showMessage("Błąd: <br />" + res[0].error);
											}
										} else {
											Window.alert("callback::deleteMeterSchedule::onSuccess::no response");
										}
									}
								};

								MeterSvc.deleteMeterSchedule(idDbfcMeterSchedule, callback);
							}
						}
					});
				}
			});
		}
		
		grid.getCellFormatter().setHorizontalAlignment(5, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		grid.getCellFormatter().setVerticalAlignment(6, 1, HasVerticalAlignment.ALIGN_TOP);
		grid.getCellFormatter().setHorizontalAlignment(6, 1, HasHorizontalAlignment.ALIGN_LEFT);
		grid.getCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		
		// Loads on every attach, so each show() fetches the schedule and devices again.
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) {
					// load data
					loadFromDb();
				}
			}
		});
		
		// Defaults for a new schedule are set before the asynchronous load returns; a schedule
		// entry in the response overwrites the active flag.
		if (idDbfcMeterSchedule <= 0) {
			listBox_Device.setSelectedIndex(0);
			simpleCheckBox_TurnOn.setValue(true);
		}

	}

	private void loadFromDb() {
		AsyncCallback<MeterSerial.ScheduleItem[]> callback = new AsyncCallback<MeterSerial.ScheduleItem[]>() {
			@Override
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callbackX", caught);
				MeterScheduleEdit.this.hide();
			}

			@Override
			public void onSuccess(MeterSerial.ScheduleItem[] res) {
				listBox_Device.clear();
				// A null response gives an empty table, so the save bounds check then always sends
				// -1.
				dbIdDbfcMeterDevTab = new int[(res != null) ? res.length : 0];
				
				if ((res != null) && (res.length > 0)) {
					for (int i=0; i<res.length; i++) {
						switch (res[i].getMode()) {
						case 1:	// schedule
							simpleCheckBox_TurnOn.setValue(res[i].isTurnOn());
							dbIdDbfcMeterDevTab[i] = -1;
							// Only slots filled earlier in this loop can match, since later slots
							// are still 0 and device ids are positive; a schedule without a device
							// selects the first item.
							if (res[i].getIdDbfcMeterDev() > 0) {
								// szukaj urządzenia
								for (int db=0; db<dbIdDbfcMeterDevTab.length; db++) {
									if (dbIdDbfcMeterDevTab[db] == res[i].getIdDbfcMeterDev()) {
										listBox_Device.setSelectedIndex(db);
									}
								}
							} else {
								listBox_Device.setSelectedIndex(0);
							}
							
							idDbfcTimeArrange = res[i].getIdDbfcTimeArrange();
							lblNewLabel.setText(res[i].getTimeArrangeTxt());
							// The change button is also shown when a range already exists, on top
							// of the edit-mode rule in the constructor.
							if (idDbfcTimeArrange > 0) {
								btnZmienZakresCzasowy.setVisible(true);
							}
							break;
						case 10:	// device
							listBox_Device.addItem(res[i].getDevName());
							dbIdDbfcMeterDevTab[i] = res[i].getIdDbfcMeterDev();
							break;
						default:	// nothing
							break;
						}
					}
				}
			}
		};

		MeterSvc.getMeterScheduleParams(idDbfcMeterSchedule, callback);
	}

	/**
	 * Runs after the TimeArrange dialog closes; a null or empty reply leaves the label unchanged,
	 * and a failure closes this dialog.
	 */
	private void loadTimeArrangeAsTextFromDb() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callbackX", caught);
				MeterScheduleEdit.this.hide();
			}

			@Override
			public void onSuccess(String res) {
				if ((res != null) && (res.length() > 0)) {
					lblNewLabel.setText(res);
				}
			}
		};

		TimeArrangeSvc.getTimeArrangeAsText(idDbfcTimeArrange, callback);
	}
}

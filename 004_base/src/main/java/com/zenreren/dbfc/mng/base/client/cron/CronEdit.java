/*
 * Modal dialog that adds or edits one scheduled database procedure: a positive idDbfcCronProc
 * means edit, anything else means add. On every attach it fetches the form data and the database
 * choices through getCronProcParams. Save sends an Item through setCronProcParams, and Delete,
 * shown only when editing, calls deleteCronProc after a confirmation. Hiding the dialog detaches
 * the form panel, which makes the owning Cron view reload its list. The time-range button opens a
 * TimeArrange dialog and polls until it closes, then refetches the range description.
 */
package com.zenreren.dbfc.mng.base.client.cron;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.common.TimeArrange;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeService;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeServiceAsync;

public class CronEdit extends DialogBox {

	/**
	 * Owning list view; its reloadCronList is called whenever the form panel detaches.
	 */
	Cron owner;
	/**
	 * Static, so it always points at the most recently constructed dialog; the time-range polling
	 * timer calls back through it rather than through its own enclosing instance.
	 */
	private static CronEdit thisObj=null;
	/**
	 * Identifier of the procedure being edited; zero or below selects add mode, and the value is
	 * sent unchanged in the saved Item.
	 */
	int idDbfcCronProc=-1;
	private TextBox textBox_ProcName;
	/**
	 * Both service proxies are created by GWT.create and used only through their async callbacks.
	 */
	private CronServiceAsync CronSvc = (CronServiceAsync) GWT.create(CronService.class);
	private TimeArrangeServiceAsync TimeArrangeSvc = (TimeArrangeServiceAsync) GWT.create(TimeArrangeService.class);
	private SimpleCheckBox simpleCheckBox_Enabled;
	private ListBox listBox_database;
	/**
	 * Time-range record id taken from the mode 1 row of the load response; stays -1 until then and
	 * is passed to TimeArrange and getTimeArrangeAsText.
	 */
	private int idDbfcTimeArrange=-1;

	/**
	 * Create the dialog box
	 */
	public CronEdit(Cron ownerPtr,int idDbfcCronProc) {
		owner=ownerPtr;
		thisObj=this;
		this.idDbfcCronProc=idDbfcCronProc;
		// Set the dialog box's caption.
		setModal(true);
		setGlassEnabled(true);
		// Caption depends on the mode: edit wording for positive ids, add wording otherwise.
		if (idDbfcCronProc>0) setHTML("Edycja parametrów wywoływanej procedury");
		else setHTML("Dodanie wywoływanej procedury");

		// DialogBox is a SimplePanel, so you have to set its widget property to
		// whatever you want its contents to be.
		final FormPanel formPanel = new FormPanel();
		// Hiding the dialog detaches this panel, so every exit path, including Cancel and RPC
		// failures, makes the owner reload its list.
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()==false) {
					owner.reloadCronList();
				}
			}
		});
		setWidget(formPanel);
		formPanel.setSize("578px", "350px");

		// Eight rows by two columns: row 0 stays empty, and rows 1 to 7 hold database, name,
		// enabled flag, Cancel/Save, time range text, time range button and Delete.
		final Grid grid = new Grid(8, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("560px", "100%");

		final Label bazaDanychLabel = new Label("Baza danych:");
		bazaDanychLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, bazaDanychLabel);
		
		listBox_database = new ListBox();
		listBox_database.setStyleName("gwt-ListBox");
		grid.setWidget(1, 1, listBox_database);
		listBox_database.setWidth("95%");
		listBox_database.setVisibleItemCount(1);

		final Label nazwaProceduryLabel = new Label("Nazwa procedury:");
		nazwaProceduryLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(2, 0, nazwaProceduryLabel);

		textBox_ProcName = new TextBox();
		textBox_ProcName.setStyleName("gwt-TextBox");
		// Input is capped at 31 characters; Save also trims surrounding whitespace.
		textBox_ProcName.setMaxLength(31);
		grid.setWidget(2, 1, textBox_ProcName);
		textBox_ProcName.setWidth("95%");

		final Label aktywnoLabel = new Label("Aktywność:");
		aktywnoLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(3, 0, aktywnoLabel);

		simpleCheckBox_Enabled = new SimpleCheckBox();
		grid.setWidget(3, 1, simpleCheckBox_Enabled);

		final Button btnZapisz = new Button("Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		btnZapisz.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent arg0) {
				// The trimmed text is written back into the box, so the value sent below is the
				// trimmed name; an empty result shows a message and makes no RPC.
				textBox_ProcName.setText(textBox_ProcName.getText().trim());
				if (textBox_ProcName.getText().length()==0) {
					MngServerDBfC.showMessage("Brak nazwy procedury w bazie danych!");
					return;
				}

				// Only the first Result is checked: a true res flag closes the dialog, a false one
				// shows its error text and keeps the dialog open for correction, and a null or
				// empty array raises an alert. A transport failure reports and closes.
				AsyncCallback<CronSerial.Result[]> callback = new AsyncCallback<CronSerial.Result[]>() {
					public void onFailure(Throwable caught) {
						MngServerDBfC.callbackOnFailure("callback::setDbParams",caught);
						hide();
					}

					public void onSuccess(CronSerial.Result[] res) {
						if (res!=null && res.length>0) {
							if (res[0].res) {
								hide();
							} else {
								MngServerDBfC.showMessage("Błąd: <br />"+res[0].error);
							}
						} else {
							com.google.gwt.user.client.Window.alert("callback::setDbParams::onSuccess::no response");
						}
					}
				};
				CronSerial.Item ci=new CronSerial.Item();
				ci.setIdDbfcCronProc(idDbfcCronProc);
				ci.setProcName(textBox_ProcName.getValue());
				ci.setEnabled(simpleCheckBox_Enabled.getValue());
				// The list box position indexes dbIdDbfcDatabaseTab. Example: position 2 with {5,
				// 7, 9} sends 9, while position -1 (nothing selected), a position past the end, or
				// a stored id of zero or below sends -1.
				if (listBox_database.getSelectedIndex()>=0 && listBox_database.getSelectedIndex()<dbIdDbfcDatabaseTab.length && dbIdDbfcDatabaseTab[listBox_database.getSelectedIndex()]>0) {
					ci.setIdDbfcDatabase(dbIdDbfcDatabaseTab[listBox_database.getSelectedIndex()]);
				} else {
					ci.setIdDbfcDatabase(-1);
				}
				CronSvc.setCronProcParams(ci, callback);
				
			}
		});

		final Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent arg0) {
				hide();
			}
		});
		grid.setWidget(4, 0, btnAnuluj);
		btnAnuluj.setWidth("96px");
		grid.setWidget(4, 1, btnZapisz);
		btnZapisz.setWidth("118px");

		final Label zakresCzasowyWykonywaniaLabel = new Label("Zakres czasowy wykonywania:");
		zakresCzasowyWykonywaniaLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(5, 0, zakresCzasowyWykonywaniaLabel);
		zakresCzasowyWykonywaniaLabel.setWidth("230px");
		zakresCzasowyWykonywaniaLabel.setVisible(false);

		lblNewLabel = new Label("New label");
		lblNewLabel.setText("");
		grid.setWidget(5, 1, lblNewLabel);
		
		btnZmienZakresCzasowy = new Button("ZmienZakresCzasowy");
		btnZmienZakresCzasowy.setText("Zmień zakres czasowy");
		btnZmienZakresCzasowy.setStyleName("gwt-Button");
		btnZmienZakresCzasowy.setVisible(false);
		grid.setWidget(6, 1, btnZmienZakresCzasowy);
		
		btnZmienZakresCzasowy.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// x is static, so only the last opened TimeArrange dialog is referenced; it
				// receives the current idDbfcTimeArrange, which is -1 until loadFromDb sets it.
				x=new TimeArrange(idDbfcTimeArrange);
				x.setModal(true);
				x.show();
				// poll until the time arrange dialog is closed, then refresh the description
				final Timer timer = new Timer() {
					public void run() {
						// Each half-second tick checks visibility; once the dialog is closed, the
						// description is refetched and the timer cancels itself. Each click starts
						// its own timer.
						if (!x.isShowing()) {thisObj.loadTimeArrangeAsTextFromDb();this.cancel();}
					}
				};
				timer.scheduleRepeating(500);
			}
		});

		final Button btnUsun = new Button("Usuń");
		btnUsun.setStyleName("gwt-Button");
		grid.setWidget(7, 0, btnUsun);
		btnUsun.setWidth("96px");
		btnUsun.setVisible(false);
		// Delete, the time-range label and its button appear only in edit mode; loadFromDb can
		// also reveal the button when the loaded time range id is positive.
		if (idDbfcCronProc>0) {
			zakresCzasowyWykonywaniaLabel.setVisible(true);
			btnZmienZakresCzasowy.setVisible(true);
			btnUsun.setVisible(true);
			btnUsun.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					// The deletion runs only when the question dialog closes with a positive
					// result; any other close does nothing.
					final QuestionDialog qd=MngServerDBfC.showQuestion("Czy na pewno procedura ma zostać usunięta?");
					qd.addCloseHandler(new CloseHandler() {
						@Override
						public void onClose(CloseEvent event) {
							if (qd.getResult()) {

								// Success shows a confirmation and hides the dialog, which reloads
								// the owner's list through the detach handler; a false flag leaves
								// the dialog open with the error shown.
								AsyncCallback<CronSerial.Result[]> callback = new AsyncCallback<CronSerial.Result[]>() {
									public void onFailure(Throwable caught) {
										MngServerDBfC.callbackOnFailure("callback::deleteCronProc",caught);
										hide();
									}

									public void onSuccess(CronSerial.Result[] res) {
										if (res!=null && res.length>0) {
											if (res[0].res) {
												MngServerDBfC.showMessage("Procedura została usunięta");
												hide();
											} else {
												MngServerDBfC.showMessage("Błąd: <br />"+res[0].error);
											}
										} else {
											com.google.gwt.user.client.Window.alert("callback::deleteCronProc::onSuccess::no response");
										}
									}
								};
								CronSvc.deleteCronProc(idDbfcCronProc, callback);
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
		
		// Data is reloaded on every attach, so reopening the same dialog discards unsaved edits
		// and requests the database list again.
		this.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) loadFromDb();
			}
		});
		
		// Add-mode defaults are an empty name and Enabled checked; they are set before any RPC, so
		// a mode 1 row in the later response would still overwrite them.
		if (idDbfcCronProc<=0) {
			listBox_database.setSelectedIndex(0);
			textBox_ProcName.setText("");
			simpleCheckBox_Enabled.setValue(true);
		}
	}
	
	/**
	 * Rebuilds the form from one getCronProcParams response whose rows are told apart by mode: 1
	 * carries the procedure's own values, 10 carries one selectable database, and other modes are
	 * ignored. dbIdDbfcDatabaseTab is recreated at the response length, and slot i is filled from
	 * row i: -1 for a mode 1 row and the database id for a mode 10 row, while rows of other modes
	 * leave 0.
	 */
	private void loadFromDb() {
		AsyncCallback<CronSerial.Item[]> callback = new AsyncCallback<CronSerial.Item[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callbackX",caught);
				hide();
			}

			public void onSuccess(CronSerial.Item[] res) {
				listBox_database.clear();
				dbIdDbfcDatabaseTab=new int[res!=null ? res.length : 0];
				if (res!=null && res.length>0) {
					for (int i=0;i<res.length;i++) {
						switch (res[i].getMode()) {
							case 1:
								// parameters of the edited procedure
								textBox_ProcName.setText(res[i].getProcName().trim());
								simpleCheckBox_Enabled.setValue(res[i].isEnabled());
								dbIdDbfcDatabaseTab[i]=-1;
								// The search scans the array as filled so far, so it can match
								// only database rows that came earlier in the response; a
								// non-positive id selects the first entry.
								if (res[i].getIdDbfcDatabase()>0) {
									for (int db=0;db<dbIdDbfcDatabaseTab.length;db++)
										if (dbIdDbfcDatabaseTab[db]==res[i].getIdDbfcDatabase()) listBox_database.setSelectedIndex(db);
								} else listBox_database.setSelectedIndex(0);
								idDbfcTimeArrange=res[i].getIdDbfcTimeArrange();
								lblNewLabel.setText(res[i].getTimeArrangeTxt());
								// The button is only made visible here, never hidden, so for a
								// non-positive id it keeps the visibility set in the constructor.
								if (idDbfcTimeArrange>0) btnZmienZakresCzasowy.setVisible(true);
								break;
							case 10:
								// available database entry
								listBox_database.addItem(res[i].getDbText());
								dbIdDbfcDatabaseTab[i]=res[i].getDbIdDbfcDatabase();
								break;
						}
					}
				}
			}
		};
		CronSvc.getCronProcParams(idDbfcCronProc,callback);
	}

	/**
	 * Refetches the text description of idDbfcTimeArrange; a null or empty reply keeps the
	 * previous label text, and a failure closes the dialog.
	 */
	private void loadTimeArrangeAsTextFromDb() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callbackX",caught);
				hide();
			}

			public void onSuccess(String res) {
				if (res!=null && res.length()>0) {
					lblNewLabel.setText(res);
				}
			}
		};
		TimeArrangeSvc.getTimeArrangeAsText(idDbfcTimeArrange,callback);
	}

	/**
	 * Static reference to the last TimeArrange dialog opened from any CronEdit, watched by the
	 * polling timer.
	 */
	static TimeArrange x=null;
	private Label lblNewLabel;
	/**
	 * Database id per response row, read by Save at the list box's selected position; null until
	 * the first successful load.
	 */
	private int[] dbIdDbfcDatabaseTab=null;
	Button btnZmienZakresCzasowy;
}

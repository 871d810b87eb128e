/*
 * Implements a modal dialog for adding or editing a database archiving task. When the dialog is
 * attached it fetches the task and the database choices from the archiving service, fills the
 * form, and asks the server whether both directory paths exist. When it is detached it tells the
 * owner to reload its list. Save sends the whole form as one item and closes only on a positive
 * answer. The delete button appears only when editing an existing task (id above zero), and the
 * time-range button appears when editing or when the loaded task has a time range.
 */
package com.zenreren.dbfc.mng.base.client.archiving;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.common.SelectDirectory;
import com.zenreren.dbfc.mng.base.client.common.SelectDirectoryService;
import com.zenreren.dbfc.mng.base.client.common.SelectDirectoryServiceAsync;
import com.zenreren.dbfc.mng.base.client.common.TimeArrange;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeService;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeServiceAsync;

/**
 * An instance is constructed and then shown; all loading starts from the attach event, so nothing
 * is fetched until the dialog is on screen.
 */
public class ArchivingEdit extends DialogBox {

	/**
	 * These are RPC proxies made by GWT.create: each call returns at once and hands its answer to
	 * an AsyncCallback later, so the form may change between a request and its answer.
	 */
	private ArchivingServiceAsync ArchivingSvc = (ArchivingServiceAsync) GWT
			.create(ArchivingService.class);
	private TimeArrangeServiceAsync TimeArrangeSvc = (TimeArrangeServiceAsync) GWT
			.create(TimeArrangeService.class);
	private SelectDirectoryServiceAsync SelectDirectorySvc = (SelectDirectoryServiceAsync) GWT
			.create(SelectDirectoryService.class);

	/**
	 * Receives reloadArchivingList whenever the form panel detaches.
	 */
	Archiving owner;
	/**
	 * Static, so every instance shares it and each constructor overwrites it with the newest
	 * dialog; the time-range polling timer reloads text through it.
	 */
	private static ArchivingEdit thisObj = null;
	/**
	 * Above zero means edit mode: it sets the title, shows the delete and time-range controls, and
	 * is sent with save and delete. Zero or below means a new task.
	 */
	int idDbfcArchivingDb = -1;

	private TextBox textBox_destPathBackup;
	private TextBox textBox_destPathStore;
	private SimpleCheckBox simpleCheckBox_Enabled;
	private ListBox listBox_database;
	/**
	 * Set by loadFromDb from the mode 1 row and -1 until then; it is the id given to the
	 * time-range dialog and to the text lookup.
	 */
	private int idDbfcTimeArrange = -1;
	/**
	 * Parallel to the rows from loadFromDb: slot i holds row i's database id, -1 for the mode 1
	 * row, and 0 for other modes. Save indexes it by the list box selection, so the two match only
	 * while every mode 10 row comes before any other row. It is null until the first load answer.
	 */
	private int[] dbIdDbfcDatabaseTab = null;

	private Label lblZakresCzasowy;
	Button btnZmienZakresCzasowy;
	IntegerBox integerBoxMaxStoredFiles;

	/**
	 * Static, so the open time-range dialog is shared by all instances; each polling timer checks
	 * it.
	 */
	static TimeArrange x = null;
	private HTML htmlDirExistsDestPathBackup;
	private HTML htmlDirExistsDestPathStore;

	public ArchivingEdit(Archiving ownerPtr, int idDbfcArchivingDb) {
		setWidth("800px");
		owner = ownerPtr;
		thisObj = this;
		this.idDbfcArchivingDb = idDbfcArchivingDb;
		setModal(true);
		setGlassEnabled(true);

		// The same id test that picks the title also decides, further down, whether the edit-only
		// controls are shown.
		if (idDbfcArchivingDb > 0) {
			setHTML("Edycja parametrów zadania archwizowania bazy danych");
		} else {
			setHTML("Dodanie zadania archwizowania bazy danych");
		}

		FormPanel formPanel = new FormPanel();
		// Hiding the dialog detaches it, so every close path (save, cancel, delete, a failure)
		// makes the owner reload its list.
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached() == false) {
					owner.reloadArchivingList();
				}
			}
		});
		setWidget(formPanel);
		formPanel.setSize("100%", "350px");

		// Rows 0, 9 and 12 stay empty as spacing; rows 10 to 13 hold the time-range and delete
		// controls.
		Grid grid = new Grid(14, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("100%", "100%");

		Label lblBazaDanych = new Label("Baza danych:");
		lblBazaDanych.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, lblBazaDanych);

		listBox_database = new ListBox();
		listBox_database.setStyleName("gwt-ListBox");
		grid.setWidget(1, 1, listBox_database);
		grid.getCellFormatter().setWidth(1, 1, "100%");
		listBox_database.setWidth("100%");
		listBox_database.setVisibleItemCount(1);

		Label lblNewLabel_1 = new Label("Katalog wykonywania kopii zapasowych:");
		lblNewLabel_1.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(2, 0, lblNewLabel_1);

		HorizontalPanel horizontalPanel = new HorizontalPanel();
		grid.setWidget(2, 1, horizontalPanel);

		textBox_destPathBackup = new TextBox();
		// Typing, entering the box and committed value changes each start a separate server check;
		// the check itself drops answers that are out of date.
		textBox_destPathBackup.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				ifDirExistsDestPathBackup();
			}
		});
		textBox_destPathBackup.addFocusHandler(new FocusHandler() {
			public void onFocus(FocusEvent event) {
				ifDirExistsDestPathBackup();
			}
		});
		textBox_destPathBackup.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				ifDirExistsDestPathBackup();
			}
		});
		horizontalPanel.add(textBox_destPathBackup);
		horizontalPanel.setCellWidth(textBox_destPathBackup, "99%");
		textBox_destPathBackup.setStyleName("gwt-TextBox");
		textBox_destPathBackup.setMaxLength(260);
		textBox_destPathBackup.setWidth("100%");

		Button btnDestPathBackup = new Button("...");
		horizontalPanel.add(btnDestPathBackup);
		btnDestPathBackup.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Blanks the status line before the picker opens; the picker is given the text box
				// itself.
				htmlDirExistsDestPathBackup.setHTML("");
				SelectDirectory sd = new SelectDirectory(textBox_destPathBackup);
				sd.show();
			}
		});

		// Status line under the backup box; it starts as --- and each directory check rewrites it.
		htmlDirExistsDestPathBackup = new HTML("---", true);
		grid.setWidget(3, 1, htmlDirExistsDestPathBackup);

		Label lblKatalogSkadowaniaKopii = new Label("Katalog składowania kopii zapasowych:");
		lblKatalogSkadowaniaKopii.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(4, 0, lblKatalogSkadowaniaKopii);

		HorizontalPanel horizontalPanel_1 = new HorizontalPanel();
		grid.setWidget(4, 1, horizontalPanel_1);

		textBox_destPathStore = new TextBox();
		textBox_destPathStore.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				ifDirExistsDestPathStore();
			}
		});
		textBox_destPathStore.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				ifDirExistsDestPathStore();
			}
		});
		textBox_destPathStore.addFocusHandler(new FocusHandler() {
			public void onFocus(FocusEvent event) {
				ifDirExistsDestPathStore();
			}
		});
		horizontalPanel_1.add(textBox_destPathStore);
		horizontalPanel_1.setCellWidth(textBox_destPathStore, "100%");
		textBox_destPathStore.setStyleName("gwt-TextBox");
		textBox_destPathStore.setMaxLength(260);
		textBox_destPathStore.setWidth("100%");

		Button btnDestPathStore = new Button("...");
		btnDestPathStore.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				htmlDirExistsDestPathStore.setHTML("");
				SelectDirectory sd = new SelectDirectory(textBox_destPathStore);
				sd.show();
			}
		});
		horizontalPanel_1.add(btnDestPathStore);

		htmlDirExistsDestPathStore = new HTML("---", true);
		grid.setWidget(5, 1, htmlDirExistsDestPathStore);

		Label lblMaksymalnaLiczbaPrzechowywanych = new Label(
				"Maksymalna liczba przechowywanych plików:");
		lblMaksymalnaLiczbaPrzechowywanych
				.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(6, 0, lblMaksymalnaLiczbaPrzechowywanych);

		integerBoxMaxStoredFiles = new IntegerBox();
		grid.setWidget(6, 1, integerBoxMaxStoredFiles);
		integerBoxMaxStoredFiles.setWidth("98px");
		// Cancels every printable non-digit key and lets keys with char code 0 through. For
		// example, typing 'a' gives code 97, which is above zero and not a digit, so the key is
		// cancelled; typing '5' is kept.
		integerBoxMaxStoredFiles.addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {
				if (!Character.isDigit(event.getCharCode())
						&& (event.getUnicodeCharCode() > 0)) {
					((IntegerBox) event.getSource()).cancelKey();
				}
			}
		});

		Label lblAktywno = new Label("Aktywność:");
		lblAktywno.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(7, 0, lblAktywno);

		simpleCheckBox_Enabled = new SimpleCheckBox();
		grid.setWidget(7, 1, simpleCheckBox_Enabled);

		Button btnZapisz = new Button("Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		btnZapisz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The trimmed text is written back so the boxes show exactly what is saved.
				textBox_destPathBackup.setText(textBox_destPathBackup.getText().trim());
				textBox_destPathStore.setText(textBox_destPathStore.getText().trim());

				AsyncCallback<ArchivingSerial.Result[]> callback = new AsyncCallback<ArchivingSerial.Result[]>() {
					public void onFailure(Throwable caught) {
						MngServerDBfC.callbackOnFailure("callback::setDbParams", caught);
						hide();
					}

					public void onSuccess(ArchivingSerial.Result[] res) {
						// Only the first result counts: res true closes the dialog, res false
						// shows its error and keeps the form open, and a null or empty array
						// raises an alert.
						if (res != null && res.length > 0) {
							if (res[0].res == true) {
								hide();
							} else {
								MngServerDBfC.showMessage("Błąd: <br />" + res[0].error);
							}
						} else {
							Window.alert("callback::setDbParams::onSuccess::no response");
						}
					}
				};

				ArchivingSerial.Item ci = new ArchivingSerial.Item();

				ci.setidDbfcArchivingDb(idDbfcArchivingDb);

				ci.setEnabled(simpleCheckBox_Enabled.getValue());

				// The bounds checks cover no selection (-1) and a list longer than the id array.
				// Example: selection 2 with ids [5, 7, 9] sends 9; selection -1 or a slot holding
				// -1 sends -1.
				if (listBox_database.getSelectedIndex() >= 0
						&& listBox_database.getSelectedIndex() < dbIdDbfcDatabaseTab.length
						&& dbIdDbfcDatabaseTab[listBox_database.getSelectedIndex()] > 0) {
					ci.setIdDbfcDatabase(dbIdDbfcDatabaseTab[listBox_database.getSelectedIndex()]);
				} else {
					ci.setIdDbfcDatabase(-1);
				}

				ci.setMaxStoredFiles(integerBoxMaxStoredFiles.getValue());
				ci.setDestPathBackup(textBox_destPathBackup.getText());
				ci.setDestPathStore(textBox_destPathStore.getText());

				// The dialog stays open while the request runs and closes only on a true result or
				// a failure.
				ArchivingSvc.setArchivingDbParams(ci, callback);
			}
		});

		Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");

		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		grid.setWidget(8, 0, btnAnuluj);
		btnAnuluj.setWidth("96px");
		grid.setWidget(8, 1, btnZapisz);
		btnZapisz.setWidth("118px");

		Label lblZakresCzasowyWykonywania = new Label("Zakres czasowy wykonywania:");
		lblZakresCzasowyWykonywania.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(10, 0, lblZakresCzasowyWykonywania);
		lblZakresCzasowyWykonywania.setWidth("230px");
		// Hidden for a new task; the edit-mode block below shows it again.
		lblZakresCzasowyWykonywania.setVisible(false);

		lblZakresCzasowy = new Label("New label");
		lblZakresCzasowy.setText("---");
		grid.setWidget(10, 1, lblZakresCzasowy);

		btnZmienZakresCzasowy = new Button("ZmienZakresCzasowy");
		btnZmienZakresCzasowy.setText("Zmień zakres czasowy");
		btnZmienZakresCzasowy.setStyleName("gwt-Button");
		btnZmienZakresCzasowy.setVisible(false);
		grid.setWidget(11, 1, btnZmienZakresCzasowy);
		btnZmienZakresCzasowy.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// A new time-range dialog is built on each click from the current
				// idDbfcTimeArrange, which is -1 until loadFromDb fills it.
				x = new TimeArrange(idDbfcTimeArrange);
				x.setModal(true);
				x.show();

				// poll until the time range dialog closes, then refresh the label
				Timer timer = new Timer() {
					@Override
					public void run() {
						// Each click starts its own timer, and each timer stops once the shared
						// dialog x is no longer showing, after reloading the label once.
						if (x.isShowing() == false) {
							thisObj.loadTimeArrangeAsTextFromDb();
							this.cancel();
						}
					}
				};
				// With a 500 ms period the label updates up to half a second after the time-range
				// dialog closes.
				timer.scheduleRepeating(500);
			}
		});

		Button btnUsun = new Button("Usuń");
		btnUsun.setStyleName("gwt-Button");
		grid.setWidget(13, 0, btnUsun);
		btnUsun.setWidth("96px");
		btnUsun.setVisible(false);

		// Delete and the time-range controls are only wired and shown for an existing task.
		if (idDbfcArchivingDb > 0) {
			lblZakresCzasowyWykonywania.setVisible(true);
			btnZmienZakresCzasowy.setVisible(true);
			btnUsun.setVisible(true);

			btnUsun.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					final QuestionDialog qd = MngServerDBfC
							.showQuestion("Czy na pewno zadanie archiwizowania bazy danych ma zostać usunięte?");
					// The delete request waits until the question closes and is sent only when its
					// result is true; any other way of closing does nothing.
					qd.addCloseHandler(new CloseHandler<PopupPanel>() {
						public void onClose(CloseEvent<PopupPanel> event) {
							if (qd.getResult()) {
								AsyncCallback<ArchivingSerial.Result[]> callback = new AsyncCallback<ArchivingSerial.Result[]>() {
									public void onFailure(Throwable caught) {
										MngServerDBfC.callbackOnFailure("callback::deleteArchivingDb", caught);
										hide();
									}

									public void onSuccess(ArchivingSerial.Result[] res) {
										// Same answer contract as save: res true reports the
										// deletion and closes, res false shows the error, and an
										// empty answer raises an alert.
										if (res != null && res.length > 0) {
											if (res[0].res == true) {
												MngServerDBfC.showMessage("Zadanie archwizowania bazy danych zostało usunięte");
												hide();
											} else {
												MngServerDBfC
														.showMessage("Błąd: <br />" + res[0].error);
											}
										} else {
											Window.alert("callback::deleteArchivingDb::onSuccess::no response");
										}
									}
								};

								ArchivingSvc.deleteArchivingDb(idDbfcArchivingDb, callback);
							}
						}
					});
				}
			});
		}

		grid.getCellFormatter().setHorizontalAlignment(10, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);

		grid.getCellFormatter().setVerticalAlignment(11, 1,
				HasVerticalAlignment.ALIGN_TOP);
		grid.getCellFormatter().setHorizontalAlignment(11, 1,
				HasHorizontalAlignment.ALIGN_LEFT);
		grid.getCellFormatter().setHorizontalAlignment(8, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);

		// Because loading happens on attach, each showing of the dialog fetches the task and the
		// database list again and replaces whatever is in the form.
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached() == true) {
					loadFromDb();
				}
			}
		});

		// Defaults for a new task. The attach-time load still runs later, and a mode 1 row in its
		// answer would overwrite them.
		if (idDbfcArchivingDb <= 0) {
			listBox_database.setSelectedIndex(0);
			integerBoxMaxStoredFiles.setValue(20);
			textBox_destPathBackup.setText("");
			textBox_destPathStore.setText("");
			simpleCheckBox_Enabled.setValue(true);
		}
	}

	/**
	 * Asks for the rows of idDbfcArchivingDb. Mode 10 rows add a list entry and record its
	 * database id, the mode 1 row fills the form and selects the matching entry, and rows of other
	 * modes only occupy a slot. The list and the id array are rebuilt from scratch each time. Both
	 * path checks run at the end, even when the answer is empty.
	 */
	private void loadFromDb() {
		AsyncCallback<ArchivingSerial.Item[]> callback = new AsyncCallback<ArchivingSerial.Item[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callbackX", caught);
				hide();
			}

			public void onSuccess(ArchivingSerial.Item[] res) {
				int db;
				listBox_database.clear();
				dbIdDbfcDatabaseTab = new int[0];

				if (res != null && res.length > 0) {
					dbIdDbfcDatabaseTab = new int[res.length];

					for (int i = 0; i < res.length; i++) {
						switch (res[i].getMode()) {
						case 10:
							listBox_database.addItem(res[i].getDbText());
							dbIdDbfcDatabaseTab[i] = res[i].getDbIdDbfcDatabase();
							break;

						case 1:
							simpleCheckBox_Enabled.setValue(res[i].isEnabled());
							dbIdDbfcDatabaseTab[i] = -1;
							if (res[i].getIdDbfcDatabase() > 0) {
								// Scans the whole array and keeps the last match. Slots after row
								// i are still 0 and never match an id above zero, so only earlier
								// rows can be selected. Example: ids [4, 9, -1] with database 9
								// selects index 1.
								for (db = 0; db < dbIdDbfcDatabaseTab.length; db++) {
									if (dbIdDbfcDatabaseTab[db] == res[i].getIdDbfcDatabase()) {
										listBox_database.setSelectedIndex(db);
									}
								}
							} else {
								// A task with no database selects the first entry.
								listBox_database.setSelectedIndex(0);
							}
							idDbfcTimeArrange = res[i].getIdDbfcTimeArrange();
							lblZakresCzasowy.setText(res[i].getTimeArrangeTxt());
							textBox_destPathBackup.setText(res[i].getDestPathBackup());
							textBox_destPathStore.setText(res[i].getDestPathStore());
							integerBoxMaxStoredFiles.setValue(res[i].getMaxStoredFiles());

							// The button is shown once a time range exists, even for a new task.
							if (idDbfcTimeArrange > 0) {
								btnZmienZakresCzasowy.setVisible(true);
							}
							break;
						}
					}
				}

				ifDirExistsDestPathBackup();
				ifDirExistsDestPathStore();
			}
		};

		ArchivingSvc.getArchivingDbParams(idDbfcArchivingDb, callback);
	}

	/**
	 * Refreshes only the label: a null or empty answer keeps the previous text, and a failure
	 * hides the whole dialog.
	 */
	private void loadTimeArrangeAsTextFromDb() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callbackX", caught);
				hide();
			}

			public void onSuccess(String res) {
				if (res != null && res.length() > 0) {
					lblZakresCzasowy.setText(res);
				}
			}
		};
		TimeArrangeSvc.getTimeArrangeAsText(idDbfcTimeArrange, callback);
	}

	/**
	 * Asks the server whether the backup directory exists. It runs on every key up, focus and
	 * value change. The trimmed text is checked; the box keeps the text as typed.
	 */
	private void ifDirExistsDestPathBackup() {
		final String path = textBox_destPathBackup.getText().trim();
		// An empty path sends no request and leaves the status line as it is, so a line blanked by
		// the picker button stays blank.
		if (path.length() == 0) {
			return;
		}
		AsyncCallback<String[]> callback = new AsyncCallback<String[]>() {
			// Failures here are only reported; unlike the load callbacks, they do not close the
			// dialog.
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::Array::ifRootDirExists",
						caught);
			}

			public void onSuccess(String[] res) {
				// An answer for a path that no longer matches the box is ignored.
				if (!path.equals(textBox_destPathBackup.getText().trim())) {
					return;
				}
				// A null or empty answer leaves the --- placeholder in place.
				if (res != null && res.length > 0) {
					// Only the exact string OK counts as existing, and any other first element
					// gives the red message. Example: {"OK", "x"} shows the green text followed by
					// three spaces and x.
					if (res[0].equals("OK") == true) {
						htmlDirExistsDestPathBackup
								.setHTML("Katalog "
										+ "<span style='color: green; font-weight: bold;'>istnieje"
										+ "</span>.");
					} else {
						htmlDirExistsDestPathBackup
								.setHTML("Katalog "
										+ "<span style='color: red; font-weight: bold;'>NIE ISTNIEJE"
										+ "</span> !!!");
					}
					if (res.length > 1 && res[1].length() > 0) {
						htmlDirExistsDestPathBackup.setHTML(htmlDirExistsDestPathBackup
								.getHTML() + "   " + res[1]);
					}
				}
			}
		};
		// Shows a placeholder until the answer arrives. Only the answer for the current text is
		// applied.
		htmlDirExistsDestPathBackup.setHTML("---");
		SelectDirectorySvc.ifDirectoryOnServerExists(path,
				callback);
	}

	/**
	 * Runs the same check as for the backup path, this time for the storage box and its status
	 * line. Capturing the trimmed path and comparing it in onSuccess drops answers for text that
	 * has changed since the request.
	 */
	private void ifDirExistsDestPathStore() {
		final String path = textBox_destPathStore.getText().trim();
		if (path.length() == 0) {
			return;
		}
		AsyncCallback<String[]> callback = new AsyncCallback<String[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::Array::ifRootDirExists",
						caught);
			}

			public void onSuccess(String[] res) {
				if (!path.equals(textBox_destPathStore.getText().trim())) {
					return;
				}
				if (res != null && res.length > 0) {
					if (res[0].equals("OK") == true) {
						htmlDirExistsDestPathStore
								.setHTML("Katalog "
										+ "<span style='color: green; font-weight: bold;'>istnieje "
										+ "</span>.");
					} else {
						htmlDirExistsDestPathStore
								.setHTML("Katalog "
										+ "<span style='color: red; font-weight: bold;'>NIE ISTNIEJE "
										+ "</span> !!!");
					}
					if (res.length > 1 && res[1].length() > 0) {
						htmlDirExistsDestPathStore.setHTML(htmlDirExistsDestPathStore
								.getHTML() + "   " + res[1]);
					}
				}
			}
		};
		// The placeholder is set before the request, so a check for a path that no longer matches
		// the box leaves --- showing until the answer for the current text arrives.
		htmlDirExistsDestPathStore.setHTML("---");
		SelectDirectorySvc.ifDirectoryOnServerExists(path,
				callback);
	}

}

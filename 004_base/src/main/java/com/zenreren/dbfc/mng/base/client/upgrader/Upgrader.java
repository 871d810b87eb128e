/*
 * A GWT management screen that lets an operator upload update packages and then list, install and
 * remove them through the asynchronous upgrader service. Tab 0 takes a package from three sources:
 * a local file sent by multipart form post, a URL, or a path on the server disk. Tab 1 rebuilds
 * the package table from the server. Three repeating one-second timers drive it: one polls
 * download progress during an upload, one polls per-pack status, and one reloads the list when the
 * last reload is more than ten seconds old. Attaching the widget resets the tabs and calls
 * start(); detaching stops every timer and drops the cached pack rows.
 */
package com.zenreren.dbfc.mng.base.client.upgrader;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class Upgrader extends Composite {
	/**
	 * Image bundle instantiated through deferred binding; its images prefix tab captions and
	 * button labels.
	 */
	Icons icons = GWT.create(Icons.class);
	
	private TabPanel tabPanel = null;
	/**
	 * Static, so every Upgrader instance shares this one package table; status callbacks write
	 * into it by row index.
	 */
	private static FlexTable flexTable;
	private FlexTable flexTabAddUpg;
	FileUpload fileUpload;
	
	private Button btnDodaj;
	private Button btnAllPacks;
	
	/**
	 * Toggled by the all/newest button and passed to getPackageList, so the next reload asks for
	 * all packages or only the newest.
	 */
	private boolean allPackeges = false;

	/**
	 * Shared RPC proxy for all instances; every server call in this class goes through it and
	 * answers asynchronously.
	 */
	private static UpgraderServiceAsync upgraderSvc = GWT.create(UpgraderService.class);
	
	private Timer timer = null;
	private Timer timerNowDownload = null;
	private Timer timerReloadPacks = null;

	/**
	 * Client-side view of one listed package. id is its index in packTab and equals its table row
	 * minus one, because row 0 holds the header. The install and remove buttons and the popup are
	 * cached here so status refreshes can reuse them.
	 */
	static class PackElem {
		public int id = -1;
		public int idDbfcUpgraderPack = -1;
		String name = "";
		/**
		 * -9999 only holds until the first list or status response overwrites it.
		 */
		public short status = -9999;
		public String statusName = "";
		public String statusText = "";

		public Button insBtn = null;
		public Button remBtn = null;

		DecoratedPopupPanel simplePopup = null;
	}

	/**
	 * Rebuilt on each successful list reload and set to null on detach; the lookups below return
	 * null while it is null.
	 */
	private PackElem[] packTab = null;

	private Label lblNewLabel;

	private final HTML lblSelectedPath;

	/**
	 * Linear search by server package id; returns null when no list is loaded or the id is not in
	 * the current list.
	 */
	private PackElem getPackElemForIdDbfcUpgraderPack(int idDbfcUpgraderPack) {
		if (packTab != null) {
			for (int i = 0; i < packTab.length; i++) {
				if (packTab[i].idDbfcUpgraderPack == idDbfcUpgraderPack) {
					return packTab[i];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Maps a table row back to its pack: click handlers pass the clicked row index minus one,
	 * which equals the index given when the list was built.
	 */
	private PackElem getPackElemForId(int id) {
		if (packTab != null) {
			for (int i = 0; i < packTab.length; i++) {
				if (packTab[i].id == id) {
					return packTab[i];
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Fetches status for all packages (id -1 is sent, whatever the argument) and refreshes each
	 * matching row in place.
	 */
	private void getStatusFromDb(PackElem packElem) {
		AsyncCallback<UpgraderSerial.UpgraderItem[]> callback = new AsyncCallback<UpgraderSerial.UpgraderItem[]>() {
			public void onFailure(Throwable caught) {
			}

			public void onSuccess(UpgraderSerial.UpgraderItem[] res) {
				boolean reloadWholeList = false;
				if (res != null) {
					for (int i = 0; i < res.length; i++) {
						int idDbfcUpgraderPack = res[i]
								.getIdDbfcUpgraderPack();
						PackElem pe = null;
						if ((pe = getPackElemForIdDbfcUpgraderPack(idDbfcUpgraderPack)) != null) {
							// Row of this pack in the table, e.g. pack index 0 sits in row 1 under
							// the header; rows beyond the current row count are skipped.
							int statusTimerRow = pe.id + 1;
							if (flexTable != null
									&& flexTable.getRowCount() > statusTimerRow) {
								// A move into status 1 or 2 from any other value triggers a full
								// list rebuild after the loop, e.g. stored 3 and reported 1; an
								// unchanged status only refreshes the row.
								if (pe.status != res[i].getStatus()
										&& (res[i].getStatus() == 1 || res[i]
												.getStatus() == 2)) {
									reloadWholeList = true;
								}

								pe.name = res[i].getName();
								pe.status = res[i].getStatus();
								pe.statusName = res[i].getStatusName();
								pe.statusText = res[i].getStatusText();
								if (pe.statusText != null) {
									// Escaped before storing, and only here are newlines turned
									// into line breaks; the popup inserts statusText without
									// further escaping.
									pe.statusText = SafeHtmlUtils.htmlEscape(
											pe.statusText).replaceAll(
											"\n", "<br />");
								}
								formatStatusText(pe, flexTable,
										statusTimerRow);
							}
							res[i].getStatus();
						}
					}
				}
				if (reloadWholeList) {
					reloadPackageList();
				}
			}
		};
		int idDbfcUpgraderPack = -1;
		upgraderSvc.getStatus(idDbfcUpgraderPack, callback);

	}

	/**
	 * Which upload source is active: 'D' local disk, 'I' internet URL, 'S' server disk, set by the
	 * source sub-tabs; blank until the first sub-tab selection.
	 */
	private char fileToUploadSelected = ' ';

	public Upgrader() {
		if (MngServerDBfC.debug)
			GWT.log("--- constructor: " + this.getClass().getSimpleName()
					+ "() ---");

		tabPanel = new TabPanel();
		initWidget(tabPanel);

		// On attach, selecting sub-tab 0 fires its selection handler and so sets 'D' the first
		// time; start() then notifies the server. On detach all timers stop so no callbacks keep
		// polling a hidden widget.
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) {
					tabPanel.selectTab(0);
					if (fileToUploadSelected == ' ') {
						tabPanel_fileToUpload.selectTab(0);
					}
					nowDownloadStatus.setText("");
					start();
				} else {
					stopStatusTimer();
					stopNowDownloadTimer();
					stopReloadPacksTimer();
					packTab = null;
				}
			}
		});

		// Any tab change stops status polling first. Showing the list starts the ten-second reload
		// check and reloads at once, and that reload restarts status polling; showing the form
		// stops the reload timer.
		tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				MngServerDBfC.setUserActivity();
				stopStatusTimer();
				switch ((Integer) event.getSelectedItem()) {
				case 0: {
					stopStatusTimer();
					stopReloadPacksTimer();
					break;
				}
				case 1: {
					stopNowDownloadTimer();
					startReloadPacksTimer();
					reloadPackageList();
					break;
				}
				default:
					break;
				}
			}
		});
		tabPanel.setSize("100%", "100%");

		final Image listImg = new Image(icons.MM_upgrader_list());
		final Image imgAddUpg = new Image(icons.MM_upgrader_add());

		flexTabAddUpg = new FlexTable();
		flexTabAddUpg.setCellSpacing(1);
		flexTabAddUpg.setCellPadding(1);
		flexTabAddUpg.setBorderWidth(0);
		tabPanel.add(flexTabAddUpg, imgAddUpg
				+ " Dodanie pakietu aktualizacyjnego", true);
		flexTabAddUpg.setWidth("100%");
		FormPanel form = new FormPanel();
		flexTabAddUpg.setWidget(0, 0, form);
		flexTabAddUpg.setWidth("100%");
		form.setEncoding(FormPanel.ENCODING_MULTIPART);
		form.setMethod(FormPanel.METHOD_POST);
		// The form posts the chosen file as multipart data to the module's upload servlet; the
		// file field name is set to "upload" below.
		form.setAction(GWT.getModuleBaseURL() + "UpgraderSrv_fileupload");

		FlexTable holder = new FlexTable();
		holder.setBorderWidth(0);
		holder.setSize("100%", "100%");

		lblNewLabel = new HTML("<b>Lokalizacja pliku aktualizacji:</b>");
		holder.setWidget(0, 0, lblNewLabel);
		lblNewLabel.setWidth("100%");

		lblSeparator2 = new Label("");
		holder.setWidget(1, 0, lblSeparator2);
		lblSeparator2.setHeight("10px");

		tabPanel_fileToUpload = new TabPanel();
		tabPanel_fileToUpload.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				MngServerDBfC.setUserActivity();
				switch ((Integer) event.getSelectedItem()) {
				case 0: {
					fileToUploadSelected = 'D';
					break;
				}
				case 1: {
					fileToUploadSelected = 'I';
					break;
				}
				case 2: {
					fileToUploadSelected = 'S';
					break;
				}
				default:
					break;
				}
			}
		});

		holder.setWidget(2, 0, tabPanel_fileToUpload);
		tabPanel_fileToUpload.setWidth("50%");

		verticalPanel_Local = new VerticalPanel();
		tabPanel_fileToUpload.add(verticalPanel_Local, "dysk lokalny", false);
		verticalPanel_Local.setSize("100%", "");
		
		lblNewLabel_1 = new HTML("Plik zlokalizowany na dysku lokalnym:<br />");
		verticalPanel_Local.add(lblNewLabel_1);

		
		fileUpload = new FileUpload();
		verticalPanel_Local.add(fileUpload);
		fileUpload.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				genLblSelectedPath();
			}
		});
		fileUpload.setName("upload");
		fileUpload.setWidth("600px");

		lblSelectedPath = new HTML("");
		verticalPanel_Local.add(lblSelectedPath);
		lblSelectedPath.setHTML("");
		lblSelectedPath.setSize("100%", "20px");

		verticalPanel_Net = new VerticalPanel();
		tabPanel_fileToUpload.add(verticalPanel_Net, "internet", false);
		verticalPanel_Net.setSize("100%", "");

		lblLubAdresInternetowy = new HTML(
				"Plik zamieszczony w internecie, adres internetowy (url): <br /><span style='font-size: smaller; color: gray;'>np.: http://file-download.example/Katalog/plik.zip</span><br />");
		verticalPanel_Net.add(lblLubAdresInternetowy);

		textBoxUrlPath = new TextBox();
		verticalPanel_Net.add(textBoxUrlPath);
		textBoxUrlPath.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				
			}
		});
		textBoxUrlPath.setWidth("600px");

		verticalPanel_Server = new VerticalPanel();
		tabPanel_fileToUpload.add(verticalPanel_Server, "dysk serwera", false);
		verticalPanel_Server.setSize("100%", "");
		
		lbl_Server = new HTML(
				"Plik umieszczony na serwerze (pełna ścieżka do pliku):<br /><span style='font-size: smaller; color: gray;'>np.: C:\\PlikiAktualizacji\\plik.zip (Windows) /PlikiAktualizacji/plik.zip (Linux)</span><br />");
		verticalPanel_Server.add(lbl_Server);

		textBoxPath_Server = new TextBox();
		verticalPanel_Server.add(textBoxPath_Server);
		textBoxPath_Server.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				
			}
		});
		textBoxPath_Server.setWidth("600px");

		uploadButton = new Button("Importuj plik");
		uploadButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				switch(fileToUploadSelected){
				case 'D':{
					// Local upload: the progress timer starts before submit so the label updates
					// while the post runs; the source tabs are hidden until the submit completes.
					if(fileUpload.getFilename()!= null && fileUpload.getFilename().trim().length() > 0){
						startNowDownloadTimer();
						uploadSetEnabled(false);
						form.submit();
					}else{
						Window.alert("Proszę wskazać plik aktualizacji.");
					}
					break;
				}
				case 'I':{
					if(textBoxUrlPath.getText() != null && textBoxUrlPath.getText().trim().length() > 0){
						if(!textBoxUrlPath.getText().startsWith("http://") && 
								!textBoxUrlPath.getText().startsWith("https://") && 
								!textBoxUrlPath.getText().startsWith("ftp://") && 
								!textBoxUrlPath.getText().startsWith("ftps://")){
							textBoxUrlPath.setText("http://" + textBoxUrlPath.getText());
						}
						runUploadFromUrl();
					}else{
						Window.alert("Brak ścieżki (url) do pliku aktualizacji.");
					}
					break;
				}
				case 'S':{
					if(textBoxPath_Server.getText() != null && textBoxPath_Server.getText().trim().length() > 0){
						runUploadFromServerDisk();
					}else{
						Window.alert("Brak ścieżki do pliku aktualizacji umieszczonego na serwerze.");
					}
					break;
				}
				default:{
					Window.alert("Brak operacji dla opcji:" + fileToUploadSelected);
				}
				}
			}
		});
		holder.setWidget(4, 0, uploadButton);
		uploadButton.setWidth("161px");
		
		// Progress label filled by the download timer; stopNowDownloadTimer clears it.
		nowDownloadStatus = new HTML("New HTML", true);
		holder.setWidget(6, 0, nowDownloadStatus);

		lblSeparator = new Label("");
		holder.setWidget(7, 0, lblSeparator);
		lblSeparator.setHeight("10px");

		// Cancels the post when no file is chosen, in addition to the check in the upload button
		// handler.
		form.addSubmitHandler(new FormPanel.SubmitHandler() {

			public void onSubmit(FormPanel.SubmitEvent event) {
				if ("".equalsIgnoreCase(fileUpload.getFilename())) {
					// Stop submission.
					event.cancel();
				}
			}
		});

		form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			// Any reply body other than "OK" is shown to the user; either way the list tab opens,
			// which triggers a reload, and the form is usable again.
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				String res = event.getResults();
				if(res != null && !res.trim().equals("OK")){
					Window.alert(event.getResults());
				}
				tabPanel.selectTab(1);
				uploadSetEnabled(true);
				stopNowDownloadTimer();
			}
		});
		form.add(holder);

		verticalPanel = new VerticalPanel();
		tabPanel.add(verticalPanel, listImg + " Lista aktualizacji", true);
		verticalPanel.setSize("100%", "3cm");

		tkbVerHtml = new HTML("Wersja TKB:", true);
		verticalPanel.add(tkbVerHtml);

		flexTable = new FlexTable();
		verticalPanel.add(flexTable);
		flexTable.setWidth("100%");
		flexTable.setStyleName("dbfcmng-FlexTable");
		flexTable.setCellSpacing(1);
		flexTable.setCellPadding(1);
		flexTable.setBorderWidth(0);
		
		genLblSelectedPath();
	}
	
	/**
	 * Hides the source sub-tabs and disables the button together, so a second upload cannot start
	 * while one is running.
	 */
	private void uploadSetEnabled(boolean enabled){
		tabPanel_fileToUpload.setVisible(enabled);
		uploadButton.setEnabled(enabled);
	}
	
	/**
	 * Starts progress polling, then sends the URL for the server to download. The UI is disabled
	 * after the call is issued; the response re-enables it, and only a reply without an error
	 * opens the list tab.
	 */
	private void runUploadFromUrl() {
		startNowDownloadTimer();
		AsyncCallback<UpgraderSerial.Result> callback = new AsyncCallback<UpgraderSerial.Result>() {
			public void onFailure(Throwable caught) {
				uploadSetEnabled(true);
				MngServerDBfC.callbackOnFailure("callback::uploadFromUrl",
						caught);
				stopNowDownloadTimer();
			}

			public void onSuccess(UpgraderSerial.Result res) {
				uploadSetEnabled(true);
				stopNowDownloadTimer();
				if(res != null){
					if(res.error != null && res.error.length() > 0){
						MngServerDBfC.showMessage("Error: " + res.error + "::");
					}else{
						tabPanel.selectTab(1);
					}
				}else{
					MngServerDBfC.showMessage("Brak odpowiedzi");
				}
			}
		};
		upgraderSvc.uploadFromUrl(textBoxUrlPath.getText(), callback);
		uploadSetEnabled(false);
	}
	
	/**
	 * Same flow as the URL upload, but the server reads the file from the given path on its own
	 * disk.
	 */
	private void runUploadFromServerDisk() {
		startNowDownloadTimer();
		AsyncCallback<UpgraderSerial.Result> callback = new AsyncCallback<UpgraderSerial.Result>() {
			public void onFailure(Throwable caught) {
				uploadSetEnabled(true);
				MngServerDBfC.callbackOnFailure("callback::uploadFromServerDisk",
						caught);
				stopNowDownloadTimer();
			}

			public void onSuccess(UpgraderSerial.Result res) {
				uploadSetEnabled(true);
				stopNowDownloadTimer();
				if(res != null){
					if(res.error != null && res.error.length() > 0){
						MngServerDBfC.showMessage("Error: " + res.error + "::");
					}else{
						tabPanel.selectTab(1);
					}
				}else{
					MngServerDBfC.showMessage("Brak odpowiedzi");
				}
			}
		};
		upgraderSvc.uploadFromServerDisk(textBoxPath_Server.getText(), callback);
		uploadSetEnabled(false);
	}

	/**
	 * Returns "" for null and cuts longer text to len characters plus "...", e.g. ("abcdef", 3)
	 * gives "abc...".
	 */
	private static String trimToLen(String txt, int len) {
		if (txt == null) {
			return "";
		}
		if (txt.length() > len) {
			txt = txt.substring(0, len) + "...";
		}
		return txt;
	}

	/**
	 * Shows a red placeholder when no file is chosen (null or blank after trim), otherwise the
	 * escaped file name in green.
	 */
	private void genLblSelectedPath() {
		String fName;
		fName = fileUpload.getFilename();
		if (fName == null) {
			fName = "";
		}
		fName = fName.trim();
		if (fName.length() == 0) {
			lblSelectedPath.setHTML("<b style='color: red;'>---brak---</b>");
		} else {
			lblSelectedPath
					.setHTML("Wybrano plik aktualizacji: <b style='color: green;'>"
							+ SafeHtmlUtils.htmlEscape(fileUpload.getFilename()) + "</b>");
		}
	}

	/**
	 * Time of the last successful list rebuild, read by the reload timer; static, so shared across
	 * instances.
	 */
	private static long reloadPackageListLastTs = -1;

	private static final int maxStatTxt = 0;
	/**
	 * Popup size in pixels; also used to keep the popup inside the window when it is positioned.
	 */
	private static final int statWinWidth = 400;
	private static final int statWinHeight = 300;
	private VerticalPanel verticalPanel;
	private HTML tkbVerHtml;
	private TextBox textBoxUrlPath;
	private HTML lblLubAdresInternetowy;
	private HTML lblNewLabel_1;
	private HTML nowDownloadStatus;
	private Label lblSeparator;
	private Label lblSeparator2;
	private TabPanel tabPanel_fileToUpload;
	private HTML lbl_Server;
	private TextBox textBoxPath_Server;
	private VerticalPanel verticalPanel_Local;
	private VerticalPanel verticalPanel_Net;
	private VerticalPanel verticalPanel_Server;
	private Button uploadButton;

	/**
	 * Stops status polling and clears the table before requesting the list, so status callbacks
	 * find no rows while the request is pending. The response rebuilds packTab and every row, then
	 * adds the add-package and all/newest buttons in a final row.
	 */
	public void reloadPackageList() {
		AsyncCallback<UpgraderSerial.UpgraderItem[]> callback = new AsyncCallback<UpgraderSerial.UpgraderItem[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::getDbList", caught);
			}

			public void onSuccess(UpgraderSerial.UpgraderItem[] res) {
				reloadPackageListLastTs = System.currentTimeMillis();
				flexTable.removeAllRows();
				flexTable.clear();
				flexTable.setHTML(0, 0, "Nazwa/wersja");
				flexTable.setHTML(0, 1, "Data/Plik");
				flexTable.setHTML(0, 2, "Działanie");
				flexTable.setHTML(0, 3, "Status");
				flexTable.setHTML(0, 4, "Usuwanie");
				flexTable.getRowFormatter().addStyleName(0,
						"dbfcmng-FlexTable-Header");
				// The Status header spans columns 3 and 4 (status name and the details button), so
				// the next header cell lines up with the remove-button column 5.
				flexTable.getFlexCellFormatter().setColSpan(0, 3, 2);

				int row = 0;
				if (res != null && res.length > 0) {
					packTab = new PackElem[res.length];

					for (int i = 0; i < res.length; i++) {
						packTab[i] = new PackElem();
						PackElem pe = packTab[i];

						pe.id = i;
						UpgraderSerial.UpgraderItem item = res[i];
						// Row i+1 because row 0 is the header; this matches pe.id + 1 used by
						// status refreshes.
						row = i + 1;// wolne ze względu na header
						pe.idDbfcUpgraderPack = item.getIdDbfcUpgraderPack();
						pe.status = item.getStatus();
						pe.name = item.getName();
						flexTable.getCellFormatter().setHorizontalAlignment(
								row, 0, HasHorizontalAlignment.ALIGN_LEFT);

						flexTable.setText(row, 1, item.getFileName() + "");
						flexTable.getFlexCellFormatter().setWordWrap(row, 2,
								false);
						flexTable.getCellFormatter().setHorizontalAlignment(
								row, 2, HasHorizontalAlignment.ALIGN_LEFT);

						pe.status = item.getStatus();
						pe.statusName = item.getStatusName();
						pe.statusText = item.getStatusText();
						if (pe.statusText != null) {
							// Only escaped here; unlike the status refresh, newlines are not
							// converted to line breaks on a full reload.
							pe.statusText = SafeHtmlUtils.htmlEscape(pe.statusText);
						}

						formatStatusText(pe, flexTable, row);
						// Rows alternate styles by parity, e.g. row 1 gets Row2 and row 2 gets
						// Row1.
						flexTable.getRowFormatter().addStyleName(row,
								(row % 2 == 0 ? "dbfcmng-FlexTable-Row1"
										: "dbfcmng-FlexTable-Row2"));

						// tkb version:
						if (i == 0) {
							if (item.getTkbVersion() != null
									&& item.getTkbVersion().length() > 0) {
								tkbVerHtml.setHTML("Wersja TKB: <b>"
										+ SafeHtmlUtils.htmlEscape(item.getTkbVersion()) + "</b>");
							}
						}
					}
				}

				final Image dbAddImg = new Image(icons.MM_upgrader_add());
				btnDodaj = new Button("btnDodajPakiet");
				btnDodaj.setStyleName("gwt-Button");
				btnDodaj.setHTML(dbAddImg + " Dodaj pakiet");
				btnDodaj.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						tabPanel.selectTab(0);
					}
				});
				// Buttons go into the row after the last pack row, or row 1 when the list is
				// empty.
				row = flexTable.getRowCount();
				flexTable.setWidget(row, 0, btnDodaj);

				btnAllPacks = new Button("btnWszystkiePakiety");
				btnAllPacks.setStyleName("gwt-Button");
				if (allPackeges) {
					btnAllPacks.setHTML(" Najnowsze pakiety");
				} else {
					btnAllPacks.setHTML(" Wszystkie pakiety");
				}

				btnAllPacks.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						allPackeges = !allPackeges;
						reloadPackageList();
					}
				});
				flexTable.setWidget(row, 1, btnAllPacks);
				flexTable.getCellFormatter().setHorizontalAlignment(row, 1,
						HasHorizontalAlignment.ALIGN_LEFT);
				
				// pe is null here; getStatusFromDb never reads its argument and polls every pack.
				// Polling resumes only while the widget is attached and the list tab is shown.
				if (isAttached() && tabPanel.getTabBar().getSelectedTab() == 1) {
					startStatusTimer(null);
				}
			}
		};
		stopStatusTimer();
		upgraderSvc.getPackageList(allPackeges, callback);
		flexTable.removeAllRows();
	}

	/**
	 * Auto-hiding popup with a fixed-size scroll area. Its content is rebuilt on every attach, so
	 * reopening it shows the pack's current status name and text.
	 */
	public class OknoWiecej extends DecoratedPopupPanel {
		private ScrollPanel sp = new ScrollPanel();

		public OknoWiecej(final PackElem pe) {
			setAutoHideEnabled(true);
			addAttachHandler(new AttachEvent.Handler() {
				public void onAttachOrDetach(AttachEvent event) {
					if (event.isAttached()) {
						GWT.log("OknoWiecej->attached");
						sp.setWidget(new HTML(SafeHtmlUtils.htmlEscape(pe.statusName) + "<br />"
								+ pe.statusText));
					}
				}
			});
			setWidth(statWinWidth + "px");
			setHeight(statWinHeight + "px");
			sp.setWidth(statWinWidth + "px");
			sp.setHeight(statWinHeight + "px");
			setWidget(sp);
		}
	}

	/**
	 * Renders one pack row: column 0 name, 2 install button, 3 status name, 4 details button, 5
	 * remove button. Buttons are created once per pack and reused while the status keeps them;
	 * otherwise the cell gets an empty HTML widget.
	 */
	private void formatStatusText(PackElem pe, FlexTable flexTab, int row) {
		if (pe.statusName == null) {
			pe.statusName = "";
		}
		if (pe.statusText == null) {
			pe.statusText = "";
		}

		// The install button appears only for statuses -3, -2, 2 and 3.
		if (pe.status == -3
				|| pe.status == -2
				|| pe.status == 3
				|| pe.status == 2) {
			if (pe.insBtn == null) {
				final Image installImg = new Image(icons.MM_upgrader_install());
				pe.insBtn = new Button();
				pe.insBtn.setHTML(installImg + " <b>INSTALUJ</b>");
				pe.insBtn.setStyleName("gwt-Button");
				pe.insBtn.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						HTMLTable.Cell cell = flexTable
								.getCellForEvent(event);
						// The handler reads the clicked row instead of a captured pack, so it acts
						// on whichever pack holds that row when clicked, and does nothing when
						// packTab has been dropped.
						int id = cell.getRowIndex() - 1;
						PackElem pe = getPackElemForId(id);
						if (pe != null) {
							pe.insBtn.setVisible(false);
							installPack(pe.idDbfcUpgraderPack);
						}
					}
				});
			}
			pe.insBtn.setVisible(true);
			flexTable.setWidget(row, 2, pe.insBtn);
		} else {
			if (pe.insBtn != null) {
				pe.insBtn.setVisible(false);
				pe.insBtn = null;
			}
			flexTable.setWidget(row, 2, new HTML());
		}

		// The remove button appears for statuses -5, -4, -3, -2, 2 and 3.
		if (pe.status == -5
				|| pe.status == -4
				|| pe.status == -3
				|| pe.status == -2
				|| pe.status == 2
				|| pe.status == 3) {
			if (pe.remBtn == null) {
				final Image removeImg = new Image(icons.MM_upgrader_del());
				pe.remBtn = new Button();
				pe.remBtn.setHTML(removeImg + " Usuń");
				pe.remBtn.setStyleName("gwt-Button");
				pe.remBtn.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						HTMLTable.Cell cell = flexTable
								.getCellForEvent(event);
						int id = cell.getRowIndex() - 1;
						PackElem pe = getPackElemForId(id);
						if (pe != null) {
							pe.remBtn.setVisible(false);
							removePack(pe.idDbfcUpgraderPack);
						}
					}
				});
			}
			pe.remBtn.setVisible(true);
			flexTable.setWidget(row, 5, pe.remBtn);
		} else {
			if (pe.remBtn != null) {
				pe.remBtn.setVisible(false);
				pe.remBtn = null;
			}
			flexTable.setWidget(row, 5, new HTML());
		}

		flexTab.setHTML(row, 0, "<b>" + SafeHtmlUtils.htmlEscape(pe.name == null ? "null" : pe.name) + "</b>");
		flexTab.setWidget(row, 3, new HTML(SafeHtmlUtils.htmlEscape(pe.statusName)));
		flexTab.getFlexCellFormatter().setWordWrap(row, 3, false);
		// A string length is never negative, so a details button is placed for every pack.
		if (pe.statusText.length() >= 0) {
			Button b = new Button("Więcej", new ClickHandler() {
				public void onClick(ClickEvent event) {

					if (pe.simplePopup == null) {
						pe.simplePopup = new OknoWiecej(pe);
					}
					pe.simplePopup.show();

					Widget source = (Widget) event.getSource();
					// The popup opens left of the button, clamped to x 0. Vertically it is moved
					// up to keep 10px below it, e.g. window height 700 and top 500 gives
					// 500+300+10 > 700, so top becomes 390.
					int left = source.getAbsoluteLeft()
							- pe.simplePopup.getOffsetWidth();
					if (left < 0) {
						left = 0;
					}
					int top = source.getAbsoluteTop();

					if (top + statWinHeight + 10 > Window.getClientHeight()) {
						top = Window.getClientHeight() - statWinHeight - 10;
					}
					if (top < 0) {
						top = 0;
					}

					pe.simplePopup.setPopupPosition(left, top);
				}
			});
			flexTab.setWidget(row, 4, b);
		} else {
			flexTab.setWidget(row, 4, new HTML(""));
		}
	}

	/**
	 * Sends the install request and reports errors; the list is not reloaded here, so the row
	 * changes through status polling.
	 */
	public void installPack(int idDbfcUpgraderPack) {
		AsyncCallback<UpgraderSerial.Result> callback = new AsyncCallback<UpgraderSerial.Result>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::installPack", caught);
			}

			public void onSuccess(UpgraderSerial.Result res) {
				if(res != null){
					if(res.error != null && res.error.length() > 0){
						MngServerDBfC.showMessage("Error: " + res.error + "::");
					}
				}else{
					MngServerDBfC.showMessage("Brak odpowiedzi");
				}
			}
		};

		upgraderSvc.installPack(idDbfcUpgraderPack, callback);
	}

	/**
	 * After the response, success or not, the list is reloaded so the removed pack disappears.
	 */
	public void removePack(int idDbfcUpgraderPack) {
		AsyncCallback<UpgraderSerial.Result> callback = new AsyncCallback<UpgraderSerial.Result>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::removePack", caught);
			}

			public void onSuccess(UpgraderSerial.Result res) {
				if(res != null){
					if(res.error != null && res.error.length() > 0){
						MngServerDBfC.showMessage("Error: " + res.error + "::");
					}
				}else{
					MngServerDBfC.showMessage("Brak odpowiedzi");
				}
				reloadPackageList();
			}
		};

		upgraderSvc.removePack(idDbfcUpgraderPack, callback);
	}

	/**
	 * Notifies the server that the screen opened; warnings and errors from the reply are shown as
	 * messages.
	 */
	public void start() {
		AsyncCallback<UpgraderSerial.StartResult> callback = new AsyncCallback<UpgraderSerial.StartResult>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::start", caught);
			}

			public void onSuccess(UpgraderSerial.StartResult res) {
				if(res != null){
					if(res.warning != null && res.warning.length() > 0){
						MngServerDBfC.showMessage("Uwaga: " + res.warning);
					}
					if(res.error != null && res.error.length() > 0){
						MngServerDBfC.showMessage("Error: \n" + "::" + res.error + "::");
					}
				}else{
					MngServerDBfC.showMessage("Brak odpowiedzi");
				}
			}
		};

		upgraderSvc.start(callback);
	}

	/**
	 * Configures the given form like the constructor's and reuses the same FileUpload widget;
	 * adding it to this holder moves it out of the local-disk panel. The upload reply is always
	 * shown in an alert.
	 */
	public Widget getFileUploaderWidget(final FormPanel form) {
		form.setEncoding(FormPanel.ENCODING_MULTIPART);
		form.setMethod(FormPanel.METHOD_POST);
		form.setAction(GWT.getModuleBaseURL() + "UpgraderSrv_fileupload");
		VerticalPanel holder = new VerticalPanel();

		fileUpload.setName("upload");
		fileUpload.setWidth("100%");
		holder.setSize("100%", "100%");
		holder.add(fileUpload);

		final Button button = new Button("Importuj plik",
				new ClickHandler() {
					public void onClick(ClickEvent event) {
						form.submit();
					}
				});
		holder.add(button);
		holder.setCellHorizontalAlignment(button,
				HasHorizontalAlignment.ALIGN_RIGHT);
		button.setWidth("161px");

		form.addSubmitHandler(new FormPanel.SubmitHandler() {
			public void onSubmit(FormPanel.SubmitEvent event) {
				if ("".equalsIgnoreCase(fileUpload.getFilename())) {
					// Stop submission.
					event.cancel();
				}
			}
		});

		form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				Window.alert(event.getResults());
			}
		});
		form.add(holder);
		return form;
	}

	/**
	 * Also stores the timer in the field, so stopStatusTimer can cancel it.
	 */
	private Timer createStatusTimer(final PackElem pe) {
		timer = new Timer() {
			public void run() {
				getStatusFromDb(pe);
			}
		};
		return timer;
	}

	/**
	 * Reuses an existing timer by cancelling and rescheduling it, so repeated calls never leave
	 * two schedules running; polls once per second.
	 */
	private void startStatusTimer(PackElem pe) {
		if (timer == null) {
			timer = createStatusTimer(pe);
		} else {
			timer.cancel();
		}
		timer.scheduleRepeating(1000);// 1s
	}

	/**
	 * Nulls the field after cancelling so the next start creates a fresh timer.
	 */
	private void stopStatusTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}
	
	private Timer createNowDownloadTimer() {
		timerNowDownload = new Timer() {
			public void run() {
				getNowDownloadFromDb();
			}
		};
		return timerNowDownload;
	}

	private void startNowDownloadTimer() {
		if (timerNowDownload == null) {
			timerNowDownload = createNowDownloadTimer();
		} else {
			timerNowDownload.cancel();
		}
		timerNowDownload.scheduleRepeating(1000);// 1s
	}

	/**
	 * Also clears the progress label, so a stopped download never leaves an old percentage on
	 * screen.
	 */
	private void stopNowDownloadTimer() {
		nowDownloadStatus.setHTML("");
		if (timerNowDownload != null) {
			timerNowDownload.cancel();
		}
		timerNowDownload = null;
	}
	
	/**
	 * Shows progress as, e.g., "45% [state]"; a failed poll stops the timer, which also clears the
	 * label.
	 */
	private void getNowDownloadFromDb() {
		AsyncCallback<UpgraderSerial.DownloadingStatus> callback = new AsyncCallback<UpgraderSerial.DownloadingStatus>() {
			public void onFailure(Throwable caught) {
				stopNowDownloadTimer();
			}

			public void onSuccess(UpgraderSerial.DownloadingStatus res) {
				if(res != null){
					nowDownloadStatus.setHTML("" + res.getProgress() + "%" + " [" + res.getState() + "] ");
				}
			}
		};

		upgraderSvc.getDownloadingStatus(callback);
	}
	
	/**
	 * Ticks every second but reloads only when more than 10000 ms passed since the last successful
	 * reload, e.g. last reload at t=0 and a tick at t=11000 reloads.
	 */
	private Timer createReloadPacksTimer() {
		timerReloadPacks = new Timer() {
			public void run() {
				if(System.currentTimeMillis() - reloadPackageListLastTs > 10000){
					reloadPackageList();
				}
			}
		};
		return timerReloadPacks;
	}

	private void startReloadPacksTimer() {
		if (timerReloadPacks == null) {
			timerReloadPacks = createReloadPacksTimer();
		} else {
			timerReloadPacks.cancel();
		}
		timerReloadPacks.scheduleRepeating(1000);// 1s
	}

	/**
	 * Called when leaving the list tab and on detach, so the list is not rebuilt while it is not
	 * shown.
	 */
	private void stopReloadPacksTimer() {
		if (timerReloadPacks != null) {
			timerReloadPacks.cancel();
		}
		timerReloadPacks = null;
	}
}

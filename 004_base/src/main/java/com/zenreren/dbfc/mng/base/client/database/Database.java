package com.zenreren.dbfc.mng.base.client.database;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

/**
 * Table of the configured databases with an edit button per row and an add button below. The list
 * is fetched again every time the widget is attached and whenever DatabaseEdit closes.
 */
public class Database extends Composite {

	Icons icons = (Icons) GWT.create(Icons.class);

	/**
	 * Kept so the anonymous handlers can pass the outer widget to DatabaseEdit. Inside those
	 * handlers, this refers to the handler.
	 */
	private final Database thisObj;
	private TabPanel tabPanel;
	private FlexTable flexTable;
	/**
	 * Maps table row r (r >= 1) to the id at index r-1, because row 0 holds the header.
	 */
	private int[] idDbfcDatabaseTab = null;
	private Button btnDodaj;
	private DatabaseServiceAsync databaseSvc = (DatabaseServiceAsync) GWT.create(DatabaseService.class);

	public Database() {
		if (MngServerDBfC.debug) {
			GWT.log("--- constructor: "+this.getClass().getSimpleName()+"() ---");
		}

		thisObj = this;

		VerticalPanel verticalPanel = new VerticalPanel();
		// Runs on every attach, not only the first, so coming back to the screen shows a fresh
		// list.
		verticalPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) {
					tabPanel.selectTab(0);
					reloadDbList();
				}
			}
		});
		initWidget(verticalPanel);
		verticalPanel.setSize("100%", "");

		tabPanel = new TabPanel();
		verticalPanel.add(tabPanel);
		tabPanel.setSize("100%", "100%");

		flexTable = new FlexTable();
		flexTable.setStyleName("dbfcmng-FlexTable");
		flexTable.setCellSpacing(1);
		flexTable.setCellPadding(1);
		flexTable.setBorderWidth(0);
		Image dbImg = new Image(icons.MM_database());
		tabPanel.add(flexTable, dbImg+" Bazy danych", true);
		flexTable.setWidth("100%");
	}

	/**
	 * The header is drawn at once and the rows when the reply arrives. If the call fails, only the
	 * header remains and there is no Add button. The password is never shown.
	 */
	public void reloadDbList() {
		flexTable.removeAllRows();

		flexTable.setHTML(0, 0, "Database ID");
		flexTable.setHTML(0, 1, "Typ dostępu");
		flexTable.setHTML(0, 2, "Adres (host)");
		flexTable.setHTML(0, 3, "Port");
		flexTable.setHTML(0, 4, "Ścieżka do pliku");
		flexTable.setHTML(0, 5, "Użytkownik");
		flexTable.setHTML(0, 6, "Stan");
		flexTable.setHTML(0, 7, "");
		flexTable.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");

		AsyncCallback<DatabaseSerial.DatabaseItem[]> callback = new AsyncCallback<DatabaseSerial.DatabaseItem[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::getDbList", caught);
			}

			@Override
			public void onSuccess(DatabaseSerial.DatabaseItem[] res) {
				// Reset before filling, so a null or empty reply leaves no ids from an earlier
				// list.
				idDbfcDatabaseTab = null;
				if (res != null && res.length > 0) {
					idDbfcDatabaseTab = new int[res.length];
					for (int i = 0; i < res.length; i++) {
						DatabaseSerial.DatabaseItem item = res[i];
						idDbfcDatabaseTab[i] = item.getIdDbfcDatabase();

						flexTable.setHTML(i+1, 0, "<b>"+item.getDatabaseID()+"</b>");
						flexTable.getCellFormatter().setHorizontalAlignment(i+1, 0, HasHorizontalAlignment.ALIGN_CENTER);
						// Access type is stored 1-based in the order of the DatabaseEdit list.
						flexTable.setText(i+1, 1, item.getAccessType() == 1 ? "Bezpośredni"
								: item.getAccessType() == 2 ? "poprzez ClientDBfC" : ""+item.getAccessType());
						flexTable.setText(i+1, 2, ""+item.getHost());
						flexTable.setText(i+1, 3, ""+item.getPort());
						flexTable.getCellFormatter().setHorizontalAlignment(i+1, 3, HasHorizontalAlignment.ALIGN_RIGHT);
						flexTable.setText(i+1, 4, ""+item.getPath());
						flexTable.setText(i+1, 5, ""+item.getUsername());
						flexTable.setHTML(i+1, 6, item.getEnabled() ? "<b style='color: green;'>Włącz.</b>" : "<span style='color: gray;'>Wył.</span>");
						flexTable.getCellFormatter().setHorizontalAlignment(i+1, 6, HasHorizontalAlignment.ALIGN_CENTER);

						Image dbEditImg = new Image(icons.MM_database_edit());
						Button b = new Button();
						b.setHTML(dbEditImg+" Zmień");
						b.setStyleName("gwt-Button");
						b.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								// The row comes from the clicked cell, minus 1 for the header. For
								// example, the button in row 3 opens the id at index 2.
								HTMLTable.Cell cell = flexTable.getCellForEvent(event);
								int receiverRowIndex = cell.getRowIndex()-1;
								int idDbfcDatabase = idDbfcDatabaseTab[receiverRowIndex];
								DatabaseEdit de = new DatabaseEdit(thisObj, idDbfcDatabase);
								de.show();
							}
						});
						flexTable.setWidget(i+1, 7, b);
						flexTable.getCellFormatter().setWordWrap(i+1, 7, false);
						flexTable.getCellFormatter().setHorizontalAlignment(i+1, 7, HasHorizontalAlignment.ALIGN_RIGHT);

						// Stripes alternate: odd rows get Row2 and even rows get Row1.
						flexTable.getRowFormatter().addStyleName(i+1, ((i+1)%2 == 0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2"));
					}
				}

				Image dbAddImg = new Image(icons.MM_database_add());
				btnDodaj = new Button();
				btnDodaj.setStyleName("gwt-Button");
				btnDodaj.setHTML(dbAddImg+" Dodaj");
				btnDodaj.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						DatabaseEdit de = new DatabaseEdit(thisObj, -1);
						de.show();
					}
				});
				// Read before setWidget, which appends a row at this index.
				int btnDodajRow = flexTable.getRowCount();
				flexTable.setWidget(btnDodajRow, 0, btnDodaj);
				flexTable.getFlexCellFormatter().setColSpan(btnDodajRow, 0, 8);
			}
		};

		databaseSvc.getDbList(callback);
	}
}

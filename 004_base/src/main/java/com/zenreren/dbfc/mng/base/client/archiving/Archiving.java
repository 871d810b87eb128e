/*
 * Shows a two-tab panel: one tab lists the archived databases with edit and add buttons, the other
 * shows the archiving register. Each tab is filled from the asynchronous archiving service, which
 * writes rows into a FlexTable when the callback succeeds. Attaching the widget reloads the
 * database list, and selecting the second tab reloads the register. The list keeps a row-to-id
 * array so that a row's button can open ArchivingEdit for the right record.
 */
package com.zenreren.dbfc.mng.base.client.archiving;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TabPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

/**
 * <p>
 * Klasa wyświetlająca listę baz danych dla których ma być wykonywane
 * archiwiowanie oraz rejestr archiwizacji.
 * </p>
 * 
 */
public class Archiving extends Composite {
	/**
	 * Image bundle that supplies the icon shown in the first tab's header.
	 */
	Icons icons = GWT.create(Icons.class);

	
	// OTHERS
	private final Archiving thisObj;

	// PANELS
	private TabPanel tabPanel = null;
	private FlexTable flexTableArchivDb = null;
	private FlexTable flexTableArchivDbReg = null;
	
	/**
	 * Holds the archiving-db id for each data row; entry k belongs to table row k+1 because row 0
	 * is the header.
	 */
	private int[] idDbfcArchivingTab = null;

	// SERVICES 
	private ArchivingServiceAsync ArchivingSvc = GWT.create(ArchivingService.class);

	
	/**
	 * The constructor.
	 */
	public Archiving() {
		if(MngServerDBfC.debug) 
			GWT.log("--- constructor: " +getClass().getSimpleName() +"() ---");
	
		// VAR
		thisObj = this;
		
		// initWidget must get the TabPanel before the Composite is used, so the panel is created
		// first and all tabs are added to it afterwards.
		tabPanel = new TabPanel();
		initWidget(tabPanel);

		// Runs on every attach, not only the first, so re-showing the widget fetches a fresh list.
		tabPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if( event.isAttached() )
					reloadArchivingList();
			}
		});

		tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				MngServerDBfC.setUserActivity();
				
				// Only index 1, the register tab, reloads on selection; selecting tab 0 does
				// nothing here.
				switch ((Integer) event.getSelectedItem()) {
				case 1:
					reloadReg();
					break;};
			}});
		
		tabPanel.setSize("100%", "100%");

		// Image
		Image settingImg = new Image( icons.ustawienia() );

		flexTableArchivDb = new FlexTable();
		flexTableArchivDb.setStyleName("dbfcmng-FlexTable");
		// The Image is turned into its HTML string and concatenated, which is why this tab is
		// added with asHTML set to true.
		tabPanel.add(flexTableArchivDb, settingImg+" Archiwizowane bazy danych", true);
		flexTableArchivDb.setSize("100%", "100%");

		flexTableArchivDbReg = new FlexTable();
		flexTableArchivDbReg.setStyleName("dbfcmng-FlexTable");
		tabPanel.add(flexTableArchivDbReg, "Rejestr archwizowań", false);
		flexTableArchivDbReg.setSize("100%", "100%");

		flexTableArchivDbReg.setCellSpacing(1);
		flexTableArchivDbReg.setCellPadding(1);
		flexTableArchivDbReg.setBorderWidth(0);
	}

	/**
	 *  Wczytuje listę archiwizowanych baz danych.
	 */
	public void reloadArchivingList() {
		// Each reload rebuilds the whole table, header included, so nothing is left over from an
		// earlier call.
		flexTableArchivDb.removeAllRows();

		flexTableArchivDb.setHTML(0, 0, "Archiv. ID");
		flexTableArchivDb.setHTML(0, 1, "Database ID");
		flexTableArchivDb.setHTML(0, 2, "Stan");
		flexTableArchivDb.setHTML(0, 3, "Zakres czasowy");
		flexTableArchivDb.setHTML(0, 4, "Katalog wykonania kopii zap.");
		flexTableArchivDb.setHTML(0, 5, "Katalog przechowywania kopii zap.");
		flexTableArchivDb.setHTML(0, 6, "Maks. licz. przechowyw. plików");
		flexTableArchivDb.setHTML(0, 7, ""); // button

		flexTableArchivDb.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");

		AsyncCallback<ArchivingSerial.Item[]> callback = new AsyncCallback<ArchivingSerial.Item[]>() {
			@Override
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::getDbList", caught);
			}

			@Override
			public void onSuccess(ArchivingSerial.Item[] res) {
				
				// Cleared first, so if the result is empty, the array stays null rather than
				// holding ids from a previous load.
				idDbfcArchivingTab=null; 
				
				// gpI is the next table row and grows only for accepted items. For three results
				// where the second has id 0, rows 1 and 2 are filled, the array is [a, c, 0], and
				// the add button goes to row 3.
				int gpI=1;
				if(res!=null && res.length>0) {
					idDbfcArchivingTab = new int[res.length];
					
					for(int i=0; i<res.length ; i++) {
						ArchivingSerial.Item di = res[i];
						// Items whose id is not positive get no row and no array entry.
						if(di.getidDbfcArchivingDb()>0) {
							idDbfcArchivingTab[gpI-1] = di.getidDbfcArchivingDb();

							flexTableArchivDb.setText(gpI, 0, ""+di.getArchivingID());
							flexTableArchivDb.setText(gpI, 1, ""+di.getDatabaseID());
							flexTableArchivDb.getCellFormatter().setHorizontalAlignment(gpI, 1, HasHorizontalAlignment.ALIGN_CENTER);
							flexTableArchivDb.setHTML(gpI, 2, (di.isEnabled()? "<b style='color: green;'>Włącz.</b>" : "<span style='color: gray;'>Wył.</span>") );
							flexTableArchivDb.setText(gpI, 3, ""+di.getTimeArrangeTxt());
							flexTableArchivDb.setText(gpI, 4, ""+di.getDestPathBackup());
							flexTableArchivDb.setText(gpI, 5, ""+di.getDestPathStore());
							flexTableArchivDb.setText(gpI, 6, ""+di.getMaxStoredFiles());

							Button b = new Button();
							b.setText("Zmień");
							b.setStyleName("gwt-Button");
							b.addClickHandler(new ClickHandler() {
								@Override
								public void onClick(ClickEvent event) {
									HTMLTable.Cell cell = flexTableArchivDb.getCellForEvent(event);
									// The row index minus one for the header gives the array slot.
									// In the example above, the button on row 2 gives slot 1, id
									// c.
									int receiverRowIndex = cell.getRowIndex()-1;
									
									int idDbfcArchivingDb = idDbfcArchivingTab[receiverRowIndex];

									ArchivingEdit de = new ArchivingEdit(thisObj, idDbfcArchivingDb);
									de.show();
								}});

							flexTableArchivDb.setWidget(gpI, 7, b);
							flexTableArchivDb.getCellFormatter().setHorizontalAlignment(gpI, 7, HasHorizontalAlignment.ALIGN_RIGHT);
							
							// Even rows get Row1 and odd rows get Row2, so the first data row is
							// Row2.
							flexTableArchivDb.getRowFormatter().addStyleName(gpI, (gpI%2==0?"dbfcmng-FlexTable-Row1":"dbfcmng-FlexTable-Row2"));
							gpI++;
						}}}
				
				Button button_AddNew = new Button("New button");
				button_AddNew.setStyleName("gwt-Button");
				button_AddNew.setText("Dodaj");
				button_AddNew.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// An id of -1 is passed here instead of an existing archiving-db id, the
						// value this button uses to create an entry rather than edit one.
						ArchivingEdit ce = new ArchivingEdit(thisObj, -1);
						ce.show();
					}});

				// The add button sits in column 0 of the row just below the last data row, or in
				// row 1 when nothing was listed.
				flexTableArchivDb.setWidget(gpI, 0, button_AddNew);
				
				// Every successful list load switches the panel back to the first tab.
				tabPanel.selectTab(0);	
			}};

		// The call is asynchronous, so until the callback runs the table shows only the header.
		ArchivingSvc.getArchivingList(callback);
	}
	

	/**
	 *  Wczytuje rejestr archiwizacji.
	 */
	public void reloadReg() {
		flexTableArchivDbReg.removeAllRows();

		flexTableArchivDbReg.setHTML(0, 0, "Data i czas wykonania");
		flexTableArchivDbReg.setHTML(0, 1, "Baza danych");
		flexTableArchivDbReg.setHTML(0, 2, "Czas wykonywania [ms]");
		flexTableArchivDbReg.setHTML(0, 3, "Błąd");

		flexTableArchivDbReg.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");

		AsyncCallback<ArchivingSerial.ItemReg[]> callback = new AsyncCallback<ArchivingSerial.ItemReg[]>() {
			@Override
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::getArchivingRegList", caught);
			}

			@Override
			public void onSuccess(ArchivingSerial.ItemReg[] res) {
				if(res!=null && res.length>0)
				{
					for(int i=0; i<res.length ; i++) {
						ArchivingSerial.ItemReg di = res[i];
						// Rows use i+1 from the result position, not a separate counter, so a
						// skipped item leaves its row index unused.
						if( di.getIdDbfcArchivingDbReg()>0 ){
							// A missing trigger time or a negative duration is shown as an empty
							// cell, not as text.
							if(di.getExeTimeTriggered()!=null)
							 flexTableArchivDbReg.setText(i+1, 0, ""+di.getExeTimeTriggered().toString());
							else flexTableArchivDbReg.setHTML(i+1, 0, "");
							flexTableArchivDbReg.setText(i+1, 1, ""+di.getDatabaseID());
							if(di.getDuration()>=0)
							 flexTableArchivDbReg.setText(i+1, 2, ""+di.getDuration());
							else flexTableArchivDbReg.setHTML(i+1, 2, "");
							flexTableArchivDbReg.setText(i+1, 3, ""+di.getException());

							flexTableArchivDbReg.getCellFormatter().setWordWrap(i+1, 0, false);
							flexTableArchivDbReg.getCellFormatter().setWordWrap(i+1, 1, false);
							flexTableArchivDbReg.getCellFormatter().setWordWrap(i+1, 2, true);
							
							// Uses the same even/odd style rule as the database list, based on row
							// i+1.
							flexTableArchivDbReg.getRowFormatter().addStyleName(i+1, ((i+1)%2==0?"dbfcmng-FlexTable-Row1":"dbfcmng-FlexTable-Row2"));
						}}}}};

		// The register is fetched separately from the list, only when this tab is selected.
		ArchivingSvc.getArchivingRegList(callback);
	}
}

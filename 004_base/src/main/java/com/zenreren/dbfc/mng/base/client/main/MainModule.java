/*
 * Shows the list of main modules as a table that is rebuilt from the getMainModuleList RPC every
 * time the widget is attached. Each data row gets a button that opens MainModuleEdit for that
 * row's module id. The ids come from the idDbfcMainModuleTab array, indexed by table row minus the
 * header. The dialog calls reloadModuleList on this object when it closes, so edits show up in the
 * table.
 */
package com.zenreren.dbfc.mng.base.client.main;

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
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class MainModule extends Composite {

	Icons icons = GWT.create(Icons.class);
	
	/**
	 * Holds this object for use inside the anonymous click handler, where plain this is the
	 * handler. It is passed to MainModuleEdit as the owner to reload.
	 */
	private final MainModule thisObj;
	
	private MainModuleServiceAsync mainModuleSvc = GWT.create(MainModuleService.class);
	/**
	 * Maps data row i (table row i+1) to the module id. It is null before the first load and after
	 * a load that returns null or no items.
	 */
	private int idDbfcMainModuleTab[] = null;
	
	private FlexTable flexTable;
	
	public MainModule() {
		if( MngServerDBfC.debug ) {
			GWT.log( "--- constructor: "+this.getClass().getSimpleName()+"() ---" );
		}//if
		
		thisObj = this;
		
		VerticalPanel verticalPanel = new VerticalPanel();
		// Reloads on every attach, so the table refreshes on first display and again whenever the
		// widget is re-added to the page.
		verticalPanel.addAttachHandler( new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if( event.isAttached() ) {
					reloadModuleList();
				}//if
			}//
	  	});
		this.initWidget(verticalPanel);

		flexTable = new FlexTable();
		flexTable.setStyleName("dbfcmng-FlexTable");
		verticalPanel.add(flexTable);
		flexTable.setWidth("100%");
	}//c-tor	
	

	public void reloadModuleList() {
		// Clears every row, header included, then rebuilds the header at once. Data rows appear
		// only when the asynchronous reply arrives, so until then only the header is shown.
		flexTable.removeAllRows();

        // FlexTable Header
        flexTable.setHTML(0, 0, "ID Modułu");
        flexTable.setHTML(0, 1, "Nazwa");
        flexTable.setHTML(0, 2, "Włączenie");
        flexTable.setHTML(0, 3, "Do uruchomienia");
        flexTable.setHTML(0, 4, "Okres uruchamiania [ms]");
        flexTable.setHTML(0, 5, " ");

        // Add background style for the FlexTable Header
        flexTable.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");
        
        
		AsyncCallback<MainModuleSerial.MMItem[]> callback = new AsyncCallback<MainModuleSerial.MMItem[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::getDbList", caught);
			}// onFailure

			@Override
			public void onSuccess(MainModuleSerial.MMItem[] res) {
				// Reset first, so an empty or null reply leaves a table with just the header and
				// no stale ids.
				idDbfcMainModuleTab = null;
				if( res!=null && res.length>0 ) {
					idDbfcMainModuleTab = new int[res.length];
					for( int i=0; i<res.length; ++i ) {
						MainModuleSerial.MMItem mmi = res[i];
						idDbfcMainModuleTab[i] = mmi.getIdDbfcMainModule();
						
						// Data rows start at 1 because row 0 is the header.
						flexTable.setHTML(i + 1, 0, "<b>"+mmi.getModID()+"</b>");
						flexTable.getCellFormatter().setHorizontalAlignment(i + 1, 0, HasHorizontalAlignment.ALIGN_CENTER);
						
						flexTable.setHTML(i + 1, 1, ""+trimToLen(mmi.getName(),30));

						flexTable.setHTML(i + 1, 2, ""+(mmi.isTurnOn() ? "<b>Włączony</b>" : "Wyłączony"));
						flexTable.getCellFormatter().setHorizontalAlignment(i + 1, 2, HasHorizontalAlignment.ALIGN_CENTER);
						
						flexTable.setHTML(i + 1, 3, ""+(mmi.isEnabled() ? "<b>Tak</b>" : "Nie"));
						flexTable.getCellFormatter().setHorizontalAlignment(i + 1, 3, HasHorizontalAlignment.ALIGN_CENTER);
						
						// Offsets of 0 or less show as an empty cell.
						flexTable.setHTML(i + 1, 4, ""+(mmi.getTimerOffset()>0 ? mmi.getTimerOffset() : ""));
						flexTable.getCellFormatter().setHorizontalAlignment(i + 1, 4, HasHorizontalAlignment.ALIGN_RIGHT);
						
						Image editImg = new Image( icons.MM_main_module_edit() );
						Button b = new Button();
						// The Image's toString gives its element markup, so setHTML puts the icon
						// in front of the text.
						b.setHTML(editImg+" Zmień");
						b.setStyleName("gwt-Button");
						b.addClickHandler( new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								HTMLTable.Cell cell = flexTable.getCellForEvent(event);
								// Subtract 1 for the header. For example, a button in table row 3
								// gives index 2, the third id in the array.
								int receiverRowIndex = cell.getRowIndex()-1;
								int idDbfcMainModule = idDbfcMainModuleTab[receiverRowIndex];
								MainModuleEdit de = new MainModuleEdit( thisObj, idDbfcMainModule );
								de.show();
							}
						});
						
						flexTable.setWidget(i + 1, 5, b);
						flexTable.getCellFormatter().setHorizontalAlignment(i + 1, 5, HasHorizontalAlignment.ALIGN_RIGHT);
						
						// Alternate row styles
						flexTable.getRowFormatter().addStyleName(i + 1, ((i + 1) % 2 == 0) ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2");
					}//for i
					
				}//if
			}// onSuccess
		};// callback

		mainModuleSvc.getMainModuleList( callback );
	}//reloadModuleList
	
	
	/**
	 * Returns "" for null and cuts longer text to len characters plus "...". A 35-character name
	 * with len 30 becomes 33 characters.
	 */
	private static String trimToLen( String txt, int len ) {
		if( txt==null ) return "";
		if( txt.length()>len ) {
			txt = txt.substring(0, len)+"...";
		}//if
		return txt;
	}//trimToLen
	
	
}//MainModule

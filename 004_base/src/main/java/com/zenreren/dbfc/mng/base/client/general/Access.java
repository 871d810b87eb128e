/*
 * Shows two tabbed tables of access entries, user logins and host IP addresses, each filled from
 * the access RPC service. Selecting a tab runs the matching reload method. That method clears the
 * table, writes a header row and asks the server for the list, drawing data rows only when the
 * callback arrives. Each reload keeps an array of entry ids by data row; per-row edit buttons read
 * it to open AccessUserEdit or AccessHostEdit for that id, while the trailing add button passes
 * -1. The dialogs receive this panel so they can trigger reloads.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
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

public class Access extends Composite {

	Icons icons = GWT.create(Icons.class);
	
	/**
	 * Lets anonymous handlers pass this panel to the edit dialogs as their owner; inside those
	 * handlers plain this would be the handler object.
	 */
	private final Access thisObj;

	private TabPanel tabPanel = null;
	private FlexTable flexTable_User;
	/**
	 * Entry ids of the user table, where index k belongs to table row k+1 because row 0 is the
	 * header; null until a non-empty list arrives, rebuilt on every successful load.
	 */
	private int[] idDbfcAccessUserTab = null;
	private Button btnDodaj;
	private AccessServiceAsync accessSvc = GWT.create(AccessService.class);
	private FlexTable flexTable_Host;
	/**
	 * Same mapping for the host table: index k holds the id shown in row k+1.
	 */
	private int[] idDbfcAccessHostTab = null;

	/**
	 * Access
	 */
	public Access() {

		if( MngServerDBfC.debug ) GWT.log("--- constructor: "+ this.getClass().getSimpleName() +"() ---");
		
		thisObj = this;
		
		tabPanel = new TabPanel();
		initWidget( tabPanel );
		tabPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if( event.isAttached() ) {
				}else{
				}
			}
		});
		// Index 0 is the users tab and 1 the hosts tab, matching the order they are added below;
		// each selection refetches that tab's data.
		tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				MngServerDBfC.setUserActivity();
				switch( event.getSelectedItem() ) {
				case 0:
					reloadAccessUserList();
					break;
				case 1:
					reloadAccessHostList();
					break;
				}
			}
		});
		tabPanel.setSize("100%", "100%");
		
		
		flexTable_User = new FlexTable();
		flexTable_User.setStyleName("dbfcmng-FlexTable");
		flexTable_User.setCellSpacing(1);
		flexTable_User.setCellPadding(1);
		flexTable_User.setBorderWidth(0);
		
		Image userImg = new Image(icons.MM_mng_access_user());
		// The true flag makes the tab text be read as HTML, so the image's markup renders as an
		// icon before the label.
		tabPanel.add(flexTable_User, userImg+" Użytkownicy", true);
		flexTable_User.setWidth("50%");
		
		Image hostImg = new Image(icons.MM_mng_access_host());
		flexTable_Host = new FlexTable();
		tabPanel.add(flexTable_Host, hostImg+" Dostęp z komputerów", true);
		flexTable_Host.setSize("50%", "");
		
		
		// Runs on both attach and detach since the event is not checked; selecting tab 0 fires the
		// selection handler above, which loads the user list.
		addAttachHandler(new AttachEvent.Handler() {  
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				tabPanel.selectTab(0);
			}
		});
		
	} // Access
	
	
	public void reloadAccessUserList() {
		flexTable_User.removeAllRows(); 
		flexTable_User.setHTML(0, 0, "Użytkownik (login)"); 
		flexTable_User.setHTML(0, 1, "Opis");
		flexTable_User.setHTML(0, 2, "");
		flexTable_User.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");
		flexTable_User.setHTML(0, 3, "Ostatnie logowanie");
		AsyncCallback<AccessSerial.UserItem[]> callback = new AsyncCallback<AccessSerial.UserItem[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::getAccessUserList", caught);
			}
			public void onSuccess(AccessSerial.UserItem[] res) {
				// After a null or empty reply the array stays null and i stays 0, leaving only the
				// add button in row 1.
				idDbfcAccessUserTab = null;
				int i=0;
				if( res!=null && res.length>0 ) {
					idDbfcAccessUserTab = new int[res.length];
					for( ; i<res.length; i++ ) {
						AccessSerial.UserItem item = res[i];
						idDbfcAccessUserTab[ i ] = item.getIdDbfcMngAccessUser();
						
						// Text fields are HTML-escaped before setHTML; String.valueOf and the ""
						// prefix turn a null field into the text "null" rather than throwing.
						flexTable_User.setHTML(1+i, 0, "<b>"+ SafeHtmlUtils.htmlEscape(String.valueOf(item.getLogin())) +"</b>"); 
						flexTable_User.getCellFormatter().setHorizontalAlignment(1+i, 0, HasHorizontalAlignment.ALIGN_CENTER);
						Image editImg = new Image(icons.MM_mng_access_user_edit());
						Button b = new Button();
						b.setHTML(editImg +" Zmień"); 
						b.setStyleName("gwt-Button");
						b.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								// The row is found at click time rather than captured from i; a
								// click in row 3 gives _row 2 and reads the third id.
								HTMLTable.Cell cell = flexTable_User.getCellForEvent(event);
								int _row = cell.getRowIndex()-1;
								int idDbfcMngAccessUser = idDbfcAccessUserTab[ _row ]; 
								AccessUserEdit de = new AccessUserEdit(thisObj, idDbfcMngAccessUser);
								de.show();
							} // onClick
						});		
						flexTable_User.setHTML(1+i, 1, SafeHtmlUtils.htmlEscape(""+ item.getDescription()));
						flexTable_User.getCellFormatter().setHorizontalAlignment(1+i, 1, HasHorizontalAlignment.ALIGN_LEFT);
						flexTable_User.setWidget(1+i, 2, b);
						flexTable_User.getCellFormatter().setHorizontalAlignment(1+i, 2, HasHorizontalAlignment.ALIGN_RIGHT);
						flexTable_User.getCellFormatter().setWordWrap(1+i, 2, false);
						// Rows alternate by parity: row 1 gives 1%2 = 1 and Row2, row 2 gives
						// Row1.
						flexTable_User.getRowFormatter().addStyleName(1+i, (1+i)%2==0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2" );
						
						flexTable_User.setHTML(1+i, 3, SafeHtmlUtils.htmlEscape(""+ item.getLastLogin()));
						flexTable_User.getCellFormatter().setHorizontalAlignment(1+i, 3, HasHorizontalAlignment.ALIGN_LEFT);
						
						
					} // for
				}
				
				// --- przycisk dodania nowego wpisu ---
				Image addImg = new Image(icons.MM_mng_access_user_add());
				btnDodaj = new Button("New button");
				btnDodaj.setStyleName("gwt-Button");
				btnDodaj.setHTML(addImg +" Dodaj"); 
				btnDodaj.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// -1 tells the dialog to create a new entry rather than load one.
						AccessUserEdit de = new AccessUserEdit(thisObj, -1);
						de.show();
					}
				});
				// After the loop i equals the entry count, so the add button goes in the first row
				// below the last entry, row 4 after three users.
				int btnDodajRow = 1+i;
				flexTable_User.setWidget(btnDodajRow, 0, btnDodaj);
				flexTable_User.getFlexCellFormatter().setColSpan(btnDodajRow, 0, 5);
				flexTable_User.getCellFormatter().setWordWrap(btnDodajRow, 0, false);
				
			} // onSuccess
		}; // AsyncCallback
		// Returns at once; onSuccess runs later, and on failure the table keeps only its header.
		accessSvc.getAccessUserList(callback);
	} // reloadAccessUserList
	
	
	public void reloadAccessHostList() {
		// Same flow as reloadAccessUserList, with two columns: the IP address and the edit button.
		flexTable_Host.removeAllRows(); 
		flexTable_Host.setHTML(0, 0, "adres IP"); 
		flexTable_Host.setHTML(0, 1, "");
		flexTable_Host.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");
		AsyncCallback<AccessSerial.HostItem[]> callback = new AsyncCallback<AccessSerial.HostItem[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::getAccessHostList", caught);
			}
			public void onSuccess(AccessSerial.HostItem[] res) {
				idDbfcAccessHostTab = null;
				int i=0;
				if( res!=null && res.length>0 ) {
					idDbfcAccessHostTab = new int[res.length];
					for( ; i<res.length; i++ ) {
						AccessSerial.HostItem item = res[i];
						idDbfcAccessHostTab[ i ] = item.getIdDbfcMngAccessHost();
						
						flexTable_Host.setHTML(1+i, 0, "<b>"+ SafeHtmlUtils.htmlEscape(String.valueOf(item.getIp())) +"</b>"); 
						flexTable_Host.getCellFormatter().setHorizontalAlignment(1+i, 0, HasHorizontalAlignment.ALIGN_CENTER);
						Image dbEditImg = new Image(icons.MM_mng_access_host_edit());
						Button b = new Button();
						b.setHTML(dbEditImg +" Zmień"); 
						b.setStyleName("gwt-Button");
						b.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								HTMLTable.Cell cell = flexTable_Host.getCellForEvent(event);
								// Subtracting one skips the header: row 1 maps to
								// idDbfcAccessHostTab[0].
								int _row = cell.getRowIndex()-1;
								int idDbfcMngAccessHost = idDbfcAccessHostTab[ _row ]; 
								AccessHostEdit de = new AccessHostEdit(thisObj, idDbfcMngAccessHost);
								de.show();
							} // onClick
						});		
						flexTable_Host.setWidget(1+i, 1, b);
						flexTable_Host.getCellFormatter().setHorizontalAlignment(1+i, 1, HasHorizontalAlignment.ALIGN_RIGHT);
						flexTable_Host.getCellFormatter().setWordWrap(1+i, 1, false);
						flexTable_Host.getRowFormatter().addStyleName(1+i, (1+i)%2==0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2" );
					} // for
				}
				
				// --- przycisk dodania nowego wpisu ---
				Image addImg = new Image(icons.MM_mng_access_host_add());
				btnDodaj = new Button("New button");
				btnDodaj.setStyleName("gwt-Button");
				btnDodaj.setHTML(addImg +" Dodaj"); 
				btnDodaj.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						AccessHostEdit de = new AccessHostEdit(thisObj, -1);
						de.show();
					}
				});
				// i is the host count here too, so the add button follows the last host row.
				int btnDodajRow = 1+i;
				flexTable_Host.setWidget(btnDodajRow, 0, btnDodaj);
				flexTable_Host.getFlexCellFormatter().setColSpan(btnDodajRow, 0, 5);
				flexTable_Host.getCellFormatter().setWordWrap(btnDodajRow, 0, false);
				
			} // onSuccess
		}; // AsyncCallback
		accessSvc.getAccessHostList(callback);
	} // reloadAccessHostList
	
	
} // klasa Access

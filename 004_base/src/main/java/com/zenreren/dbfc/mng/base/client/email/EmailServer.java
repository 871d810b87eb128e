/*
 * Builds a tab with a radio choice between sending and receiving mail servers, above a table that
 * lists the servers of the chosen kind. Each row has an edit button, and an add button sits below
 * the last row. Attaching the widget or clicking either radio button calls reloadDbList, which
 * clears the table, writes the header and asks EmailService for the list, with kind code 2 for
 * sending or 1 for receiving. The async reply fills the table rows and idDbfcEmailServerTab in the
 * same order, so a clicked row's index minus one gives its server id. Both buttons open
 * EmailServerEdit and pass this widget as its first argument.
 */
package com.zenreren.dbfc.mng.base.client.email;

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
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class EmailServer extends Composite {
	
	/**
	 * Icon bundle created through GWT.create. Images made from it are embedded as HTML in the tab
	 * title and the buttons.
	 */
	Icons icons = (Icons)GWT.create(Icons.class);
	
	/**
	 * Holds this widget so the anonymous click handlers, where this means the handler itself, can
	 * pass it to EmailServerEdit.
	 */
	private final EmailServer thisObj;
	private TabPanel tabPanel;
	private FlexTable flexTable;
	/**
	 * Server ids in table order: entry i belongs to table row i+1, because row 0 is the header. It
	 * is null until the first reply arrives.
	 */
	private int[] idDbfcEmailServerTab=null;
	private Button btnDodaj;
	private EmailServiceAsync EmailSvc = (EmailServiceAsync) GWT.create(EmailService.class);
	private RadioButton rdbtnWysylka;
	/**
	 * Counts reload requests. Each reply compares its own number with this value to drop results
	 * from older requests.
	 */
	private int reloadSeq = 0;

	public EmailServer() {
		if (MngServerDBfC.debug) {
			GWT.log("--- constructor: "+this.getClass().getSimpleName()+"() ---");
		}
		
		thisObj=this;

		VerticalPanel verticalPanel = new VerticalPanel();
		// Each attach goes back to the first tab and reloads the list; detach events are ignored.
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
		
		Image settingImg = new Image(icons.ustawienia());
		
		VerticalPanel settingsPanel = new VerticalPanel();
		// The Image's string form is its HTML, and the true flag makes the tab title be read as
		// HTML, so the icon appears beside the text.
		tabPanel.add(settingsPanel, settingImg+" Serwery pocztowe", true);
		settingsPanel.setSize("100%", "100%");
		
		HorizontalPanel horizontalPanel = new HorizontalPanel();
		settingsPanel.add(horizontalPanel);
		horizontalPanel.setWidth("");
		
		Label lblNewLabel = new Label("Rodzaj serwera:");
		horizontalPanel.add(lblNewLabel);
		lblNewLabel.setWidth("89px");
		horizontalPanel.setCellWidth(lblNewLabel, "10%");
		
		// Both radio buttons share the group RodzSerwera, so only one can be selected at a time.
		// Their clicks only trigger a reload, which reads rdbtnWysylka to choose the kind.
		RadioButton rdbtnOdbior = new RadioButton("RodzSerwera", "do obioru");
		rdbtnOdbior.setHTML("do obioru wiadomości z poszczególnych skrzynek pocztowych");
		rdbtnOdbior.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				reloadDbList();
			}
		});
		
		rdbtnWysylka = new RadioButton("RodzSerwera", "do wysyłania");
		rdbtnWysylka.setHTML("do wysyłania wiadomości z systemu");
		rdbtnWysylka.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				reloadDbList();
			}
		});
		horizontalPanel.add(rdbtnWysylka);
		horizontalPanel.setCellWidth(rdbtnWysylka, "40%");
		// Sending is selected at the start, so the first load asks for kind 2.
		rdbtnWysylka.setValue(true);
		horizontalPanel.add(rdbtnOdbior);
		horizontalPanel.setCellWidth(rdbtnOdbior, "40%");
		
		flexTable = new FlexTable();
		settingsPanel.add(flexTable);
		flexTable.setSize("100%", "100%");
		flexTable.setStyleName("dbfcmng-FlexTable");
		flexTable.setCellSpacing(1);
		flexTable.setCellPadding(1);
		flexTable.setBorderWidth(0);
	}

	public void reloadDbList() {
		

		// Removing all rows also removes the old add button, which each successful reply builds
		// again at the end.
		flexTable.removeAllRows();

		flexTable.setHTML(0, 0, "Protokół");
		flexTable.setHTML(0, 1, "Adres");
		flexTable.setHTML(0, 2, "Port");
		flexTable.setHTML(0, 3, "Inne parametry");
		flexTable.setHTML(0, 4, "");

		flexTable.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");

		// Example: two quick radio clicks give seq 1 and then 2. If reply 1 arrives after reply 2,
		// 1 != reloadSeq (2), so reply 1 is dropped.
		final int seq = ++reloadSeq;
		AsyncCallback<EmailSerial.ServerItem[]> callback = new AsyncCallback<EmailSerial.ServerItem[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::getServerList", caught);
			}
			@Override
			public void onSuccess(EmailSerial.ServerItem[] res) {
				// Only the reply to the latest request fills the table.
				if (seq != reloadSeq) {
					return;
				}
				
				// The array stays empty when the reply is null or empty, leaving only the header
				// and the add button.
				idDbfcEmailServerTab = new int[0];
				
				if ((res != null) && (res.length>0)) {
					idDbfcEmailServerTab = new int[res.length];
					for (int i=0; i<res.length; i++) {
						EmailSerial.ServerItem item = res[i];
						idDbfcEmailServerTab[i]=item.getIdDbfcEmailServer();
						// StringBuilder.append writes a null value as the text "null", so a
						// missing value shows that word instead of failing.
						flexTable.setText(i+1, 0, new StringBuilder().append(item.getProtocolName()).toString());
						flexTable.getCellFormatter().setHorizontalAlignment(i+1, 0, HasHorizontalAlignment.ALIGN_CENTER);
						flexTable.setText(i+1, 1, new StringBuilder().append(item.getAddress()).toString());
						flexTable.setHTML(i+1, 2, new StringBuilder().append(item.getPort()).toString());
						flexTable.setText(i+1, 3, new StringBuilder().append(item.getOtherParams()).toString());
						flexTable.getCellFormatter().setHorizontalAlignment(i+1, 2, HasHorizontalAlignment.ALIGN_RIGHT);
						flexTable.getCellFormatter().setHorizontalAlignment(i+1, 3, HasHorizontalAlignment.ALIGN_RIGHT);
						
						Image editImg = new Image(icons.MM_email_server_edit());
						Button btnEdit = new Button();
						btnEdit.setHTML(editImg+" Zmień");
						btnEdit.setStyleName("gwt-Button");
						btnEdit.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								// The row comes from the click event, not from the loop index. The
								// id lookup therefore relies on the table rows and
								// idDbfcEmailServerTab staying in the same order. The third
								// argument is -1 here, against 2 or 1 from the add button.
								HTMLTable.Cell cell = flexTable.getCellForEvent(event);
								int receiverRowIndex =cell.getRowIndex()-1; 
								int idDbfcEmailServer = idDbfcEmailServerTab[receiverRowIndex];
								EmailServerEdit edit = new EmailServerEdit(thisObj, idDbfcEmailServer, -1);
								edit.show();
							}
						});
						flexTable.setWidget(i+1, 4, btnEdit);
						flexTable.getCellFormatter().setWordWrap(i+1, 4, false);
						flexTable.getCellFormatter().setHorizontalAlignment(i+1, 4, HasHorizontalAlignment.ALIGN_RIGHT);
						
						// Example: i=0 fills row 1, which is odd, so it gets Row2; row 2 then gets
						// Row1, giving alternating stripes.
						flexTable.getRowFormatter().addStyleName(i+1, ((i+1)%2==0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2"));
					}
				}
				
				Image dodajImg = new Image(icons.MM_email_server_add());
				// The constructor text is replaced straight away by setHTML with the icon and
				// label.
				btnDodaj = new Button("btnDodaj");
				btnDodaj.setStyleName("gwt-Button");
				btnDodaj.setHTML(dodajImg+" Dodaj");
				// Passes -1 as the id, unlike the edit button. The kind is read from the radio
				// button at click time, not at the time the list was loaded.
				btnDodaj.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// 2 - serwer do wysyłania, 1 - serwer do odbioru
						EmailServerEdit add = 
								new EmailServerEdit(thisObj, -1, 
										rdbtnWysylka.getValue() ? 2 : 1);
						add.show();
						
					}
				});
				// The row count before adding is the index of the new last row. A colspan of 5
				// stretches the button across all five columns.
				int btnDodajRow = flexTable.getRowCount();
				flexTable.setWidget(flexTable.getRowCount(), 0, btnDodaj);
				flexTable.getFlexCellFormatter().setColSpan(btnDodajRow, 0, 5);
			}
		};

		// The request goes out only after the header is drawn, so the header stays visible while
		// the reply is pending.
		EmailSvc.getServerList(rdbtnWysylka.getValue() ? (short) 2 : (short) 1, callback);

	}
	
}

/*
 * Lists the email accounts of one kind, sending or receiving, in a GWT table filled from an
 * asynchronous email service call. Each time the widget is attached, and each time a radio button
 * is clicked, reloadDbList redraws the header and requests the list for the selected kind. The
 * reply fills one row per account, keeps each row's account id in a parallel array, and adds a
 * per-row edit button and a final add button. Both buttons open EmailAccountEdit with this widget,
 * an account id and an account type, where -1 fills whichever of the two does not apply. A counter
 * shared between requests and callbacks lets overlapping reloads settle on the newest list.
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

public class EmailAccount extends Composite 
{
	Icons icons = GWT.create(Icons.class);
	private final EmailAccount thisObj;
	private TabPanel tabPanel;
	private FlexTable flexTable;
	/**
	 * Index i holds the id of the account shown in table row i+1, because row 0 is the header; the
	 * array is replaced on every accepted reply.
	 */
	private int[] idDbfcEmailAccountTab = null;
	private Button btnDodaj;
	private EmailServiceAsync EmailSvc = GWT.create(EmailService.class);
	private RadioButton rdbtnWysylka;
	/**
	 * Incremented by each reload; each callback compares the value it captured against the current
	 * one.
	 */
	private int reloadSeq = 0;

	public EmailAccount()
	{
		if (MngServerDBfC.debug) {GWT.log("--- constructor: "+getClass().getSimpleName()+"() ---");} 

		// Inside the anonymous click handlers `this` is the handler, so they pass this saved
		// reference to EmailAccountEdit instead.
		thisObj = this;
                                                                                             
		VerticalPanel verticalPanel = new VerticalPanel();
		// Every attach resets to the first tab and fetches a fresh list, so the table picks up
		// changes made while the widget was detached.
		verticalPanel.addAttachHandler(new AttachEvent.Handler()
		{
			public void onAttachOrDetach(AttachEvent event)
			{
				if (event.isAttached())
				{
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
		
		VerticalPanel verticalPanel_1 = new VerticalPanel();
		tabPanel.add(verticalPanel_1, settingImg+" Konta pocztowe", true);
		verticalPanel_1.setSize("100%", "100%");
		
		HorizontalPanel horizontalPanel = new HorizontalPanel();
		verticalPanel_1.add(horizontalPanel);
		horizontalPanel.setWidth("");
		
		Label lblNewLabel = new Label("Rodzaj konta:");
		horizontalPanel.add(lblNewLabel);
		lblNewLabel.setWidth("89px");
		horizontalPanel.setCellWidth(lblNewLabel, "10%");
		
		// Both radio buttons share the group name "RodzSerwera", so checking one unchecks the
		// other; only rdbtnWysylka is kept as a field because the account type is read from it
		// alone.
		RadioButton rdbtnOdbior = new RadioButton("RodzSerwera", "do obioru");
		rdbtnOdbior.setHTML("do obioru wiadomo\u015bci ");
		rdbtnOdbior.addClickHandler(new ClickHandler() 
		{
			public void onClick(ClickEvent event)
			{
				reloadDbList();
			}
		});
		rdbtnWysylka = new RadioButton("RodzSerwera", "do wysy\u0142ania");
		rdbtnWysylka.setHTML("do wysy\u0142ania wiadomo\u015bci z systemu");
		rdbtnWysylka.addClickHandler(new ClickHandler() 
		{
			public void onClick(ClickEvent event)
			{
				reloadDbList();
			}
		});
		horizontalPanel.add(rdbtnWysylka);
		horizontalPanel.setCellWidth(rdbtnWysylka, "40%");
		// Starts on the sending kind; if neither button were checked, the type sent would be 1.
		rdbtnWysylka.setValue(true);
		horizontalPanel.add(rdbtnOdbior);
		horizontalPanel.setCellWidth(rdbtnOdbior, "40%");
		
		flexTable = new FlexTable();
		verticalPanel_1.add(flexTable);
		flexTable.setSize("100%", "100%");
		flexTable.setStyleName("dbfcmng-FlexTable");
		flexTable.setCellSpacing(1);
		flexTable.setCellPadding(1);
		flexTable.setBorderWidth(0);
    	
	}
	
	
	public void reloadDbList()
	{
		// Old rows disappear at once, so until the reply arrives only the header is shown.
		flexTable.removeAllRows();
		final int seq = ++reloadSeq;

		flexTable.setHTML(0, 0, "Serwer pocztowy");
		flexTable.setHTML(0, 1, "U\u017cytkownik");
		flexTable.setHTML(0, 2, "W\u0142\u0105czone konto");
		flexTable.setHTML(0, 3, "Maksymalna liczba wiadomo\u015bci w 1 po\u0142\u0105czeniu");
		flexTable.setHTML(0, 4, "Inne parametry");
		flexTable.setHTML(0, 5, "");

		flexTable.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");
		
    	AsyncCallback<EmailSerial.AccountItem[]> callback = new AsyncCallback<EmailSerial.AccountItem[]>() 
    	{
    		public void onFailure(Throwable caught)
    		{
    			MngServerDBfC.callbackOnFailure("callback::getAccountList", caught);
    		}
    		public void onSuccess(EmailSerial.AccountItem[] res)
    		{
    			// Only the reply to the latest request fills the table.
    			if (seq != reloadSeq) return;
    	    	// Starting from an empty array means a null or empty reply leaves no ids from an
    	    	// earlier list behind.
    	    	idDbfcEmailAccountTab = new int[0];

    			if (res != null && res.length>0)
    			{
    				idDbfcEmailAccountTab = new int[res.length];

    				for(int i=0; i<res.length; i++)
    				{
  		       		   	EmailSerial.AccountItem item = res[i];
  		       		   	idDbfcEmailAccountTab[i] = item.getIdDbfcEmailAccount();
  		       		   	
  		       		   	flexTable.setText(i+1, 0, ""+item.getServerName());
  		    			flexTable.getCellFormatter().setHorizontalAlignment(i+1, 0, HasHorizontalAlignment.ALIGN_LEFT);

  		    			flexTable.setText(i+1, 1, ""+item.getUsername());
  		             		   	
		    			flexTable.setHTML(i+1, 2, ""+(item.isEnabled()?"<b style='color: green;'>W\u0142\u0105cz.</b>"
		    									 :"<span style='color: gray;'>Wy\u0142.</span>"));
		    			
		        		flexTable.setHTML(i+1, 3, ""+(item.getMaxFetchCntSingleConn()));
		        		flexTable.setText(i+1, 4, ""+item.getOtherParams());
  		             		   	
		    			flexTable.getCellFormatter().setHorizontalAlignment(i+1, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		    			flexTable.getCellFormatter().setHorizontalAlignment(i+1, 3, HasHorizontalAlignment.ALIGN_RIGHT);
		    			flexTable.getCellFormatter().setHorizontalAlignment(i+1, 4, HasHorizontalAlignment.ALIGN_RIGHT);
		    
		    			Image editImg = new Image(icons.MM_email_account_edit());
		    			Button b = new Button();
		    			b.setHTML(editImg+" Zmie\u0144");		       	   
		    			b.setStyleName("gwt-Button");
		    			b.addClickHandler(new ClickHandler() 
		    			{
		    				public void onClick(ClickEvent event)
		    				{
		    	  		       	   	// The row is looked up at click time from the event;
		    	  		       	   	// subtracting 1 skips the header, so a click in table row 3
		    	  		       	   	// maps to index 2, the third account.
		    	  		       	   	HTMLTable.Cell cell = flexTable.getCellForEvent(event);
		    	   	   			   	int receiverRowIndex = cell.getRowIndex()-1;
		
		    	   	   			    int idDbfcEmailAccount = idDbfcEmailAccountTab[receiverRowIndex];
		       	   			       
		    	   					// Editing an existing account passes -1 as the type, while
		    	   					// adding passes -1 as the id.
		    	   					EmailAccountEdit edit = new EmailAccountEdit(thisObj, idDbfcEmailAccount, -1);
		    	   					edit.show();
		    				}
		    			});
		   				flexTable.setWidget(i+1, 5, b);
		    			flexTable.getCellFormatter().setWordWrap(i+1, 5, false);
		    			flexTable.getCellFormatter().setHorizontalAlignment(i+1, 5, HasHorizontalAlignment.ALIGN_RIGHT);

		    			
		    			// Stripes alternate by row number: row 1 gets Row2, row 2 gets Row1, and
		    			// so on.
		    			flexTable.getRowFormatter().addStyleName((i+1), (i+1)%2==0?"dbfcmng-FlexTable-Row1":"dbfcmng-FlexTable-Row2");
    				}
    			}
    			
		    	Image dodajImg = new Image(icons.MM_email_account_add());
 		   		
		    	// A new add button is built on every accepted reply; the constructor text is
		    	// overwritten by the setHTML call below.
		    	btnDodaj = new Button("btnDodaj");
		    	btnDodaj.setStyleName("gwt-Button");
	    		btnDodaj.setHTML(dodajImg+" Dodaj"); 

	    		btnDodaj.addClickHandler(new ClickHandler() 
	    		{
	    			public void onClick(ClickEvent event)
	    			{
		    			// account type: 2 = sending, 1 = receiving
		    			EmailAccountEdit add = new EmailAccountEdit(thisObj, -1, (rdbtnWysylka.getValue()?2:1));
	    				add.show();
	    			}
	    		});
	    		
	    		// The row count here is the header plus one row per account, which is the first
	    		// free row; with 3 accounts it is 4, and with none it is 1.
	    		int btnDodajRow = flexTable.getRowCount();
  		    	flexTable.setWidget(flexTable.getRowCount(), 0, btnDodaj);
                  
                  
                // The add button cell spans the five data columns, leaving the edit-button column
                // outside the span.
                flexTable.getFlexCellFormatter().setColSpan(btnDodajRow, 0, 5);
	    		
    		}
    	};
    	
    	// account type: 2 = sending, 1 = receiving
    	EmailSvc.getAccountList((rdbtnWysylka.getValue()?2:1), callback);		                      	
	}
	
	
}

/*
 * Shows meter devices and reading schedules as two tabs of a GWT TabPanel, and reloads each table
 * from the async MeterService whenever its tab is selected. Attaching the tab panel asks the
 * server to start the module. Attaching the composite selects tab 0, which runs the selection
 * handler and loads the device list. Each reload clears its table and writes the header at once.
 * The callback then fills data rows, stores their ids in a parallel array indexed by table row
 * minus one, and appends an add-button row. Edit and add buttons open editor dialogs that receive
 * this Meter.
 */
package com.zenreren.dbfc.mng.base.client.meter;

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

public class Meter extends Composite {
	
	/**
	 * Icon bundle built by deferred binding; its images are turned into HTML and placed before tab
	 * and button labels.
	 */
	Icons icons = (Icons) GWT.create(Icons.class);
	/**
	 * Holds the outer instance so the anonymous click handlers can pass this Meter to the edit
	 * dialogs.
	 */
	private final Meter thisObj;

	private TabPanel tabPanel = null;
	private FlexTable flexTable_Schedule;
	/**
	 * Schedule ids in display order: entry k belongs to table row k+1, because row 0 is the
	 * header. It is null after an empty or null server answer.
	 */
	private int[] idDbfcMeterScheduleTab = null;
	/**
	 * Shared by both lists; each reload replaces it with a new add button for the table being
	 * rebuilt.
	 */
	private Button btnDodaj;
	private MeterServiceAsync MeterSvc = GWT.create(MeterService.class);
	private FlexTable flexTable_Device;
	/**
	 * Device ids in display order, laid out like idDbfcMeterScheduleTab: entry k belongs to table
	 * row k+1.
	 */
	private int[] idDbfcMeterDevTab = null;
	
	public Meter() {
		if (MngServerDBfC.debug)
			GWT.log("--- constructor: " + this.getClass().getSimpleName() + "() ---");
		
		thisObj = this;

		tabPanel = new TabPanel();
		initWidget(tabPanel);
		
		tabPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if(event.isAttached()) { 
					// Only the attach event starts the module; detaching sends nothing to the
					// server.
					startModule();
			    }
			}
		});

		//activity on page
		tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				MngServerDBfC.setUserActivity();
				
				// Tab 0 is the device table and tab 1 the schedule table, so each switch
				// re-queries the server and the shown list is never older than the last selection.
				switch(event.getSelectedItem().intValue()) { 
					case 0:
						reloadMeterDeviceList();
						break;
	
					case 1:
						reloadMeterScheduleList();
						break;
				}
			}
		});
		
		tabPanel.setSize("100%", "100%");
		
		flexTable_Schedule = new FlexTable();
		flexTable_Schedule.setStyleName("dbfcmng-FlexTable");
		flexTable_Schedule.setCellSpacing(1);
		flexTable_Schedule.setCellPadding(1);
		flexTable_Schedule.setBorderWidth(0);
		
		Image DeviceImg = new Image(icons.MM_meter_dev());
		flexTable_Device = new FlexTable();
		
		// The final true makes the tab text HTML, so the Image's string form renders as an icon
		// before the label.
		tabPanel.add(flexTable_Device, DeviceImg + " Urządzenia (liczniki)", true);
		flexTable_Device.setSize("100%", "");
		
		Image ScheduleImg = new Image(icons.MM_meter_schedule());
		tabPanel.add(flexTable_Schedule, ScheduleImg + " Planowanie odczytów", true);
		flexTable_Schedule.setWidth("100%");

		//start
		this.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
		    	// This handler has no isAttached check, so it reselects tab 0 on both attach and
		    	// detach.
		    	tabPanel.selectTab(0);    //as start					
			}
		});
	}
	
	/**
	 * The StartResult is ignored. Only a failure produces a visible effect, through the shared
	 * failure reporter.
	 */
	private void startModule() {

		AsyncCallback<MeterSerial.StartResult> callback = new AsyncCallback<MeterSerial.StartResult>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::startModule", caught);
			}
			
			public void onSuccess(MeterSerial.StartResult res) {
			}
		};
		
		MeterSvc.startModule(callback);
	}
	
	public void reloadMeterScheduleList() {
		// The header is written before the request. Until the answer arrives, or if it fails, only
		// the header row shows, without an add button.
		flexTable_Schedule.removeAllRows();   //czyszczenie
		flexTable_Schedule.setHTML(0, 0, "Nazwa licznika");
		flexTable_Schedule.setHTML(0, 1, "Typ");
		flexTable_Schedule.setHTML(0, 2, "Schemat uruchamiania odczytu danych");
		flexTable_Schedule.setHTML(0, 3, "Włącz./Wył.");
		flexTable_Schedule.setHTML(0, 4, "");
		flexTable_Schedule.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");
		
		// Create the callback instance that will be used by async server operations.
	    AsyncCallback<MeterSerial.ScheduleItem[]> callback = new AsyncCallback<MeterSerial.ScheduleItem[]>() {
	      public void onFailure(Throwable caught) {
	        MngServerDBfC.callbackOnFailure("callback::getMeterScheduleList", caught);
	      }
	
	      public void onSuccess(MeterSerial.ScheduleItem[] res) {
	    	  // Reset first so an empty answer cannot leave ids from an earlier load behind.
	    	  idDbfcMeterScheduleTab = null;
	    	  // Declared outside the loop so that afterwards it equals the item count and marks
	    	  // where the add row goes. With 3 items, data fills rows 1 to 3 and the button lands
	    	  // in row 4; with none, it lands in row 1.
	    	  int i = 0;    	  
	    	  
	    	  if(res != null && res.length > 0) {
	    	  
	    		  idDbfcMeterScheduleTab = new int[ res.length ];
	    		  
		    	  for(i = 0; i < res.length; i++) {
		    		  MeterSerial.ScheduleItem item = res[i];
		    		  
		    		  idDbfcMeterScheduleTab[i] = item.getIdDbfcMeterSchedule();
		    		  
		    		  // Appending "" turns a null name into the text "null" before escaping, so
		    		  // the cell never receives raw server text as HTML.
		    		  flexTable_Schedule.setHTML(i+1, 0, "<b>" + SafeHtmlUtils.htmlEscape(item.getDevName() + "") + "</b>");
		    		  flexTable_Schedule.getCellFormatter().setHorizontalAlignment(i+1, 0, HasHorizontalAlignment.ALIGN_LEFT);
		    		  flexTable_Schedule.setHTML(i+1, 1, SafeHtmlUtils.htmlEscape(item.getTypeName() + ""));
		    		  flexTable_Schedule.getCellFormatter().setHorizontalAlignment(i+1, 1, HasHorizontalAlignment.ALIGN_LEFT);
		    		  flexTable_Schedule.setHTML(i+1, 2, "<b>" + SafeHtmlUtils.htmlEscape(item.getTimeArrangeTxt() + "") + "</b>");
		    		  flexTable_Schedule.getCellFormatter().setHorizontalAlignment(i+1, 2, HasHorizontalAlignment.ALIGN_LEFT);
		    		  flexTable_Schedule.setHTML(i+1, 3, (item.isTurnOn() == true ? "<b style='color: green;'>Włącz.</b>" : "<span style='color: gray;'>Wył.</span>") + "");
		    		  flexTable_Schedule.getCellFormatter().setHorizontalAlignment(i+1, 3, HasHorizontalAlignment.ALIGN_CENTER);
		    		  
		    		  Image editImg = new Image(icons.MM_meter_schedule_edit());
		    		  Button b = new Button();
		    		  b.setHTML(editImg + " Zmień");
		  			  b.setStyleName("gwt-Button");
		  			  b.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							// The row is read from the clicked cell at click time rather than
							// captured from i. Clicking the button in row 2 looks up
							// idDbfcMeterScheduleTab[1].
							HTMLTable.Cell cell = flexTable_Schedule.getCellForEvent(event);
							int receiverRowIndex = cell.getRowIndex() - 1;
							
							int idDbfcMeterSchedule = idDbfcMeterScheduleTab[ receiverRowIndex ];
							
							// The dialog receives this Meter, presumably so it can call back into
							// this view (for example, to refresh the list).
							MeterScheduleEdit de = new MeterScheduleEdit(thisObj, idDbfcMeterSchedule);
							de.show();
						}
		    		  });
		  			  
		  			  flexTable_Schedule.setWidget(i+1, 4, b);
		  			  flexTable_Schedule.getCellFormatter().setHorizontalAlignment(i+1, 4, HasHorizontalAlignment.ALIGN_RIGHT);
		  			  flexTable_Schedule.getCellFormatter().setWordWrap(i+1, 4, false);
		  			  // Rows are striped by parity: the first item (row 1) gets Row2, the second
		  			  // gets Row1, and so on.
		  			  flexTable_Schedule.getRowFormatter().addStyleName(i+1, ((i+1) % 2 == 0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2"));
		    	  }
	    	  }
	    	  
	    	  //add TAB button
	    	  Image addImg = new Image(icons.MM_meter_schedule_add());
	    	  // The constructor caption is replaced two lines below by the icon and "Dodaj" HTML.
	    	  btnDodaj = new Button("New button");
	    	  btnDodaj.setStyleName("gwt-Button");
	    	  btnDodaj.setHTML(addImg + " Dodaj");
	    	  btnDodaj.addClickHandler(new ClickHandler() {
	    		  public void onClick(ClickEvent event) {
	    			  // Passes -1 where the edit buttons pass an id taken from
	    			  // idDbfcMeterScheduleTab.
	    			  MeterScheduleEdit de = new MeterScheduleEdit(thisObj, -1);
	    			  de.show();
	    		  }
	    	  });
	    	  
	    	  flexTable_Schedule.setWidget(i+1, 0, btnDodaj);
	    	  // The add row spans all five schedule columns, 0 to 4, as a single cell.
	    	  flexTable_Schedule.getFlexCellFormatter().setColSpan(i+1, 0, 5);
	    	  flexTable_Schedule.getCellFormatter().setWordWrap(i+1, 0, false);
	      }
	    };
	    
	    MeterSvc.getMeterScheduleList(callback);
	}
	
	/**
	 * Uses the same clear, header, fill and add-row sequence as reloadMeterScheduleList, over six
	 * columns with the edit button in column 5.
	 */
	public void reloadMeterDeviceList() {
		flexTable_Device.removeAllRows();   //czyszczenie
		flexTable_Device.setHTML(0, 0, "Nazwa");
		flexTable_Device.setHTML(0, 1, "Typ");
		flexTable_Device.setHTML(0, 2, "Włącz./Wył.");
		flexTable_Device.setHTML(0, 3, "inne parametry");
		flexTable_Device.setHTML(0, 4, "Data ostatniego odczytu");
		flexTable_Device.setHTML(0, 5, "");
		flexTable_Device.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");
		
		// Create the callback instance that will be used by async server operations.
	    AsyncCallback<MeterSerial.DeviceItem[]> callback = new AsyncCallback<MeterSerial.DeviceItem[]>() {
	      public void onFailure(Throwable caught) {
	        MngServerDBfC.callbackOnFailure("callback::getMeterDeviceList", caught);
	      }
	
	      public void onSuccess(MeterSerial.DeviceItem[] res) {
	    	  // Cleared before refilling, so an empty answer leaves no ids from a previous load.
	    	  idDbfcMeterDevTab = null;
	    	  int i = 0;    	  
	    	  
	    	  if(res != null && res.length > 0) {
	    	  
	    		  idDbfcMeterDevTab = new int[ res.length ];
	    		  
		    	  for(i = 0; i < res.length; i++) {
		    		  MeterSerial.DeviceItem item = res[i];
		    		  
		    		  idDbfcMeterDevTab[i] = item.getIdDbfcMeterDev();
		    		  
		    		  // Each text value is concatenated with "" and then HTML-escaped, the same
		    		  // way as in the schedule table.
		    		  flexTable_Device.setHTML(i+1, 0, "<b>" + SafeHtmlUtils.htmlEscape(item.getName() + "") + "</b>");
		    		  flexTable_Device.getCellFormatter().setHorizontalAlignment(i+1, 0, HasHorizontalAlignment.ALIGN_LEFT);
		    		  flexTable_Device.setHTML(i+1, 1, SafeHtmlUtils.htmlEscape(item.getTypeName() + ""));
		    		  flexTable_Device.getCellFormatter().setHorizontalAlignment(i+1, 1, HasHorizontalAlignment.ALIGN_LEFT);
		    		  flexTable_Device.setHTML(i+1, 2, (item.isTurnOn() == true ? "<b style='color: green;'>Włącz.</b>" : "<span style='color: gray;'>Wył.</span>") + "");
		    		  flexTable_Device.getCellFormatter().setHorizontalAlignment(i+1, 2, HasHorizontalAlignment.ALIGN_CENTER);
		    		  flexTable_Device.setHTML(i+1, 3, SafeHtmlUtils.htmlEscape(item.getOtherParams() + ""));
		    		  flexTable_Device.getCellFormatter().setHorizontalAlignment(i+1, 3, HasHorizontalAlignment.ALIGN_LEFT);
		    		  
		    		  // When present, the last fetch is shown as the first 19 characters of its
		    		  // toString(); a null value leaves the cell empty.
		    		  if(item.getLastDataFetch() != null)
		    			  flexTable_Device.setHTML(i+1, 4, item.getLastDataFetch().toString().substring(0, 19) + "");
		    		  else
		    			  flexTable_Device.setHTML(i+1, 4, "");
		    		  
		    		  flexTable_Device.getCellFormatter().setHorizontalAlignment(i+1, 4, HasHorizontalAlignment.ALIGN_LEFT);
		    		  
		    		  Image dbEditImg = new Image(icons.MM_meter_dev_edit());
		    		  Button b = new Button();
		    		  b.setHTML(dbEditImg + " Zmień");
		  			  b.setStyleName("gwt-Button");
		  			  b.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							HTMLTable.Cell cell = flexTable_Device.getCellForEvent(event);
							// Subtracting one skips the header row, so table row r maps to
							// idDbfcMeterDevTab[r-1].
							int receiverRowIndex = cell.getRowIndex() - 1;
							
							int idDbfcMeterDev = idDbfcMeterDevTab[ receiverRowIndex ];
							
							// Opens the device editor for the id of the clicked row, handing it
							// this Meter.
							MeterDeviceEdit de = new MeterDeviceEdit(thisObj, idDbfcMeterDev);
							de.show();
						}
		    		  });
		  			  
		  			  flexTable_Device.setWidget(i+1, 5, b);
		  			  flexTable_Device.getCellFormatter().setHorizontalAlignment(i+1, 5, HasHorizontalAlignment.ALIGN_RIGHT);
		  			  flexTable_Device.getCellFormatter().setWordWrap(i+1, 5, false);
		  			  // Uses the same parity striping as the schedule rows.
		  			  flexTable_Device.getRowFormatter().addStyleName(i+1, ((i+1) % 2 == 0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2"));
		    	  }
	    	  }
	    	  
	    	  //add TAB button
	    	  Image addImg = new Image(icons.MM_meter_dev_add());
	    	  btnDodaj = new Button("New button");
	    	  btnDodaj.setStyleName("gwt-Button");
	    	  btnDodaj.setHTML(addImg + " Dodaj");
	    	  btnDodaj.addClickHandler(new ClickHandler() {
	    		  public void onClick(ClickEvent event) {
	    			  // Uses -1 where edit buttons pass an id taken from idDbfcMeterDevTab.
	    			  MeterDeviceEdit de = new MeterDeviceEdit(thisObj, -1);
	    			  de.show();
	    		  }
	    	  });
	    	  
	    	  // Row i+1 is the first row after the data, or row 1 when the list is empty.
	    	  flexTable_Device.setWidget(i+1, 0, btnDodaj);
	    	  // The add button's cell spans columns 0 to 4 of this six-column table.
	    	  flexTable_Device.getFlexCellFormatter().setColSpan(i+1, 0, 5);
	    	  flexTable_Device.getCellFormatter().setWordWrap(i+1, 0, false);
	      }
	    };
	    
	    MeterSvc.getMeterDeviceList(callback);
	}

}

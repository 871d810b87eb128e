package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.TabPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.general.SystemInfoSerial.SIItem;

/**
 * "Systemowe informacje".
 * <p>
 * 
 * @see SystemInfoService.java
 * @see SystemInfoServiceAsync.java
 * @see SystemInfoSerial.java
 */
public class SystemInfo extends Composite {

    /** systemInfo service */
    private SystemInfoServiceAsync systemInfoSvc = GWT.create(SystemInfoService.class);

    /** tabPanel systemInfo */
    private TabPanel tabPanel;

    /**
     * Konstruktor.
     */
    public SystemInfo() {
        if (MngServerDBfC.debug) GWT.log("--- constructor: " + this.getClass().getSimpleName() + "() ---");

        // #0 - set User Activity
        MngServerDBfC.setUserActivity();

        // #1 - tabPanel for systemInfo
        tabPanel = new TabPanel();
        initWidget(tabPanel);
        // Each selection empties the previous tab and reloads the new one. Only the visible tab
        // holds rows, and its data is fetched again every time.
        tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                MngServerDBfC.setUserActivity();
                int si = event.getSelectedItem();
                if (si >= 0) { // refresh current's tab
                    if (ftCurr != null) ftCurr.flxTab.removeAllRows(); // remove all items
                    // An index past the end of ftTab leaves ftCurr unchanged. That tab is emptied
                    // and, because no case below matches, it stays empty.
                    if (si < ftTab.length) ftCurr = ftTab[si]; // current's tab
                    if (ftCurr != null) {
                        ftCurr.flxTab.removeAllRows(); // remove all items
                        
                        // refresh list of selectedIndex
                        switch (si) { 
                        case 0: refreshPodst(ftCurr.flxTab); break;
                        case 1: refreshSystemParams(ftCurr.flxTab); break;
                        case 2: refreshFromDbList(ftCurr.flxTab); break;
                        case 3: refreshInterfacesList(ftCurr.flxTab); break;
                        case 4: refreshListLoadedClasses(ftCurr.flxTab); break;
                        case 5: refreshListUtf8Characters(ftCurr.flxTab); break;
                        case 6: refreshListSessionData(ftCurr.flxTab); break;
                        case 7: refreshPlikiKonfiguracyjne(ftCurr.flxTab); break;
                        }
                    }
                }
            }
        });
        tabPanel.setSize("100%", "100%");
        
        // #2 - FlexTable's
        FTElem ft = null;
        // ftTab is static; each construction creates new tables, adds them as tabs to its own
        // panel and stores them in ftTab.
        for (int i = 0; i < ftTab.length; i++) {
            ft = ftTab[i];
            ft.flxTab = addFlexTable(null, ft.label); // add FlexTable to panel
        }
        
        // #3 - add attach Handler
        addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    // Any exception from selecting the tab or refreshing it is dropped.
                    if (tabPanel != null) try { tabPanel.selectTab(0); } catch(Exception e) {}
                } else {
                    if (ftCurr != null) ftCurr.flxTab.removeAllRows(); // remove all items
                }
            }
        }); // add attach Handler
        
    } // Konstruktor.
    
    /**
     * Sekcja "Podstawowe informacje".
     * @param flxTab tab
     */
    private void refreshPodst(FlexTable flxTab) {
        // These fixed strings go in as they are; only text from the server passes through
        // sanitizeHtml.
        add(flxTab, "Nazwa serwera", "ServerDBfC");
        add(flxTab, "", "System zarzadzania serwerem aplikacji");
        add(flxTab);
        add(flxTab, "Producent", "Example Vendor");
        add(flxTab, "&nbsp; strona www", "<a target='_blank' href='http://www.vendor.example'>http://www.vendor.example</a>");
        add(flxTab, "&nbsp; adres e-mail", "<a target='_blank' href='mailto:office@vendor.example'>office@vendor.example</a>");
        add(flxTab);
        add(flxTab, "GWT.version", GWT.getVersion());
    }
    
    /**
     * Sekcja "System parameters".
     * @param flxTab tab
     */
    private void refreshSystemParams(final FlexTable flxTab) {
        // callback od service
        AsyncCallback<SIItem[]> callback = new AsyncCallback<SIItem[]>() {
            public void onFailure(Throwable caught) {
                MngServerDBfC.callbackOnFailure("callback::getSystemInfoList", caught);
            }
            public void onSuccess(SIItem[] res) {
                onSuccessForFlexTable(flxTab, res);
            }
        }; // callback
        // When the reply arrives, rows go into the table captured here, even if another tab has
        // been selected since. A failure adds nothing.
        systemInfoSvc.getSystemInfoList(callback);
    }
    
    /**
     * Sekcja "Loaded classes".
     * @param flxTab tab
     */
    private void refreshListLoadedClasses(final FlexTable flxTab) {
        // callback od service
        AsyncCallback<SIItem[]> callback = new AsyncCallback<SIItem[]>() {
            public void onFailure(Throwable caught) {
                MngServerDBfC.callbackOnFailure("callback::listLoadedClasses", caught);
            }
            public void onSuccess(SIItem[] res) {
                onSuccessForFlexTable(flxTab, res);
            }
        }; // callback
        systemInfoSvc.listLoadedClasses(callback);
    }
    
    /**
     * Sekcja "Z bazy danych".
     * @param flxTab tab
     */
    private void refreshFromDbList(final FlexTable flxTab) {
        // callback od service
        AsyncCallback<SIItem[]> callback = new AsyncCallback<SIItem[]>() {
            public void onFailure(Throwable caught) {
                MngServerDBfC.callbackOnFailure("callback::FromDbList", caught);
            }
            public void onSuccess(SIItem[] res) {
                onSuccessForFlexTable(flxTab, res);
            }
        }; // callback
        systemInfoSvc.getFromDbList(callback);
    }
    
    /**
     * Sekcja "Session data".
     * @param flxTab tab
     */
    private void refreshListSessionData(final FlexTable flxTab) {
        // callback od service
        AsyncCallback<SIItem[]> callback = new AsyncCallback<SIItem[]>() {
            public void onFailure(Throwable caught) {
                MngServerDBfC.callbackOnFailure("callback::listSessionData", caught);
            }
            public void onSuccess(SIItem[] res) {
                onSuccessForFlexTable(flxTab, res);
            }
        }; // callback
        systemInfoSvc.getSessionData(callback);
    }
    
    /**
     * Sekcja "Pliki konfiguracyjne".
     * @param flxTab tab
     */
    private void refreshPlikiKonfiguracyjne(final FlexTable flxTab) {
        // callback od service
        AsyncCallback<SIItem[]> callback = new AsyncCallback<SIItem[]>() {
            public void onFailure(Throwable caught) {
                MngServerDBfC.callbackOnFailure("callback::getPlikiKonfiguracyjne", caught);
            }
            public void onSuccess(SIItem[] res) {
                onSuccessForFlexTable(flxTab, res);
            }
        }; // callback
        systemInfoSvc.getPlikiKonfiguracyjne(callback);
    }
    
    /**
     * Sekcja "UTF-8 characters".
     * @param flxTab tab
     */
    private void refreshListUtf8Characters(final FlexTable flxTab) {
        // callback od service
        AsyncCallback<SIItem[]> callback = new AsyncCallback<SIItem[]>() {
            public void onFailure(Throwable caught) {
                MngServerDBfC.callbackOnFailure("callback::listUtf8Characters", caught);
            }
            public void onSuccess(SIItem[] res) {
                onSuccessForFlexTable(flxTab, res);
            }
        }; // callback
        systemInfoSvc.listUtf8Characters(callback);
    }
    
    /**
     * Sekcja "Interfaces".
     * @param flxTab tab
     */
    private void refreshInterfacesList(final FlexTable flxTab) {
        // callback od service
        AsyncCallback<SIItem[]> callback = new AsyncCallback<SIItem[]>() {
            public void onFailure(Throwable caught) {
                MngServerDBfC.callbackOnFailure("callback::getInterfacesList", caught);
            }
            public void onSuccess(SIItem[] res) {
                onSuccessForFlexTable(flxTab, res);
            }
        }; // callback
        systemInfoSvc.getInterfacesList(callback);
    }
    
    /**
     * Utworzenie pozycji w tabeli flexTab i utworzenie pola w elemencie.
     * <p>
     * Sekcja "Loaded classes".
     * <p>
     * Sekcja "Z bazy danych".
     * <p>
     * Sekcja "Session data".
     * <p>
     * Sekcja "UTF-8 characters".
     * <p>
     * Sekcja "Interfaces".
     * <p>
     * Sekcja "Pliki konfiguracyjne".
     * 
     * @param flexTable FlexTable
     * @param res SIItem[]
     */
    private void onSuccessForFlexTable(FlexTable flexTable, SIItem[] res) {
        // A null or empty reply leaves the table as the selection handler cleared it.
        if (res == null || res.length <= 0) return;
        SIItem sii = null;
        for (int i = 0; i < res.length; i++) {
            sii = res[i];
            // A category adds a spacer and a header before the item's own row; one item can carry
            // both.
            if (sii.getCategory() != null) add(flexTable, sanitizeHtml(sii.getCategory()));
            // A null name adds no row. When a name is present the value must not be null, because
            // both are trimmed. A blank name and a blank value give an empty line.
            if (sii.getName() != null) {
                if (sii.getName().trim().length() <= 0 && sii.getValue().trim().length() <= 0) add(flexTable);
                else add(flexTable, sanitizeHtml(sii.getName()), sanitizeHtml(sii.getValue()));
            }
        }
    }
    
    /**
     * Oczyszczenie tekstu HTML otrzymanego z serwera (zachowuje proste znaczniki i encje).
     * @param html String
     * @return String
     */
    private static String sanitizeHtml(String html) {
        // Simple tags and entities are kept and the rest is escaped, because add() writes cells as
        // HTML. A null input returns null.
        return html == null ? null : SimpleHtmlSanitizer.sanitizeHtml(html).asString();
    }
    
    /*
     * ----------------------------
     * ----- FlexTable Stuff ------
     * ----------------------------
     */
    /** FlexTable's element */
    static class FTElem {
        String label = "";
        public FlexTable flxTab = null;
        FTElem(String label) { this.label = label; }
    }
    /** labels and object FlexTab's */
    private static final FTElem[] ftTab = {
  new FTElem("Podstawowe informacje"), // 0
  new FTElem("Zmienne systemowe"), // 1
  new FTElem("Z bazy danych"), // 2
  new FTElem("Interfejsy sieciowe"), // 3
  new FTElem("Loaded classes"), // 4
  new FTElem("UTF-8"), // 5
  new FTElem("Session data"), // 6
  new FTElem("Pliki konfiguracyjne"), // 7
    };
    /** current */
    static FTElem ftCurr = null;
    
    /**
     * Skonstruuj FlexTable w podanym TabPanelu.
     * @param flxCurr FlexTable
     * @param label String
     * @return flxTab FlexTable
     */
    private FlexTable addFlexTable(FlexTable flxCurr, String label) {
        // An existing table is returned untouched. Only a null table is created and added as a new
        // tab under label.
        FlexTable flxTab = flxCurr;
        // utworzenie nowej tabeli jako zakładki
        if (flxTab == null) {
            flxTab = new FlexTable();
            tabPanel.add(flxTab, label, false);
            flxTab.setSize("95%", "95%");
        }
        return flxTab;
    }
    
    /**
     * Utworzenie separatora w danej tabeli.
     * @param flexTable FlexTable
     * @param category String
     */
    private void add(FlexTable flexTable, String category) {
        if (flexTable == null) return;
        // This takes two rows from the end: a spacer spanning both columns, then the centered
        // header. A table with 3 rows gets rows 3 and 4.
        int row = flexTable.getRowCount();
        flexTable.setHTML(row, 0, "<br />"); // separator 1
        flexTable.getFlexCellFormatter().setColSpan(row, 0, 2);
        ++row; // separator 2
        // A null category shows up as the text null.
        flexTable.setHTML(row, 0, category + "");
        flexTable.getRowFormatter().addStyleName(row, "dbfcmng-FlexTable-Header");
        flexTable.getFlexCellFormatter().setColSpan(row, 0, 2);
        flexTable.getFlexCellFormatter().setAlignment(row, 0, // center
         HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
    }
    /**
     * Utworzenie nowej pozycji w tabeli po otrzymaniu nazwy pola i jego wartości.
     * @param flexTable FlexTable
     * @param name String
     * @param value String
     */
    private void add(FlexTable flexTable, String name, String value) {
        if (flexTable == null) return;
        // Name and value are set as HTML, so callers pass literal or sanitized markup. The value
        // is wrapped in bold.
        int row = flexTable.getRowCount();
        flexTable.setHTML(row, 0, name);
        flexTable.setHTML(row, 1, "<b>" + value + "</b>");
    }
    /**
     * Pusta linia w tabeli.
     * @param flexTable FlexTable
     */
    private void add(FlexTable flexTable) {
        if (flexTable == null) return;
        // The spacer spans both columns, like the header rows.
        int row = flexTable.getRowCount();
        flexTable.setHTML(row, 0, "<br />"); // separator
        flexTable.getFlexCellFormatter().setColSpan(row, 0, 2);
    }
    
} // public class SystemInfo extends Composite

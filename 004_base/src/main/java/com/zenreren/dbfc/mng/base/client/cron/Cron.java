/*
 * Builds a tabbed admin panel that lists scheduled database procedures and their run history,
 * fetched from CronService through GWT asynchronous calls. Each time the panel is attached,
 * reloadCronList clears the first two tabs (recurring and one-time procedures) and refills them
 * from a single list of items. Selecting the third tab calls reloadReg, which refills the
 * execution register. Each table is rebuilt from a header row, and server text is HTML-escaped
 * before it goes into setHTML cells. Edit and add buttons open CronEdit dialogs, passing this
 * panel to them.
 */
package com.zenreren.dbfc.mng.base.client.cron;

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
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TabPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class Cron extends Composite {

  Icons icons = (Icons) GWT.create(Icons.class);
  /**
   * The anonymous click handlers pass this reference to CronEdit, because inside those handlers
   * `this` would be the handler itself.
   */
  private final Cron thisObj;
  private TabPanel tabPanel = null;
  private FlexTable gridProc = null;
  private FlexTable gridProcOnce = null;
  private FlexTable gridProcReg = null;
  /**
   * Asynchronous proxy created by GWT.create; both reload methods send their server requests
   * through it.
   */
  private CronServiceAsync CronSvc = (CronServiceAsync) GWT.create(CronService.class);

  public Cron() {
    if (MngServerDBfC.debug) {
      GWT.log("--- constructor: " + this.getClass().getSimpleName() + "() ---");
    }

    thisObj = this;
    tabPanel = new TabPanel();
    initWidget(tabPanel);
    // The handler runs on every attach, so the lists are fetched again whenever the panel is
    // re-added. Detach events are ignored.
    tabPanel.addAttachHandler(new AttachEvent.Handler() {
      public void onAttachOrDetach(AttachEvent event) {
        if (event.isAttached()) {
          reloadCronList();
        }
      }
    });
    tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
      @Override
      public void onSelection(SelectionEvent<Integer> event) {
        MngServerDBfC.setUserActivity();

        // Tab indices follow the add order below: 0 recurring, 1 one-time, 2 register. Only the
        // register reloads on selection; the other two are filled by the attach handler.
        switch (event.getSelectedItem()) {
          case 2:
            reloadReg();
            break;
        }
      }
    });
    tabPanel.setSize("100%", "100%");

    Image settingImg = new Image(icons.ustawienia());

    gridProc = new FlexTable();
    gridProc.setStyleName("dbfcmng-FlexTable");
    // The Image's string form is its HTML markup, and the `true` argument makes the tab text HTML,
    // so the icon renders before the label.
    tabPanel.add(gridProc, settingImg + " Procedury wywoływane cyklicznie", true);
    gridProc.setSize("100%", "100%");

    gridProcOnce = new FlexTable();
    gridProcOnce.setStyleName("dbfcmng-FlexTable");
    tabPanel.add(gridProcOnce, settingImg + " Procedury do wywołania jednorazowo", true);
    gridProcOnce.setSize("100%", "100%");

    gridProcReg = new FlexTable();
    gridProcReg.setStyleName("dbfcmng-FlexTable");
    tabPanel.add(gridProcReg, "Rejestr wywołań", false);
    gridProcReg.setSize("100%", "100%");
  }

  public void reloadCronList() {
    // The old rows are cleared at once, but new rows arrive only in the callback, so until then
    // the tables show just their headers.
    gridProc.removeAllRows();
    gridProc.setHTML(0, 0, "Nazwa procedury");
    gridProc.setHTML(0, 1, "Database ID");
    gridProc.setHTML(0, 2, "Stan");
    gridProc.setHTML(0, 3, "Zakres czasowy");
    gridProc.setHTML(0, 4, "");
    gridProc.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");

    gridProcOnce.removeAllRows();
    gridProcOnce.setHTML(0, 0, "Nazwa procedury");
    gridProcOnce.setHTML(0, 1, "Zaplanowany czas wykonania");
    gridProcOnce.setHTML(0, 2, "Database ID");
    gridProcOnce.setHTML(0, 3, "Czas wykonania");
    gridProcOnce.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");

    AsyncCallback<CronSerial.Item[]> callback = new AsyncCallback<CronSerial.Item[]>() {
      @Override
      public void onFailure(Throwable caught) {
        // On failure, the shared handler receives the error, and both tables keep only their
        // header rows.
        MngServerDBfC.callbackOnFailure("callback::getDbList", caught);
      }

      @Override
      public void onSuccess(CronSerial.Item[] res) {

        // Separate row counters are needed because one item can go into both tables, one of them
        // or neither. Both start at 1 because row 0 is the header.
        int gpI = 1;
        int gpoI = 1;

        if (res != null && res.length > 0) {
          for (int i = 0; i < res.length; i++) {
            CronSerial.Item di = res[i];

            // A positive recurring-procedure id places the item in the first table; a positive
            // one-time id (checked below) places it in the second.
            if (di.getIdDbfcCronProc() > 0) {
              gridProc.setHTML(gpI, 0, "<b>" + escapeText(di.getProcName()) + "</b>");
              gridProc.setHTML(gpI, 1, escapeText(di.getDatabaseId()));
              gridProc.getCellFormatter().setHorizontalAlignment(gpI, 1, HasHorizontalAlignment.ALIGN_CENTER);
              gridProc.setHTML(gpI, 2, (di.isEnabled() ? "<b style='color: green;'>Włącz.</b>" : "<span style='color: gray;'>Wył.</span>") + "");
              gridProc.setHTML(gpI, 3, escapeText(di.getTimeArrangeTxt()));

              Button b = new Button();
              // Final copy captured by the click handler, so each button opens the editor for its
              // own row's id.
              final int idProc = di.getIdDbfcCronProc();
              b.setText("Zmień");
              b.setStyleName("gwt-Button");
              b.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                  CronEdit de = new CronEdit(thisObj, idProc);
                  de.show();
                }
              });
              gridProc.setWidget(gpI, 4, b);
              gridProc.getCellFormatter().setHorizontalAlignment(gpI, 4, HasHorizontalAlignment.ALIGN_RIGHT);

              // Rows alternate stripes: row 1 gets Row2, row 2 gets Row1, row 3 gets Row2, and so
              // on.
              gridProc.getRowFormatter().addStyleName(gpI, (gpI % 2 == 0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2"));
              gpI++;

            }

            if ((di.getIdDbfcCronProcOnce() > 0)) {
              gridProcOnce.setHTML(gpoI, 0, "<b>" + escapeText(di.getProcName()) + "</b>");
              gridProcOnce.setHTML(gpoI, 1, "<b>" + escapeText(di.getExecuteTimeTxt()) + "</b>");
              gridProcOnce.setHTML(gpoI, 2, escapeText(di.getDatabaseId()));
              gridProcOnce.setHTML(gpoI, 3, escapeText(di.getExecutedTxt()));
              gridProcOnce.getCellFormatter().setHorizontalAlignment(gpoI, 2, HasHorizontalAlignment.ALIGN_CENTER);

              gridProcOnce.getRowFormatter().addStyleName(gpoI, (gpoI % 2 == 0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2"));
              gpoI++;
            }
          }
        }

        // After the loop, gpI is the first free row. With three recurring items the add button
        // lands in row 4; with an empty or null result it lands in row 1.
        Button button_AddNew = new Button("New button");
        button_AddNew.setStyleName("gwt-Button");
        button_AddNew.setText("Dodaj");
        button_AddNew.addClickHandler(new ClickHandler() {
          public void onClick(ClickEvent event) {

            // Passes -1 instead of an existing procedure id.
            CronEdit ce = new CronEdit(thisObj, -1);
            ce.show();

          }
        });
        gridProc.setWidget(gpI, 0, button_AddNew);

        // Runs after every successful reload, so the view switches back to the recurring tab. This
        // selection still fires the selection handler, which records user activity.
        tabPanel.selectTab(0);
      }
    };

    CronSvc.getCronList(callback);
  }

  public void reloadReg() {
    gridProcReg.removeAllRows();
    gridProcReg.setHTML(0, 0, "Data i czas wykonania");
    gridProcReg.setHTML(0, 1, "Naza procedury");
    gridProcReg.setHTML(0, 2, "Czas trwania [ms]");
    gridProcReg.setHTML(0, 3, "Błąd");
    gridProcReg.getRowFormatter().addStyleName(0, "dbfcmng-FlexTable-Header");

    AsyncCallback<CronSerial.ItemReg[]> callback = new AsyncCallback<CronSerial.ItemReg[]>() {
      @Override
      public void onFailure(Throwable caught) {
        MngServerDBfC.callbackOnFailure("callback::getCronRegList", caught);
      }

      @Override
      public void onSuccess(CronSerial.ItemReg[] res) {
        if (res != null && res.length > 0) {

          for (int i = 0; i < res.length; i++) {
            CronSerial.ItemReg di = res[i];

            // The row index is i + 1, tied to the item's position in the array. Items with a
            // non-positive id write no cells, so their row position stays empty.
            if (di.getIdDbfcCronProcReg() > 0) {
              // A null trigger time produces an empty cell. Otherwise the value's toString text is
              // escaped and shown.
              if (di.getExeTimeTriggered() != null) {
                gridProcReg.setHTML(i + 1, 0, escapeText(di.getExeTimeTriggered().toString()));
              } else {
                gridProcReg.setHTML(i + 1, 0, "");
              }
              gridProcReg.setHTML(i + 1, 1, escapeText(di.getProcName()));
              gridProcReg.setHTML(i + 1, 2, escapeText(di.getDuration()));
              gridProcReg.setHTML(i + 1, 3, escapeText(di.getException()));
              gridProcReg.getCellFormatter().setHorizontalAlignment(i + 1, 2, HasHorizontalAlignment.ALIGN_RIGHT);

              gridProcReg.getCellFormatter().setWordWrap(i + 1, 0, false);
              gridProcReg.getCellFormatter().setWordWrap(i + 1, 1, false);
              gridProcReg.getCellFormatter().setWordWrap(i + 1, 2, false);
              // Only the error column wraps, so long exception text grows vertically while the
              // time, name and duration stay on one line.
              gridProcReg.getCellFormatter().setWordWrap(i + 1, 3, true);
              gridProcReg.getRowFormatter().addStyleName(i + 1, ((i + 1) % 2 == 0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2"));
            }
          }
        }
      }
    };

    CronSvc.getCronRegList(callback);
  }

  /**
   * String.valueOf turns null into the text "null". htmlEscape then makes characters such as < and
   * & display as text inside setHTML cells.
   */
  private static String escapeText(Object value) {
    return SafeHtmlUtils.htmlEscape(String.valueOf(value));
  }
}

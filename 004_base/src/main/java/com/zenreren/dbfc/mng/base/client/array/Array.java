/*
 * Builds the root directory settings tab of the GWT client and keeps it in step with the server
 * through two RPC services. Attaching the widget triggers reload, which fetches the stored root
 * directory and file separator, fills the text box and then asks whether that directory exists on
 * the server. Focusing, typing in or changing the text box repeats the existence check. The save
 * button sends the box text to the server and reloads on success, so after a save the shown values
 * come from a fresh read. The text box and the two HTML labels are shared state written by all
 * these callbacks.
 */
package com.zenreren.dbfc.mng.base.client.array;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.common.SelectDirectory;
import com.zenreren.dbfc.mng.base.client.common.SelectDirectoryService;
import com.zenreren.dbfc.mng.base.client.common.SelectDirectoryServiceAsync;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class Array extends Composite {

  Icons icons = (Icons) GWT.create(Icons.class);

  /**
   * GWT.create yields a proxy implementing ArrayServiceAsync that targets the ArraySrv path
   * declared on ArrayService; it is created once per widget and reused for every call.
   */
  private ArrayServiceAsync arraySvc = (ArrayServiceAsync) GWT
      .create(ArrayService.class);

  private SelectDirectoryServiceAsync SelectDirectorySvc = (SelectDirectoryServiceAsync) GWT
      .create(SelectDirectoryService.class);

  private TabPanel tabPanel;
  private TextBox textBox_rootDir;
  private HTML htmlFileSeparator;
  private HTML htmlDirectoryExists;


  public Array() {

    if (MngServerDBfC.debug)
      GWT.log("--- constructor: " + this.getClass().getSimpleName() + "() ---");


    final VerticalPanel verticalPanel = new VerticalPanel();
    // reload runs on every attach, not just the first, so showing the tab again re-reads the
    // server values; detach does nothing.
    verticalPanel.addAttachHandler(new AttachEvent.Handler() {

      @Override
      public void onAttachOrDetach(AttachEvent event) {
        if (event.isAttached()) {
          reload();
        }

      }
    });
    // initWidget must run before the composite is used; it makes verticalPanel the root widget.
    initWidget(verticalPanel);
    verticalPanel.setWidth("100%");

    tabPanel = new TabPanel();
    verticalPanel.add(tabPanel);
    tabPanel.setSize("100%", "100%");
    verticalPanel.setCellHeight(tabPanel, "100%");
    verticalPanel.setCellWidth(tabPanel, "100%");

    final Image settingImg = new Image(icons.ustawienia());

    final FlexTable flexTable = new FlexTable();
    // Concatenating the Image uses its toString, which yields the element's HTML. The third
    // argument makes the tab render that text as HTML, so the icon appears before the caption.
    tabPanel.add(flexTable, settingImg + " Konfiguracja", true);
    flexTable.setSize("100%", "3cm");

    Label lblNewLabel = new Label("Miejsce przechowywania plików:");
    // FlexTable creates rows on demand, so placing widgets at rows 1, 2, 4 and 6 leaves rows 0, 3
    // and 5 empty.
    flexTable.setWidget(1, 0, lblNewLabel);
    lblNewLabel.setWidth("");
    flexTable.getCellFormatter().setWidth(1, 0, "30%");


    Button btnZapisz = new Button("Zapisz");
    btnZapisz.setStyleName("gwt-Button");
    btnZapisz.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {

        // The boolean[] result is not read. Any successful reply hides the waiting indicator and
        // reloads, so the box then shows what the server stored rather than what was typed.
        AsyncCallback<boolean[]> callback = new AsyncCallback<boolean[]>() {
          public void onFailure(Throwable caught) {
            MngServerDBfC.callbackOnFailure("callback::Array::getRootDir", caught);
          }

          @Override
          public void onSuccess(boolean[] res) {
            MngServerDBfC.waitingHide();
            reload();
          }

        };
        arraySvc.setRootDir(textBox_rootDir.getText(), callback);
        // waitingShow runs after the call is issued but still before any callback, since GWT
        // callbacks run only after the current event handler returns.
        MngServerDBfC.waitingShow();

      }
    });

    HorizontalPanel horizontalPanel = new HorizontalPanel();
    flexTable.setWidget(1, 1, horizontalPanel);

    textBox_rootDir = new TextBox();
    // Focus, key-up and value-change all rerun the existence check, so each keystroke sends one
    // RPC. Replies are applied in arrival order, so the label reflects the last reply received,
    // not necessarily the last text typed.
    textBox_rootDir.addFocusHandler(new FocusHandler() {
      @Override
      public void onFocus(FocusEvent event) {
        ifDirectoryRootExists();
      }
    });
    horizontalPanel.add(textBox_rootDir);
    horizontalPanel.setCellWidth(textBox_rootDir, "100%");
    textBox_rootDir.setStyleName("gwt-TextBox");
    textBox_rootDir.addKeyUpHandler(new KeyUpHandler() {

      @Override
      public void onKeyUp(KeyUpEvent event) {
        ifDirectoryRootExists();

      }
    });
    textBox_rootDir.addValueChangeHandler(new ValueChangeHandler<String>() {
      @Override
      public void onValueChange(ValueChangeEvent<String> event) {
        ifDirectoryRootExists();

      }
    });
    textBox_rootDir.setWidth("100%");

    Button button = new Button("...");
    button.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {

        // Clears the status before the dialog opens; SelectDirectory receives the text box itself.
        htmlDirectoryExists.setHTML("");

        SelectDirectory sd = new SelectDirectory(textBox_rootDir);
        sd.show();

      }
    });
    horizontalPanel.add(button);

    htmlDirectoryExists = new HTML("---", true);
    flexTable.setWidget(2, 1, htmlDirectoryExists);
    flexTable.setWidget(4, 1, btnZapisz);
    btnZapisz.setWidth("136px");
    flexTable.getCellFormatter().setHorizontalAlignment(1, 0,
        HasHorizontalAlignment.ALIGN_RIGHT);
    // Row 6 gets its alignment before its label is placed there.
    flexTable.getCellFormatter().setHorizontalAlignment(6, 0,
        HasHorizontalAlignment.ALIGN_RIGHT);

    Label lblZnakRozdzieleniaPlikwkatalogw = new Label(
        "Znak rozdzielenia plików/katalogów:");
    lblZnakRozdzieleniaPlikwkatalogw.setWordWrap(false);
    flexTable.setWidget(6, 0, lblZnakRozdzieleniaPlikwkatalogw);
    flexTable.getCellFormatter().setWidth(6, 0, "30%");

    htmlFileSeparator = new HTML(" ");
    flexTable.setWidget(6, 1, htmlFileSeparator);

    // This second attach handler, on the composite itself, selects the first tab on each attach,
    // independently of the reload handler on the inner panel.
    addAttachHandler(new AttachEvent.Handler() {


      @Override
      public void onAttachOrDetach(AttachEvent event) {
        if (event.isAttached()) {
          tabPanel.selectTab(0);

        }

      }
    });
  }

  /**
   * Fetches the stored settings and, on a non-empty reply, uses only the first item. A null or
   * empty reply leaves the text box unchanged and the separator blank.
   */
  public void reload() {

    AsyncCallback<ArraySerial.Item[]> callback = new AsyncCallback<ArraySerial.Item[]>() {
      public void onFailure(Throwable caught) {
        MngServerDBfC.callbackOnFailure("callback::Array::getRootDir", caught);
      }

      @Override
      public void onSuccess(ArraySerial.Item[] res) {
        MngServerDBfC.waitingHide();

        if (res != null && res.length > 0) {
          textBox_rootDir.setText(res[0].getRootDir());
          htmlFileSeparator.setHTML("<b>" + res[0].getFileSeparator() + "</b>");

          // setText fires no value-change event, so the existence check for the loaded path is
          // started explicitly.
          ifDirectoryRootExists();
        }

      }
    };
    // Clearing first means a failed call leaves the separator empty rather than showing a stale
    // value.
    htmlFileSeparator.setHTML("");

    arraySvc.getRootDir(callback);
    MngServerDBfC.waitingShow();
  }

  /**
   * Shows a pending marker, then asks the server about the current box text. A res[0] equal to
   * "OK" gives the green message, and any other value gives the red one. A non-empty res[1] is
   * appended after three spaces, so a reply of {"X", "detail"} shows the red message followed by
   * "detail".
   */
  public void ifDirectoryRootExists() {

    AsyncCallback<String[]> callback = new AsyncCallback<String[]>() {
      public void onFailure(Throwable caught) {
        MngServerDBfC.callbackOnFailure("callback::Array::ifRootDirExists", caught);
      }

      @Override
      public void onSuccess(String[] res) {

        if (res != null && res.length > 0) {
          // res[0] must not be null, since equals is called on it.
          if (res[0].equals("OK"))
            htmlDirectoryExists
                .setHTML("Katalog <span style='color: green; font-weight: bold;'>istnieje </span>.");
          else
            htmlDirectoryExists
                .setHTML("Katalog <span style='color: red; font-weight: bold;'>NIE ISTNIEJE </span> !!!");

          if (res.length > 1) {
            if (res[1].length() > 0) {
              htmlDirectoryExists.setHTML(htmlDirectoryExists.getHTML() + "   " + res[1]);
            }
          }
        }
      }
    };

    htmlDirectoryExists.setHTML("Katalog ?");

    SelectDirectorySvc.ifDirectoryOnServerExists(textBox_rootDir.getText(),
        callback);
  }

}

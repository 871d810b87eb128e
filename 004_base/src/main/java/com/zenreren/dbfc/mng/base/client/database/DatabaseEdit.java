/*
 * Builds a modal dialog that creates or edits one database connection entry and sends its fields
 * to the database RPC service. A positive idDbfcDatabase selects edit mode, in which the stored
 * parameters are fetched each time the dialog is attached and a delete button is shown; otherwise
 * the fields get fixed defaults. Save, delete and connection test each build a request from the
 * current field values and act in their callbacks. When a save or delete succeeds, the dialog
 * hides, and the form's detach handler then asks the owning Database view to reload its list.
 */
package com.zenreren.dbfc.mng.base.client.database;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

/**
 * Extends DialogBox so the form can be shown modally with a glass overlay; each instance creates
 * its own icons and RPC proxy through GWT.create.
 */
public class DatabaseEdit extends DialogBox {
  Icons icons = (Icons) GWT.create(Icons.class);
  Database owner;
  /**
   * Key of the entry being edited; 0 or below means a new entry, and the value is sent unchanged
   * with save requests.
   */
  int idDbfcDatabase;

  private DatabaseServiceAsync databaseSvc = (DatabaseServiceAsync) GWT.create(DatabaseService.class);

  private IntegerBox integerBox_dbId;
  private TextBox textBox_Address;
  private IntegerBox integerBox_Port;
  private TextBox textBox_Path;
  private TextBox textBox_Username;
  private TextBox textBox_Passwd;
  private SimpleCheckBox simpleCheckBox_Enabled;
  private ListBox listBox_accessType;
  private Button btnUsun;
  private Button btnZapisz;

  /**
   * Lays out the form, wires every button and picks edit or create behaviour from idDbfcDatabase;
   * stored values are not requested until the dialog is attached.
   */
  public DatabaseEdit(Database ownerPtr, int idDbfcDatabase) {
    setSize("800px", "400px");

    owner = ownerPtr;
    this.idDbfcDatabase = idDbfcDatabase;
    setModal(true);
    setGlassEnabled(true);

    // Uses the same positive-id test that later shows the delete button and registers the fetch of
    // stored values.
    if (idDbfcDatabase > 0) {
      Image dbEditImg = new Image(icons.MM_database_edit());
      setHTML(dbEditImg + " Edycja parametr\u00f3w bazy danych");
    } else {
      Image dbAddImg = new Image(icons.MM_database_add());
      setHTML(dbAddImg + " Dodanie bazy danych");
    }

    FormPanel formPanel = new FormPanel();
    // Runs when the form leaves the page, which happens whenever the dialog hides: on cancel, on a
    // successful save or delete, or on an RPC failure that closes it. The owner's list is
    // therefore refreshed after each close.
    formPanel.addAttachHandler(new AttachEvent.Handler() {
      public void onAttachOrDetach(AttachEvent event) {
        if(!event.isAttached())
          owner.reloadDbList();
      }
    });
    setWidget(formPanel);
    formPanel.setSize("100%", "");

    // Rows 1 and 11 receive no widgets; row 12 holds the delete button.
    Grid grid = new Grid(13, 2);
    grid.setCellSpacing(5);
    formPanel.setWidget(grid);
    grid.setSize("100%", "100%");

    Label lblNewLabel = new Label("Database ID:");
    lblNewLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    grid.setWidget(0, 0, lblNewLabel);

    integerBox_dbId = new IntegerBox();
    integerBox_dbId.setStyleName("gwt-TextBox-Integer");
    grid.setWidget(0, 1, integerBox_dbId);
    integerBox_dbId.setWidth("63px");
    // Cancels any keypress that yields a printable non-digit character; keys whose unicode char
    // code is 0 pass through, so control keys still work.
    integerBox_dbId.addKeyPressHandler(new KeyPressHandler() {
      public void onKeyPress(KeyPressEvent event) {
        // Filter KeyPress events
        if (!Character.isDigit(event.getCharCode()) && event.getUnicodeCharCode() > 0) {
          ((IntegerBox) event.getSource()).cancelKey();
        }
      }
    });

    Label lblTypDostpu = new Label("Typ dost\u0119pu:");
    lblTypDostpu.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    grid.setWidget(2, 0, lblTypDostpu);

    // Item order matters: the saved access type is the selected index plus 1, so the first item
    // maps to 1 and the second to 2, and loading subtracts 1 again.
    listBox_accessType = new ListBox();
    listBox_accessType.setStyleName("gwt-ListBox");
    listBox_accessType.addItem("Bezpo\u015bredni");
    listBox_accessType.addItem("poprzez ClientDBfC");
    grid.setWidget(2, 1, listBox_accessType);
    listBox_accessType.setWidth("154px");
    listBox_accessType.setVisibleItemCount(1);

    Label lblNewLabel_1 = new Label("Adres (host):");
    lblNewLabel_1.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    grid.setWidget(3, 0, lblNewLabel_1);

    textBox_Address = new TextBox();
    textBox_Address.setStyleName("gwt-TextBox");
    textBox_Address.setMaxLength(100);
    grid.setWidget(3, 1, textBox_Address);
    textBox_Address.setWidth("95%");

    Label lblNewLabel_2 = new Label("Port:");
    lblNewLabel_2.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    grid.setWidget(4, 0, lblNewLabel_2);

    integerBox_Port = new IntegerBox();
    integerBox_Port.setStyleName("gwt-TextBox-Integer");
    grid.setWidget(4, 1, integerBox_Port);
    integerBox_Port.setWidth("56px");
    // Same digit-only keypress filter as the database ID box.
    integerBox_Port.addKeyPressHandler(new KeyPressHandler() {
      public void onKeyPress(KeyPressEvent event) {
        // Filter KeyPress events
        if (!Character.isDigit(event.getCharCode()) && event.getUnicodeCharCode() > 0) {
          ((IntegerBox) event.getSource()).cancelKey();
        }
      }
    });

    Label lblciekaDoPliku = new Label("\u015acie\u017cka do pliku:");
    lblciekaDoPliku.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    grid.setWidget(5, 0, lblciekaDoPliku);

    textBox_Path = new TextBox();
    textBox_Path.setStyleName("gwt-TextBox");
    textBox_Path.setMaxLength(260);
    grid.setWidget(5, 1, textBox_Path);
    grid.getCellFormatter().setWidth(5, 1, "70%");
    textBox_Path.setWidth("100%");

    Label lblUytkowniklogin = new Label("U\u017cytkownik (login):");
    lblUytkowniklogin.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    grid.setWidget(6, 0, lblUytkowniklogin);

    textBox_Username = new TextBox();
    textBox_Username.setStyleName("gwt-TextBox");
    textBox_Username.setMaxLength(50);
    grid.setWidget(6, 1, textBox_Username);

    Label lblHaso = new Label("Has\u0142o:");
    lblHaso.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    grid.setWidget(7, 0, lblHaso);

    textBox_Passwd = new TextBox();
    textBox_Passwd.setStyleName("gwt-TextBox");
    textBox_Passwd.setMaxLength(50);
    grid.setWidget(7, 1, textBox_Passwd);

    Label lblAktywno = new Label("Aktywno\u015b\u0107:");
    lblAktywno.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
    grid.setWidget(8, 0, lblAktywno);

    simpleCheckBox_Enabled = new SimpleCheckBox();
    grid.setWidget(8, 1, simpleCheckBox_Enabled);

    // Cancel only hides the dialog; the detach handler still reloads the owner's list.
    Button btnAnuluj = new Button("Anuluj");
    btnAnuluj.setStyleName("gwt-Button");
    btnAnuluj.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        hide();
      }
    });
    grid.setWidget(9, 0, btnAnuluj);
    btnAnuluj.setWidth("63px");
    grid.getCellFormatter().setHorizontalAlignment(10, 1, HasHorizontalAlignment.ALIGN_RIGHT);

    Image dbSaveImg = new Image(icons.MM_database_save());
    btnZapisz = new Button("");
    btnZapisz.setHTML(dbSaveImg + " Zapisz");
    btnZapisz.setStyleName("gwt-Button");
    btnZapisz.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Trimmed values are written back into the boxes, so the user sees the exact text that is
        // checked and sent, e.g. "  host " becomes "host".
        textBox_Address.setText(textBox_Address.getText().trim());
        textBox_Path.setText(textBox_Path.getText().trim());
        textBox_Username.setText(textBox_Username.getText().trim());
        textBox_Passwd.setText(textBox_Passwd.getText().trim());

        // Checks run in the order address, path, user, password and stop at the first empty field
        // with a single message; the port and database ID are not checked on save.
        if(textBox_Address.getText().length() == 0) {
          MngServerDBfC.showMessage("Brak adresu serwera!");
          return;
        }
        if(textBox_Path.getText().length() == 0) {
          MngServerDBfC.showMessage("Brak \u015bcie\u017cki do pliku!");
          return;
        }
        if(textBox_Username.getText().length() == 0) {
          MngServerDBfC.showMessage("Brak u\u017cytkownika (login)!");
          return;
        }
        if(textBox_Passwd.getText().length() == 0) {
          MngServerDBfC.showMessage("Brak has\u0142a!");
          return;
        }

        // The dialog closes only when the first Result reports success; an unsuccessful result
        // keeps it open with the server's error text so the fields can be corrected, while an RPC
        // failure reports the error and closes the dialog.
        AsyncCallback<DatabaseSerial.Result[]> callback = new AsyncCallback<DatabaseSerial.Result[]>() {
          public void onFailure(Throwable caught) {
            MngServerDBfC.callbackOnFailure("callback::setDbParams",caught);
            hide();
          }

          public void onSuccess(DatabaseSerial.Result[] res) {
            // Only the first element of the result array is read; a null or empty array produces a
            // browser alert instead.
            if(res != null && res.length > 0){
              if(res[0].res)
                hide();
              else
                MngServerDBfC.showMessage("B\u0142\u0105d: <br />" + res[0].error);
            } else
              Window.alert("callback::setDbParams::onSuccess::no response");
          }
        };

        // The request carries this dialog's idDbfcDatabase, so creation and editing use the same
        // service call.
        DatabaseSerial.DatabaseItem di = new DatabaseSerial.DatabaseItem();
        di.setIdDbfcDatabase(idDbfcDatabase);
        // IntegerBox.getValue returns null for empty or unparsable text, so the ID and port are
        // passed as whatever the boxes parse.
        di.setDatabaseID(integerBox_dbId.getValue());
        di.setAccessType((short) (listBox_accessType.getSelectedIndex() + 1));
        di.setHost(textBox_Address.getValue());
        di.setPort(integerBox_Port.getValue());
        di.setPath(textBox_Path.getValue());
        di.setUsername(textBox_Username.getValue());
        di.setPasswd(textBox_Passwd.getValue());
        di.setEnabled(simpleCheckBox_Enabled.getValue());
        databaseSvc.setDbParams(di, callback);
      }
    });
    grid.setWidget(9, 1, btnZapisz);
    btnZapisz.setWidth("90px");

    Image dbLinkImg = new Image(icons.MM_database_link());
    Button btnTestPoczenia = new Button();
    btnTestPoczenia.setHTML(dbLinkImg + " Test po\u0142\u0105czenia");
    btnTestPoczenia.setStyleName("gwt-Button");
    btnTestPoczenia.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        testConnection();
      }
    });
    grid.setWidget(10, 1, btnTestPoczenia);

    Image dbDelImg = new Image(icons.MM_database_del());
    btnUsun = new Button("");
    btnUsun.setHTML(dbDelImg + " Usu\u0144");
    // The delete button is built in every mode but starts hidden; only edit mode shows it and
    // attaches its click handler.
    grid.setWidget(12, 0, btnUsun);
    btnUsun.setWidth("83px");
    grid.getCellFormatter().setHorizontalAlignment(9, 0, HasHorizontalAlignment.ALIGN_RIGHT);
    btnUsun.setVisible(false);

    if(idDbfcDatabase > 0){
      btnUsun.setVisible(true);
      btnUsun.addClickHandler(new ClickHandler() {
        public void onClick(ClickEvent event) {
          String msg = "Czy na pewno konfiguracja bazy danych ma zosta\u0107 usuni\u0119ta? \n\n";
          msg += "Je\u017celi zosta\u0142o zmienione po\u0142o\u017cenie pliku baz danych, prosz\u0119 nie usuwa\u0107 bazy, a jedynie edytowa\u0107 konfiguracj\u0119 przesuni\u0119tej bazy danych. \n\n ";
          msg += "Usuni\u0119cie konfiguracji bazy danych powinno si\u0119 wykonywa\u0107 jedynie w przypadku ca\u0142kowitego usuni\u0119cia danej bazy z systemu. \n\n";
          msg += "CZY NA PEWNO CHCESZ USUN\u0104\u0106 KONFIGURACJ\u0118 BAZY DANYCH?";

          // The confirmation is asynchronous: the answer is read in the question dialog's close
          // handler, and deletion is requested only when getResult is true.
          final QuestionDialog qd = MngServerDBfC.showQuestion(msg);
          qd.addCloseHandler(new CloseHandler<PopupPanel>() {
            public void onClose(CloseEvent<PopupPanel> event) {
              if(qd.getResult()){
                AsyncCallback<DatabaseSerial.Result[]> callback = new AsyncCallback<DatabaseSerial.Result[]>() {
                  public void onFailure(Throwable caught) {
                    MngServerDBfC.callbackOnFailure("callback::deleteDatabase",caught);
                    hide();
                  }

                  // On success a confirmation message appears and the dialog hides, which triggers
                  // the owner's reload; an unsuccessful result leaves the dialog open with the
                  // error.
                  public void onSuccess(DatabaseSerial.Result[] res) {
                    if(res != null && res.length > 0){
                      if(res[0].res) {
                        MngServerDBfC.showMessage("Konfiguracja bazy danych zosta\u0142a usuni\u0119ta.");
                        hide();
                      } else
                        MngServerDBfC.showMessage("B\u0142\u0105d: <br />" + res[0].error);
                    } else
                      Window.alert("callback::deleteDatabase::onSuccess::no response");
                  }
                };
                databaseSvc.deleteDatabase(idDbfcDatabase, callback);
              }
            }
          });
        }
      });

      // Registered on the dialog itself, so the parameters are fetched again each time it is
      // shown, overwriting any values left from an earlier showing.
      this.addAttachHandler(new AttachEvent.Handler(){
        public void onAttachOrDetach(AttachEvent event){
          if(event.isAttached()){
            AsyncCallback<DatabaseSerial.DatabaseItem[]> callback = new AsyncCallback<DatabaseSerial.DatabaseItem[]>() {
              public void onFailure(Throwable caught) {
                MngServerDBfC.callbackOnFailure("callbackX",caught);
                hide();
              }

              public void onSuccess(DatabaseSerial.DatabaseItem[] res) {
                if(res != null && res.length > 0){
                  integerBox_dbId.setValue(res[0].getDatabaseID());
                  // Reverses the save mapping, e.g. stored access type 2 selects list index 1.
                  listBox_accessType.setSelectedIndex(res[0].getAccessType() - 1);
                  textBox_Address.setText(res[0].getHost());
                  integerBox_Port.setValue(res[0].getPort());
                  textBox_Path.setValue(res[0].getPath());
                  textBox_Username.setValue(res[0].getUsername());
                  textBox_Passwd.setValue(res[0].getPasswd());
                  simpleCheckBox_Enabled.setValue(res[0].getEnabled());
                  // When the loaded database ID is 0, the ID box, Save and Delete are disabled,
                  // while Cancel and the connection test stay usable.
                  if(integerBox_dbId.getValue() == 0){
                    DatabaseEdit.this.integerBox_dbId.setEnabled(false);
                    DatabaseEdit.this.btnZapisz.setEnabled(false);
                    DatabaseEdit.this.btnUsun.setEnabled(false);
                  }
                }
              }
            };
            databaseSvc.getDbParams(idDbfcDatabase, callback);
          }
        }
      });
    } else {
      // Create mode starts from fixed defaults: local address, port 3050, user SYSDBA, enabled,
      // first access type; path and password are empty and must be filled before saving passes
      // validation.
      integerBox_dbId.setValue(0);
      listBox_accessType.setSelectedIndex(0);
      textBox_Address.setText("127.0.0.1");
      integerBox_Port.setValue(3050);
      textBox_Path.setValue("");
      textBox_Username.setValue("SYSDBA");
      textBox_Passwd.setValue("");
      simpleCheckBox_Enabled.setValue(true);
    }

  }

  /**
   * Sends the current field values for a connection check without saving them; the entry key,
   * database ID and enabled flag are left unset in the request.
   */
  private void testConnection() {
    AsyncCallback<String[]> callback = new AsyncCallback<String[]>() {
      public void onFailure(Throwable caught) {
        MngServerDBfC.callbackOnFailure("callback::testConnection",caught);
      }
      public void onSuccess(String[] res) {
        // The waiting indicator is hidden before the reply is read; success is the exact string
        // OK, and any other first element is shown as the reason.
        MngServerDBfC.waitingHide();
        if(res != null && res.length > 0){
          if(res[0].equals("OK"))
            MngServerDBfC.showMessage("Po\u0142\u0105czenie POPRAWNE!");
          else
            MngServerDBfC.showMessage("BRAK po\u0142aczenia \n\n Przyczyna:\n" + res[0]);
        }
      }
    };

    // Only an empty port box is rejected here; the other fields are sent as they stand, untrimmed.
    if(integerBox_Port.getText().length() == 0){
      MngServerDBfC.showMessage("Brak portu!");
      return;
    }
    DatabaseSerial.DatabaseItem di = new DatabaseSerial.DatabaseItem();
    // Access type uses the same index-plus-one mapping as saving.
    di.setAccessType((short) (listBox_accessType.getSelectedIndex() + 1));
    di.setHost(textBox_Address.getValue());
    di.setPort(integerBox_Port.getValue());
    di.setPath(textBox_Path.getValue());
    di.setUsername(textBox_Username.getValue());
    di.setPasswd(textBox_Passwd.getValue());
    databaseSvc.testConnection(di, callback);
    // The indicator is shown after the request is issued; GWT RPC callbacks run only after this
    // method returns, so it is already visible when onSuccess hides it.
    MngServerDBfC.waitingShow();
  }
}

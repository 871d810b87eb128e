/*
 * A modal dialog that adds a new access user or edits an existing one, depending on whether the id
 * passed in is positive. Save trims and checks the login and password, then sends them with the id
 * to setAccessUserParams. In edit mode the dialog also offers a confirmed delete through
 * deleteAccessUser, and it loads the stored login from getAccessUserParams each time it is shown.
 * When the form panel detaches, which happens when the dialog is hidden, the owner reloads its
 * user list, so any close path refreshes the list.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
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
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class AccessUserEdit extends DialogBox {

	/**
	 * An image bundle made by GWT.create; it supplies the icons for the title and for the save and
	 * delete buttons.
	 */
	Icons icons = GWT.create(Icons.class);

	Access owner;
	/**
	 * A positive value means an existing user is being edited; zero or below means a new one is
	 * being added. The constructor sets it once, so the mode is fixed for the life of the dialog.
	 */
	int idDbfcMngAccessUser = -1;

	/**
	 * The RPC proxy used for loading, saving and deleting the user.
	 */
	private AccessServiceAsync socketSvc = (AccessServiceAsync) GWT.create(AccessService.class);

	private TextBox textBox_Login;
	private PasswordTextBox textBox_Passwd;
	private Button btnUsun;

	public AccessUserEdit(Access ownerPtr, final int idDbfcMngAccessUser) {
		setSize("600px", "300px");
		this.owner = ownerPtr;
		this.idDbfcMngAccessUser = idDbfcMngAccessUser;

		setModal(true);
		setGlassEnabled(true);

		// The title icon and text depend on the mode.
		if (idDbfcMngAccessUser > 0) {

			Image MM_mng_access_user_edit = new Image(icons.MM_mng_access_user_edit());

			// Concatenating an Image with a string uses its HTML markup, and setHTML then renders
			// the icon in front of the text.
			setHTML(MM_mng_access_user_edit + " Edycja parametr\u00F3w u\u017Cytkownika");
		} else {

			Image MM_mng_access_user_add = new Image(icons.MM_mng_access_user_add());

			setHTML(MM_mng_access_user_add + " Dodanie u\u017Cytkownika");
		}

		FormPanel formPanel = new FormPanel();
		// Hiding the dialog detaches this panel, so the owner's list reloads after cancel, a
		// successful save or delete, or an RPC failure that hides the dialog.
		formPanel.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (!(event.isAttached())) {
					owner.reloadAccessUserList();
				}
			}
		});
		setWidget(formPanel);
		formPanel.setSize("100%", "");

		// Five rows by two columns. Rows 0 and 1 hold the fields, row 2 holds cancel and save, row
		// 3 stays empty, and row 4 holds the delete button.
		Grid grid = new Grid(5, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("100%", "100%");

		Label lbllogin = new Label("Użytkownik (login):");
		lbllogin.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(0, 0, lbllogin);

		textBox_Login = new TextBox();
		textBox_Login.setStyleName("gwt-TextBox");
		grid.setWidget(0, 1, textBox_Login);
		textBox_Login.setWidth("163px");
		// The browser limits input to 50 characters. The lower bounds are checked on save.
		textBox_Login.setMaxLength(50);

		Label lblhasło = new Label("Hasło:");
		lblhasło.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, lblhasło);

		textBox_Passwd = new PasswordTextBox();
		textBox_Passwd.setStyleName("gwt-TextBox");
		grid.setWidget(1, 1, textBox_Passwd);
		textBox_Passwd.setWidth("163px");
		textBox_Passwd.setMaxLength(50);

		Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Cancel sends nothing. It only hides the dialog, which still triggers the list
				// reload.
				hide();
			}
		});
		grid.setWidget(2, 0, btnAnuluj);
		btnAnuluj.setWidth("63px");

		Image MM_mng_access_user_save = new Image(icons.MM_mng_access_user_save());

		Button btnzapisz = new Button("");
		btnzapisz.setHTML(MM_mng_access_user_save + " Zapisz");
		btnzapisz.setStyleName("gwt-Button");
		btnzapisz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The trimmed text is written back into the boxes, so every later check and the
				// values sent use it. For example, "  abc " becomes "abc" of length 3 and is
				// rejected as too short.
				textBox_Login.setText(textBox_Login.getText().trim());
				textBox_Passwd.setText(textBox_Passwd.getText().trim());

				// The checks run in a fixed order: empty login, empty password, login under 4,
				// password under 6, then password equal to login. The first one that fails shows
				// its message and returns before any RPC is made.
				if (textBox_Login.getText().length() == 0) {
					MngServerDBfC.showMessage("Brak loginu!");
					return;
				}
				if (textBox_Passwd.getText().length() == 0) {
					MngServerDBfC.showMessage("Brak hasła!");
					return;
				}
				if (textBox_Login.getText().length() < 4) {
					MngServerDBfC.showMessage("Login jest zbyt kr\u00F3tki.\n\n Login (nazwa u\u017Cytkownika) musi mie\u0107 minimum 4 znaki.");
					return;
				}
				if (textBox_Passwd.getText().length() < 6) {
					MngServerDBfC.showMessage("Hasło jest zbyt krótkie.\n\n Hasło musi mieć minimum 6 znaków.");
					return;
				}
				if (textBox_Login.getText().equals(textBox_Passwd.getText())) {
					MngServerDBfC.showMessage("Hasło nie może być takie samo jak login.");
					return;
				}

				AsyncCallback<AccessSerial.Result[]> callback = new AsyncCallback<AccessSerial.Result[]>() {
					public void onFailure(Throwable caught) {
						// On a transport failure the error is reported and the dialog closes.
						MngServerDBfC.callbackOnFailure("callback::setDbParams", caught);
						hide();
					}

					@Override
					public void onSuccess(AccessSerial.Result[] res) {
						// Only the first Result is read. A true result closes the dialog; a false
						// one shows the server's error and keeps the dialog open for correction. A
						// null or empty array raises a browser alert.
						if (res != null && res.length > 0) {
							if (res[0].res == true) {
								hide();
							} else {
								MngServerDBfC.showMessage("B\u0142\u0105d: <br />" + res[0].error);
							}
						} else {
							Window.alert("callback::setDbParams::onSuccess::no response");
						}
					}
				};

				// The dialog's id goes with the data, so when adding, the server receives the
				// non-positive value given to the constructor.
				AccessSerial.UserItem pdata = new AccessSerial.UserItem();
				pdata.setIdDbfcMngAccessUser(idDbfcMngAccessUser);
				pdata.setLogin(textBox_Login.getValue());
				pdata.setPasswd(textBox_Passwd.getValue());
				socketSvc.setAccessUserParams(pdata, callback);
			}
		});
		grid.setWidget(2, 1, btnzapisz);
		btnzapisz.setWidth("90px");

		Image MM_mng_access_user_del = new Image(icons.MM_mng_access_user_del());

		btnUsun = new Button("");
		btnUsun.setHTML(MM_mng_access_user_del + " Usuń");
		grid.setWidget(4, 0, btnUsun);
		btnUsun.setWidth("83px");
		// Right-aligns the cancel button's cell.
		grid.getCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		// The delete button starts hidden. It is shown, and given a handler, only in edit mode.
		btnUsun.setVisible(false);
		if (idDbfcMngAccessUser > 0) {
			btnUsun.setVisible(true);
			btnUsun.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					String msg = "Czy na pewno konfiguracja u\u017Cytkownika ma zosta\u0107 usuni\u0119ta? \n\n";

					// The question dialog is shown at once. The answer is read from getResult when
					// that dialog closes, and the delete request is sent only when it is true.
					QuestionDialog qd = MngServerDBfC.showQuestion(msg);
					qd.addCloseHandler(new CloseHandler() {
						public void onClose(CloseEvent event) {

							if (qd.getResult()) {

								AsyncCallback<AccessSerial.Result[]> callback = new AsyncCallback<AccessSerial.Result[]>() {
									public void onFailure(Throwable caught) {
										MngServerDBfC.callbackOnFailure("callback::deleteAccessUser", caught);
										hide();
									}

									@Override
									public void onSuccess(AccessSerial.Result[] res) {
										if (res != null && res.length > 0) {
											// A successful delete shows a confirmation and then
											// hides the dialog, so the owner's list reloads
											// without the user.
											if (res[0].res == true) {
												MngServerDBfC.showMessage("Konfiguracja u\u017Cytkownika zosta\u0142a usuni\u0119ta.");
												hide();
											} else {
												MngServerDBfC.showMessage("B\u0142\u0105d: <br />" + res[0].error);
											}
										} else {
											Window.alert("callback::deleteAccessUser::onSuccess::no response");
										}
									}
								};

								socketSvc.deleteAccessUser(idDbfcMngAccessUser, callback);
							}
						}
					});

				}
			});

			// Each time the dialog is attached, the current data is fetched again. The password
			// box is cleared rather than filled, so saving an edit needs a password to be typed
			// again.
			addAttachHandler(new AttachEvent.Handler() {
				public void onAttachOrDetach(AttachEvent event) {
					if (event.isAttached()) {
						AsyncCallback<AccessSerial.UserItem[]> callback = new AsyncCallback<AccessSerial.UserItem[]>() {
							public void onFailure(Throwable caught) {
								MngServerDBfC.callbackOnFailure("callbackX", caught);
								hide();
							}

							@Override
							public void onSuccess(AccessSerial.UserItem[] res) {
								if (res != null && res.length > 0) {

									for (int i = 0; i < res.length; i++) {

										// Only items whose mode is 20 fill the login box, and all
										// other items are ignored. If several items match, the
										// last one wins.
										switch (res[i].getMode()) {
										case 20:

											textBox_Login.setValue(res[i].getLogin());
											textBox_Passwd.setValue("");

											break;
										default:
											break;
										}
									}
								}

							}
						};

						socketSvc.getAccessUserParams(idDbfcMngAccessUser, callback);

					}
				}
			});

		} else {

			// Add mode starts with both fields empty and makes no fetch.
			textBox_Login.setValue("");
			textBox_Passwd.setValue("");

		}

	}
}

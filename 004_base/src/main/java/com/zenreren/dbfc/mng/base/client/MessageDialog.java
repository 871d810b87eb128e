/*
 * Builds a modal, glass-backed message box with a scrollable HTML body and a "Zamknij" button that
 * hides it. Newlines in the message become line breaks, and the scroll panel size steps up with
 * message length. While shown, a static timer refocuses the button every second. On hide, the
 * timer stops and focus moves to the widget given through setFocusOnExit.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class MessageDialog extends DialogBox {

	// GWT resury
	// -----------------------------------
	Icons icons = GWT.create(Icons.class);

	private Button btnOk = null;
	/**
	 * Static, so it is shared by all dialogs: showing one dialog cancels the refocus timer started
	 * by any other.
	 */
	private static Timer timer = null;

	/**
	 * Focused once when the dialog is detached, then cleared, so it must be set before each hide
	 * to take effect.
	 */
	private FocusWidget focusOnExit = null;

	private ScrollPanel scrollPanel;

	private HTML htmlMessage;

	// ---------------------------------------------------------
	// MessageDialog
	// ---------------------------------------------------------
	public MessageDialog(String message) {
		super(true);
		setPopupPosition(25, 25);

		// Obsluga pokazywania Panelu
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				// Pokazywanie
				if (event.isAttached()) {
					// Zamykam jesli bylo otworzone dla jakiegos innego
					// targetu
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// Ustawiam obluge timera
					timer = new Timer() {
						@Override
						public void run() {
							btnOk.setFocus(true);
						}
					};
					// Pulls keyboard focus back to the button every second, so the dialog keeps
					// focus even if the user clicks elsewhere.
					timer.scheduleRepeating(1000);
				}

				// Zamkniecie panelu
				else {
					// Zatrzymuje timer
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (focusOnExit != null)
						focusOnExit.setFocus(true);
					focusOnExit = null;
				}
			}
		});

		// ikona informacji
		Image infoImg = new Image(icons.MessageDialog_info());
		setHTML(new StringBuilder().append(infoImg).append(" ").append("Administracja serwerem DBfC").toString());

		// Wylaczam zamkniecie przy nacisnieciu page-back w przegladarce
		setAutoHideOnHistoryEventsEnabled(false);
		// Overrides the auto-hide passed to super(true), so the dialog closes only through its
		// button or hide().
		setAutoHideEnabled(false);

		// CRLF pairs are replaced before single LFs; in the other order, each CRLF would leave a
		// stray CR in front of the break. The message must not be null.
		message = message.replaceAll("\r\n", "<br />");
		message = message.replaceAll("\n", "<br />");
		// The message is used as HTML, so tags in it are rendered. The added breaks put 18
		// characters into the length used for sizing below.
		message = new StringBuilder("<br />").append(message).append("<br /><br />").toString();

		// Modalne
		setModal(true);
		setGlassEnabled(true);

		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		verticalPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		setWidget(verticalPanel);
		verticalPanel.setSize("100%", "100%");

		if (asWidget() != null && asWidget().getParent() != null)
			htmlMessage.setText(new StringBuilder(" ").append(getParent().getAbsoluteLeft()).append(" ")
					.append(getParent().getAbsoluteTop()).toString());

		// ScrollPanel
		scrollPanel = new ScrollPanel();
		verticalPanel.add(scrollPanel);
		verticalPanel.setCellWidth(scrollPanel, "100%");
		verticalPanel.setCellHeight(scrollPanel, "100%");

		// Formatka HTML
		htmlMessage = new HTML(message, true);
		scrollPanel.setWidget(htmlMessage);
		htmlMessage.setSize("100%", "100%");

		// Button OK
		btnOk = new Button("Ok_button");
		verticalPanel.add(btnOk);
		btnOk.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
			}
		});

		// Obsluga click poprzez Button
		btnOk.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Zamykam dialog
				MessageDialog.this.hide();
			}
		});
		btnOk.setText("Zamknij");
		btnOk.setTabIndex(1);
		verticalPanel.setCellHorizontalAlignment(btnOk, HasHorizontalAlignment.ALIGN_CENTER);

		// Dopasowanie
		int msgLen = message.length();
		if (msgLen > 1000)
			scrollPanel.setSize("700px", "300px");
		else if (msgLen > 700)
			scrollPanel.setSize("600px", "250px");
		else if (msgLen > 500)
			scrollPanel.setSize("550px", "200px");
		else if (msgLen > 300)
			scrollPanel.setSize("500px", "160px");
		else if (msgLen > 200)
			scrollPanel.setSize("450px", "130px");
		else
			scrollPanel.setSize("400px", "80px");
	}

	public void setFocusOnExit(FocusWidget focusOnExit) {
		this.focusOnExit = focusOnExit;
	}

}

/*
 * A modal GWT dialog for one socket context: it loads that context's parameters when shown and
 * saves its enabled flag. On attach, getSockCnxtParams fills the ID, name and checkbox from the
 * first returned item. Save sends the id and checkbox value through setSockCnxtParams and closes
 * only when the first result reports success. When the inner form detaches, the owning Socket view
 * reloads its context list, so the list refreshes after every close, whether saved, cancelled or
 * failed.
 */
package com.zenreren.dbfc.mng.base.client.socket;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.AttachEvent.Handler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class SockCnxtEdit extends DialogBox {

	Icons icons = GWT.create(Icons.class);
	Socket owner;
	/**
	 * The constructor overwrites this value; it is the key for both the load call and the save
	 * call.
	 */
	int idDbfcSockCnxt = -1;

	// The instance of SocketServiceAsync, instantiate it exactly by GWT.create()
	private SocketServiceAsync socketSvc = GWT.create(SocketService.class);

	private HTML html_ContextId;
	private HTML html_ContextName;
	private Label lblTurnOn;
	private SimpleCheckBox simpleCheckBox_TurnOn;

	public SockCnxtEdit(final Socket ownerPtr, final int idDbfcSockCnxt) {
		setSize("400px", "200px");
		owner = ownerPtr;
		this.idDbfcSockCnxt = idDbfcSockCnxt;

		setModal( true );
		setGlassEnabled( true );

		Image dbEditImg = new Image( icons.MM_sock_cnxt_edit());
		// The image widget's string form is its element HTML, so the caption shows the icon before
		// the text.
		setHTML( dbEditImg + " Edycja parametrów kanału" );

		final FormPanel formPanel = new FormPanel();
		// The handler is on the form rather than the dialog, but the form detaches along with the
		// dialog when it is hidden. This makes hide() in Cancel, save success or any failure
		// trigger the owner's reload.
		formPanel.addAttachHandler( new Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if( !event.isAttached() ) {
					owner.reloadSockCnxtList();
				}
			}
		});
		setWidget(formPanel);
		formPanel.setSize("100%", "");

		// Only rows 0, 1, 2 and 4 receive widgets, so rows 3 and 5 stay empty.
		final Grid grid = new Grid(6, 2);
		grid.setCellSpacing(5);
		formPanel.setWidget(grid);
		grid.setSize("100%", "100%");

		final Label lblContextId = new Label("ID:");
		lblContextId.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_RIGHT );
		grid.setWidget(0, 0, lblContextId);

		html_ContextId = new HTML();
		html_ContextId.setStyleName("gwt-TextBox-Integer");
		grid.setWidget(0, 1, html_ContextId);
		html_ContextId.setWidth("63px");

		final Label lblContextName = new Label("Nazwa:");
		lblContextName.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_RIGHT );
		grid.setWidget(1, 0, lblContextName);

		html_ContextName = new HTML();
		html_ContextName.setStyleName("gwt-TextBox");
		grid.setWidget(1, 1, html_ContextName);
		html_ContextName.setWidth("56px");

		lblTurnOn = new Label("Włączony:");
		lblTurnOn.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_RIGHT );
		grid.setWidget(2, 0, lblTurnOn);

		simpleCheckBox_TurnOn = new SimpleCheckBox();
		grid.setWidget(2, 1, simpleCheckBox_TurnOn);

		final Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		grid.setWidget(4, 0, btnAnuluj);
		btnAnuluj.setWidth("63px");

		Image dbSaveImg = new Image( icons.MM_sock_cnxt_save());
		final Button btnZapisz = new Button("");
		btnZapisz.setHTML( dbSaveImg + " Zapisz" );
		btnZapisz.setStyleName("gwt-Button");
		btnZapisz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Set up the callback object.
				AsyncCallback<SocketSerial.Result[]> callback = new AsyncCallback<SocketSerial.Result[]>() {
					@Override
					public void onFailure(Throwable caught) {
						// After a failure is reported the dialog closes, and the owner's list
						// still reloads through the form's detach handler.
						MngServerDBfC.callbackOnFailure( "callback::setDbParams", caught );
						hide();
					}
					
					@Override
					public void onSuccess(SocketSerial.Result[] res) {
						// Only the first result is read. A null or empty array leaves the dialog
						// open and shows a plain alert.
						if( res != null && res.length > 0) {
							if( res[0].res ) {
								hide();
							}
							else {
                                // On a false result the dialog stays open with the entered value,
                                // so the user can retry or cancel.
                                MngServerDBfC.showMessage( "Błąd: <br />" + res[0].error );
							}
						}
						else {
                            Window.alert( "callback::setDbParams::onSuccess::no response" );
						}
					}
				};
				// Only the id and the checkbox state are sent; the name is shown as read-only HTML
				// and is never edited.
				SocketSerial.SockCnxtItem item = new SocketSerial.SockCnxtItem();
				item.setIdDbfcSockCnxt( idDbfcSockCnxt );
				item.setTurnOn( simpleCheckBox_TurnOn.getValue() );
				socketSvc.setSockCnxtParams( item, callback );
			}
		});
		grid.setWidget(4, 1, btnZapisz);
		btnZapisz.setWidth("90px");
		
		/**
		 * Ładowanie danych do formularza
		 */
		addAttachHandler( new Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				// The fetch runs on every attach, so showing the same instance again reloads
				// current server values.
				if( event.isAttached() ) {
					// Set up the callback object.
					AsyncCallback<SocketSerial.SockCnxtItem[]> callback = new AsyncCallback<SocketSerial.SockCnxtItem[]>() {
						@Override
						public void onFailure(Throwable caught) {
							MngServerDBfC.callbackOnFailure( "callbackX", caught );
							hide();
						}
						
						@Override
						public void onSuccess(SocketSerial.SockCnxtItem[] res) {
							// If nothing comes back, the fields keep their previous content, which
							// is empty on first show.
							if( res != null && res.length > 0 ) {
								html_ContextId.setHTML( "<b>" + res[0].getContextId() + "</b>" );
								// String.valueOf turns a null name into the text "null" before
								// escaping, so the escape call never receives null.
								html_ContextName.setHTML( "<b>" + SafeHtmlUtils.htmlEscape( String.valueOf( res[0].getContextName() ) ) + "</b>" );
								simpleCheckBox_TurnOn.setValue( res[0].isTurnOn() );
							}
						}
					};
					socketSvc.getSockCnxtParams( idDbfcSockCnxt, callback );
				}
			}
		});
	}
}

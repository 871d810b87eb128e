/*
 * A GWT composite for managing sockets on the server through four tabs: the port list, channels
 * assigned to a chosen port, the channel list, and the server's external address. Selecting a tab
 * calls the matching reload method. Each reload clears its widgets, calls socketSvc asynchronously
 * and fills rows in the callback. Row buttons find their record through int arrays indexed by
 * table row minus one for the header, so each array and its table must be rebuilt together. The
 * port-channel tab keeps the chosen socket id in sockCnxtIdDbfcSocket, which is shared by the list
 * box handler, the reload and the save. Attaching the widget selects tab 0, which loads the port
 * list.
 */
package com.zenreren.dbfc.mng.base.client.socket;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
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
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

/**
 * Root widget is a TabPanel whose tab order fixes the indexes used by the selection switch in the
 * constructor.
 */
public class Socket extends Composite {

	/**
	 * Images from this bundle are concatenated into strings, so their HTML markup, not the widget
	 * itself, becomes part of tab and button captions.
	 */
	Icons icons = (Icons) GWT.create( Icons.class );

	/**
	 * Inside anonymous handlers `this` is the handler, so this field passes the outer Socket to
	 * SocketEdit and SockCnxtEdit.
	 */
	private final Socket thisObj;

	private TabPanel tabPanel = null;
	private FlexTable flexTable_Ports;
	private FlexTable flexTable_sockCnxt;
	private ListBox listBox_PortsForCntx;
	/**
	 * Entry i is the id of the socket shown in row i+1 of flexTable_Ports; null until a non-empty
	 * list arrives.
	 */
	private int[] idDbfcSocketTab = null;
	/**
	 * Entry i is the socket id of list box item i, because both are filled in the same loop.
	 */
	private int[] sockCnxtIdDbfcSocketTab = null;
	/**
	 * Entry i pairs with checkbox i and row i+1 of flexTable_sockCnxt; ZapiszSockForCnxt reads
	 * both arrays by the same index.
	 */
	private int[] idDbfcSockForCnxtTab = null;
	private SimpleCheckBox[] idDbfcSockForCnxtTab_CheckBox = null;
	private Button btnDodaj;

	/**
	 * RPC proxy created by deferred binding; every server call in this class goes through it and
	 * returns through an AsyncCallback.
	 */
	private SocketServiceAsync socketSvc = (SocketServiceAsync) GWT.create(SocketService.class);

	/**
	 * Id of the socket whose channels are shown; values below 1 mean none is chosen, and -1 is the
	 * reset value.
	 */
	private int sockCnxtIdDbfcSocket = -1;

	private FlexTable flexTable_Cnxt;

	/**
	 * Entry i is the id of the channel shown in row i+1 of flexTable_Cnxt.
	 */
	private int[] idDbfcSockCnxtTab = null;
	private FlexTable flexTable_Conf;
	private HTML htmlConfExternalUrl;
	private TextBox textBoxConfExternalUrl;
	private Button btnConfSave;


	public Socket() {
		if( MngServerDBfC.debug ) GWT.log( "--- constructor: " + this.getClass().getSimpleName() + "() ---" );

		thisObj = this;

		tabPanel = new TabPanel();
		// initWidget must run before the composite is used; it makes tabPanel the widget that is
		// actually attached.
		initWidget(tabPanel);

		tabPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				event.isAttached();
			}
		});

		// Case numbers follow the order of the tabPanel.add calls below (0 ports, 1 port channels,
		// 2 channels, 3 configuration), so reordering the tabs means changing these cases. Every
		// tab switch also records user activity.
		tabPanel.addSelectionHandler( new SelectionHandler<Integer>() {@Override public void onSelection(SelectionEvent<Integer> event) {
				MngServerDBfC.setUserActivity();
				switch( event.getSelectedItem() ) {
					case 0:
						reloadSocketList();
						break;
					case 1:
						reloadSocketListForSockForCnxt();
						break;
					case 2:
						reloadSockCnxtList();
						break;
					case 3:
						reloadSocketConf();
						break;
				}
			}
		});

		tabPanel.setSize("100%", "100%");

		// -----=== Karta: Konfiguracja portów ===-----

		flexTable_Ports = new FlexTable();
		flexTable_Ports.setStyleName("dbfcmng-FlexTable");
		flexTable_Ports.setCellSpacing(1);
		flexTable_Ports.setCellPadding(1);
		flexTable_Ports.setBorderWidth(0);
		Image settingImg = new Image(icons.ustawienia());
		// The final true makes the caption HTML, so the image markup concatenated into it renders
		// as an icon.
		tabPanel.add( flexTable_Ports, settingImg+" Konfiguracja portów", true);
		flexTable_Ports.setWidth("100%");

		// -----=== Karta: Kanały dla socketów (kanały dostępne dla tworzonych socketów) ===-----

		Image cntxImg = new Image(icons.ustawienia());
		VerticalPanel verticalPanel = new VerticalPanel();
		tabPanel.add( verticalPanel, cntxImg+" Kanały dla portów", true);
		verticalPanel.setSize("100%", "");

		listBox_PortsForCntx = new ListBox();
		listBox_PortsForCntx.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange( ChangeEvent event ) {
				// The list box index is used directly on sockCnxtIdDbfcSocketTab, relying on items
				// and ids having been added in the same order.
				sockCnxtIdDbfcSocket = sockCnxtIdDbfcSocketTab[ listBox_PortsForCntx.getSelectedIndex() ];
				reloadContextsForSocket();
			}
		});
		verticalPanel.add(listBox_PortsForCntx);
		listBox_PortsForCntx.setWidth("50%");

		flexTable_sockCnxt = new FlexTable();
		verticalPanel.add(flexTable_sockCnxt);
		flexTable_sockCnxt.setWidth("100%");

		// -----=== Karta: Konfiguracja kanałów ===-----

		Image sockCntxImg = new Image(icons.MM_sock_cnxt());

		flexTable_Cnxt = new FlexTable();
		tabPanel.add( flexTable_Cnxt, sockCntxImg + " Kanały", true);
		flexTable_Cnxt.setSize("100%", "");

		// -----=== Karta: Konfiguracja ===-----

		flexTable_Conf = new FlexTable();
		flexTable_Conf.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
			}
		});
		// Here the caption is plain text (false), since it holds no image markup.
		tabPanel.add( flexTable_Conf, "Konfiguracja", false );
		flexTable_Conf.setSize("50%", "");

		// The example address is only help text shown to the user; nothing parses it.
		htmlConfExternalUrl = new HTML("Zewnętrzny adres serwera:<br />Format: {protokół}://{IP lub adres domenowy}:{numer portu}<br />Przykład: https://moj-server.pl:8000");
		flexTable_Conf.setWidget(0, 0, htmlConfExternalUrl);

		textBoxConfExternalUrl = new TextBox();
		flexTable_Conf.setWidget(0, 1, textBoxConfExternalUrl);
		textBoxConfExternalUrl.setWidth("100%");

		btnConfSave = new Button("Zapisz");
		btnConfSave.addClickHandler( new ClickHandler() {
			@Override
			public void onClick( ClickEvent event ) {
				saveSocketConf();
			}
		} );
		flexTable_Conf.setWidget(1, 1, btnConfSave);
		btnConfSave.setWidth("162px");

		// The handler does not check whether the event is an attach or a detach. selectTab(0)
		// fires the tab selection handler, so showing the widget loads the port list.
		addAttachHandler( new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach( AttachEvent event ) {
				// Gdy kontrolka pojawi się na ekranie to wybieramy domyślnie pierwszą kartę jaka się będzie wyświetlać
				tabPanel.selectTab(0);
			}
		} );
	}

	//=============================================================================== reloadSocketList
	/** Metoda służy do przeładowania listy socketów */
	@SuppressWarnings("unused")
	public void reloadSocketList() {
		// Clearing first and writing the header into row 0 means data rows always start at row 1,
		// which the row-minus-one lookups depend on.
		flexTable_Ports.removeAllRows();
		flexTable_Ports.setHTML( 0, 0, "Socket ID" );
		flexTable_Ports.setHTML( 0, 1, "Rodzaj" );
		flexTable_Ports.setHTML( 0, 2, "Port" );
		flexTable_Ports.setHTML( 0, 3, "Stan" );
		flexTable_Ports.setHTML( 0, 4, "Inne parametry" );
		flexTable_Ports.setHTML( 0, 5, "" );
		flexTable_Ports.setHTML( 0, 6, "Do uruchomienia" );
		flexTable_Ports.getRowFormatter().addStyleName( 0, "dbfcmng-FlexTable-Header" );

		// Callback obsługujący listę socketów
		AsyncCallback<SocketSerial.Item[]> callback = new AsyncCallback<SocketSerial.Item[]>() {
			@Override public void onFailure(Throwable caught) { MngServerDBfC.callbackOnFailure("callback::getDbList", caught); }

			@Override
			public void onSuccess(SocketSerial.Item[] res) {
				// Reset before refilling so ids from an earlier response are not paired with new
				// rows.
				idDbfcSocketTab = null;
				if( res != null && res.length > 0 ) {
					idDbfcSocketTab = new int[res.length];
					for( int i=0; i<res.length; i++ ) {
						SocketSerial.Item item = res[i];
						idDbfcSocketTab[i] = item.idDbfcSocket;
						// Server values pass through escape before setHTML, so markup in them
						// shows as text; only fixed status markup below is inserted unescaped.
						flexTable_Ports.setHTML( i+1, 0, "<b>"+escape(item.getSocketID())+"</b>");
						flexTable_Ports.getCellFormatter().setHorizontalAlignment(i+1, 0, HasHorizontalAlignment.ALIGN_CENTER);
						flexTable_Ports.setHTML(i+1, 1, ""+escape(item.getSocketTypeStr()) );
						flexTable_Ports.getCellFormatter().setHorizontalAlignment(i+1, 1, HasHorizontalAlignment.ALIGN_LEFT);
						flexTable_Ports.setHTML(i+1, 2, "<b>"+escape(item.getPort())+"</b>");
						flexTable_Ports.getCellFormatter().setHorizontalAlignment(i+1, 2, HasHorizontalAlignment.ALIGN_RIGHT);
						flexTable_Ports.setHTML(i+1, 3, ""+(item.isTurnOn() ? "<b style='color: green;'>Włącz.</b>" : "<span style='color: gray;'>Wył.</span>") );
						flexTable_Ports.getCellFormatter().setHorizontalAlignment(i+1, 3, HasHorizontalAlignment.ALIGN_CENTER);
						flexTable_Ports.setHTML(i+1, 4, ""+escape(item.getOtherParams()));
						flexTable_Ports.getCellFormatter().setHorizontalAlignment(i+1, 4, HasHorizontalAlignment.ALIGN_RIGHT);
						// Button Zmień w kolumnie "" (piąta kolumna)
						final Image dbEditImg = new Image(icons.MM_socket_edit());
						Button b = new Button();
						b.setHTML(dbEditImg+" Zmień");
						b.setStyleName("gwt-Button");
						b.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								// The row is found at click time from the clicked cell. Example:
								// the button in table row 3 gives index 2, the third socket in the
								// response.
								HTMLTable.Cell cell = flexTable_Ports.getCellForEvent( event );
								int receiverRowIndex = cell.getRowIndex() - 1;
								int idDbfcSocket = idDbfcSocketTab[ receiverRowIndex ];
								SocketEdit de = new SocketEdit( thisObj, idDbfcSocket );
								de.show();
							}
						});
						flexTable_Ports.setWidget(i+1, 5, b);
						flexTable_Ports.getCellFormatter().setHorizontalAlignment(i+1, 5, HasHorizontalAlignment.ALIGN_RIGHT);
						// Row styles alternate by row number: row 1 gets Row2, row 2 gets Row1,
						// and so on.
						flexTable_Ports.getRowFormatter().addStyleName( i+1, (i+1)%2 == 0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2" );

						flexTable_Ports.setHTML(i+1, 6, ""+(item.isEnabled() ? "<b style='color: green;'>Włącz.</b>" : "<span style='color: gray;'>Wył.</span>") );
						flexTable_Ports.getCellFormatter().setHorizontalAlignment(i+1, 6, HasHorizontalAlignment.ALIGN_CENTER);
					}
				}
				// ----------------------------------------------------Button Dodaj w pierwszej kolumnie ostatniego wiersza
				final Image dbAddImg = new Image(icons.MM_socket_add());
				// This caption is replaced by setHTML two lines below.
				btnDodaj = new Button("New button");
				btnDodaj.setStyleName("gwt-Button");
				btnDodaj.setHTML(dbAddImg+" Dodaj");
				btnDodaj.addClickHandler(new ClickHandler() {
					public void onClick(ClickEvent event) {
						SocketEdit de = new SocketEdit( thisObj, -1 );
						de.show();
					}
				});
				// After the loop the row count is the first free row. Example: three sockets fill
				// rows 0 to 3, giving 4. With an empty list only the header exists, so the button
				// lands in row 1. setWidget at that index creates the row, and the colspan then
				// spans five columns.
				int btnDodajRow = flexTable_Ports.getRowCount();
				flexTable_Ports.setWidget(flexTable_Ports.getRowCount(), 0, btnDodaj);
				flexTable_Ports.getFlexCellFormatter().setColSpan(btnDodajRow, 0, 5);
			}
		};

		// Pobranie listy socketów
		socketSvc.getSocketList( callback );
	}

	//=============================================================================== reloadSocketListForSockForCnxt
	/** Metoda służy do przeładowania listy socketów do listy wyboru gdy chcemy ustawić kanał dla socketu */
	@SuppressWarnings("unused")
	public void reloadSocketListForSockForCnxt() {
		// The remembered socket id is kept on purpose, so reloadContextsForSocket can re-select it
		// once the new list arrives.
		listBox_PortsForCntx.clear();
		sockCnxtIdDbfcSocketTab = null;

		// Callback obsługujący listę socketów
		AsyncCallback<SocketSerial.Item[]> callback = new AsyncCallback<SocketSerial.Item[]>() {
			@Override public void onFailure(Throwable caught) { MngServerDBfC.callbackOnFailure("callback::getSocketListForCnxt", caught); }

			@Override
			public void onSuccess(SocketSerial.Item[] res) {
				// With an empty or null response the list stays empty and the channel table is not
				// reloaded.
				if( res != null && res.length > 0 ) {
					sockCnxtIdDbfcSocketTab = new int[res.length];
					for( int i=0; i<res.length; i++ ) {
						SocketSerial.Item item = res[i];
						sockCnxtIdDbfcSocketTab[i] = item.idDbfcSocket;
						listBox_PortsForCntx.addItem( item.getSocketID()+" port="+item.getPort() );
					}
					// Called only after the list and id array are filled, because it searches them
					// to restore the selection.
					reloadContextsForSocket();
				}
			}
		};

		// Pobranie listy socketów
		socketSvc.getSocketListForCnxt( callback );
	}

	//=============================================================================== reloadContextsForSocket
	/** Metoda służy do przeładowania listy dostępnych kanalów dla wybranego socketu
	 *  <br/>Wykorzystywania przy zdarzeniu listBox_PortsForCntx.onChange
	 * */
	private void reloadContextsForSocket() {
		// The old rows and both parallel arrays go away together, so the save never mixes
		// checkboxes from two responses.
		flexTable_sockCnxt.removeAllRows();
		idDbfcSockForCnxtTab = null;
		idDbfcSockForCnxtTab_CheckBox = null;

		// A remembered id is kept only if it is still in the list, and its list item is then
		// selected. Example: remembered 7 with ids [3, 7] selects index 1. If 7 is gone, the id
		// drops to -1.
		if( sockCnxtIdDbfcSocket > 0 ) {
			boolean jest = false;
			for(int i=0; i<sockCnxtIdDbfcSocketTab.length; i++) {
				if( sockCnxtIdDbfcSocketTab[i] == sockCnxtIdDbfcSocket ) {
					jest = true;
					listBox_PortsForCntx.setSelectedIndex( i );
					break;
				}
			}
			if( ! jest ) sockCnxtIdDbfcSocket = -1;
		}
		// With no valid choice the first socket is used, which matches the list box's default
		// first item.
		if( sockCnxtIdDbfcSocket < 1 && sockCnxtIdDbfcSocketTab.length > 0) {
			sockCnxtIdDbfcSocket = sockCnxtIdDbfcSocketTab[0];
		}
		// Ids below 1 mean there is nothing to load, so the header and the request are skipped.
		if( sockCnxtIdDbfcSocket<1 ) return;


		flexTable_sockCnxt.setHTML( 0, 0, "ID kanału" );
		flexTable_sockCnxt.setHTML( 0, 1, "Nazwa" );
		flexTable_sockCnxt.setHTML( 0, 2, "Włączony" );
		flexTable_sockCnxt.getRowFormatter().addStyleName( 0, "dbfcmng-FlexTable-Header" );
		// addStyleName above styles the whole row, so this later cell still gets the header style.
		flexTable_sockCnxt.setHTML( 0, 3, "Do uruchomienia" );

		// Callback obsługujący listę kanałów dla socketu
		AsyncCallback<SocketSerial.SockForCnxtItem[]> callback = new AsyncCallback<SocketSerial.SockForCnxtItem[]>() {
			@Override public void onFailure(Throwable caught) { MngServerDBfC.callbackOnFailure("callback::getSocketListForCnxt", caught); }

			@Override
			public void onSuccess(SocketSerial.SockForCnxtItem[] res) {
				// The checkboxes and the save button are built only when channels exist, so
				// ZapiszSockForCnxt has arrays to read only after a non-empty load.
				if( res != null && res.length > 0 ) {
					idDbfcSockForCnxtTab = new int[res.length];
					idDbfcSockForCnxtTab_CheckBox = new SimpleCheckBox[res.length];
					for( int i=0; i<res.length; i++ ) {
						SocketSerial.SockForCnxtItem item = res[i];
						idDbfcSockForCnxtTab[i] = item.idDbfcSockForCnxt;
						//--- Id kanału
						flexTable_sockCnxt.setHTML( i+1, 0, ""+escape(item.getContextId()));
						//--- Nazwa
						flexTable_sockCnxt.setHTML( i+1, 1, "<b>"+escape(item.getName())+"</b>" );
						//--- Włącz
						idDbfcSockForCnxtTab_CheckBox[i] = new SimpleCheckBox();
						// The checkbox starts at the stored turnOn state; the user's changes are
						// read back only when Zapisz is clicked.
						idDbfcSockForCnxtTab_CheckBox[i].setValue(item.isTurnOn());
						flexTable_sockCnxt.setWidget(i+1, 2, idDbfcSockForCnxtTab_CheckBox[i] );

						//--- Uruchomieni
						flexTable_sockCnxt.setHTML( i + 1, 3, (item.isEnabled() ? "<b style='color: green;'>TAK</b>" : "<span style='color: gray;'>nie</span>") );
					}
					//--- Zapisz
					// Button Zapisz w trzeciej kolumnie ostatniego wiersza
					final Image saveImg = new Image(icons.MM_socket_save());
					Button btnZapiszCnxt = new Button("Zapisz");
					btnZapiszCnxt.setStyleName("gwt-Button");
					btnZapiszCnxt.setHTML(saveImg+" Zapisz");
					btnZapiszCnxt.addClickHandler(new ClickHandler() {
						public void onClick(ClickEvent event) {
							ZapiszSockForCnxt();
						}
					});
					// The save button goes into a new row after the data, in column 2 under the
					// checkboxes.
					int btnZapiszRow = flexTable_sockCnxt.getRowCount();
					flexTable_sockCnxt.setWidget(btnZapiszRow, 2, btnZapiszCnxt);
				}
			}
		};

		// Pobranie listy kanałów dla socketu
		socketSvc.getSockForCnxtListForSocket( sockCnxtIdDbfcSocket, callback );
	}
	//=============================================================================== ZapiszSockForCnxt
	private void ZapiszSockForCnxt() {
		// Only the id and turnOn of each item are filled; index i pairs the id array with the
		// checkbox of the same row.
		if( idDbfcSockForCnxtTab_CheckBox.length > 0 ) {
			SocketSerial.SockForCnxtItem[] toSetTab = new SocketSerial.SockForCnxtItem[idDbfcSockForCnxtTab_CheckBox.length];
			for( int i=0; i<toSetTab.length; i++ ) {
				toSetTab[i] = new SocketSerial.SockForCnxtItem();
				toSetTab[i].idDbfcSockForCnxt = idDbfcSockForCnxtTab[i];
				toSetTab[i].turnOn = idDbfcSockForCnxtTab_CheckBox[i].getValue();
			}
			AsyncCallback<String> callback = new AsyncCallback<String>() {
				@Override public void onFailure( Throwable caught ) { MngServerDBfC.callbackOnFailure( "callback::setSockForCnxtListForSocket", caught ); }

				@Override
				public void onSuccess( String res ) {
					// A non-empty reply is shown to the user. The table is reloaded either way, so
					// it reflects what the server stored.
					if( res != null && res.length()>0 ) {
						MngServerDBfC.showMessage( res );
					}
					reloadContextsForSocket();
				}
			};

			socketSvc.setSockForCnxtListForSocket( toSetTab, callback );
		}
	}

	//=============================================================================== reloadSockCnxtList
	/** Metoda służy do przeładowania listy kanałów */
	@SuppressWarnings("unused")
	public void reloadSockCnxtList() {
		// Same layout as the port table: header in row 0, data from row 1, ids kept in
		// idDbfcSockCnxtTab.
		flexTable_Cnxt.removeAllRows();
		flexTable_Cnxt.setHTML( 0, 0, "ID" );
		flexTable_Cnxt.setHTML( 0, 1, "Rodzaj" );
		flexTable_Cnxt.setHTML( 0, 2, "Nazwa" );
		flexTable_Cnxt.setHTML( 0, 3, "Stan" );
		flexTable_Cnxt.setHTML( 0, 4, "Inne parametry" );
		flexTable_Cnxt.setHTML( 0, 5, "" );
		flexTable_Cnxt.setHTML( 0, 6, "Do uruchomienia" );
		flexTable_Cnxt.getRowFormatter().addStyleName( 0, "dbfcmng-FlexTable-Header" );

		// Callback obsługujący listę
		AsyncCallback<SocketSerial.SockCnxtItem[]> callback = new AsyncCallback<SocketSerial.SockCnxtItem[]>() {
			@Override public void onFailure( Throwable caught ) { MngServerDBfC.callbackOnFailure( "callback::getSockCnxtList", caught ); }

			@Override
			public void onSuccess( SocketSerial.SockCnxtItem[] res ) {
				idDbfcSockCnxtTab = null;
				if( res != null && res.length > 0 ) {
					idDbfcSockCnxtTab = new int[res.length];
					for( int i=0; i<res.length; i++ ) {
						SocketSerial.SockCnxtItem item = res[i];
						idDbfcSockCnxtTab[i] = item.getIdDbfcSockCnxt();
						flexTable_Cnxt.setHTML( i+1, 0, "<b>"+escape(item.getContextId())+"</b>" );
						flexTable_Cnxt.getCellFormatter().setHorizontalAlignment(i+1, 0, HasHorizontalAlignment.ALIGN_CENTER);
						flexTable_Cnxt.setHTML(i+1, 1, ""+escape(item.getContextType()) );
						flexTable_Cnxt.getCellFormatter().setHorizontalAlignment(i+1, 1, HasHorizontalAlignment.ALIGN_RIGHT);
						flexTable_Cnxt.setHTML(i+1, 2, "<b>"+escape(item.getContextName())+"</b>");
						flexTable_Cnxt.getCellFormatter().setHorizontalAlignment(i+1, 2, HasHorizontalAlignment.ALIGN_LEFT);
						flexTable_Cnxt.setHTML(i+1, 3, ""+(item.isTurnOn() ? "<b style='color: green;'>Włącz.</b>" : "<span style='color: gray;'>Wył.</span>") );
						flexTable_Cnxt.getCellFormatter().setHorizontalAlignment(i+1, 3, HasHorizontalAlignment.ALIGN_CENTER);
						flexTable_Cnxt.setHTML(i+1, 4, ""+escape(item.getOtherParams()));
						flexTable_Cnxt.getCellFormatter().setHorizontalAlignment(i+1, 4, HasHorizontalAlignment.ALIGN_RIGHT);
						// Only editable channels get a Zmień button and the alternating row style;
						// the others get an empty cell in column 5.
						if( item.isPossibleEditing() ) {
							// Button Zmień w kolumnie "" (piąta kolumna)
							final Image dbEditImg = new Image(icons.MM_sock_cnxt_edit());
							Button b = new Button();
							b.setHTML(dbEditImg+" Zmień");
							b.setStyleName("gwt-Button");
							b.addClickHandler(new ClickHandler() {
								@Override
								public void onClick(ClickEvent event) {
									HTMLTable.Cell cell = flexTable_Cnxt.getCellForEvent( event );
									// Header offset as in the port table: row 2 maps to index 1,
									// the second channel in the response.
									int receiverRowIndex = cell.getRowIndex() - 1;
									int idDbfcSockCnxt = idDbfcSockCnxtTab[ receiverRowIndex ];
									SockCnxtEdit de = new SockCnxtEdit( thisObj, idDbfcSockCnxt );
									de.show();
								}
							});
							flexTable_Cnxt.setWidget(i+1, 5, b);
							flexTable_Cnxt.getCellFormatter().setHorizontalAlignment(i+1, 5, HasHorizontalAlignment.ALIGN_RIGHT);
							flexTable_Cnxt.getRowFormatter().addStyleName( i+1, (i+1)%2 == 0 ? "dbfcmng-FlexTable-Row1" : "dbfcmng-FlexTable-Row2" );
						}
						else {
							flexTable_Cnxt.setHTML(i+1, 5, "" );
						}

						flexTable_Cnxt.setHTML(i+1, 6, ""+(item.isEnabled() ? "<b style='color: green;'>TAK</b>" : "<span style='color: gray;'>nie</span>") );
						flexTable_Cnxt.getCellFormatter().setHorizontalAlignment(i+1, 6, HasHorizontalAlignment.ALIGN_CENTER);
					}
				}
			}
		};

		// Pobranie listy kanałów
		socketSvc.getSockCnxtList( callback );
	}

	//=============================================================================== reloadSocketConf
	/** Metoda służy do pobrania konfiguracji z serwera i załadowania jej do kontrolek służących do prezentacji i edycji */
	public void reloadSocketConf() {
		// Cleared before the request so an earlier value is not shown if the call fails or returns
		// null.
		textBoxConfExternalUrl.setText( "" );
		// Callback obsługujący listę
		AsyncCallback<SocketSerial.SocketConfItem> callback = new AsyncCallback<SocketSerial.SocketConfItem>() {
			@Override public void onFailure( Throwable caught) { MngServerDBfC.callbackOnFailure( "callback::getSocketConf", caught);}

			@Override
			public void onSuccess( SocketSerial.SocketConfItem res ) {
				// A null result leaves the text box empty.
				if( res != null ) {
					textBoxConfExternalUrl.setText( res.getExternalUrl() );
				}
			}
		};
		// Pobranie konfiguracji serwera
		socketSvc.getSocketConf( callback );
	}

	//=============================================================================== saveSocketConf
	public void saveSocketConf() {
		// The text is sent exactly as typed; this class does not check the format described in the
		// label.
		SocketSerial.SocketConfItem item = new SocketSerial.SocketConfItem();
		item.setExternalUrl( textBoxConfExternalUrl.getText() );

		AsyncCallback<Boolean> callback = new AsyncCallback< Boolean >() {
			@Override public void onFailure( Throwable caught ) { MngServerDBfC.callbackOnFailure( "callback::setSocketConf", caught ); }

			@Override
			public void onSuccess( Boolean res ) {
				// Null or false both give the error message. In every case the setting is then
				// fetched again, so the box shows what the server holds.
				if( res != null && res.booleanValue() ) {
					MngServerDBfC.showMessage( "Konfiguracja zapisana" );
				}
				else {
					MngServerDBfC.showMessage( "Błąd zapisu" );
				}
				reloadSocketConf();
			}
		};
		// Zapisanie konfiguarcji serwera
		socketSvc.setSocketConf( item, callback );
	}

	/**
	 * String.valueOf turns null into the text "null" and numbers into digits. htmlEscape then
	 * escapes characters such as < and &, so the result can be passed to setHTML as text.
	 */
	private static String escape( Object value ) {
		return SafeHtmlUtils.htmlEscape( String.valueOf( value ) );
	}
}

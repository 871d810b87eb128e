/*
 * Builds the application's main window: a menu bar with "System" and "Konfiguracja" submenus, a
 * system name, a title line, a scroll panel that holds the module chosen in the menu, and a status
 * bar. Menu entries are made by addMenuItem. Choosing a module entry calls scrollPanelAdd through
 * the static thisObj. That method builds the module widget the first time, caches it in cmdTab and
 * swaps it into the scroll panel. The scroll panel is sized from the browser client area, clamped
 * between a fixed minimum and a maximum derived from the screen. The size is worked out again on
 * attach and after window resizes. The static setStatus methods let other code write into the
 * status bar of the most recently built instance.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.MenuItemSeparator;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.archiving.Archiving;
import com.zenreren.dbfc.mng.base.client.array.Array;
import com.zenreren.dbfc.mng.base.client.cron.Cron;
import com.zenreren.dbfc.mng.base.client.database.Database;
import com.zenreren.dbfc.mng.base.client.email.EmailAccount;
import com.zenreren.dbfc.mng.base.client.email.EmailServer;
import com.zenreren.dbfc.mng.base.client.general.Access;
import com.zenreren.dbfc.mng.base.client.general.LogFiles;
import com.zenreren.dbfc.mng.base.client.general.RestartServer;
import com.zenreren.dbfc.mng.base.client.general.SystemInfo;
import com.zenreren.dbfc.mng.base.client.icons.Icons;
import com.zenreren.dbfc.mng.base.client.main.MainModule;
import com.zenreren.dbfc.mng.base.client.meter.Meter;
import com.zenreren.dbfc.mng.base.client.socket.Socket;
import com.zenreren.dbfc.mng.base.client.upgrader.Upgrader;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor stores itself in thisObj, so the static addMenuItem commands and setStatus calls
 * always act on the last MainMenu built.
 */
public class MainMenu extends Composite {

	// GWT resury
	// -----------------------------------
	final Icons icons = GWT.create(Icons.class);

	// Biezaca instancja menu
	private static MainMenu thisObj = null;

	private ScrollPanel scrollPanel = null;

	private Label lblStatusSpace = null;
	private InlineHTML nlnhtmlNewInlinehtml = null;
	private HTML htmlTitle = null;
	private HTML statusMain = null;
	private HTML statusLogout = null;

	/**
	 * Set in the constructor to 750 and 500. They are the floor for the clamped scroll panel size
	 * and for the screen-derived maximum.
	 */
	private final int minWidth;
	private final int minHeight;
	/**
	 * Stays -1 until calculateMaxWidthHeight runs. The constructor calls that method before any
	 * layout, so the clamp in scrollPanelLayoutCalculations never sees -1.
	 */
	private int maxWidth = -1;
	private int maxHeight = -1;
	private HTML htmlSystemName = null;

	private MenuBar mainMenuBar = null;
	private MenuBar menuBarSystem = null;
	private MenuBar menuBarConfig = null;

	// =============================================================================
	// MainMenu::Cmd - modul przypisany do klasy (tworzony raz)
	// =============================================================================
	public static class Cmd {

		/**
		 * The module class this entry is keyed by; obj holds its widget once scrollPanelAdd has
		 * built it.
		 */
		public Class<?> cl = null;
		public Composite obj = null;

		public Cmd() {
			// niedozwolone
			GWT.log("Cmd():: Nie powinien być wywołany !!!");
		}

		public Cmd(Class<?> c) {
			cl = c;
			if (MngServerDBfC.debug)
				GWT.log(new StringBuilder("Cmd::").append(cl.getSimpleName()).toString());
		}
	}

	/**
	 * Holds at most one Cmd per class, because createCmd looks up an existing entry before adding
	 * one. Modules are therefore built once and reused, and each keeps its state between menu
	 * selections.
	 */
	List<Cmd> cmdTab = new ArrayList<Cmd>();

	/**
	 * Linear search comparing Class references by identity; the list is short (one entry per
	 * module opened), so the scan is cheap.
	 */
	private Cmd createCmd(Class<?> c) {
		for (int i = 0; i < cmdTab.size(); i++) {
			if (cmdTab.get(i).cl == c)
				return cmdTab.get(i);
		}
		Cmd cmd = new Cmd(c);
		cmdTab.add(cmd);
		return cmd;
	}

	// --------------------------------------------------
	// MainMenu::scrollPanelAdd
	// --------------------------------------------------
	private void scrollPanelAdd(Class<?> cl, String title, ImageResource iconRes) {
		// Any exception while building or showing a module is printed and swallowed, so a failing
		// module leaves the panel empty rather than breaking the menu.
		try {
			// HTML title
			htmlTitle.setHTML("");

			// Widget
			if (scrollPanel.getWidget() != null)
				scrollPanel.remove(scrollPanel.getWidget());

			// Nowy modul
			if (cl != null) {
				Cmd cmd = createCmd(cl);
				if (cmd.obj == null) {
					// GWT.create needs a class literal at compile time for deferred binding, so
					// each known module class gets its own branch instead of creating one from
					// cmd.cl.
					if (cmd.cl == Access.class)
						cmd.obj = (Composite) GWT.create(Access.class);
					else if (cmd.cl == Archiving.class)
						cmd.obj = (Composite) GWT.create(Archiving.class);
					else if (cmd.cl == Array.class)
						cmd.obj = (Composite) GWT.create(Array.class);
					else if (cmd.cl == Cron.class)
						cmd.obj = (Composite) GWT.create(Cron.class);
					else if (cmd.cl == Database.class)
						cmd.obj = (Composite) GWT.create(Database.class);
					else if (cmd.cl == EmailAccount.class)
						cmd.obj = (Composite) GWT.create(EmailAccount.class);
					else if (cmd.cl == EmailServer.class)
						cmd.obj = (Composite) GWT.create(EmailServer.class);
					else if (cmd.cl == LogFiles.class)
						cmd.obj = (Composite) GWT.create(LogFiles.class);
					else if (cmd.cl == MainModule.class)
						cmd.obj = (Composite) GWT.create(MainModule.class);
					else if (cmd.cl == Meter.class)
						cmd.obj = (Composite) GWT.create(Meter.class);
					else if (cmd.cl == RestartServer.class)
						cmd.obj = (Composite) GWT.create(RestartServer.class);
					else if (cmd.cl == Socket.class)
						cmd.obj = (Composite) GWT.create(Socket.class);
					else if (cmd.cl == SystemInfo.class)
						cmd.obj = (Composite) GWT.create(SystemInfo.class);
					else if (cmd.cl == Upgrader.class)
						cmd.obj = (Composite) GWT.create(Upgrader.class);
					else {
						String errTxt = new StringBuilder().append("UNKNOWN CLASS: ")
								.append(cmd.cl.getSimpleName()).toString();
						System.out.println(errTxt);
						Window.alert(errTxt);
					}
				}
				// The cached widget is added again on each selection; the earlier remove of the
				// current widget ensures only one module is shown at a time.
				scrollPanel.add(cmd.obj);
				cmd.obj.setWidth("100%");
				cmd.obj.setHeight("100%");

				// Title z ikona
				Image infoImg = null;
				if (iconRes != null)
					infoImg = new Image(iconRes);
				else
					infoImg = new Image(icons.MM_empty16x16());
				// An Image widget appended to a StringBuilder contributes its element's HTML, so
				// the title shows the icon followed by the text.
				htmlTitle.setHTML(new StringBuilder().append(infoImg).append(" ").append(title).toString());

				// Dopasowanie layoutu
				scrollPanelLayoutCalculations();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------
	// MainMenu::setStatus
	// --------------------------------------------------
	public static void setStatus(String statusMsg) {
		// Does nothing when no MainMenu has been built, the status widget is missing, or the
		// message is null. The message is set as HTML, so markup in it is rendered.
		if (thisObj == null || thisObj.statusMain == null || statusMsg == null)
			return;
		thisObj.statusMain.setHTML(statusMsg);
	}

	// --------------------------------------------------
	// MainMenu::setStatusLogout
	// --------------------------------------------------
	public static void setStatusLogout(String msg) {
		if (thisObj == null || thisObj.statusLogout == null || msg == null)
			return;
		thisObj.statusLogout.setHTML(msg);
	}

	// -----------------------------------
	// MainMenu
	// -----------------------------------
	public MainMenu() {

		// Biezaca instancja menu
		thisObj = this;

		// Parametry layoutu
		minWidth = 750;
		// These minimums must be set before calculateMaxWidthHeight, which floors the maximum to
		// them.
		minHeight = 500;

		// Rozmiary maksymalne
		calculateMaxWidthHeight();

		VerticalPanel verticalPanel = new VerticalPanel();
		initWidget(verticalPanel);
		verticalPanel.setSize("", "");
		verticalPanel.setStyleName("dbfcmng-MainPanel");

		// ----------------------------------------
		// Menu, Nazwa systemu
		// ----------------------------------------
		HorizontalPanel horizontalPanel_2 = new HorizontalPanel();
		verticalPanel.add(horizontalPanel_2);
		horizontalPanel_2.setWidth("100%");

		// Menu
		// ----------------------------------------
		VerticalPanel verticalPanel_1 = new VerticalPanel();
		horizontalPanel_2.add(verticalPanel_1);
		horizontalPanel_2.setCellWidth(verticalPanel_1, "50%");
		verticalPanel_1.setWidth("100%");

		// Menu gorne
		mainMenuBar = new MenuBar(false);
		verticalPanel_1.add(mainMenuBar);
		mainMenuBar.setStyleName("gwt-MenuBar");
		mainMenuBar.setAnimationEnabled(true);
		mainMenuBar.setAutoOpen(true);
		mainMenuBar.setWidth("100%");

		// System
		// ----------------------------------------
		menuBarSystem = new MenuBar(true);
		// The visible label is set through setHTML after construction, leaving the empty
		// constructor caption unused.
		MenuItem menuItemSystem = new MenuItem("", false, menuBarSystem);
		menuItemSystem.setHTML("System");
		// The submenu bars are filled before their items are added to the top bar, so the submenus
		// are complete when the bar is shown.
		createSystemSubMenu();
		mainMenuBar.addItem(menuItemSystem);

		// Konfiguracja
		// ----------------------------------------
		menuBarConfig = new MenuBar(true);
		MenuItem menuItemConfig = new MenuItem("", false, menuBarConfig);
		menuItemConfig.setHTML("Konfiguracja");
		createConfigSubMenu();
		mainMenuBar.addItem(menuItemConfig);

		// System Name
		// ----------------------------------------
		VerticalPanel verticalPanel_2 = new VerticalPanel();
		verticalPanel_2.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		horizontalPanel_2.add(verticalPanel_2);
		verticalPanel_2.setWidth("100%");

		// SystemName
		// ----------------------------------------
		htmlSystemName = new HTML("New HTML", true);
		verticalPanel_2.add(htmlSystemName);

		// Nic
		// ----------------------------------------
		Label lblNic1 = new Label("   ");
		verticalPanel.add(lblNic1);
		lblNic1.setHeight("8px");

		// Title -aktualnego modulu
		// ----------------------------------------
		htmlTitle = new HTML("", true);
		verticalPanel.add(htmlTitle);
		verticalPanel.setCellWidth(htmlTitle, "100%");
		verticalPanel.setCellVerticalAlignment(htmlTitle, HasVerticalAlignment.ALIGN_MIDDLE);
		htmlTitle.setHeight("20px");
		htmlTitle.setWidth("100%");
		htmlTitle.setStyleName("dbfcmng-MainMenu-Title");

		// Nic
		// ----------------------------------------
		Label lblNic2 = new Label("   ");
		verticalPanel.add(lblNic2);
		lblNic2.setHeight("8px");

		// ----------------------------------------
		// scrollPanel
		// ----------------------------------------
		HorizontalPanel horizontalPanel = new HorizontalPanel();
		verticalPanel.add(horizontalPanel);

		// ------------------------------
		// ScrollPanel
		// ------------------------------
		scrollPanel = new ScrollPanel();
		horizontalPanel.add(scrollPanel);
		// Starting size only; scrollPanelLayoutCalculations replaces it on attach and after every
		// resize.
		scrollPanel.setSize("800px", "450px");

		// Nic
		// ----------------------------------------
		lblStatusSpace = new Label("");
		verticalPanel.add(lblStatusSpace);
		lblStatusSpace.setSize("100%", "5px");

		// Nic
		// ----------------------------------------
		nlnhtmlNewInlinehtml = new InlineHTML("");
		verticalPanel.add(nlnhtmlNewInlinehtml);
		nlnhtmlNewInlinehtml.setSize("100%", "");

		// ----------------------------------------
		// Statusbar
		// ----------------------------------------
		HorizontalPanel horizontalPanel_1 = new HorizontalPanel();
		verticalPanel.add(horizontalPanel_1);
		horizontalPanel_1.setWidth("100%");

		// Nazwa firmy
		// ----------------------------------------
		HTML statusCompany = new HTML("<span style='color: gray;'>Example Software</span>");
		statusCompany.setWordWrap(false);
		horizontalPanel_1.add(statusCompany);
		statusCompany.setWidth("15%");

		// Status serwera
		// ----------------------------------------
		statusMain = new HTML("---");
		horizontalPanel_1.add(statusMain);
		horizontalPanel_1.setCellWidth(statusMain, "80%");
		statusMain.setWidth("100%");
		// Replaces the "---" placeholder with empty text until setStatus supplies a message.
		statusMain.setText("");
		statusMain.setWordWrap(false);

		// Status Logout
		// ----------------------------------------
		statusLogout = new HTML("---");
		horizontalPanel_1.add(statusLogout);
		statusLogout.setWidth("30%");
		statusLogout.setWordWrap(false);

		// Obsluga pokazywania Panelu
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				// The handler does not check isAttached, so it runs on both attach and detach. The
				// system name is read from MngServerDBfC at this point, not in the constructor.
				scrollPanelLayoutCalculations();
				htmlSystemName.setHTML(new StringBuilder("<b style='color: gray; font-style: italic;'>")
						.append(MngServerDBfC.systemShortName).append("</b>").toString());
			}
		});

		// Obsluga zmiany rozmiaru okna
		// onResize
		Window.addResizeHandler(new ResizeHandler() {
			// Debounce: each resize event cancels the pending run and schedules a new one. The
			// layout is recalculated only once, 250 ms after the last event of a drag.
			Timer resizeTimer = new Timer() {
				@Override
				public void run() {
					scrollPanelLayoutCalculations();
				}
			};

			@Override
			public void onResize(ResizeEvent event) {
				// The maximum is refreshed on every event at once, so the delayed layout uses
				// current screen values.
				calculateMaxWidthHeight();
				resizeTimer.cancel();
				resizeTimer.schedule(250);
			}
		});
	}

	// -------------------------------------------------------------
	// MainMenu::createSystemSubMenu
	// -------------------------------------------------------------
	private final void createSystemSubMenu() {
		// System
		Command cmd;

		// Informacje
		// ----------------------
		addMenuItem(menuBarSystem, SystemInfo.class, icons.MM_informacje(), "Informacje", "Informacje, o programie");

		// Pliki rapotwow
		// ----------------------
		addMenuItem(menuBarSystem, LogFiles.class, icons.MM_pliki_raportow(), "Pliki raportów",
				"Podgląd plików raportów (katalog log)");

		// Restart servera
		// ----------------------
		addMenuItem(menuBarSystem, RestartServer.class, icons.MM_restart(), "Restart serwera", "Restartowanie serwera");

		// Uaktualnienia
		// ----------------------
		addMenuItem(menuBarSystem, Upgrader.class, icons.MM_upgrader(), "Aktualizacje",
				"Uaktualnienia serwera i aplikacji");

		// separator
		MenuItemSeparator separator_2 = new MenuItemSeparator();
		menuBarSystem.addSeparator(separator_2);

		// Access
		// ----------------------
		addMenuItem(menuBarSystem, Access.class, icons.MM_mng_access(), "Dostęp",
				"Dostęp do aplikacji Administracja serwerem DBfC");

		// separator
		MenuItemSeparator separator_3 = new MenuItemSeparator();
		menuBarSystem.addSeparator(separator_3);

		// Wyloguj
		// ----------------------
		cmd = new Command() {
			@Override
			public void execute() {
				MngServerDBfC.unlogin();
			}
		};
		// Items given a Command run it directly instead of opening a module in the scroll panel.
		addMenuItem(menuBarSystem, cmd, icons.MM_wyloguj(), "Wyloguj", null);

		// Zamknij
		// ----------------------
		cmd = new Command() {
			@Override
			public void execute() {
				MngServerDBfC.closeApplication();
			}
		};
		addMenuItem(menuBarSystem, cmd, icons.MM_zamknij(), "Zamknij program", null);
	}

	// -------------------------------------------------------------
	// MainMenu::createConfigSubMenu
	// -------------------------------------------------------------
	private final void createConfigSubMenu() {
		// Modul glowny
		// ----------------------
		addMenuItem(menuBarConfig, MainModule.class, icons.MM_main_module(), "Moduły systemu",
				"Główne moduły systemu");

		// separator
		MenuItemSeparator separator_1 = new MenuItemSeparator();
		menuBarConfig.addSeparator(separator_1);

		// Database
		// ----------------------
		addMenuItem(menuBarConfig, Database.class, icons.MM_database(), "Bazy danych", null);

		// Socket
		// ----------------------
		addMenuItem(menuBarConfig, Socket.class, icons.MM_socket(), "Porty", "Porty (sokety)");

		// Array
		// ----------------------
		addMenuItem(menuBarConfig, Array.class, icons.MM_pliki(), "Pliki", null);

		// Cron
		// ----------------------
		addMenuItem(menuBarConfig, Cron.class, icons.MM_zaplanowane_zadania(), "Zaplanowane zadania",
				"Zaplanowane zadania (uruchamiane w ściśle określonym czasie)");

		// Archiving
		// ----------------------
		addMenuItem(menuBarConfig, Archiving.class, icons.MM_archiwizacja(), "Archiwizacja", "Archiwizacja baz danych");

		// Poczta e-mail
		// ----------------------
		MenuBar menuBarEmail = new MenuBar(true);
		addMenuItem(menuBarEmail, EmailServer.class, icons.MM_email_server(), "Serwery pocztowe", null);
		addMenuItem(menuBarEmail, EmailAccount.class, icons.MM_email_account(), "Konta pocztowe", null);
		// Passing a MenuBar makes this entry open a nested submenu with the two e-mail modules.
		addMenuItem(menuBarConfig, menuBarEmail, icons.MM_email(), "Poczta e-mail", null);

		// Meter
		// ----------------------
		addMenuItem(menuBarConfig, Meter.class, icons.MM_meter(), "Liczniki", "Liczniki - odczyty danych z liczników");
	}

	// --------------------------------------------------
	// MainMenu::calculateMaxWidthHeight
	// --------------------------------------------------
	private void calculateMaxWidthHeight() {
		// Starts high and is lowered by each reported value that is above 1. Example: width 1920
		// and available width 1880 give max 1880, which is above 750, so maxWidth is 1880. If both
		// report 0 or 1, max stays 100000.
		int max = 100000;
		if (MngServerDBfC.getScreenWidth() < max && MngServerDBfC.getScreenWidth() > 1)
			max = MngServerDBfC.getScreenWidth();
		if (MngServerDBfC.getScreenAvailWidth() < max && MngServerDBfC.getScreenAvailWidth() > 1)
			max = MngServerDBfC.getScreenAvailWidth();
		if (max > minWidth)
			maxWidth = max;
		else
			maxWidth = minWidth;

		max = 100000;
		if (MngServerDBfC.getScreenHeight() < max && MngServerDBfC.getScreenHeight() > 1)
			max = MngServerDBfC.getScreenHeight();
		if (MngServerDBfC.getScreenAvailHeight() < max && MngServerDBfC.getScreenAvailHeight() > 1)
			max = MngServerDBfC.getScreenAvailHeight();
		// Flooring at the minimum keeps maxHeight >= minHeight, so the clamp below always has a
		// non-empty range. For example, an available height of 400 gives maxHeight 500.
		if (max > minHeight)
			maxHeight = max;
		else
			maxHeight = minHeight;
	}

	// --------------------------------------------------
	// MainMenu::scrollPanelLayoutCalculations
	// --------------------------------------------------
	private void scrollPanelLayoutCalculations() {
		// Wyliczam rozmiar ScrollPanel
		int width = Window.getClientWidth();
		int height = Window.getClientHeight();
		// Clamp the client size into [min, max]. Example: a 1280x700 client area stays as is and
		// gives a panel of 1265x580. A 600x400 area is raised to 750x500, giving 735x380.
		if (width < minWidth)
			width = minWidth;
		if (width > maxWidth)
			width = maxWidth;
		if (height < minHeight)
			height = minHeight;
		if (height > maxHeight)
			height = maxHeight;

		// Ustawiam rozmiar
		scrollPanel.setWidth(new StringBuilder(String.valueOf(width - 15)).append("px").toString());
		// The 120 px subtracted leaves room for the menu, title, spacers and status bar above and
		// below the panel; 15 px is taken from the width.
		scrollPanel.setHeight(new StringBuilder(String.valueOf(height - 120)).append("px").toString());
	}

	// --------------------------------------------------
	// MainMenu::addMenuItem
	// --------------------------------------------------
	private static final MenuItem addMenuItem(final MenuBar mbParent, final Object obj, ImageResource icon,
			String caption, String title) {
		// A missing icon falls back to the empty 16x16 icon. Title falls back to caption, so a
		// null or empty title such as for "Bazy danych" puts the caption in the module header.
		final ImageResource iconResFin = icon != null ? icon : MngServerDBfC.icons.MM_empty16x16();
		final Image infoImg = new Image(iconResFin);
		final String titleFin = title != null && title.length() != 0 ? title : caption;
		Command cmd = null;
		MenuBar mb = null;

		// Obsluga Class
		if (obj instanceof Class) {
			cmd = new Command() {
				@Override
				public void execute() {
					// Resolved through thisObj when clicked, not when the item is built, so it
					// targets the current MainMenu instance.
					thisObj.scrollPanelAdd((Class<?>) obj, titleFin, iconResFin);
				}
			};
		}

		// Obsluga Command
		else if (obj instanceof Command)
			cmd = (Command) obj;

		// Obsluga MenuBar
		else if (obj instanceof MenuBar)
			mb = (MenuBar) obj;

		// Dodaje nowy element MenuItem
		MenuItem mi = null;
		if (mb == null)
			mi = new MenuItem(new StringBuilder().append(infoImg).append(" ").append(caption).toString(), true, cmd);
		else
			mi = new MenuItem(new StringBuilder().append(infoImg).append(" ").append(caption).toString(), true, mb);
		mbParent.addItem(mi);
		return mi;
	}

}

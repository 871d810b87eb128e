/*
 * Holds the fixed console texts of the base configuration manager, each as a String array indexed
 * by language: element 0 is English and element 1 is Polish, so one language index picks every
 * message. The longer entries are framed boxes written as format patterns, where %n is a line
 * separator and %s or %d takes an argument. They print correctly only when passed through a
 * formatter with the matching arguments. Option lists are two-dimensional arrays whose first index
 * is the language and whose second index picks the option.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

/**
 * Only public static final fields and no methods. Adding a language means appending an element at
 * the same index to every array here, because an array that lacks that element throws
 * ArrayIndexOutOfBoundsException when the new index is used.
 */
public class T {

	
	/**
	 * Each element is built with new String, so it is a distinct object rather than the shared
	 * literal, and these texts must be compared with equals, never with ==.
	 */
	public static final String[] MENU_TITLE = {new String("ServerDBfC Manager - base configuration"),
		new String("ServerDBfC Manager - podstawowa konfiguracja")};

	public static final String[] MENU_STATUS = {new String("Status:"),
		new String("Stan:")};
	
	/**
	 * The _a and _b texts form one two-line warning, and the operations 1, 2 and 3 named in _b are
	 * the texts held in MENU_ITEM_1 to MENU_ITEM_3.
	 */
	public final static String[] MENU_ITEM_NO_CONN_a = {new String("No connection to the database !!!"), 
		new String("Brak połączenia z bazą danych !!!")};
	public final static String[] MENU_ITEM_NO_CONN_b = {new String("Check the connection parameters (operations: 1,2,3)"), 
		new String("Sprawdź parametry połączenia (operacje: 1,2,3)")};
	/**
	 * MENU_ITEM suffixes run 1 to 5, 7 to 9 and 11 to 16, with no text for 6 or 10. Items 11 to 16
	 * name service lifecycle actions rather than configuration steps.
	 */
	public final static String[] MENU_ITEM_1 = {new String("show current configuration"), 
		new String("pokaż obecną konfigurację")};
	public final static String[] MENU_ITEM_2 = {new String("set configuration"), 
		new String("ustaw nową konfigurację")};
	public final static String[] MENU_ITEM_3 = {new String("test database connection"), 
		new String("test połączenia z bazą danych")};
	public final static String[] MENU_ITEM_4 = {new String("next configuration (in web browser)"), 
		new String("dalsza konfiguracja (w przeglądarce internetowej)")};
	public final static String[] MENU_ITEM_5 = {new String("advanced options"), 
		new String("opcje zaawansowane")};
	/**
	 * Each language variant repeats the other language's wording in parentheses, so this item
	 * stays recognisable whichever language is active.
	 */
	public final static String[] MENU_ITEM_7 = {new String("change language (zmień język)"), 
		new String("zmień język aplikacji (change language)")};
	public final static String[] MENU_ITEM_8 = {new String("configuration examples"), 
		new String("przykłady konfiguracji")};
	public final static String[] MENU_ITEM_9 = {new String("quit"), 
		new String("zamknij program")};
	
	public final static String[] MENU_ITEM_11 = {new String("install "), 
		new String("instalacja")};
	public final static String[] MENU_ITEM_12 = {new String("start"), 
		new String("uruchomienie (start)")};
	public final static String[] MENU_ITEM_13 = {new String("stop"), 
		new String("zatrzymanie (stop)")};
	public final static String[] MENU_ITEM_14 = {new String("uninstall"), 
		new String("odinstalowanie")};
	public final static String[] MENU_ITEM_15 = {new String("reinstall"), 
		new String("ponowna instalacja")};
	public final static String[] MENU_ITEM_16 = {new String("restart"), 
		new String("ponowne uruchomienie (restart)")};

	/**
	 * A complete selection box that ends in a prompt with no trailing %n, so the answer is typed
	 * on the same line. The option numbers run one above the array indices: choice 1 is English at
	 * index 0 and choice 2 is Polish at index 1.
	 */
	public final static String[] MENU_CHANGE_LANG = {
		new String("%n%n+------------------------------+%n"
				+ "|Available languages           |%n"
				+ "+------------------------------+%n"
				+ "|  1 - english (EN)            |%n"
				+ "|  2 - polish (PL)             |%n"
				+ "+------------------------------+%nChoose language: "), 
		new String("%n%n+------------------------------+%n"
				+ "|Dostępne języki               |%n"
				+ "+------------------------------+%n"
				+ "|  1 - angielski (EN)          |%n"
				+ "|  2 - polski (PL)             |%n"
				+ "+------------------------------+%nWybierz język: ")};
	/**
	 * Takes no arguments. Like the other questions it ends in a space rather than %n, so the reply
	 * follows on the same line. The three listed situations are the cases in which the text asks
	 * for a new installation id and a service reinstall.
	 */
	public final static String[] IF_REQUIRED_GEN_NEW_INSTALLATION_ID = {
		new String("%n%n"
				+ "+--------------------------------------------------------------------+%n"
				+ "| There has been a significant change of parameters,                 |%n"
				+ "| which could occur as a result of:                                  |%n"
				+ "| 1) transfer server installation directory                          |%n"
				+ "| 2) transfer server installation to another computer                |%n"
				+ "| 3) change the installation path                                    |%n"
				+ "| In these cases must be generating a new id install,                |%n"
				+ "| and reinstall the server service                                   |%n"
				+ "|                                                                    |%n"
				+ "| Has there been one of the situations described above ???           |%n"
				+ "+--------------------------------------------------------------------+%n"
				+ "Do you do the reinstall ? (yes/No) ")
		,
		new String("%n%n"
				+ "+--------------------------------------------------------------------+%n"
				+ "| Nastąpiła istotna zmiana parametrów,                               |%n"
				+ "| która mogła astąpić w wyniku:                                      |%n"
				+ "| 1) przeniesienia katalogu instalacji serwera                       |%n"
				+ "| 2) przeniesienia instalacji serwera na inny komputer               |%n"
				+ "| 3) zmiana ścieżki instalacji serwera                               |%n"
				+ "| W tych przypadkach musi nastąpić wygenerowanie nowego              |%n"
				+ "| id instalacji, oraz przeinstalowanie usługi serwera.               |%n"
				+ "|                                                                    |%n"
				+ "| Czy nastąpiła jedna z wyżej opisanych sytuacji ???                 |%n"
				+ "+--------------------------------------------------------------------+%n"
				+ "Czy wykonać przeinstalowanie ? (tak/Nie) ")
	};
	/**
	 * Takes no arguments. REQUIRED_REINSTALL and REQUIRED_RESTART share the same frame width and
	 * layout and differ only in the second line and the closing question.
	 */
	public final static String[] REQUIRED_REINSTALL = {
			new String("%n%n+-------------------------------------------------+%n"
					+ "| Configuration changed.                          |%n"
					+ "| Service must be reinstalled !!!                 |%n"
					+ "+-------------------------------------------------+%n"
					+ "Do you want reinstall (restart) service? (Yes/no) ")
			,
			new String("%n%n+-------------------------------------------------+%n"
					+ "| Nastąpiła zmiana konfiguracji.                  |%n"
					+ "| Wymagane jest przeinstalowanie usługi !!!       |%n"
					+ "+-------------------------------------------------+%n"
					+ "Czy usługa ma zostać przeinstalowana (zrestartowana)? (Tak/nie) ")
	};
	/**
	 * Both of these questions capitalise Yes, the reverse of the yes/No questions elsewhere in
	 * this class, and neither ends with a line break.
	 */
	public final static String[] REQUIRED_RESTART = {
			new String("%n%n+-------------------------------------------------+%n"
					+ "| Configuration changed.                          |%n"
					+ "| Program must be restarted !!!                   |%n"
					+ "+-------------------------------------------------+%n"
					+ "Do you want restart service? (Yes/no) ")
			,
			new String("%n%n+-------------------------------------------------+%n"
					+ "| Nastąpiła zmiana konfiguracji.                  |%n"
					+ "| Wymagane jest ponowne uruchomienie programu !!! |%n"
					+ "+-------------------------------------------------+%n"
					+ "Czy usługa ma zostać zrestartowana? (Tak/nie) ")
	};

	/**
	 * Takes two %s arguments in order, the old JRE path first and the new one second. Formatting
	 * it with fewer than two arguments throws MissingFormatArgumentException.
	 */
	public final static String[] JRE_PATH_WRONG = {
		new String("%n%n"
				+ "+--------------------------------------------------------------------+%n"
				+ "| Configured JRE path not exists. Path changed.                      |%n"
				+ "| Old path: %s %n"
				+ "| New path: %s %n"
				+ "+--------------------------------------------------------------------+%n")
		,
		new String("%n%n"
				+ "+--------------------------------------------------------------------+%n"
				+ "| Skonfigurowana ścieżka do JRE nie istnieje.                        |%n"
				+ "| Ścieżka zostanie zmieniona.                                        |%n"
				+ "| Poprzednia ścieżka: %s %n"
				+ "| Nowa ścieżka: %s %n"
				+ "+--------------------------------------------------------------------+%n")
	};

	/**
	 * Most field labels are left-padded to a width of 12 characters in both languages, so the
	 * values printed after them start in one column. For example, '   HOST (IP)' is 3 spaces plus
	 * 9 characters. PASSWORD_PROMPT_2 is longer than that width.
	 */
	public final static String[] HOST_PROMPT = {new String("   HOST (IP)"), new String("    ADRES IP")};
	public final static String[] PORT_PROMPT = {new String("        PORT"), new String("        PORT")};
	public final static String[] PATH_PROMPT = {new String("        PATH"), new String("     ŚCIEŻKA")};
	public final static String[] USER_PROMPT = {new String("        USER"), new String("       LOGIN")};
	public final static String[] PASSWORD_PROMPT = {new String("    PASSWORD"), new String("       HASŁO")};
	public final static String[] PASSWORD_PROMPT_2 = {new String(" re-enter PASSWORD"), new String(" wprowadź ponownie HASŁO")};
	
	public final static String[] JRE_MODE_PROMPT = {new String("  JRE choose"), new String("   Wybór JRE")};
	/**
	 * Indexed as [language][option], so JREMODES[1][0] is the Polish word for the automatic mode.
	 * Both rows must keep the same option count and order so that an option index means the same
	 * choice in either language.
	 */
	public final static String[][] JREMODES = { 
		{ new String("Auto"), new String("Manual") },
		{ new String("Automatycznie"), new String("Ręcznie") } };
	public final static String[] JREJAVAHOME_PROMPT = {new String("    JRE path"), new String("    JRE kat.")}; 
	
	public final static String[] DISPLAYNAME_PROMPT = {new String("     Display"), new String(" Nazwa wyśw.")};
	public final static String[] STARTTYPE_PROMPT = {new String("  Start type"), new String("Uruchamianie")};
	public final static String[][] STARTTYPES = { 
		{ new String("Autostart"), new String("Manual") },
		{ new String("Automatycznie"), new String("Ręcznie") } };
	public final static String[] JAVATYPE_PROMPT = {new String("   Java type"), new String("    Typ java")};
	/**
	 * The rows for both languages hold the same two words, because this choice is not translated.
	 */
	public final static String[][] JAVATYPES = { 
		{ new String("client"), new String("server") },
		{ new String("client"), new String("server") } };
	
	public final static String[] INSTALLATIONMODE_PROMPT = {new String("Instal. mode"), new String("Sposób inst.")};
	/**
	 * Holds four modes per language: index 0 is the not-set entry and 1 to 3 name the installation
	 * methods. Any value stored as an index into this array depends on that order staying fixed.
	 */
	public final static String[][] INSTALLATIONMODES = { 
		{ new String("not set"), new String("Java wrapper"), new String("SC.exe"), new String("NativeQt")  },
		{ new String("brak"), new String("Java wrapper "), new String("SC.exe"), new String("NativeQt")} };
	/**
	 * Takes two %s arguments, the previous installation mode first and the new one second.
	 */
	public final static String[] INSTALLATIONMODE_CHANGE_TXT = {
		new String("%n%n"
				+ "+--------------------------------------------------+%n"
				+ "| Installation mode changed.                       |%n"
				+ "| Old: %s    |%n"
				+ "| New: %s    |%n"
				+ "+--------------------------------------------------+%n")
		,
		new String("%n%n"
				+ "+--------------------------------------------------+%n"
				+ "| Sposób instalacji został zmieniony.              |%n"
				+ "| Poprzednio: %s          |%n"
				+ "| Zmieniono na: %s        |%n"
				+ "+--------------------------------------------------+%n")
	};
	
	/**
	 * Unlike CONFIGURATION_SAVED and the other short status texts, these two end in %n, so they
	 * produce their own line break, but only when formatted.
	 */
	public final static String[] PASSWORD_CHANGED = {new String("Password changed.%n"), new String("Hasło zostało zmienione.%n")};
	public final static String[] PASSWORD_NOT_EQUAL = {new String("They don't match.%n"), new String("Hasła nie pasują do siebie.%n")};
	
	/**
	 * Plain texts with no format specifiers and no line breaks. They print the same whether or not
	 * they go through a formatter, and the caller has to supply the line ending.
	 */
	public final static String[] CONFIGURATION_SAVED = {new String("Configuration saved."), new String("Konfiguracja zapisana.")};
	public final static String[] CONFIGURATION_LOADED = {new String("Configuration loaded."), new String("Konfiguracja odczytana.")};
	
	public final static String[] TESTING_CONNECTION = {new String("Testing database connection:"), new String("Testowanie połączenia z bazą danych:")};
	public final static String[] ERROR = {new String("ERROR"), new String("BŁĄD")};
	public final static String[] CONNECTION_OK = {new String("Connection - OK"), new String("Połączenie PRAWIDŁOWE")};
	/**
	 * %d needs an integral argument, such as an int or long duration in milliseconds, because a
	 * floating-point value throws IllegalFormatConversionException. The text already ends in %n.
	 */
	public final static String[] CONNECTION_WRONG = {new String("NOT CONNECTED. Test duration: %d [ms]%n"), new String("BRAK połączenia. Czas trwania testu: %d [ms]%n")};
	
	public final static String[] CURRENT_CONFIGURATION = {new String("Current configuration"), new String("Obecna konfiguracja")};
	
	/**
	 * DIR and NOT_EXISTS are bare fragments with no spaces or punctuation at their ends, so
	 * whoever joins them with a directory name has to add the separators.
	 */
	public static final String[] DIR_UNDEFINED = {new String("Directory undefined."), new String("Katalog nie został podany.")};
	public static final String[] DIR = {new String("Directory"), new String("Katalog")};
	public static final String[] NOT_EXISTS = {new String("not exists"), new String("nie istnieje")};
	public static final String[] PRESS_ENTER = {new String("Press <ENTER>"), new String("Wciśnij klawisz <ENTER>")};
	
	/**
	 * Letter-spaced server state labels. The suffixes 1 to 4 match the numbers in the
	 * Installer.Status constants used by Upgrader (INSTALLED_1, STARTED_2, STOPPED_3,
	 * UNINSTALLED_4), and 12 and 13 cover the starting and stopping transitions.
	 */
	public static final String[] STATE_1 = {new String("I N S T A L L E D"), new String("Z A I N S T A L O W A N Y")};
	public static final String[] STATE_2 = {new String("S T A R T E D"), new String("U R U C H O M I O N Y")};
	public static final String[] STATE_3 = {new String("S T O P P E D"), new String("Z A T R Z Y M A N Y")};
	public static final String[] STATE_4 = {new String("U N I N S T A L L E D"), new String("N I E Z A I N S T A L O W A N Y")};
	public static final String[] STATE_0 = {new String("U  N K N O W N"), new String("N I E Z N A N Y")};
	public static final String[] STATE_12 = {new String("S T A R T I N G"), new String("U R U C H A M I A N I E")};
	public static final String[] STATE_13 = {new String("S T O P P I N G"), new String("Z A T R Z Y M Y W A N I E")};

	public final static String[] CHOOSE_OPERATION = {new String("Choose operation"), new String("Wybierz operację")};
	public final static String[] CHOOSE_ADMIN_ADDRESS = {new String("Choose address"), new String("Wybierz adres")};

	public final static String[] RUN_ADMIN_SYSTEM = {new String("Running administration system"), new String("Uruchomienie systemu administracji")};
	/**
	 * INFO_1 to INFO_3 make one sentence spread over three lines, split at different points in
	 * each language. The Polish INFO_3 carries words that English puts in INFO_2, so the three
	 * must be printed together and in order.
	 */
	public final static String[] RUN_ADMIN_SYSTEM_INFO_1 = {new String("If automatic address calling fails,")
		, new String("Jeśli uruchmienie adresu nie wykona się automatycznie,")};
	public final static String[] RUN_ADMIN_SYSTEM_INFO_2 = 
		{
			new String("please run web browser in graphical environment") 
			, new String("proszę uruchomić przeglądarkę internetową  ")
		};
	public final static String[] RUN_ADMIN_SYSTEM_INFO_3 = {new String("and write below address."), new String("w trybie graficznym i wpisać poniższy adres.")};
	

	public final static String[] OTHER_CONF_OPT_TITLE = {new String("Advanced options"), new String("Opcje zaawansowane")};

	/**
	 * Each advanced option text carries its own selection number at the front. The ' 0' entry is
	 * space-padded to the width of the two-digit numbers so the entries line up.
	 */
	public final static String[] OTHER_CONF_OPT_21 = {new String("21 - Setting the default username/password for the Admin"), new String("21 - Ustawienie domyślnego loginu/hasła dla administratora")};
	public final static String[] OTHER_CONF_OPT_22 = {new String("22 - Reconstruct the database"), new String("22 - Rekonstruowanie bazy danych")};

	public final static String[] OTHER_CONF_OPT_00 = {new String(" 0 - Return to main menu"), new String(" 0 - Powrót do głównego menu")};
	
	/**
	 * Takes no arguments and ends with the answer hint and no line break, so the reply follows on
	 * the same line. The Polish box puts the question on one line where the English box uses two.
	 */
	public final static String[] OTHER_CONF_OPT_21_QUESTION =
	{
		new String("%n%n"
			+ "+------------------------------------------------------+%n"
			+ "|Setting the default username/password for the Admin   |%n"
			+ "+------------------------------------------------------+%n"
			+ "| Default login:    admin                              |%n"
			+ "| Default password: dbfc                               |%n"					
			+ "| Do you want to change the username and password      |%n"
			+ "| for the administrator?                               |%n"
			+ "+------------------------------------------------------+%n"
			+ "(yes/No):"),
		new String("%n%n"
			+ "+------------------------------------------------------+%n"
			+ "|Ustawienie domyślnego loginu/hasła dla administratora |%n"
			+ "+------------------------------------------------------+%n"
			+ "| Domyślny login: admin                                |%n"
			+ "| Domyślne hasło: dbfc                                 |%n"					
			+ "| Czy chcesz zmienić login i hasło dla administratora? |%n"
			+ "+------------------------------------------------------+%n"
			+ "(tak/Nie):")
	};
	

	/**
	 * Takes one %s argument, the selected option. The text is a yes/no question asking whether to
	 * go on although the option does not fit the current server state.
	 */
	public final static String[] NOT_AVAILABLE_OPTION =
	{
			new String(	"%n%n"
					+ "+--------------------------------------------------+%n"
					+ "| The option not available in the server status.   |%n"
					+ "| Selected: %s                             |%n"
					+ "| Whether to continue ?                            |%n"
					+ "+--------------------------------------------------+%n"
					+ "(yes/No):"),
			new String(	"%n%n"
					+ "+--------------------------------------------------+%n"	
					+ "| Opcja niedostępna w obecnym stanie serwera.      |%n"	
					+ "| Wybrano: %s                              |%n"	
					+ "| Czy kontynuować ?                                |%n"	
					+ "+--------------------------------------------------+%n"					
					+ "(tak/Nie):")
	};
	
	
	/**
	 * A confirmation box with no arguments that, unlike the question boxes, ends with an empty
	 * line (%n%n) rather than an answer hint.
	 */
	public final static String[] OTHER_CONF_OPT_21_OK = 
	{
		new String(	"%n%n"
				+ "+------------------------------------------------------+%n"
				+ "|Username/password for the Admin changed.              |%n"
				+ "+------------------------------------------------------+%n"
				+ "| Set login:    admin                                  |%n"
				+ "| Set password: dbfc                                   |%n"					
				+ "+------------------------------------------------------+%n%n")
			,
			new String(	"%n%n"
					+ "+------------------------------------------------------+%n"
					+ "|Login/hasło zostało zresetowane.                      |%n"
					+ "+------------------------------------------------------+%n"
					+ "| Ustawiony login: admin                               |%n"
					+ "| Ustawione hasło: dbfc                                |%n"					
					+ "+------------------------------------------------------+%n%n")
	};

	/**
	 * Same wording as CHOOSE_OPERATION but held in a separate array, so changing one text leaves
	 * the other unchanged.
	 */
	public final static String[] OTHER_CONF_OPT_CHOOSE_OPERATION =
		{new String("Choose operation")
			,
		new String("Wybierz operację")};

	public final static String[]  NO_JAVA = {new String("There is not java path in your system path"), new String("Brak ścieżki do programu java w systemowej ścieżce")};

	/**
	 * Takes one %s argument, the list of missing files. It sits directly before the bottom border
	 * with no line break of its own, so every listed line, including the last, must end in a line
	 * break. The extra parentheses only group the joined pieces and do not change the text.
	 */
	public final static String[] MISSING_LIBS = {
		new String(((("%n%n" + "+---------------------------------------------+%n")
				+ "|MISSING REQUIRED RESOURCES (FILES)           |%n")
				+ "+---------------------------------------------+%n")
				+ "| List of missing files:                      |%n"
				+ "%s" + "+---------------------------------------------+%n"
				+ "| Please reinstall program.                   |%n"
				+ "+---------------------------------------------+%n%n")
		, new String(((("%n%n" + "+---------------------------------------------+%n")
				+ "|BRAKUJE WYMAGANYCH BIBLIOTEK (PLIKÓW)        |%n")
				+ "+---------------------------------------------+%n")
				+ "| Lista brakujących plików:                   |%n"
				+ "%s" + "+---------------------------------------------+%n"
				+ "| Proszę ponownie zainstalować program.       |%n"
				+ "+---------------------------------------------+%n%n")
			};

	public final static String[] CLOSING_APPLICATION = {new String("Closing application ..."), new String("Zamykanie aplikacji ...")};

	/**
	 * Critical error boxes with no arguments. The Windows text and the Linux text share the same
	 * frame.
	 */
	public final static String[] NO_VALID_WINDOWS = 
		{
				new String("%n%n" + 
						"+---------------------------------------------+%n" + 
						"| CRITICAL ERROR                              |%n" + 
						"+---------------------------------------------+%n" + 
						"| No valid Server DBfC for Windows            |%n" + 
						"+---------------------------------------------+%n" + 
						"| Please reinstall Server DBfC !              |%n" + 
						"|   (version for Windows operating system)    |%n" + 
						"+---------------------------------------------+%n%n")
				, 
				new String("%n%n" + 
						"+---------------------------------------------+%n" + 
						"| BŁĄD KRYTYCZNY                              |%n" + 
						"+---------------------------------------------+%n" + 
						"| Brak prawidłowych plików Serwera DBfC       |%n" +
						"| w wersji dla Windows                        |%n" +
						"+---------------------------------------------+%n" + 
						"| Proszę ponownie zainstalować Server DBfC !  |%n" + 
						"|   (wersję dla systemu Windows)              |%n" + 
						"+---------------------------------------------+%n%n")};

	public final static String[] NO_VALID_LINUX =
		{
				new String("%n%n" + 
						"+---------------------------------------------+%n" + 
						"| CRITICAL ERROR                              |%n" + 
						"+---------------------------------------------+%n" + 
						"| No valid Server DBfC for Linux              |%n" + 
						"+---------------------------------------------+%n" + 
						"| Please reinstall Server DBfC !              |%n" + 
						"|   (version for Linux operating system)      |%n" + 
						"+---------------------------------------------+%n%n")
				, 
				new String("%n%n" + 
						"+---------------------------------------------+%n" + 
						"| BŁĄD KRYTYCZNY                              |%n" + 
						"+---------------------------------------------+%n" + 
						"| Brak prawidłowych plików Serwera DBfC       |%n" +
						"| w wersji dla Windows                        |%n" +
						"+---------------------------------------------+%n" + 
						"| Proszę ponownie zainstalować Server DBfC !  |%n" + 
						"|   (wersję dla systemu Linux)                |%n" + 
						"+---------------------------------------------+%n%n")};
}

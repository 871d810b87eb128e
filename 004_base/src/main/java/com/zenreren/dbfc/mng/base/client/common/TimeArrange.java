/*
 * Builds a modal dialog for editing one schedule: which months, weekdays, days of the month, hours
 * and minutes it covers. Each of the five groups has a pair of radio buttons and an array of
 * checkboxes whose index matches the index used by TimeArrangeSerial.Item getters and setters. The
 * constructor lays out all widgets and assigns tab order. It then asks TimeArrangeService for the
 * stored record; the callback fills the widgets and calls the matching checkedX method. On save,
 * saveValues copies the widgets into a new Item and sends it back, and the dialog hides only when
 * the server reports success.
 */
package com.zenreren.dbfc.mng.base.client.common;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;

/**
 * A dialog that loads its data as soon as it is constructed, so the asynchronous fill can arrive
 * before or after the caller shows it. State lives only in the widgets: the radio pair of each
 * group decides whether that group's checkbox values count or whether every value is taken.
 */
public class TimeArrange extends DialogBox {

	CheckBox[] tab = new CheckBox[12];

	/**
	 * Key of the record being edited, passed to both the load and the save call and copied into
	 * the saved Item.
	 */
	private final int idDbfcTimeArrange;
	/**
	 * Asynchronous proxy made by GWT.create from the TimeArrangeService interface; both service
	 * calls in this dialog go through it.
	 */
	private TimeArrangeServiceAsync TimeArrangeSvc = GWT.create(TimeArrangeService.class);

	private RadioButton rbM01;
	private RadioButton rbM02;
	private CheckBox cbM01;
	private CheckBox cbM02;
	private CheckBox cbM03;
	private CheckBox cbM04;
	private CheckBox cbM05;
	private CheckBox cbM06;
	private CheckBox cbM07;
	private CheckBox cbM08;
	private CheckBox cbM09;
	private CheckBox cbM10;
	private CheckBox cbM11;
	private CheckBox cbM12;
	/**
	 * Month checkboxes in display order; index 0 is the one labelled Styczeń, and that index is
	 * passed straight to Item.getMonths and setMonths.
	 */
	private CheckBox[] cbMTab = null;
	private CaptionPanel cptnpnlMiesiac;
	private FlexTable flexTableM;
	private CaptionPanel cptnpnlDniTygodnia;
	private FlexTable flexTableW;
	private RadioButton rbW01;
	private RadioButton rbW02;
	private CheckBox cbW01;
	private CheckBox cbW02;
	private CheckBox cbW03;
	private CheckBox cbW04;
	private CheckBox cbW05;
	private CheckBox cbW06;
	private CheckBox cbW07;
	/**
	 * Weekday checkboxes, index 0 being the one labelled Poniedziałek; the load and save loops
	 * rely on exactly 7 entries.
	 */
	private CheckBox[] cbWTab = null;
	private CaptionPanel cptnpnlDniMiesica;
	private FlexTable flexTableD;
	private RadioButton rbD01;
	private RadioButton rbD02;
	private CheckBox cbD01;
	private CheckBox cbD02;
	private CheckBox cbD03;
	private CheckBox cbD04;
	private CheckBox cbD05;
	private CheckBox cbD06;
	private CheckBox cbD07;
	private CheckBox cbD08;
	private CheckBox cbD09;
	private CheckBox cbD10;
	private CheckBox cbD11;
	private CheckBox cbD12;
	private CheckBox cbD13;
	private CheckBox cbD14;
	private CheckBox cbD15;
	private CheckBox cbD16;
	private CheckBox cbD17;
	private CheckBox cbD18;
	private CheckBox cbD19;
	private CheckBox cbD20;
	private CheckBox cbD21;
	private CheckBox cbD22;
	private CheckBox cbD23;
	private CheckBox cbD24;
	private CheckBox cbD25;
	private CheckBox cbD26;
	private CheckBox cbD27;
	private CheckBox cbD28;
	private CheckBox cbD29;
	private CheckBox cbD30;
	private CheckBox cbD31;
	/**
	 * Day-of-month checkboxes; index i stands for day i+1, so day 31 is index 30.
	 */
	private CheckBox[] cbDTab = null;
	private CaptionPanel cptnpnlGodzina;
	private FlexTable flexTableH;
	private RadioButton rbH01;
	private RadioButton rbH02;
	private CheckBox cbH00;
	private CheckBox cbH01;
	private CheckBox cbH02;
	private CheckBox cbH03;
	private CheckBox cbH04;
	private CheckBox cbH05;
	private CheckBox cbH06;
	private CheckBox cbH07;
	private CheckBox cbH08;
	private CheckBox cbH09;
	private CheckBox cbH10;
	private CheckBox cbH11;
	private CheckBox cbH12;
	private CheckBox cbH13;
	private CheckBox cbH14;
	private CheckBox cbH15;
	private CheckBox cbH16;
	private CheckBox cbH17;
	private CheckBox cbH18;
	private CheckBox cbH19;
	private CheckBox cbH20;
	private CheckBox cbH21;
	private CheckBox cbH22;
	private CheckBox cbH23;
	/**
	 * Hour checkboxes; index equals the hour, 0 to 23.
	 */
	private CheckBox[] cbHTab = null;
	private CaptionPanel cptnpnlMinuty;
	private FlexTable flexTableN;
	private RadioButton rbN01;
	private RadioButton rbN02;
	private CheckBox cbN00;
	private CheckBox cbN01;
	private CheckBox cbN02;
	private CheckBox cbN03;
	private CheckBox cbN04;
	private CheckBox cbN05;
	private CheckBox cbN06;
	private CheckBox cbN07;
	private CheckBox cbN08;
	private CheckBox cbN09;
	private CheckBox cbN10;
	private CheckBox cbN11;
	private CheckBox cbN12;
	private CheckBox cbN13;
	private CheckBox cbN14;
	private CheckBox cbN15;
	private CheckBox cbN16;
	private CheckBox cbN17;
	private CheckBox cbN18;
	private CheckBox cbN19;
	private CheckBox cbN20;
	private CheckBox cbN21;
	private CheckBox cbN22;
	private CheckBox cbN23;
	private CheckBox cbN24;
	private CheckBox cbN25;
	private CheckBox cbN26;
	private CheckBox cbN27;
	private CheckBox cbN28;
	private CheckBox cbN29;
	private CheckBox cbN30;
	private CheckBox cbN31;
	private CheckBox cbN32;
	private CheckBox cbN33;
	private CheckBox cbN34;
	private CheckBox cbN35;
	private CheckBox cbN36;
	private CheckBox cbN37;
	private CheckBox cbN38;
	private CheckBox cbN39;
	private CheckBox cbN40;
	private CheckBox cbN41;
	private CheckBox cbN42;
	private CheckBox cbN43;
	private CheckBox cbN44;
	private CheckBox cbN45;
	private CheckBox cbN46;
	private CheckBox cbN47;
	private CheckBox cbN48;
	private CheckBox cbN49;
	private CheckBox cbN50;
	private CheckBox cbN51;
	private CheckBox cbN52;
	private CheckBox cbN53;
	private CheckBox cbN54;
	private CheckBox cbN55;
	private CheckBox cbN56;
	private CheckBox cbN57;
	private CheckBox cbN58;
	private CheckBox cbN59;
	/**
	 * Minute checkboxes; index equals the minute, 0 to 59.
	 */
	private CheckBox[] cbNTab = null;
	private HorizontalPanel horizontalPanel_1;
	private Button btnAnuluj;
	private Button btnZapisz;

	/**
	 * Running tab index shared by every focusable widget, bumped after each use so keyboard order
	 * follows construction order. Tracing the counts: month radios get 1 and 2, months 3–14,
	 * weekday radios 15–16, weekdays 17–23, day radios 24–25, days 26–56, hour radios 57–58, hours
	 * 59–82, minute radios 83–84, minutes 85–144, then Anuluj 145 and Zapisz 146.
	 */
	private int tabIndex = 1;

	/**
	 * Builds the whole form first and only then starts the load call, so the callback always finds
	 * every field and array filled in. The key is kept in a final field because the save path
	 * needs it later.
	 */
	public TimeArrange(final int _idDbfcTimeArrange) {

		setText("Zakresy czasowe");
		idDbfcTimeArrange = _idDbfcTimeArrange;

		// Modal with a glass layer, so the page behind cannot be used until the dialog is hidden
		// by cancel, a failed load or a successful save.
		setModal(true);
		setGlassEnabled(true);

		VerticalPanel verticalPanel = new VerticalPanel();
		setWidget(verticalPanel);
		verticalPanel.setSize("575px", "385px");

		HorizontalPanel horizontalPanel = new HorizontalPanel();
		verticalPanel.add(horizontalPanel);
		horizontalPanel.setSize("100%", "100%");

		cptnpnlMiesiac = new CaptionPanel("Miesiące:");
		horizontalPanel.add(cptnpnlMiesiac);
		cptnpnlMiesiac.setSize("105px", "346px");

		flexTableM = new FlexTable();
		flexTableM.setBorderWidth(0);
		cptnpnlMiesiac.setContentWidget(flexTableM);
		flexTableM.setSize("99px", "3cm");

		// Radio buttons that share the group name "rbM" are mutually exclusive, so at most one of
		// the pair is on. Each click calls checkedM, which enables or clears the month checkboxes
		// to match.
		rbM01 = new RadioButton("rbM", "wszystkie");
		rbM01.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedM();
			}
		});
		flexTableM.setWidget(0, 0, rbM01);

		rbM02 = new RadioButton("rbM", "wybrane");
		rbM02.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedM();
			}
		});
		flexTableM.setWidget(1, 0, rbM02);

		// The radio pair takes its tab indexes before the checkboxes so tabbing reaches the mode
		// choice before the values it governs.
		rbM01.setTabIndex(tabIndex++);
		rbM02.setTabIndex(tabIndex++);

		cbM01 = new CheckBox("Styczeń");
		cbM02 = new CheckBox("Luty");
		cbM03 = new CheckBox("Marzec");
		cbM04 = new CheckBox("Kwiecień");
		cbM05 = new CheckBox("Maj");
		cbM06 = new CheckBox("Czerwiec");
		cbM07 = new CheckBox("Lipiec");
		cbM08 = new CheckBox("Sierpień");
		cbM09 = new CheckBox("Wrzesień");
		cbM10 = new CheckBox("Październik");
		cbM11 = new CheckBox("Listopad");
		cbM12 = new CheckBox("Grudzień");
		// The array is filled in the same order the checkboxes are placed, one per row from row 2,
		// under the two radio rows.
		cbMTab = new CheckBox[] { cbM01, cbM02, cbM03, cbM04, cbM05, cbM06, cbM07, cbM08, cbM09, cbM10, cbM11, cbM12 };

		flexTableM.setWidget(2, 0, cbM01);
		flexTableM.setWidget(3, 0, cbM02);
		flexTableM.setWidget(4, 0, cbM03);
		flexTableM.setWidget(5, 0, cbM04);
		flexTableM.setWidget(6, 0, cbM05);
		flexTableM.setWidget(7, 0, cbM06);
		flexTableM.setWidget(8, 0, cbM07);
		flexTableM.setWidget(9, 0, cbM08);
		flexTableM.setWidget(10, 0, cbM09);
		flexTableM.setWidget(11, 0, cbM10);
		flexTableM.setWidget(12, 0, cbM11);
		flexTableM.setWidget(13, 0, cbM12);
		cbM10.setWordWrap(false);

		// Turns off wrapping for every month label and gives each one the next tab index, 3
		// through 14.
		for (int i = 0; i < cbMTab.length; i++) {
			cbMTab[i].setWordWrap(false);
			cbMTab[i].setTabIndex(tabIndex++);
		}

		cptnpnlDniTygodnia = new CaptionPanel("Dni tygodnia:");
		horizontalPanel.add(cptnpnlDniTygodnia);
		cptnpnlDniTygodnia.setSize("105px", "233px");

		flexTableW = new FlexTable();
		cptnpnlDniTygodnia.setContentWidget(flexTableW);
		flexTableW.setSize("99px", "3cm");

		// Same two-mode pattern as months, under the group name "rbW" and handled by checkedW.
		rbW01 = new RadioButton("rbW", "wszystkie");
		rbW01.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedW();
			}
		});
		flexTableW.setWidget(0, 0, rbW01);

		rbW02 = new RadioButton("rbW", "wybrane");
		rbW02.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedW();
			}
		});
		flexTableW.setWidget(1, 0, rbW02);

		rbW01.setTabIndex(tabIndex++);
		rbW02.setTabIndex(tabIndex++);

		cbW01 = new CheckBox("Poniedziałek");
		cbW02 = new CheckBox("Wtorek");
		cbW03 = new CheckBox("Środa");
		cbW04 = new CheckBox("Czwartek");
		cbW05 = new CheckBox("Piątek");
		cbW06 = new CheckBox("Sobota");
		cbW07 = new CheckBox("Niedziela");
		cbWTab = new CheckBox[] { cbW01, cbW02, cbW03, cbW04, cbW05, cbW06, cbW07 };

		flexTableW.setWidget(2, 0, cbW01);
		flexTableW.setWidget(3, 0, cbW02);
		flexTableW.setWidget(4, 0, cbW03);
		flexTableW.setWidget(5, 0, cbW04);
		flexTableW.setWidget(6, 0, cbW05);
		flexTableW.setWidget(7, 0, cbW06);
		flexTableW.setWidget(8, 0, cbW07);
		cbW01.setWordWrap(false);

		for (int i = 0; i < cbWTab.length; i++) {
			cbWTab[i].setWordWrap(false);
			cbWTab[i].setTabIndex(tabIndex++);
		}

		cptnpnlDniMiesica = new CaptionPanel("Dni miesiąca:");
		horizontalPanel.add(cptnpnlDniMiesica);
		cptnpnlDniMiesica.setSize("123px", "321px");

		flexTableD = new FlexTable();
		cptnpnlDniMiesica.setContentWidget(flexTableD);
		flexTableD.setSize("117px", "3cm");

		rbD01 = new RadioButton("rbD", "wszystkie");
		rbD01.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedD();
			}
		});
		flexTableD.setWidget(0, 0, rbD01);
		// Spanning three columns keeps the radio row from widening only the first of the three day
		// columns below it.
		flexTableD.getFlexCellFormatter().setColSpan(0, 0, 3);

		rbD02 = new RadioButton("rbD", "wybrane");
		rbD02.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedD();
			}
		});
		flexTableD.setWidget(1, 0, rbD02);
		flexTableD.getFlexCellFormatter().setColSpan(1, 0, 3);

		rbD01.setTabIndex(tabIndex++);
		rbD02.setTabIndex(tabIndex++);

		cbD01 = new CheckBox(" 1");
		cbD02 = new CheckBox(" 2");
		cbD03 = new CheckBox(" 3");
		cbD04 = new CheckBox(" 4");
		cbD05 = new CheckBox(" 5");
		cbD06 = new CheckBox(" 6");
		cbD07 = new CheckBox(" 7");
		cbD08 = new CheckBox(" 8");
		cbD09 = new CheckBox(" 9");
		cbD10 = new CheckBox("10");
		cbD11 = new CheckBox("11");
		cbD12 = new CheckBox("12");
		cbD13 = new CheckBox("13");
		cbD14 = new CheckBox("14");
		cbD15 = new CheckBox("15");
		cbD16 = new CheckBox("16");
		cbD17 = new CheckBox("17");
		cbD18 = new CheckBox("18");
		cbD19 = new CheckBox("19");
		cbD20 = new CheckBox("20");
		cbD21 = new CheckBox("21");
		cbD22 = new CheckBox("22");
		cbD23 = new CheckBox("23");
		cbD24 = new CheckBox("24");
		cbD25 = new CheckBox("25");
		cbD26 = new CheckBox("26");
		cbD27 = new CheckBox("27");
		cbD28 = new CheckBox("28");
		cbD29 = new CheckBox("29");
		cbD30 = new CheckBox("30");
		cbD31 = new CheckBox("31");
		cbDTab = new CheckBox[] { cbD01, cbD02, cbD03, cbD04, cbD05, cbD06, cbD07, cbD08, cbD09, cbD10, cbD11,
				cbD12, cbD13, cbD14, cbD15, cbD16, cbD17, cbD18, cbD19, cbD20, cbD21, cbD22, cbD23, cbD24, cbD25,
				cbD26, cbD27, cbD28, cbD29, cbD30, cbD31 };

		// Days go in three columns of ten rows (rows 2–11): 1–10 in column 0, 11–20 in column 1,
		// 21–30 in column 2. Day 31 sits alone in row 12 of column 2.
		flexTableD.setWidget(2, 0, cbD01);
		flexTableD.setWidget(3, 0, cbD02);
		flexTableD.setWidget(4, 0, cbD03);
		flexTableD.setWidget(5, 0, cbD04);
		flexTableD.setWidget(6, 0, cbD05);
		flexTableD.setWidget(7, 0, cbD06);
		flexTableD.setWidget(8, 0, cbD07);
		flexTableD.setWidget(9, 0, cbD08);
		flexTableD.setWidget(10, 0, cbD09);
		flexTableD.setWidget(11, 0, cbD10);
		flexTableD.setWidget(2, 1, cbD11);
		flexTableD.setWidget(3, 1, cbD12);
		flexTableD.setWidget(4, 1, cbD13);
		flexTableD.setWidget(5, 1, cbD14);
		flexTableD.setWidget(6, 1, cbD15);
		flexTableD.setWidget(7, 1, cbD16);
		flexTableD.setWidget(8, 1, cbD17);
		flexTableD.setWidget(9, 1, cbD18);
		flexTableD.setWidget(10, 1, cbD19);
		flexTableD.setWidget(11, 1, cbD20);
		flexTableD.setWidget(2, 2, cbD21);
		flexTableD.setWidget(3, 2, cbD22);
		flexTableD.setWidget(4, 2, cbD23);
		flexTableD.setWidget(5, 2, cbD24);
		flexTableD.setWidget(6, 2, cbD25);
		flexTableD.setWidget(7, 2, cbD26);
		flexTableD.setWidget(8, 2, cbD27);
		flexTableD.setWidget(9, 2, cbD28);
		flexTableD.setWidget(10, 2, cbD29);
		flexTableD.setWidget(11, 2, cbD30);
		flexTableD.setWidget(12, 2, cbD31);
		cbD01.setWordWrap(false);
		cbD10.setWordWrap(false);
		cbD11.setWordWrap(false);
		cbD19.setWordWrap(false);
		cbD21.setWordWrap(false);
		cbD29.setWordWrap(false);

		// Tab order follows array order, 1 to 31, so tabbing runs down each column before moving
		// to the next.
		for (int i = 0; i < cbDTab.length; i++) {
			cbDTab[i].setWordWrap(false);
			cbDTab[i].setTabIndex(tabIndex++);
		}

		cptnpnlGodzina = new CaptionPanel("Godziny:");
		horizontalPanel.add(cptnpnlGodzina);
		cptnpnlGodzina.setSize("89px", "346px");

		flexTableH = new FlexTable();
		cptnpnlGodzina.setContentWidget(flexTableH);
		flexTableH.setSize("87px", "3cm");

		rbH01 = new RadioButton("rbH", "wszystkie");
		rbH01.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedH();
			}
		});
		flexTableH.setWidget(0, 0, rbH01);
		// Span two columns to match the two hour columns below.
		flexTableH.getFlexCellFormatter().setColSpan(0, 0, 2);

		rbH02 = new RadioButton("rbH", "wybrane");
		rbH02.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedH();
			}
		});
		flexTableH.setWidget(1, 0, rbH02);
		flexTableH.getFlexCellFormatter().setColSpan(1, 0, 2);

		rbH01.setTabIndex(tabIndex++);
		rbH02.setTabIndex(tabIndex++);

		cbH00 = new CheckBox(" 0");
		cbH01 = new CheckBox(" 1");
		cbH02 = new CheckBox(" 2");
		cbH03 = new CheckBox(" 3");
		cbH04 = new CheckBox(" 4");
		cbH05 = new CheckBox(" 5");
		cbH06 = new CheckBox(" 6");
		cbH07 = new CheckBox(" 7");
		cbH08 = new CheckBox(" 8");
		cbH09 = new CheckBox(" 9");
		cbH10 = new CheckBox("10");
		cbH11 = new CheckBox("11");
		cbH12 = new CheckBox("12");
		cbH13 = new CheckBox("13");
		cbH14 = new CheckBox("14");
		cbH15 = new CheckBox("15");
		cbH16 = new CheckBox("16");
		cbH17 = new CheckBox("17");
		cbH18 = new CheckBox("18");
		cbH19 = new CheckBox("19");
		cbH20 = new CheckBox("20");
		cbH21 = new CheckBox("21");
		cbH22 = new CheckBox("22");
		cbH23 = new CheckBox("23");
		cbHTab = new CheckBox[] { cbH00, cbH01, cbH02, cbH03, cbH04, cbH05, cbH06, cbH07, cbH08, cbH09, cbH10,
				cbH11, cbH12, cbH13, cbH14, cbH15, cbH16, cbH17, cbH18, cbH19, cbH20, cbH21, cbH22, cbH23 };

		// Hours fill two columns of twelve rows (rows 2–13): 0–11 in column 0 and 12–23 in column
		// 1.
		flexTableH.setWidget(2, 0, cbH00);
		flexTableH.setWidget(3, 0, cbH01);
		flexTableH.setWidget(4, 0, cbH02);
		flexTableH.setWidget(5, 0, cbH03);
		flexTableH.setWidget(6, 0, cbH04);
		flexTableH.setWidget(7, 0, cbH05);
		flexTableH.setWidget(8, 0, cbH06);
		flexTableH.setWidget(9, 0, cbH07);
		flexTableH.setWidget(10, 0, cbH08);
		flexTableH.setWidget(11, 0, cbH09);
		flexTableH.setWidget(12, 0, cbH10);
		flexTableH.setWidget(13, 0, cbH11);
		flexTableH.setWidget(2, 1, cbH12);
		flexTableH.setWidget(3, 1, cbH13);
		flexTableH.setWidget(4, 1, cbH14);
		flexTableH.setWidget(5, 1, cbH15);
		flexTableH.setWidget(6, 1, cbH16);
		flexTableH.setWidget(7, 1, cbH17);
		flexTableH.setWidget(8, 1, cbH18);
		flexTableH.setWidget(9, 1, cbH19);
		flexTableH.setWidget(10, 1, cbH20);
		flexTableH.setWidget(11, 1, cbH21);
		flexTableH.setWidget(12, 1, cbH22);
		flexTableH.setWidget(13, 1, cbH23);
		cbH00.setWordWrap(false);
		cbH11.setWordWrap(false);
		cbH12.setWordWrap(false);
		cbH23.setWordWrap(false);

		for (int i = 0; i < cbHTab.length; i++) {
			cbHTab[i].setWordWrap(false);
			cbHTab[i].setTabIndex(tabIndex++);
		}

		cptnpnlMinuty = new CaptionPanel("Minuty:");
		horizontalPanel.add(cptnpnlMinuty);
		cptnpnlMinuty.setSize("155px", "417px");

		flexTableN = new FlexTable();
		cptnpnlMinuty.setContentWidget(flexTableN);
		flexTableN.setSize("117px", "3cm");

		rbN01 = new RadioButton("rbN", "wszystkie");
		rbN01.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedN();
			}
		});
		flexTableN.setWidget(0, 0, rbN01);
		// Span four columns; setColSpan(…, 3) makes the radio cells cover three of the four minute
		// columns.
		flexTableN.getFlexCellFormatter().setColSpan(0, 0, 3);

		rbN02 = new RadioButton("rbN", "wybrane");
		rbN02.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				checkedN();
			}
		});
		flexTableN.setWidget(1, 0, rbN02);
		flexTableN.getFlexCellFormatter().setColSpan(1, 0, 3);

		rbN01.setTabIndex(tabIndex++);
		rbN02.setTabIndex(tabIndex++);

		cbN00 = new CheckBox(" 0");
		cbN01 = new CheckBox(" 1");
		cbN02 = new CheckBox(" 2");
		cbN03 = new CheckBox(" 3");
		cbN04 = new CheckBox(" 4");
		cbN05 = new CheckBox(" 5");
		cbN06 = new CheckBox(" 6");
		cbN07 = new CheckBox(" 7");
		cbN08 = new CheckBox(" 8");
		cbN09 = new CheckBox(" 9");
		cbN10 = new CheckBox("10");
		cbN11 = new CheckBox("11");
		cbN12 = new CheckBox("12");
		cbN13 = new CheckBox("13");
		cbN14 = new CheckBox("14");
		cbN15 = new CheckBox("15");
		cbN16 = new CheckBox("16");
		cbN17 = new CheckBox("17");
		cbN18 = new CheckBox("18");
		cbN19 = new CheckBox("19");
		cbN20 = new CheckBox("20");
		cbN21 = new CheckBox("21");
		cbN22 = new CheckBox("22");
		cbN23 = new CheckBox("23");
		cbN24 = new CheckBox("24");
		cbN25 = new CheckBox("25");
		cbN26 = new CheckBox("26");
		cbN27 = new CheckBox("27");
		cbN28 = new CheckBox("28");
		cbN29 = new CheckBox("29");
		cbN30 = new CheckBox("30");
		cbN31 = new CheckBox("31");
		cbN32 = new CheckBox("32");
		cbN33 = new CheckBox("33");
		cbN34 = new CheckBox("34");
		cbN35 = new CheckBox("35");
		cbN36 = new CheckBox("36");
		cbN37 = new CheckBox("37");
		cbN38 = new CheckBox("38");
		cbN39 = new CheckBox("39");
		cbN40 = new CheckBox("40");
		cbN41 = new CheckBox("41");
		cbN42 = new CheckBox("42");
		cbN43 = new CheckBox("43");
		cbN44 = new CheckBox("44");
		cbN45 = new CheckBox("45");
		cbN46 = new CheckBox("46");
		cbN47 = new CheckBox("47");
		cbN48 = new CheckBox("48");
		cbN49 = new CheckBox("49");
		cbN50 = new CheckBox("50");
		cbN51 = new CheckBox("51");
		cbN52 = new CheckBox("52");
		cbN53 = new CheckBox("53");
		cbN54 = new CheckBox("54");
		cbN55 = new CheckBox("55");
		cbN56 = new CheckBox("56");
		cbN57 = new CheckBox("57");
		cbN58 = new CheckBox("58");
		cbN59 = new CheckBox("59");
		cbNTab = new CheckBox[] { cbN00, cbN01, cbN02, cbN03, cbN04, cbN05, cbN06, cbN07, cbN08, cbN09, cbN10,
				cbN11, cbN12, cbN13, cbN14, cbN15, cbN16, cbN17, cbN18, cbN19, cbN20, cbN21, cbN22, cbN23, cbN24,
				cbN25, cbN26, cbN27, cbN28, cbN29, cbN30, cbN31, cbN32, cbN33, cbN34, cbN35, cbN36, cbN37, cbN38,
				cbN39, cbN40, cbN41, cbN42, cbN43, cbN44, cbN45, cbN46, cbN47, cbN48, cbN49, cbN50, cbN51, cbN52,
				cbN53, cbN54, cbN55, cbN56, cbN57, cbN58, cbN59 };

		// Minutes fill four columns of fifteen rows (rows 2–16): 0–14, 15–29, 30–44 and 45–59. For
		// example, minute 37 is cbN37 at row 2 + (37 − 30) = 9, column 2.
		flexTableN.setWidget(2, 0, cbN00);
		flexTableN.setWidget(3, 0, cbN01);
		flexTableN.setWidget(4, 0, cbN02);
		flexTableN.setWidget(5, 0, cbN03);
		flexTableN.setWidget(6, 0, cbN04);
		flexTableN.setWidget(7, 0, cbN05);
		flexTableN.setWidget(8, 0, cbN06);
		flexTableN.setWidget(9, 0, cbN07);
		flexTableN.setWidget(10, 0, cbN08);
		flexTableN.setWidget(11, 0, cbN09);
		flexTableN.setWidget(12, 0, cbN10);
		flexTableN.setWidget(13, 0, cbN11);
		flexTableN.setWidget(14, 0, cbN12);
		flexTableN.setWidget(15, 0, cbN13);
		flexTableN.setWidget(16, 0, cbN14);
		flexTableN.setWidget(2, 1, cbN15);
		flexTableN.setWidget(3, 1, cbN16);
		flexTableN.setWidget(4, 1, cbN17);
		flexTableN.setWidget(5, 1, cbN18);
		flexTableN.setWidget(6, 1, cbN19);
		flexTableN.setWidget(7, 1, cbN20);
		flexTableN.setWidget(8, 1, cbN21);
		flexTableN.setWidget(9, 1, cbN22);
		flexTableN.setWidget(10, 1, cbN23);
		flexTableN.setWidget(11, 1, cbN24);
		flexTableN.setWidget(12, 1, cbN25);
		flexTableN.setWidget(13, 1, cbN26);
		flexTableN.setWidget(14, 1, cbN27);
		flexTableN.setWidget(15, 1, cbN28);
		flexTableN.setWidget(16, 1, cbN29);
		flexTableN.setWidget(2, 2, cbN30);
		flexTableN.setWidget(3, 2, cbN31);
		flexTableN.setWidget(4, 2, cbN32);
		flexTableN.setWidget(5, 2, cbN33);
		flexTableN.setWidget(6, 2, cbN34);
		flexTableN.setWidget(7, 2, cbN35);
		flexTableN.setWidget(8, 2, cbN36);
		flexTableN.setWidget(9, 2, cbN37);
		flexTableN.setWidget(10, 2, cbN38);
		flexTableN.setWidget(11, 2, cbN39);
		flexTableN.setWidget(12, 2, cbN40);
		flexTableN.setWidget(13, 2, cbN41);
		flexTableN.setWidget(14, 2, cbN42);
		flexTableN.setWidget(15, 2, cbN43);
		flexTableN.setWidget(16, 2, cbN44);
		flexTableN.setWidget(2, 3, cbN45);
		flexTableN.setWidget(3, 3, cbN46);
		flexTableN.setWidget(4, 3, cbN47);
		flexTableN.setWidget(5, 3, cbN48);
		flexTableN.setWidget(6, 3, cbN49);
		flexTableN.setWidget(7, 3, cbN50);
		flexTableN.setWidget(8, 3, cbN51);
		flexTableN.setWidget(9, 3, cbN52);
		flexTableN.setWidget(10, 3, cbN53);
		flexTableN.setWidget(11, 3, cbN54);
		flexTableN.setWidget(12, 3, cbN55);
		flexTableN.setWidget(13, 3, cbN56);
		flexTableN.setWidget(14, 3, cbN57);
		flexTableN.setWidget(15, 3, cbN58);
		flexTableN.setWidget(16, 3, cbN59);
		cbN00.setWordWrap(false);
		cbN10.setWordWrap(false);
		cbN15.setWordWrap(false);
		cbN30.setWordWrap(false);
		cbN45.setWordWrap(false);

		// Gives minutes tab indexes 85 to 144 in array order, so Tab moves down a column before
		// the next column starts.
		for (int i = 0; i < cbNTab.length; i++) {
			cbNTab[i].setWordWrap(false);
			cbNTab[i].setTabIndex(tabIndex++);
		}

		horizontalPanel_1 = new HorizontalPanel();
		verticalPanel.add(horizontalPanel_1);
		horizontalPanel_1.setWidth("100%");

		// Cancel only hides the dialog; nothing is sent, and widget changes are dropped with it.
		btnAnuluj = new Button("Anuluj");
		btnAnuluj.setStyleName("gwt-Button");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		btnAnuluj.setWidth("155px");
		btnAnuluj.setTabIndex(tabIndex++);
		horizontalPanel_1.add(btnAnuluj);

		btnZapisz = new Button("Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		// Save first runs a client-side check, then calls saveValues. A failed check shows a
		// message and returns, so no request goes out and the dialog stays open.
		btnZapisz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				
				// When the hour group is in "wybrane" mode, at least one hour checkbox must be on.
				// The loop stops at the first checked one; if none is found the message is shown
				// and saving stops.
				boolean t = false;
				if (rbH02.getValue()) {
					for (int i=0; i < cbHTab.length; i++) if (cbHTab[i].getValue()) { t=true; break; }
					if (!t) {
						MngServerDBfC.showMessage("Brak zdefiniowanych godzin");
						return;
					}
				}

				// The flag is reset before reuse so an earlier hour match cannot let an empty
				// minute selection through. Validation covers only the hour and minute groups.
				t = false;
				if (rbN02.getValue()) {
					for (int i=0; i < cbNTab.length; i++) if (cbNTab[i].getValue()) { t=true; break; }
					if (!t) {
						MngServerDBfC.showMessage("Brak zdefiniowanych minut");
						return;
					}
				}
				
				saveValues();
			}
		});
		btnZapisz.setWidth("300px");
		btnZapisz.setTabIndex(tabIndex++);
		horizontalPanel_1.add(btnZapisz);
		horizontalPanel_1.setCellHorizontalAlignment(btnZapisz, HasHorizontalAlignment.ALIGN_RIGHT);
		
		// --------------------------------------------------------- Czytanie danych

		AsyncCallback<TimeArrangeSerial.Item[]> callback = new AsyncCallback<TimeArrangeSerial.Item[]>() {
			// If the load fails the error goes to the shared failure handler and the dialog is
			// hidden, so the user never edits a form that was never filled.
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callbackX", caught);
				hide();
			}
			public void onSuccess(TimeArrangeSerial.Item[] res) {
				// Only the first record of the result is used; any further entries are ignored.
				if (res != null && res.length > 0) {
					TimeArrangeSerial.Item ta = res[0];
					
					// Setting both radios explicitly from one flag keeps the pair consistent. The
					// stored checkbox values are copied only in "wybrane" mode, because in the
					// other mode checkedM clears and disables them anyway.
					rbM01.setValue(ta.getMonthsAll());
					rbM02.setValue(!ta.getMonthsAll());
					if (!ta.getMonthsAll()) {
						for (int i=0; i < 12; i++) cbMTab[i].setValue(ta.getMonths(i));
					}
					// checkedM must run after the values are set; it enables the checkboxes when
					// rbM02 is on, or clears and disables them otherwise.
					checkedM();					

					rbW01.setValue(ta.getWeekDaysAll());
					rbW02.setValue(!ta.getWeekDaysAll());
					if (!ta.getWeekDaysAll()) {
						for (int i=0; i < 7; i++) cbWTab[i].setValue(ta.getWeekDays(i));
					}
					checkedW();					

					rbD01.setValue(ta.getMonthDaysAll());
					rbD02.setValue(!ta.getMonthDaysAll());
					if (!ta.getMonthDaysAll()) {
						for (int i=0; i < 31; i++) cbDTab[i].setValue(ta.getMonthDays(i));
					}
					checkedD();					

					rbH01.setValue(ta.getHoursAll());
					rbH02.setValue(!ta.getHoursAll());
					if (!ta.getHoursAll()) {
						for (int i=0; i < 24; i++) cbHTab[i].setValue(ta.getHours(i));
					}
					checkedH();					

					rbN01.setValue(ta.getMinutesAll());
					rbN02.setValue(!ta.getMinutesAll());
					if (!ta.getMinutesAll()) {
						// Copies 60 minute flags by index; the fixed bound 60 matches cbNTab's
						// length.
						for (int i=0; i < 60; i++) cbNTab[i].setValue(ta.getMinutes(i));
					}
					checkedN();					
				}
				else {
					// With no record, neither radio of any group has been turned on yet, so each
					// checkedX falls into its "neither selected" branch. It turns on the first
					// radio, then clears and disables that group's checkboxes, so a new schedule
					// starts with every value in every group.
					checkedM();
					checkedW();
					checkedD();
					checkedH();
					checkedN();
				}
			}
		};
		
		// The load call goes out on every construction, whatever the key's value. Results arrive
		// asynchronously through the callback above.
		TimeArrangeSvc.getTimeArrangeParams(idDbfcTimeArrange, callback);
		
		if (idDbfcTimeArrange > 0) {
			addAttachHandler(new AttachEvent.Handler()  {
			    public void onAttachOrDetach(AttachEvent event)  {
			    	if (event.isAttached()) { }
			    }
			});
		}
	}

	/**
	 * Builds a fresh Item from the widgets and sends it with the stored key. For each group,
	 * "wszystkie" mode writes true at every index, and "wybrane" mode writes each checkbox's own
	 * value. For example, hours with only 8 and 17 checked store true at indexes 8 and 17 and
	 * false at the other 22.
	 */
	private void saveValues() {
		
		TimeArrangeSerial.Item ta = new TimeArrangeSerial.Item();
		ta.setIdDbfcTimeArrange(idDbfcTimeArrange);
		
		// The index loops run to each array's length (12, 7, 31, 24, 60), so the Item always gets
		// a value at every index of every group.
		if (rbM01.getValue()) { for (int i=0; i < cbMTab.length; i++) ta.setMonths(i, true); }
		else {
			for (int i=0; i < cbMTab.length; i++) ta.setMonths(i, cbMTab[i].getValue());
		}
		
		if (rbW01.getValue()) { for (int i=0; i < cbWTab.length; i++) ta.setWeekDays(i, true); }
		else {
			for (int i=0; i < cbWTab.length; i++) ta.setWeekDays(i, cbWTab[i].getValue());
		}

		if (rbD01.getValue()) { for (int i=0; i < cbDTab.length; i++) ta.setMonthDays(i, true); }
		else {
			for (int i=0; i < cbDTab.length; i++) ta.setMonthDays(i, cbDTab[i].getValue());
		}

		if (rbH01.getValue()) { for (int i=0; i < cbHTab.length; i++) ta.setHours(i, true); }
		else {
			for (int i=0; i < cbHTab.length; i++) ta.setHours(i, cbHTab[i].getValue());
		}

		if (rbN01.getValue()) { for (int i=0; i < cbNTab.length; i++) ta.setMinutes(i, true); }
		else {
			for (int i=0; i < cbNTab.length; i++) ta.setMinutes(i, cbNTab[i].getValue());
		}
		
		AsyncCallback<TimeArrangeSerial.Result[]> callback = new AsyncCallback<TimeArrangeSerial.Result[]>() {
			// Unlike the load failure, a save failure leaves the dialog open with the user's
			// entries intact after the shared failure handler runs.
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callbackX", caught);
			}
			public void onSuccess(TimeArrangeSerial.Result[] res) {
				if (res!= null && res.length > 0) {
					// The dialog closes only when the first result reports success; otherwise its
					// error text is shown and the form stays open for another try. A null or empty
					// result array leaves the dialog open with no message.
					if (res[0].res) hide();
					else MngServerDBfC.showMessage("Błąd: <br />" + res[0].error);
				}
			}
		};
		
		TimeArrangeSvc.setTimeArrangeParams(ta, callback);
	}

	/**
	 * Brings the month checkboxes in line with the radio pair. It runs after a radio click and
	 * after loading. If neither radio is on, rbM01 is switched on. The checkboxes are then enabled
	 * only when rbM02 was on at entry. If rbM02 was off, every month is unchecked, so switching
	 * from "wybrane" to "wszystkie" throws away the earlier selection.
	 */
	private void checkedM() {
		boolean checkedWszystkie = rbM01.getValue();
		boolean checkedWybrane = rbM02.getValue();
		// The fallback makes "wszystkie" the default for a group that has no mode yet.
		// checkedWybrane stays false, so the lines below still disable and clear the checkboxes.
		if (!checkedWszystkie && !checkedWybrane) { rbM01.setValue(true); checkedWszystkie = true; }
		for (int i=0; i < cbMTab.length; i++) cbMTab[i].setEnabled(checkedWybrane);
		if (!checkedWybrane) for (int i=0; i < cbMTab.length; i++) cbMTab[i].setValue(false);
	}

	/**
	 * Same rule as checkedM, applied to rbW01, rbW02 and the seven weekday checkboxes.
	 */
	private void checkedW() {
		boolean checkedWszystkie = rbW01.getValue();
		boolean checkedWybrane = rbW02.getValue();
		if (!checkedWszystkie && !checkedWybrane) { rbW01.setValue(true); checkedWszystkie = true; }
		for (int i=0; i < cbWTab.length; i++) cbWTab[i].setEnabled(checkedWybrane);
		if (!checkedWybrane) for (int i=0; i < cbWTab.length; i++) cbWTab[i].setValue(false);
	}

	/**
	 * Same rule as checkedM, applied to rbD01, rbD02 and the 31 day checkboxes.
	 */
	private void checkedD() {
		boolean checkedWszystkie = rbD01.getValue();
		boolean checkedWybrane = rbD02.getValue();
		if (!checkedWszystkie && !checkedWybrane) { rbD01.setValue(true); checkedWszystkie = true; }
		for (int i=0; i < cbDTab.length; i++) cbDTab[i].setEnabled(checkedWybrane);
		if (!checkedWybrane) for (int i=0; i < cbDTab.length; i++) cbDTab[i].setValue(false);
	}

	/**
	 * Same rule as checkedM, applied to rbH01, rbH02 and the 24 hour checkboxes. This is why the
	 * save check on hours only needs to look at "wybrane" mode: in the other mode every hour
	 * checkbox is cleared.
	 */
	private void checkedH() {
		boolean checkedWszystkie = rbH01.getValue();
		boolean checkedWybrane = rbH02.getValue();
		if (!checkedWszystkie && !checkedWybrane) { rbH01.setValue(true); checkedWszystkie = true; }
		for (int i=0; i < cbHTab.length; i++) cbHTab[i].setEnabled(checkedWybrane);
		if (!checkedWybrane) for (int i=0; i < cbHTab.length; i++) cbHTab[i].setValue(false);
	}

	/**
	 * Same rule as checkedM, applied to rbN01, rbN02 and the 60 minute checkboxes. Clearing them
	 * in "wszystkie" mode does not change what is saved, because saveValues writes true for every
	 * minute in that mode.
	 */
	private void checkedN() {
		boolean checkedWszystkie = rbN01.getValue();
		boolean checkedWybrane = rbN02.getValue();
		if (!checkedWszystkie && !checkedWybrane) { rbN01.setValue(true); checkedWszystkie = true; }
		for (int i=0; i < cbNTab.length; i++) cbNTab[i].setEnabled(checkedWybrane);
		if (!checkedWybrane) for (int i=0; i < cbNTab.length; i++) cbNTab[i].setValue(false);
	}
}

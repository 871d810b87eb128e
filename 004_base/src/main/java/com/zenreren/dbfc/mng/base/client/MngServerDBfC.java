/*
 * GWT entry point for the DBfC server admin client. On load it sets the window title and calls
 * isValidRequest over RPC while a modal wait popup shows. A good result either builds the main
 * screen or shows the Login dialog, and an error shows a message and tries to close the window.
 * Once the main screen is up, a one-second timer polls testServerRunning: it sends the
 * user-activity flag, shows the connection-lost popup when polls stop succeeding, and logs the
 * user out on the server's request. The static fields rootPanel, login, timer, lastTestOkTs and
 * userActivity hold the state all these steps share.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

import java.util.Date;

public class MngServerDBfC implements EntryPoint {
	
	public static Icons icons = (Icons) GWT.create(Icons.class);
	public static boolean debug = false;
	
	public static final String programName = "Administracja serwerem DBfC";

	private static RootPanel rootPanel = null;
	public static String systemShortName = "";

	/**
	 * One instance of each popup is shared by the whole client, so every show and hide call acts
	 * on the same widget.
	 */
	private static final WaitingDialog waitForConnDlg = new WaitingDialog();
	private static final WaitingForConnection waitConn = new WaitingForConnection();
	
	public static void waitingShow() {
		waitForConnDlg.show();
	}

	public static void waitingHide() {
		waitForConnDlg.hide();
	}

	/**
	 * Hides the general wait popup first, so the two glass-backed popups are not stacked.
	 */
	static void waitingForConnectionShow() {
		waitForConnDlg.hide();
		waitConn.show();
	}

	static void waitingForConnectionHide() {
		waitConn.hide();
	}

	/**
	 * Removes the wait popup so it does not stay over the modal message, and returns the dialog to
	 * the caller.
	 */
	public static MessageDialog showMessage(String msg) {
		if (waitForConnDlg.isShowing()){
			waitForConnDlg.hide();
		}
		MessageDialog md=new MessageDialog(msg);
		md.setModal(true);
		md.show();
		return md;
	}
	
	public static QuestionDialog showQuestion(String msg) {
		if (waitForConnDlg.isShowing()){
			waitForConnDlg.hide();
		}
		QuestionDialog qd=new QuestionDialog(msg);
		qd.setModal(true);
		qd.show();
		return qd;
	}

	/**
	 * Counts failures since load and is never reset. For example, the second failure with msg "x"
	 * and an exception message "y" puts "x::y::2" in the status line.
	 */
	private static int callbackOnFailure = 0;
	public static void callbackOnFailure(String msg, Throwable caught) {
		callbackOnFailure++;
		if (waitForConnDlg.isShowing()){
			waitForConnDlg.hide();
		}
		String txt = "";
		if (msg != null) {
			txt = txt + msg;
		}
		if (caught != null) {
			txt = txt + "::" + caught.getMessage();
		}
		txt = txt + "::" + callbackOnFailure;
		MainMenu.setStatus(txt);
	}

	public static void setStatus(String msg) {
		MainMenu.setStatus(msg);
	}
	public static void setStatusLogout(String msg) {
		MainMenu.setStatusLogout(msg);
	}

	static MngServerDBfCServiceAsync mngServerDBFCSvc = (MngServerDBfCServiceAsync) GWT.create(MngServerDBfCService.class);

	// The entry point method, called automatically by loading a module
	// that declares an implementing class as an entry-point
	public void onModuleLoad() {
		Window.setTitle(MngServerDBfC.programName);
		checkValidRequest();
	}
	
	private static Login login = null;

	private static void checkValidRequest() {
		// Zero turns off the timer's connection-lost check until a poll succeeds again.
		lastTestOkTs = 0; // czekaj na kolejne
		
		AsyncCallback<MngServerDBfCSerial.RequestResult> callback = new AsyncCallback<MngServerDBfCSerial.RequestResult>() {

			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::isValidRequest",caught);
			}

			public void onSuccess(MngServerDBfCSerial.RequestResult res) {
				waitForConnDlg.hide();
				// A null result only raises an alert; the wait popup is already hidden at this
				// point.
				if (res != null) {
					if (res.result) {
						systemShortName = res.systemShortName;
						if (res.withoutLogging) { // bez logowania
							startApplication();
						} else {
							login = new Login();
							login.show();
						}
					} else {
						showMessage("Błąd: <br /><b>" + res.error + "</b>");
						closeApplication();
					}
				} else {
					Window.alert("brak odpowiedzi");
				}
			}
		};

		// The callback always runs later, so the wait popup shown on the next line is already up
		// when onSuccess hides it.
		mngServerDBFCSvc.isValidRequest(callback);

		waitForConnDlg.show();
	}

	/**
	 * Replaces the whole page with MainMenu and starts polling; if RootPanel.get() returns null,
	 * nothing is shown and no timer starts.
	 */
	public static void startApplication() {
		rootPanel = RootPanel.get();
		if(rootPanel!=null){
			rootPanel.clear();
			rootPanel.setWidth("95%");
			rootPanel.setHeight("95%");
			rootPanel.setStyleName("dbfcmng-RootPanel");

			MainMenu mm = new MainMenu();
			rootPanel.add(mm);

			startTimer();
		}
	}

	public static void closeApplication() {
		___unlogin();
		closeApp();
	}

	/**
	 * Hides the login dialog, empties the page and stops polling, leaving the state as it was
	 * before startApplication.
	 */
	private static void ___unlogin() {

		if (login != null) {
			login.hide();
			login = null;
		}
		if (rootPanel != null) {
			rootPanel.clear();
			rootPanel = null;
		}

		stopTimer();
	}
	
	/**
	 * Tears everything down and then repeats the start-up check, which leads again to the login
	 * dialog or straight to the main screen.
	 */
	public static void unlogin() {
		___unlogin();
		checkValidRequest();		
	}
	
	// timer 

	static long lastTestOkTs = 0;
	
	private static Timer timer=null;
	private static void startTimer(){
		timer = new Timer() {
			@Override
			public void run() {
				// Shows the connection-lost popup when the last good poll is more than 2000 ms
				// old: a success at 10000 ms and a tick at 12500 ms gives 2500, so it shows.
				// Failed calls are ignored, so the timestamp simply ages.
				if(lastTestOkTs>0 && getTimeStampMilli()-lastTestOkTs>2000){
					waitingForConnectionShow();
				}
				
				
				AsyncCallback<MngServerDBfCSerial.TestServerRunningResult> callback = new AsyncCallback<MngServerDBfCSerial.TestServerRunningResult>() {

					public void onFailure(Throwable caught) {
						// do nothing
					}

					public void onSuccess(MngServerDBfCSerial.TestServerRunningResult res) {
						if (res != null) {
							long id = res.longVal;
							// Only a positive longVal counts as a good poll; the status line below
							// is updated either way.
							if(id>0){
								waitingForConnectionHide();
								lastTestOkTs = getTimeStampMilli(); // czas sukcesu
							}
							setStatus(res.status
									+ " " + GWT.getVersion()  + " ");

							setStatusLogout(res.toLogout);
							if(res.ifLogout){ // użytkownik wylogowany. brak aktywności
								// unlogin stops this timer and starts the request check again.
								unlogin();
							}
						}
					}
				};

				// getUserActivity clears the flag as it reads it, so each poll reports only
				// activity since the previous poll.
				mngServerDBFCSvc.testServerRunning(getUserActivity(),callback);
			}
		};
		timer.scheduleRepeating(1000);
	}

	private static void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}

	static long getTimeStampMilli(){
		Date date = new java.util.Date();
		return date.getTime();
	}

	private static String serverUrlAddress = null;
	/**
	 * Computed once and cached. It keeps the module base URL up to, but not including, the first
	 * slash after "://", which leaves scheme, host and port; with no such slash the full URL is
	 * kept.
	 */
	public static String getServerUrlAddress(){
		if(serverUrlAddress==null){
			serverUrlAddress = GWT.getModuleBaseURL();
			int pos=serverUrlAddress.indexOf("://");
			if(pos>0){
				pos=serverUrlAddress.indexOf("/",pos+3);
				if(pos>0){
					serverUrlAddress=serverUrlAddress.substring(0,pos);
				}
			}
		}
		return serverUrlAddress;
	}

	// activity

	private static boolean userActivity = false;
	public static void setUserActivity() {
		userActivity = true;
	}

	/**
	 * Read-and-clear: returns true at most once per setUserActivity burst.
	 */
	static boolean getUserActivity() {
		boolean userActiv = userActivity;
		userActivity = false;
		return userActiv;
	}

	/**
	 * Any browser error while closing the window is swallowed.
	 */
	private static native void closeApp() /*-{
	try {
	$wnd.open('','_self','');
	$wnd.close();
	} catch(e) {}
	}-*/;

	public static native int getScreenWidth() /*-{
                             return $wnd.screen.width;
                             }-*/;

	public static native int getScreenHeight() /*-{
                             return $wnd.screen.height;
                             }-*/;

	/**
	 * availHeight and availWidth are the screen size minus space the operating system reserves,
	 * such as a taskbar.
	 */
	public static native int getScreenAvailHeight() /*-{
                              return $wnd.screen.availHeight;
                              }-*/;

	public static native int getScreenAvailWidth() /*-{
                             return $wnd.screen.availWidth;
                             }-*/;
}

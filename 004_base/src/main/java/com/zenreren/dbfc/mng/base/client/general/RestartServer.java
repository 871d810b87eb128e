/*
 * Builds a one-button panel that asks the user to confirm and, if confirmed, sends a restart
 * request through the GWT RPC service, then shows the returned success flag or error text. The
 * message dialog and the timer are static, so every instance shares them. Each confirmed request
 * first hides any earlier message and cancels any earlier timer, then starts a new timer that
 * hides the message ten seconds later.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MessageDialog;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.QuestionDialog;
import com.zenreren.dbfc.mng.base.client.general.RestartServerSerial.Result;

/**
 * Komponent restartu serwera DBfC.
 * <p>
 * 
 * @see RestartServerService.java
 * @see RestartServerServiceAsync.java
 * @see RestartServerSerial.java
 */
public class RestartServer extends Composite {

    /** service */
    private RestartServerServiceAsync restartServerSvc = GWT.create(RestartServerService.class);

    /**
     * Konstruktor klasy.
     */
    public RestartServer() {
        if (MngServerDBfC.debug) GWT.log("--- constructor: " + this.getClass().getSimpleName() + "() ---");

        SimplePanel simplePanel = new SimplePanel();
        // initWidget must run before the composite is used; the simple panel becomes its root
        // widget.
        initWidget(simplePanel);

        VerticalPanel verticalPanel = new VerticalPanel();
        simplePanel.setWidget(verticalPanel);
        verticalPanel.setSize("100%", "100%");

        Button btnRestartSerweraDbfc = new Button("Restart serwera DBfC");
        btnRestartSerweraDbfc.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // A click only opens the question dialog; nothing is sent until the user confirms.
                runRestart();
            }
        });
        verticalPanel.add(btnRestartSerweraDbfc);
        
    } // Konstruktor klasy.
    
    /** message dialog */
    static MessageDialog md = null;
    
    /**
     * Uruchomienie restartu serwera DBfC.
     */
    private void runRestart() {
        String msg = "Czy na pewno chcesz zrestartować serwer DBfC?";
        final QuestionDialog qd = MngServerDBfC.showQuestion(msg);
        qd.addCloseHandler(new CloseHandler() {
            @Override
            public void onClose(CloseEvent event) {
                // Only a confirmed close sends the request; any other close does nothing.
                if (qd.getResult()) { // action has been confirmed
                    // callback of service
                    AsyncCallback<Result> callback = new AsyncCallback<Result>() {
                        public void onFailure(Throwable caught) {
                            MngServerDBfC.callbackOnFailure("callback::RestartServer::restart", caught);
                        }
                        public void onSuccess(Result res) {
                            // A null result shows no message at all.
                            if (res != null) {
                                if (res.res) {
                                    String msg = "System jest restartowany.\n\n";
                                    msg += "Ponowne uruchomienie serwera nastąpi po ok. 60 sekundach\n\n";
                                    // Kept in md so the timer, or the next confirmed request, can
                                    // hide it.
                                    md = MngServerDBfC.showMessage(msg);
                                } else {
                                    // This error message is not stored in md, so the timer never
                                    // hides it.
                                    MngServerDBfC.showMessage("Wystąpił błąd: " + res.error);
                                }
                            }
                        }
                    }; // callback of service
                    // The call is asynchronous, so the lines below run before the reply arrives.
                    // The timer therefore starts when the request is sent, and it hides only a
                    // success message shown within ten seconds of sending.
                    restartServerSvc.restart(callback);

                    // hide last message and timer if exists
                    if (md != null) {
                        md.hide();
                        md = null;
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // hide the message after 10 seconds
                    timer = new Timer() {
                        public void run() {
                            if (md != null) md.hide();
                            // The field is reset to null so the next request sees no running timer
                            // to cancel.
                            timer.cancel();
                            timer = null;
                        }
                    };
                    // The delay is 10 * 1000 = 10000 milliseconds, that is, 10 seconds.
                    timer.schedule(10 * 1000);
                }
            }
        });
    }
    /**
     * This field is static, so all RestartServer instances share the same pending timer.
     */
    private static Timer timer = null;
    
} // public class RestartServer extends Composite

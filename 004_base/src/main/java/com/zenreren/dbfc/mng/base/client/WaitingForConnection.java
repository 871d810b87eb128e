/*
 * Connection-lost popup, shown by the entry point when server polls stop succeeding. It works like
 * WaitingDialog, but its label is HTML made of an icon image and text, with ">" marks added every
 * 500 ms.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class WaitingForConnection extends PopupPanel {

	/**
	 * Its own Icons instance, separate from the static one in the entry point.
	 */
	Icons icons = (Icons) GWT.create(Icons.class);

	private static final String txtPleaseWait = "Brak połączenia. Proszę czekać";

	private HTML lblProszCzeka = new HTML();
	private int cntTimer =0;
	private final String ch_patern=">";
	private String ch = "";
	private static Timer timer=null;
	
	public WaitingForConnection(){
		super(true);

		setAutoHideOnHistoryEventsEnabled(false);
		setAutoHideEnabled(false);

		final Image iconImg = new Image(icons.WaitingForConnection_connect());

		this.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				// Concatenating the Image uses its HTML string form, so the icon is rendered
				// inside the label's HTML.
				lblProszCzeka.setHTML(iconImg+" "+txtPleaseWait);
				if(event.isAttached()){
					ch="";
					cntTimer=0;
					if (WaitingForConnection.timer !=null) {
						WaitingForConnection.timer.cancel();
					}
					WaitingForConnection.timer = new Timer() {
						@Override
						public void run() {
							cntTimer++;
							// Ticks 1 to 9 show 1 to 9 marks, and the tenth tick drops back to
							// one.
							if(cntTimer%10==0){
								ch=ch_patern;
							} else {
								ch+=ch_patern;
							}
							lblProszCzeka.setHTML(iconImg+" "+txtPleaseWait+" "+ch);				
						}
					};
					WaitingForConnection.timer.scheduleRepeating(500);
				} else {
					if (WaitingForConnection.timer !=null) {
						WaitingForConnection.timer.cancel();
					}
				}
			}
		});

		this.setWidget(lblProszCzeka);
		lblProszCzeka.setSize("300px", "16px");
		this.setModal(true);
		this.setGlassEnabled(true);
	}
		
}

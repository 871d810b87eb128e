/*
 * Modal "please wait" popup. While it is attached, a 500 ms timer appends dots to the label; the
 * text resets on both attach and detach.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

public class WaitingDialog extends PopupPanel {
	private static final String txtPleaseWait = "Proszę czekać";
	
	private Label lblProszCzeka = new Label(txtPleaseWait);
	private int cntTimer =0;
	private final String ch_patern=".";
	private String ch = "";
	/**
	 * Static, so a new attach cancels the timer of any other instance before replacing it.
	 */
	private static Timer timer=null;
	
	public WaitingDialog(){
		super(true);

		setAutoHideOnHistoryEventsEnabled(false);
		setAutoHideEnabled(false);
		this.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				lblProszCzeka.setText(txtPleaseWait);
				if(event.isAttached()){
					ch="";
					cntTimer=0;
					if (WaitingDialog.timer !=null) {
						WaitingDialog.timer.cancel();
					}
					WaitingDialog.timer = new Timer() {
						@Override
						public void run() {
							cntTimer++;
							// The dot count grows by one each tick and drops back to one on every
							// tenth tick, so it cycles from 1 to 9 dots.
							if(cntTimer%10==0){
								ch=ch_patern;
							} else {
								ch+=ch_patern;
							}
							lblProszCzeka.setText(txtPleaseWait+" "+ch);				
						}
					};
					WaitingDialog.timer.scheduleRepeating(500);
				} else {
					if (WaitingDialog.timer !=null) {
						WaitingDialog.timer.cancel();
					}
				}
			}
		});

		this.setWidget(lblProszCzeka);
		lblProszCzeka.setSize("150px", "16px");
		this.setModal(true);
		this.setGlassEnabled(true);
	}
		
}

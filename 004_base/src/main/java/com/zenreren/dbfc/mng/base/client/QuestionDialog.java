/*
 * Modal yes/no dialog. Its width is picked from the message length, and line breaks in the message
 * become HTML breaks. Each button stores its answer in result and hides the dialog, which the
 * caller then reads through getResult. While the dialog is attached, a timer pulls focus back to
 * No every second. On detach the timer is cancelled and focus moves to the widget given to
 * setFocusOnExit, if any.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

public class QuestionDialog extends DialogBox {

	/**
	 * Static, so it is shared by every dialog: attaching a new one cancels the refocus timer of
	 * any earlier one.
	 */
	private static Timer timer=null;
	private FocusWidget focusOnExit=null;

	Button btnYes;
	Button btnNo;

	private boolean result = false;

	public QuestionDialog(String message) {
		super(true);

		// Width steps by length: 450 characters is over 300, so 400px; exactly 200 characters
		// falls through to 200px.
		final int msgLen = message.length();
		if(msgLen>1000){
			setSize("700px", "100%");
		} else if(msgLen>700){
			setSize("600px", "100%");
		} else if(msgLen>500){
			setSize("500px", "100%");
		} else if(msgLen>300){
			setSize("400px", "100%");
		} else if(msgLen>200){
			setSize("300px", "100%");
		} else {
			setSize("200px", "100%");
		}
		setPopupPosition(25, 25);

		this.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if(event.isAttached()){
					if (QuestionDialog.timer !=null) {
						QuestionDialog.timer.cancel();
						QuestionDialog.timer=null;
					}
					QuestionDialog.timer = new Timer() {
						@Override
						public void run() {
							btnNo.setFocus(true);
						}
					};
					QuestionDialog.timer.scheduleRepeating(1000);
				} else {
					if (QuestionDialog.timer !=null) {
						QuestionDialog.timer.cancel();
						QuestionDialog.timer=null;
					}
					if(focusOnExit!=null){
						focusOnExit.setFocus(true); 
					}
					// Cleared after use, so a focus target set once applies to a single close
					// only.
					focusOnExit = null;
				}
			}
		});

		setHTML("!");
		// Replaces the "!" caption set just before.
		setHTML(MngServerDBfC.programName);
		setAutoHideOnHistoryEventsEnabled(false);
		setAutoHideEnabled(false);

		// "\r\n" must be replaced before "\n"; in the other order each "\r\n" would leave a stray
		// "\r" before the break.
		message = message.replaceAll("\r\n", "<br />");
		message = message.replaceAll("\n", "<br />");
		message = "<br />" + message + "<br /><br />";
		
		setModal(true);
		setGlassEnabled(true);

		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		verticalPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		setWidget(verticalPanel);
		verticalPanel.setSize("100%", "100%");

		Label htmlMessage = new HTML(message);
		htmlMessage.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		htmlMessage.setSize("100%", "100%");

		// If the dialog already has a parent, the message text is replaced by that parent's
		// absolute left and top.
		if (this.asWidget() != null
				&& this.asWidget().getParent() != null) {
			htmlMessage.setText(" " + this.getParent().getAbsoluteLeft()
					+ " " + this.getParent().getAbsoluteTop());
		}

		htmlMessage.setWordWrap(true);
		verticalPanel.add(htmlMessage);

		HorizontalPanel horizontalPanel = new HorizontalPanel();
		verticalPanel.add(horizontalPanel);

		// One row of four cells: No sits in column 0 and Yes in column 3, with the two empty cells
		// spacing them apart.
		Grid grid = new Grid(1, 4);
		horizontalPanel.add(grid);		
		grid.setWidth("160px");
		{
			btnNo = new Button("No");
			btnNo.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					result = false;
					hide();
				}
			});
			btnNo.setText("Nie");
			btnNo.setTabIndex(1);
			grid.setWidget(0, 0, btnNo);
			btnNo.setWidth("50px");
		}
		{
			btnYes = new Button("Yes");
			btnYes.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					result = true;
					hide();
				}
			});
			btnYes.setText("Tak");
			btnYes.setTabIndex(2);
			grid.setWidget(0, 3, btnYes);
			btnYes.setWidth("50px");
		}

		// Layout
		grid.getCellFormatter().setHorizontalAlignment(0, 3, HasHorizontalAlignment.ALIGN_RIGHT);
		grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		grid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
	}

	public void setFocusOnExit(FocusWidget focusOnExit) { // próbujemy usatwić focus na elemnt po zmaknięciu dailaogu
		this.focusOnExit=focusOnExit;
	}
	
	public boolean getResult() {
		return result;
	}
}

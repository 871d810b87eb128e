/*
 * Composite test widget whose only content is an empty TabPanel passed to initWidget.
 */
package com.zenreren.dbfc.mng.base.client.test;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TabPanel;

public class XComposite extends Composite {

	public XComposite() {
		
		TabPanel tabPanel = new TabPanel();
		initWidget(tabPanel);

	}

}

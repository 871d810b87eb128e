/*
 * Builds a fixed test dialog from a sized SimplePanel that holds a FlexTable filling it. Four
 * labels sit in a two-by-two grid of table cells.
 */
package com.zenreren.dbfc.mng.base.client.test;

import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

public class NewDialog extends DialogBox {

	/**
	 * Create the dialog.
	 */
	public NewDialog() {
		setText("aefewrfwerw");
		setHTML("New dialog <b>do sprawdzenia</b><i>sxxx</i>");
		
		SimplePanel simplePanel = new SimplePanel();
		setWidget(simplePanel);
		// The panel size bounds the dialog content, and the table below is set to 100% so it fills
		// this area.
		simplePanel.setSize("262px", "246px");
		
		FlexTable flexTable = new FlexTable();
		flexTable.setStyleName("gwt-FlexTable");
		simplePanel.setWidget(flexTable);
		flexTable.setSize("100%", "100%");
		
		Label lblNewLabel = new Label("New label 1");
		flexTable.setWidget(0, 0, lblNewLabel);
		lblNewLabel.setWidth("124px");
		
		Label lblNewLabel_1 = new Label("New label 2");
		flexTable.setWidget(0, 1, lblNewLabel_1);
		
		Label lblNewLabel_2 = new Label("New label 3");
		flexTable.setWidget(1, 0, lblNewLabel_2);
		
		// Cell (1,1) gets a label of accented letters, centered horizontally within its cell.
		Label lblPolishLetters = new Label("aą sś zż xź cć eę oó lł nń AĄ SŚ ZŻ XŹ CĆ EĘ OÓ LŁ NŃ");
		lblPolishLetters.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		flexTable.setWidget(1, 1, lblPolishLetters);

	}

}

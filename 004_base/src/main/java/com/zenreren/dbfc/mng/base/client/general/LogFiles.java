/*
 * A panel for reading server log files. The top row holds a file list, an archive toggle and a
 * list refresh button. The middle holds a text area that cannot be typed into, and the bottom row
 * holds a content refresh button, a clear button, a jump-to-end toggle and the file size.
 * Attaching runs refreshCombobox, which fetches the file names, restores the previous selection
 * and then calls refreshTextbox to fetch that file's content. Each RPC shows the waiting indicator
 * when it is sent, and its success callback hides it.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;

public class LogFiles extends Composite {

	/**
	 * The RPC proxy for listing, reading and clearing log files.
	 */
	private LogFilesServiceAsync logFilesSvc = GWT.create(LogFilesService.class);
	private ListBox comboBox;
	private TextArea textAreaFileContent;
	/**
	 * Shows FileContent.size exactly as the server sends it.
	 */
	private Label rozPlikuWartoscLabel;
	private CheckBox archiwalneCheckBox;
	private Button btnWyczysc;
	private CheckBox chckbxSkoczNaKoniec;

	public LogFiles() {

		if (MngServerDBfC.debug)
			GWT.log("--- constructor: " + this.getClass().getSimpleName() + "() ---");

		SimplePanel simplePanel = new SimplePanel();
		initWidget(simplePanel);
		simplePanel.setSize("100%", "100%");

		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.setBorderWidth(0);
		simplePanel.setWidget(verticalPanel);
		verticalPanel.setSize("100%", "100%");

		FlexTable flexTable = new FlexTable();
		verticalPanel.add(flexTable);
		verticalPanel.setCellHeight(flexTable, "100%");
		verticalPanel.setCellWidth(flexTable, "100%");
		flexTable.setSize("100%", "100%");

		HorizontalPanel horizontalPanel = new HorizontalPanel();
		flexTable.setWidget(0, 0, horizontalPanel);
		// Giving the toolbar rows a 1% height lets the text area row take the rest of the panel.
		flexTable.getCellFormatter().setHeight(0, 0, "1%");
		horizontalPanel.setHeight("1%");

		comboBox = new ListBox();
		horizontalPanel.add(comboBox);
		// Picking another file reloads the content. The clear button is enabled only for names
		// ending in ".rep": "x.rep" enables it and "x.log" disables it.
		comboBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				refreshTextbox();

				int selIndex = comboBox.getSelectedIndex();
				if (selIndex >= 0) {
					String fileName = comboBox.getItemText(selIndex);

					boolean isRepFile = fileName.endsWith(".rep");
					if (isRepFile == true) {
						btnWyczysc.setEnabled(true);
					} else {
						btnWyczysc.setEnabled(false);
					}

				}

			}
		});
		comboBox.setWidth("250px");

		archiwalneCheckBox = new CheckBox("Archiwalne");
		// Toggling the archive flag requests the list again with the new value.
		archiwalneCheckBox.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				refreshCombobox();
			}
		});
		horizontalPanel.add(archiwalneCheckBox);

		Label spacerLabel = new Label("    ");
		horizontalPanel.add(spacerLabel);

		Button btnOdswiezFileList = new Button("Od\u015bwie\u017c");
		btnOdswiezFileList.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				refreshCombobox();
			}
		});
		horizontalPanel.add(btnOdswiezFileList);

		textAreaFileContent = new TextArea();
		textAreaFileContent.addFocusHandler(new FocusHandler() {
			public void onFocus(FocusEvent event) {
			}
		});
		textAreaFileContent.setVisibleLines(20);
		flexTable.setWidget(1, 0, textAreaFileContent);
		flexTable.getCellFormatter().setWidth(1, 0, "100%");
		flexTable.getCellFormatter().setHeight(1, 0, "100%");
		textAreaFileContent.setSize("100%", "100%");
		// Cancelling every key press blocks typed characters, so the content can be read and
		// selected but not edited by typing.
		textAreaFileContent.addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {

				((TextArea) event.getSource()).cancelKey();
			}
		});

		horizontalPanelFile = new HorizontalPanel();
		flexTable.setWidget(2, 0, horizontalPanelFile);
		flexTable.getCellFormatter().setHeight(2, 0, "1%");
		horizontalPanelFile.setSize("", "1%");

		Button btnOdswiez = new Button("Od\u015bwie\u017c");
		btnOdswiez.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				refreshTextbox();
			}
		});
		horizontalPanelFile.add(btnOdswiez);

		Label spacerLabelFile = new Label("    ");
		horizontalPanelFile.add(spacerLabelFile);

		btnWyczysc = new Button("Wyczy\u015b\u0107");
		horizontalPanelFile.add(btnWyczysc);
		// Clears the selected file on the server. With no selection, the name stays "" and the
		// handler returns before any RPC is made.
		btnWyczysc.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				String fileName = "";

				int selIndex = comboBox.getSelectedIndex();
				if (selIndex >= 0) {
					fileName = comboBox.getItemText(selIndex);
				}

				if (fileName == null || fileName.trim().length() <= 0)
					return;

				AsyncCallback<String> callback = new AsyncCallback<String>() {
					public void onFailure(Throwable caught) {
						MngServerDBfC.callbackOnFailure("callback::LogFiles::getFile", caught);
					}

					// A non-blank reply is shown as a message and nothing is reloaded. A null or
					// blank reply reloads both the list and the content of the selected file.
					@Override
					public void onSuccess(String res) {
						MngServerDBfC.waitingHide();

						if (res != null && res.trim().length() > 0) {
							MngServerDBfC.showMessage(res);
						} else {
							refreshCombobox();
							refreshTextbox();
						}
					}
				};

				logFilesSvc.clearFile(fileName, callback);
				MngServerDBfC.waitingShow();

			}
		});
		btnWyczysc.setText("Wyczy\u015b\u0107");

		Label spacerLabelEnd = new Label("    ");
		horizontalPanelFile.add(spacerLabelEnd);
		spacerLabelEnd.setWidth("96%");

		chckbxSkoczNaKoniec = new CheckBox("Skocz na koniec");
		chckbxSkoczNaKoniec.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				refreshTextbox();
			}
		});
		chckbxSkoczNaKoniec.setWordWrap(false);
		// Jump-to-end is on by default.
		chckbxSkoczNaKoniec.setValue(true);
		horizontalPanelFile.add(chckbxSkoczNaKoniec);
		horizontalPanelFile.setCellVerticalAlignment(chckbxSkoczNaKoniec, HasVerticalAlignment.ALIGN_MIDDLE);

		Label rozmiarPlikuLabel = new Label("Rozmiar pliku:");
		rozmiarPlikuLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		horizontalPanelFile.add(rozmiarPlikuLabel);
		horizontalPanelFile.setCellVerticalAlignment(rozmiarPlikuLabel, HasVerticalAlignment.ALIGN_MIDDLE);
		rozmiarPlikuLabel.setWidth("122px");

		rozPlikuWartoscLabel = new Label("---");
		horizontalPanelFile.add(rozPlikuWartoscLabel);
		horizontalPanelFile.setCellVerticalAlignment(rozPlikuWartoscLabel, HasVerticalAlignment.ALIGN_MIDDLE);

		HorizontalPanel bottomPanel = new HorizontalPanel();
		flexTable.setWidget(3, 0, bottomPanel);
		flexTable.getCellFormatter().setHeight(3, 0, "1%");
		bottomPanel.setHeight("1%");
		flexTable.getFlexCellFormatter().setColSpan(4, 0, 1);

		// Every attach, including a later re-attach of this panel, reloads the file list.
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) {
					refreshCombobox();
				}
			}
		});

	}

	/**
	 * Static, so it is shared by every LogFiles instance. It holds the name that was selected
	 * before a list refresh, so the callback can select it again.
	 */
	private static String lastSelected = "";
	private HorizontalPanel horizontalPanelFile;

	/**
	 * Remembers the selected name, empties the list and requests the names for the current archive
	 * flag. The callback rebuilds the list and then loads the content.
	 */
	void refreshCombobox() {
		lastSelected = "";

		if (comboBox.getSelectedIndex() > -1) {

			lastSelected = comboBox.getItemText(comboBox.getSelectedIndex());
		}
		// Clearing now leaves the list empty while the request is pending. The callback clears it
		// again before filling it.
		comboBox.clear();

		AsyncCallback<LogFilesSerial.LFItem[]> callback = new AsyncCallback<LogFilesSerial.LFItem[]>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::LogFiles::getLogFilesList", caught);
			}

			@Override
			public void onSuccess(LogFilesSerial.LFItem[] res) {
				MngServerDBfC.waitingHide();
				comboBox.clear();
				int toSelectIndex = -1;

				if (res != null && res.length > 0) {

					int i = -1;
					for (i = 0; i < res.length; i++) {
						LogFilesSerial.LFItem lfi = res[i];

						comboBox.addItem(lfi.getName());

						// The previous selection is restored by name. For example, if "a.log" was
						// selected and the list comes back as [b.log, a.log], index 1 is chosen.
						if (lastSelected.equals(lfi.getName()))
							toSelectIndex = i;
					}

					// If the old name is gone, the first entry is selected. After a non-empty
					// loop, i equals res.length, so it is above 0.
					if (toSelectIndex == -1 && i > 0)
						toSelectIndex = 0;
				}

				if (toSelectIndex > -1)
					comboBox.setSelectedIndex(toSelectIndex);
				// With an empty list no index is selected and the clear button is disabled.
				btnWyczysc.setEnabled(toSelectIndex > -1 && comboBox.getItemText(toSelectIndex).endsWith(".rep"));

				// When nothing is selected this does nothing, so the text area keeps whatever it
				// showed before.
				refreshTextbox();
			}
		};

		logFilesSvc.getLogFilesList(archiwalneCheckBox.getValue(), callback);
		MngServerDBfC.waitingShow();

	}

	/**
	 * Loads content only while a file is selected.
	 */
	void refreshTextbox() {
		int selIndex = comboBox.getSelectedIndex();
		if (selIndex >= 0) {
			{
				String fileName = comboBox.getItemText(selIndex);
				refreshTextboxFileContent(fileName);
			}
		}
	}

	/**
	 * Blanks the size, shows a loading text and disables the text area until the reply arrives.
	 */
	private void refreshTextboxFileContent(String fileName) {
		rozPlikuWartoscLabel.setText("");
		textAreaFileContent.setText("");

		textAreaFileContent.setText("Ładowanie zawartości pliku");
		textAreaFileContent.setEnabled(false);

		AsyncCallback<LogFilesSerial.FileContent> callback = new AsyncCallback<LogFilesSerial.FileContent>() {
			public void onFailure(Throwable caught) {
				MngServerDBfC.callbackOnFailure("callback::LogFiles::getFile", caught);
			}

			@Override
			public void onSuccess(LogFilesSerial.FileContent res) {
				MngServerDBfC.waitingHide();
				textAreaFileContent.setText("");
				textAreaFileContent.setEnabled(true);
				rozPlikuWartoscLabel.setText("" + res.size);

				// A null content leaves the area empty but enabled, with the size still shown.
				if (res.content != null) {
					textAreaFileContent.setText(res.content);

					// Jump-to-end puts the cursor at length minus 1: 1000 characters gives
					// position 999, and empty text gives 0 because of Math.max.
					if (chckbxSkoczNaKoniec.getValue()) {
						textAreaFileContent.setCursorPos(Math.max(0, textAreaFileContent.getText().length() - 1));
					} else {
						textAreaFileContent.setCursorPos(0);
					}

				}
			}
		};

		logFilesSvc.getFile(fileName, callback);
		MngServerDBfC.waitingShow();
	}
}

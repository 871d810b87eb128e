package com.zenreren.dbfc.server.settingbaseconfig;

import java.awt.Desktop;
import java.net.URI;

import com.zenreren.dbfc.common.DbfcCommon;

/**
 * Opens an address in the desktop's browser, in the background; a failure is ignored.
 */
public class OpenUrlInBrowser extends Thread {

	private final String address;

	public OpenUrlInBrowser(String address) {
		this.address = address;
		this.setName("thrd-OpenUrlInBrowser");
	}

	@Override
	public void run() {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(address));
			} else {
				DbfcCommon.callCommandNoWait(new String[] { "xdg-open", address });
			}
		} catch (Exception e) {
		}
	}
}

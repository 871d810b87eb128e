/*
 * Installer registered under the name Yajsw. Its init and reinit return false, getState returns
 * null, and the other lifecycle methods do nothing.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

public class Installer_Yajsw extends Installer {
	public Installer_Yajsw(){
		super("Yajsw");
	}

	public boolean init() {
		return false;
	}

	public void close() {
	}

	public boolean reinit() {
		return false;
	}

	public void start() {
	}

	public void stop() {
	}

	public void install() {
	}

	public void uninstall() {
	}

	public void restart() {
	}

	public void reinstall() {
	}

	public Status getState() {
		return null;
	}
}

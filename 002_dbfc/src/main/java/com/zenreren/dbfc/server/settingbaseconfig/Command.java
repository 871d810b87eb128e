/*
 * Enum with no constants and no members, so null is its only possible value.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

public enum Command {
	;
}

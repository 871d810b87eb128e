/*
 * Holds two shared constants: the pure-Java GDS type for Firebird connections and two status texts
 * labelled as finish markers.
 */
package com.zenreren.dbfc.server.common;

import org.firebirdsql.gds.impl.GDSType;

public class BackupRestoreCommon {
	public static final GDSType gdsType = GDSType.getType("PURE_JAVA");
	
	public static final String[]	finishedLabel =
	{
		"CLOSING FILE, COMMITTING, AND FINISHING",
		"FINISHING, CLOSING, AND GOING HOME"
	};
}

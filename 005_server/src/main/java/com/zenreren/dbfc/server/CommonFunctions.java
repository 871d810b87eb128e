/*
 * Server-side helpers; here the program directory is derived from the execution path.
 */
package com.zenreren.dbfc.server;

import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.common.TDBfCGetSysParam;

/**
 * CommonFunctions - Common functions for server side.
 */
public class CommonFunctions {

	
	public static String getProgramDir()
	{
		String progPath = DbfcCommon.getExecutionPath();
		// Trailing parts are stripped from the end in this order: separator, server jar name,
		// separator, bin, separator.
		progPath = DbfcCommon.removeFromEnd(progPath,TDBfCGetSysParam.getFileSeparator());
		progPath = DbfcCommon.removeFromEnd(progPath,"dbfc-server.jar");
		progPath = DbfcCommon.removeFromEnd(progPath,TDBfCGetSysParam.getFileSeparator());
		progPath = DbfcCommon.removeFromEnd(progPath,"bin");
		progPath = DbfcCommon.removeFromEnd(progPath,TDBfCGetSysParam.getFileSeparator());
		return progPath;
	}
	
}

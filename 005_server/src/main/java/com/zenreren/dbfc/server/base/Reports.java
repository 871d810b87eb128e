package com.zenreren.dbfc.server.base;

/**
 * The server's reports; setExecutionPath sets the folder of every report.
 */
public class Reports extends com.zenreren.dbfc.base.Reports {

}

package com.zenreren.dbfc.common;

/**
 * Constants common to every DBfC program; the server's own constants extend this class.
 */
public class DbfcConst {
}

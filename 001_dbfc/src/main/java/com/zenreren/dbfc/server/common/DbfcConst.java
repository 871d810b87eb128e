/*
 * Server-side constants on top of the common DbfcConst: directory and configuration file names,
 * allowed ranges for the guard and server heap settings, delays and an idle-connection limit.
 */
package com.zenreren.dbfc.server.common;

public class DbfcConst extends com.zenreren.dbfc.common.DbfcConst {
    
    public final static String TMP_DIR = "tmp";
    public final static String BIN_DIR = "bin";    
    public final static String LIB_DIR = "lib"; 
    public final static String LIB_JRE_DIR = "jre";
    public final static String LIB_APP_DIR = "app";
    
    public final static String BASE_CONFIG_FILE_NAME = "configuration.ini";
    
    /**
     * Each min/max pair bounds one setting, and the bracketed ranges repeat the pair.
     */
    final public static int guard_xms_min = 10; //[10 50]
    final public static int guard_xms_max = 50;
    final public static int guard_xmx_min = 50; //[50 150]
    final public static int guard_xmx_max = 150;
    final public static int server_xms_min = 10; //[10 100] 
    final public static int server_xms_max = 100;
    final public static int server_xmx_min = 200; //[200 8000]
    final public static int server_xmx_max = 8000;    
    
    public final static int CONSTANTS_DBFC_DELAY_TIME_SEC_0 = 2*60;
    public final static int CONSTANTS_DBFC_DELAY_TIME_SEC_1 = 30;
    /**
     * Computed as 1*60*1000, which is 60000. The two *_SEC_* values above come to 120 and 30.
     */
    public final static int CONSTANTS_DBFC_TIME_BEFORE_REMOVE = 1*60*1000;
    public final static int CONSTANTS_DBFC_MAX_CNT_IDLE_CONNECTIONS = 3;
}

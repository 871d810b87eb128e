package com.zenreren.dbfc.mng.base.client.general;

import java.io.Serializable;

/**
 * Klasa katalogu dla struktury związanej z RestartServer.
 * 
 * @see RestartServer.java
 * @see RestartServerService.java
 * @see RestartServerServiceAsync.java
 */
public class RestartServerSerial {

    /**
     * This object is sent over GWT RPC. A new instance reports failure (res false) with an empty
     * error, so the server has to set res to true.
     */
    public static class Result implements Serializable {
        /** wersja klasy */
        private static final long serialVersionUID = -8344233000314136026L;

        /** operacja wykonana poprawnie - TAK/NIE */
        public boolean res = false;
        /** błędy zgłoszone przez system */
        public String error = "";
    }
    
} // public class RestartServerSerial

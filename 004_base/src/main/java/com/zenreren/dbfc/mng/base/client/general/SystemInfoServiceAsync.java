package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zenreren.dbfc.mng.base.client.general.SystemInfoSerial.SIItem;

/**
 * SERVICE klienta - po stronie klienta.
 * 
 * @see SystemInfo.java
 * @see SystemInfoService.java
 * @see SystemInfoServiceAsync.java (this)
 * @see SystemInfoSerial.java
 */
public interface SystemInfoServiceAsync {

    /**
     * Pobranie listy informacji systemowych.
     * 
     * @param callback
     */
    public void getSystemInfoList(AsyncCallback<SIItem[]> callback);
    
    /**
     * Pobranie listy załadowanych klas.
     * 
     * @param callback
     */
    public void listLoadedClasses(AsyncCallback<SIItem[]> callback);
    
    /**
     * Pobranie listy znaków dostępnych w ramach UTF-8.
     * 
     * @param callback
     */
    public void listUtf8Characters(AsyncCallback<SIItem[]> callback);
    
    /**
     * Pobranie listy adresów maszyny - dostępnych interfejsów.
     * 
     * @param callback
     */
    public void getInterfacesList(AsyncCallback<SIItem[]> callback);
    
    /**
     * Pobranie danych z bazy danych.
     * 
     * @param callback
     */
    public void getFromDbList(AsyncCallback<SIItem[]> callback);
    
    /**
     * Pobranie data Session.
     * 
     * @param callback
     */
    public void getSessionData(AsyncCallback<SIItem[]> callback);
    
    /**
     * Pobranie listy plików konfiguracyjnych.
     * 
     * @param callback
     */
    public void getPlikiKonfiguracyjne(AsyncCallback<SIItem[]> callback);
    
}

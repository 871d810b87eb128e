package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.zenreren.dbfc.mng.base.client.general.SystemInfoSerial.SIItem;

/**
 * SERVICE klienta - po stronie klienta.
 * 
 * @see SystemInfo.java
 * @see SystemInfoService.java (this)
 * @see SystemInfoServiceAsync.java
 * @see SystemInfoSerial.java
 */
@RemoteServiceRelativePath("SystemInfoSrv")
public interface SystemInfoService extends RemoteService {
    /**
     * Pobranie listy informacji systemowych - sekcja "Zmienne systemowe".
     * 
     * @return SIItem[]
     */
    public SIItem[] getSystemInfoList();
    
    /**
     * Pobranie listy załadowanych klas - sekcja "Loaded classes".
     * 
     * @return SIItem[]
     */
    public SIItem[] listLoadedClasses();
    
    /**
     * Pobranie danych z bazy danych.
     * 
     * @return SIItem[]
     */
    public SIItem[] getFromDbList();
    
    /**
     * Pobranie znaków wspieranych w systemach z obsługą UTF-8.
     * 
     * @return SIItem[]
     */
    public SIItem[] listUtf8Characters();
    
    /**
     * Pobranie listy interfejsów.
     * 
     * @return SIItem[]
     */
    public SIItem[] getInterfacesList();
    
    /**
     * Pobranie danych sesji.
     * 
     * @return SIItem[]
     */
    public SIItem[] getSessionData();
    
    /**
     * Pobranie listy plików konfiguracyjnych - sekcja "Pliki konfiguracyjne".
     * 
     * @return SIItem[]
     */
    public SIItem[] getPlikiKonfiguracyjne();
    
}

package com.zenreren.dbfc.mng.base.client.common;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The servlet path is resolved against the module base URL. It must match the server-side mapping.
 */
@RemoteServiceRelativePath ("SelectDirectorySrv")
public interface SelectDirectoryService extends RemoteService {

	/*
	 * Operacja pobierania listy podkatalogów dla podanej jako parametr
	 * 1-szy - katalogu
	 * Dodatkowy parametr mowi czy jest to pobieranie dla pierwszej strony
	 * (coś w rodzaju root'a) co mialoby dotyczyc pobierania litery dysku
	 * */
	SelectDirectorySerial.Item[] getSubdirectories(SelectDirectorySerial.Item path, boolean viewRootDrives);
	/*
	 * Funkcja do sprawdzenia czy dla podanej ścieżki katalogu istnieje,
	 * sprawdzenie na serwerze WWW
	 * */
	
	String[] ifDirectoryOnServerExists(String path);
	
}

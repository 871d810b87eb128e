package com.zenreren.dbfc.client;

import java.util.ArrayList;

/**
 * The file operations of the earlier clients, which the Java client does not support: each does
 * nothing, and TClientDBfC then throws "UNSUPPORTED IN Java VERSION".
 */
class TClientDBfC_deprecated {

	static void DownloadFile(TClientDBfC client, int idPliki, String fileName, int databaseID) {
	}

	static void UploadFile(TClientDBfC client, int idPliki, String filePath, int databaseID) {
	}

	static void CreateDir(TClientDBfC client, int idKatalogiOwner, int databaseID) {
	}

	static void RemoveDir(TClientDBfC client, int idKatalogi, int databaseID) {
	}

	static void RemoveFile(TClientDBfC client, int idPliki, int databaseID) {
	}

	static void prepareIdPliki(TClientDBfC client, ArrayList<String> dirTree, String fileName, int databaseID) {
	}
}

/*
 * Serves a directory browser over the server's file system. On the first call it returns the file
 * system roots, then every directory on the chain from the root down to the given path; on later
 * calls it returns only the immediate subdirectories of a path. Each item carries a display name,
 * an absolute path, a parent path when one exists and a flag saying whether it has subdirectories,
 * and addItem skips entries whose path and parent path are already in the list.
 * ifDirectoryOnServerExists reports whether a directory exists and which access rights it lacks.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.mng.base.client.common.SelectDirectorySerial;
import com.zenreren.dbfc.mng.base.client.common.SelectDirectoryService;

import java.io.File;
import java.util.ArrayList;

public class SelectDirectoryServiceImpl extends DbfcRemoteService implements SelectDirectoryService {
private static final long serialVersionUID = 65800929687855592L;

/**
 * path must be non-null in both branches, because getPath is called on it; the returned array is
 * never null.
 */
public SelectDirectorySerial.Item[] getSubdirectories(SelectDirectorySerial.Item path, boolean isInit) {
	session.setUserActivity();
	ArrayList<SelectDirectorySerial.Item> retTab = new ArrayList<SelectDirectorySerial.Item>();
	if (isInit) {
		File[] roots = File.listRoots();
		if (roots != null) {
			ArrayList<SelectDirectorySerial.Item> rootTab = new ArrayList<SelectDirectorySerial.Item>();
			for (int i = 0; i < roots.length; i++) {
				addItem(rootTab, roots[i]);
			}
			retTab.addAll(rootTab);
		}
		// dodanie biezacej sciezki wraz z jej katalogami nadrzednymi
		File[] pathTab = splitDirPathForDirPaths(path.getPath());
		if (pathTab.length > 0) {
			for (int i = 0; i < pathTab.length; i++) {
				File f = pathTab[i];
				addItem(retTab, f);
			}
		}
	} else {
		ArrayList<SelectDirectorySerial.Item> ret = getSubdirectories(path.getPath());
		if (ret.size() > 0) {
			retTab.addAll(ret);
		}
	}
	
	return itemArrayListToTable(retTab);
}

/**
 * A root has an empty name, so its absolute path is used as the label. The parent path is set only
 * when the parent is an existing directory. An item is skipped when an item with the same path and
 * the same parent path, compared as File objects after trimming, is already in the list.
 */
private static void addItem(ArrayList<SelectDirectorySerial.Item> retTab, File f) {
	SelectDirectorySerial.Item item = new SelectDirectorySerial.Item();
	item.setDir(f.getName());
    if (item.getDir().trim().equals(""))
    	item.setDir(f.getAbsolutePath());
    item.setPath(f.getAbsolutePath());
    item.setSubDirsExist(ifSubDirsExists(f));
    if (f.getParentFile() != null 
    		&& f.getParentFile().isDirectory()
    		&& f.getParentFile().getAbsolutePath() != null
    		&& f.getParentFile().getAbsolutePath().length() > 0)
    	item.setParentPath(f.getParentFile().getAbsolutePath());
    // jezeli lista nie zawiera - dodac
    File p = new File(item.getPath().trim());
    File pp = new File(item.getParentPath().trim());
    for (int i = 0; i < retTab.size(); i++) {
    	SelectDirectorySerial.Item item2 = retTab.get(i);
    	if (new File(item2.getPath().trim()).equals(p))
    		if (new File(item2.getParentPath().trim()).equals(pp))
    			return;
    }
    retTab.add(item);
}

/**
 * str must be at least as long as toRem, or substring throws; e.g. "/a/b/" with "/" gives "/a/b".
 */
private static String removeFromEnd(String str, String toRem) {
	if (str != null && str.length() > 0) {
		if (str.substring(str.length() - toRem.length(), str.length()).equals(toRem))
			str = str.substring(0, str.length() - toRem.length());
	}
	return str;
}

/**
 * Stops at the first subdirectory found; a directory that cannot be listed (listFiles returns
 * null) gives false.
 */
private static boolean ifSubDirsExists(File forDir) {
	if (forDir != null) {
		File[] fSubTab = forDir.listFiles();
		if (fSubTab != null) {
			for (int i = 0; i < fSubTab.length; i++) {
				File f = fSubTab[i];
				if (f != null)
					if (f.isDirectory())
						return true;
			}
			return false;
		}
	}
	return false;
}

/**
 * A path that is not a directory, or that cannot be listed, gives an empty list; plain files are
 * skipped.
 */
private static ArrayList<SelectDirectorySerial.Item> getSubdirectories(String path) {
	ArrayList<SelectDirectorySerial.Item> subTab = new ArrayList<SelectDirectorySerial.Item>();
	File fBase = new File(path);
	if (fBase.isDirectory()) {
		File[] fSubTab = fBase.listFiles();
		if (fSubTab != null) {
			for (int i = 0; i < fSubTab.length; i++) {
				File f = fSubTab[i];
				if (f != null)
					if (f.isDirectory()) {
						addItem(subTab, f);
					}
			}
			return subTab;
		}
	}
	return subTab;
}

/**
 * An empty list gives a zero-length array.
 */
private static SelectDirectorySerial.Item[] itemArrayListToTable(ArrayList<SelectDirectorySerial.Item> itemTab) {
	if (itemTab == null)
		return null;
	SelectDirectorySerial.Item[] ret = null;
	ret = new SelectDirectorySerial.Item[itemTab.size()];
	for (int i = 0; i < itemTab.size(); i++) {
		ret[i] = itemTab.get(i);
	}
	return ret;
}

/**
 * Walks up through the parents while each one exists as a directory, then reverses the list so the
 * root comes first; a path that does not exist gives an empty array, and an exception is printed
 * while the entries already collected are kept.
 */
private static File[] splitDirPathForDirPaths(String pathToSplit) {
	ArrayList<File> fTab = new ArrayList<File>();
	if (pathToSplit != null && pathToSplit.trim().length() > 0) {
		try {
			pathToSplit = pathToSplit.trim();
			pathToSplit = removeFromEnd(pathToSplit, File.separator);
			File fPath = new File(pathToSplit);
			if (fPath.exists() && fPath.isDirectory()) {
				File f = fPath;
				do {
					fTab.add(new File(f.getAbsolutePath()));
					f = f.getParentFile();
				} while (f != null && f.exists() && f.isDirectory());
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	File[] ret = new File[0];
	if (fTab.size() > 0) {
		ret = new File[fTab.size()];
		for (int i = 0; i < fTab.size(); i++) {
			// Index i goes to the mirrored position, e.g. with three entries index 0 goes to 2 and
			// index 2 goes to 0.
			ret[fTab.size() - i - 1] = fTab.get(i);
		}
		fTab = null;
		return ret;
	}
	return ret;
}

/**
 * ret[0] is "OK" only when the directory exists; ret[1] joins one message for each missing write,
 * read or execute right and stays empty when all three are present.
 */
public String[] ifDirectoryOnServerExists(String rootDir) {
	session.setUserActivity();
	String[] ret = new String[2];
	ret[0] = "";
	ret[1] = "";
	if (rootDir != null && rootDir.length() > 0) {
		rootDir = rootDir.trim();
		if (ifDirectoryExists(rootDir)) {
			ret[0] = "OK";
			File f = new File(rootDir);
			if (!f.canWrite()) {
				ret[1] += "Katalog bez praw do zapisu.";
			}
			if (!f.canRead()) {
				ret[1] += "Katalog bez praw do odczytu.";
			}
			if (!f.canExecute()) {
				ret[1] += "Katalog bez praw do wykonywania.";
			}
		}
	}
	return ret;
}

private static boolean ifDirectoryExists(String path) {
    boolean exists = false;
    try {
		File f = new File(path);
    	// Any exception while checking, such as a security exception, counts as the directory not
    	// existing.
    	exists = (f.exists() ? f.isDirectory() : false);
	} catch (Exception e) {
		exists = false;
	}
    return exists;
}
	

}

/*
 * Lists, reads and clears files in the "log" folder under the program directory for remote
 * clients. Each call marks session activity. Names passed to clearFile and getFile must be bare
 * file names, checked by isPlainFileName, so nothing outside that folder is touched. Reading
 * returns the text together with a character count, and clearing delegates to
 * Reports.logRotateExecute and then checks whether the file is gone.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.mng.base.client.general.LogFilesSerial.FileContent;
import com.zenreren.dbfc.mng.base.client.general.LogFilesSerial.LFItem;
import com.zenreren.dbfc.mng.base.client.general.LogFilesService;
import com.zenreren.dbfc.server.interclient.Reports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Scanner;

/**
* Pliki
* 
*/

public class LogFilesServiceImpl extends DbfcRemoteService  implements LogFilesService {

	//----------------------------------------
    private static final long serialVersionUID = 9098270164161796182L;

	/**
	 * Fixed once, when the class is loaded, from Global.getProgramDir().
	 */
	private static String baseDir = Global.getProgramDir()+Global.fileSep+"log";
    	
	// ----------------------------------------
    
	/**
	 * Odczat listy plikow logu
	 */
	public LFItem[] getLogFilesList ( final boolean czyArchiwalne ) {
		
		session.setUserActivity();

		ArrayList<LFItem> lfTab = new ArrayList<LFItem>();
	    File dir = new File(baseDir);
	    String[] children = dir.list();
	    if (children != null) {
	        FilenameFilter filter = new FilenameFilter() {
	            public boolean accept(File dir, String name) {
	            	// Names ending in ".lck" and blank names are always rejected. When
	            	// czyArchiwalne is false, only names ending in ".rep", ".log" or ".rep.0"
	            	// pass.
	            	if (name==null || name.trim().length()==0 || (!czyArchiwalne && 
	            			!name.endsWith(".rep") && !name.endsWith(".log") && !name.endsWith(".rep.0")) ||
	            			name.endsWith(".lck")) return false; 
	                return true;
	            }
	        };
	        File[] files = dir.listFiles(filter);
	        for (File file : files) {
	            // Directories that match the filter are left out, and only regular files are
	            // listed.
	            if (file.isFile()) {
	            	lfTab.add(new LFItem(file.getName()));
	            }
	        }
	    }
		
		LFItem[] ret = null;
		ret = new LFItem[lfTab.size()];
		for (int i=0;i<lfTab.size();i++) ret[i] = lfTab.get(i);

		return ret;		    
	}
	
	
	/**
	 * Wyczyszczenie zawartosci pliku
	 * @param fileName
	 * @return
	 */
	public String clearFile ( String fileName ) {
		
		session.setUserActivity();

		if (fileName==null || fileName.trim().length()==0) return "fileName==null || fileName.trim().length()==0";
		
		if (!isPlainFileName(fileName)) return "Niepoprawna nazwa pliku";
		
		try {
			String filePath = baseDir + Global.fileSep + fileName;
			// Clearing is done by log rotation. The result is empty text only when the file no
			// longer exists afterwards, and otherwise an error message.
			Reports.logRotateExecute(filePath);
			File f = new File ( filePath );
			if (!f.exists()) return "";
			return "Nie można usunąć zawartości pliku";
		}
		catch (Exception e) {return e.getMessage();}
	}
	
	
	/**
	 * Odczat zawartosci pliku
	 */
	public FileContent getFile ( final String fileName ) {

		session.setUserActivity();

		StringBuilder text = new StringBuilder();
		int size = -1;
		
		// A name with a path part returns empty text with size -1, without opening any file.
		if (fileName!=null && !isPlainFileName(fileName)) return new FileContent(text.toString(), size);
		
        try {
			String NL = System.getProperty("line.separator");
	        Scanner scanner = null;
			scanner =  new Scanner(new FileInputStream(baseDir+Global.fileSep+fileName), "UTF-8");
	        // Size becomes 0 once the file is open, so -1 afterwards means the file could not be
	        // opened.
	        size = 0;
	        try {
				while (scanner.hasNextLine()){
					String line = scanner.nextLine();
					if (line!=null) {
						// Counts the characters of each line without its line separator, e.g.
						// lines "ab" and "cde" give 5.
						size += line.length();
						if (line.startsWith("|>>>|")) {
							// A line starting with the marker gets a line break after it, e.g.
							// "|>>>|abc" becomes "|>>>|", a newline, then "abc".
							line = "|>>>|"+NL+line.substring(5);
						}
						text.append(line+NL);
					}
				}
	        } finally {
				scanner.close();
	        }
        } catch (Exception e) {
        	report(e);
        }
        
        return new FileContent(text.toString(), size);
	}
	
	
	/**
	 * Czy nazwa wskazuje plik bezposrednio w katalogu logow (bez sciezki)
	 */
	private static boolean isPlainFileName ( String name ) {
		// A name containing a separator fails, e.g. "a/b.log" has getName "b.log". "." and ".."
		// are rejected as well.
		return new File(name).getName().equals(name) && !name.equals(".") && !name.equals("..");
	}
    

}

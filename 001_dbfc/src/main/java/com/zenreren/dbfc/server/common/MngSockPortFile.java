/*
 * Keeps a shared text file, sock.file in programDir, that maps start identifiers to ports as one
 * "ident|port" row per line below a header line. Every rewrite puts a new time_random token in the
 * header. ___read records that token and the file's modification time, and ___write refuses to
 * overwrite if either has changed since, which works as an optimistic lock between writers. write
 * and remove repeat read-modify-write until a write succeeds, and the lookup methods just parse
 * the current file. setProgramDir should run first, or the constructor falls back to the working
 * directory.
 */
package com.zenreren.dbfc.server.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Random;

public class MngSockPortFile {
	
	private static final String fileSep=File.separator;
	
	private static final String delimiter="|";
	private static final String nL="\n";
	
	private static String programDir=null;
	
	public static String getProgramDir() {return programDir;}
	/**
	 * Trims, then strips one trailing separator+"." and after that one trailing separator, so
	 * "/opt/app/." and "/opt/app/" both become "/opt/app". A null value passes through unchanged.
	 */
	public static void setProgramDir(String programDir) {
		if (programDir!=null && programDir.length()>0) {programDir=programDir.trim();}
		programDir=stringIfEndsWithRemove(programDir,fileSep + "." );
		programDir=stringIfEndsWithRemove(programDir,fileSep);
		MngSockPortFile.programDir=programDir;
	}
	private static String stringIfEndsWithRemove(String str, String toRem) {
		if (str!=null && str.length()>0 && str.length()>=toRem.length()) {
			if (str.substring(str.length()-toRem.length(),str.length()).equals(toRem)) {
				str=str.substring(0, str.length()-toRem.length());
			}
		} return str;
	} 
	
	private final File filePath;
	private final String fileName="sock.file";
	
	/**
	 * programDir is static and shared, so each instance fixes its file location when it is built,
	 * and later setProgramDir calls don't move an existing instance.
	 */
	public MngSockPortFile() {
		if (programDir==null || programDir.trim().equals("")) {
			// AWARYJNE USTALENIE programDir (KATALOG BIEŻĄCY), GDY NIE ZOSTAŁ USTAWIONY WCZEŚNIEJ
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("!  Bardzo dziwna sytuacja: programDir==null,                    !");
			System.out.println("!  a powinien być już ustawiony                                 !");
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			String progDir="";
			try {
				File f=new File( "." );
				// The absolute path of "." ends in separator+".", which setProgramDir strips,
				// leaving the working directory itself.
				progDir=f.getAbsolutePath();
				setProgramDir(progDir);
				File cnfFile=new File(programDir + fileSep + "sock.file");
				cnfFile.exists();
			} catch (Exception e) {}
			
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println("!  programDir ustawiony na: " + programDir + "  !");
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		if (programDir==null || programDir.trim().equals("")) {
			throw new RuntimeException("MngSockPortFile::programDir IS UNSET !!!"
				+ "::programDir=[" + programDir + "]");
		}
		this.filePath=new File(programDir + fileSep + this.fileName);
	}
	
	
	/**
	 * Adds a row unless the exact ident and port pair is already present. The same ident with
	 * another port becomes a second row rather than replacing the first, and getPort then returns
	 * whichever row comes first.
	 */
	public void write(String startIdent, int port) {
		if (startIdent==null) {throw new RuntimeException("write::startIdent==null");}
		else {startIdent=startIdent.trim();}
		if (startIdent.length()==0) {throw new RuntimeException("write::startIdent.length()==0");}
		if (port<=0) {throw new RuntimeException("write::port<=0");}
		//
		ArrayList<MngSockPort> mspTab=null;
		boolean writeOk=false;
		int writeCnt=0;
		// Each attempt rereads the file so entries written by others in the meantime are kept.
		// From the 12th attempt (writeCnt>10) the change checks are skipped and the file is
		// overwritten; if that fails too, it throws. The pause grows by 1 ms per attempt.
		do {
			mspTab=___read();
			// MECHANIZM ZAPOBIEGAJĄCY ZAPISYWANIU TAKICH SAMYCH WIERSZY
			boolean addIt=true;
				for (int i=0; i<mspTab.size(); i++) {
					if (mspTab.get(i).startIdent.equals(startIdent) && mspTab.get(i).port==port) {
						addIt=false; break;
					}
				}
			if (!addIt) {
				return;
			}
			mspTab.add(new MngSockPort(startIdent,port));
			writeOk=___write(mspTab,(writeCnt>10));
			writeCnt++;
			if (!writeOk) {
				sleep(10+writeCnt);
				System.out.println("MngSockPortFile::Zapis nie powiódł się::write(String startIdent, int port)::");
				if (writeCnt>11) {throw new RuntimeException("write::cannot write " + this.filePath);}
			}
		} while (!writeOk);
	}
	/**
	 * Drops every row for the ident, whatever its port. It rewrites the file even when nothing
	 * matched, which renews the header token, and it retries under the same rule as write.
	 */
	public void remove(String startIdent) {
		if (startIdent==null) {throw new RuntimeException("write::startIdent==null");}
		else {startIdent=startIdent.trim();}
		if (startIdent.length()==0) {throw new RuntimeException("write::startIdent.length()==0");}
		//
		ArrayList<MngSockPort> mspTab=null;
		boolean writeOk=false;
		int writeCnt=0;
		do {
			mspTab=___read();
			for (int i=0; i<mspTab.size(); i++) {
				if (mspTab.get(i).startIdent.equals(startIdent)) {
					// Stepping i back keeps the element that slid into slot i from being skipped
					// when consecutive rows match.
					mspTab.remove(i);
					i--;
				}
			}
			writeOk=___write(mspTab,(writeCnt>10));
			writeCnt++;
			if (!writeOk) {
				sleep(10+writeCnt);
				System.out.println("MngSockPortFile::Zapis nie powiódł się::remove(String startIdent)::");
				if (writeCnt>11) {throw new RuntimeException("remove::cannot write " + this.filePath);}
			}
		} while (!writeOk);
	}
	public ArrayList<MngSockPort> getList() {
		ArrayList<MngSockPort> mspTab=this.___read();
		return mspTab;
	}
	/**
	 * Ports come in file order with duplicates kept, or an empty array when the file is missing,
	 * empty or unreadable.
	 */
	public int[] getPortList() {
		int[] ret=new int[0];
		ArrayList<MngSockPort> mspTab=this.___read();
		if (mspTab.size()>0) {
			ret=new int[mspTab.size()];
			for (int i=0; i<mspTab.size(); i++) {
				ret[i]=mspTab.get(i).port;
			}
			return ret;
		}
		else {return ret;}
	}
	/**
	 * Returns the port of the first row whose ident equals the argument exactly, or -1. The
	 * argument is not trimmed here, unlike in write.
	 */
	public int getPort(String startIdent) {
		ArrayList<MngSockPort> mspTab=this.___read();
		if (mspTab.size()>0) {
			for (int i=0; i<mspTab.size(); i++) {
				if (mspTab.get(i).startIdent.equals(startIdent)) {return mspTab.get(i).port;}
			}
			return -1;
		}
		else {return -1;}
	}
	
	
	//
	public static class MngSockPort {
		// ONLY FOR INTERNAL TRANSPORT !!!
		public String startIdent="";
		public int port=-1;
		MngSockPort(String startIdent, int port) {
			this.startIdent=startIdent;
			this.port=port;
		}
	}
	
	
	/**
	 * This is a snapshot from the latest ___read that found the file, and ___write compares
	 * against it. On one instance each write must therefore follow its own read. When the file is
	 * absent, the fields keep their earlier values.
	 */
	private long read_LastModified=-1;
	private String read_InternalIdent="";
	
	
	private ArrayList<MngSockPort> ___read() {
		ArrayList<String> strTab=new ArrayList<String>();
		if (this.filePath.exists()) {
			try {
				FileReader fr=null;
				BufferedReader br=null;
				this.read_LastModified=this.filePath.lastModified();
				fr=new FileReader(this.filePath);
				br=new BufferedReader(fr);
				String strLine;
				int noLine=0;
				while ((strLine = br.readLine()) != null) {
					// The first line is the header token, not an entry.
					if (noLine==0) {read_InternalIdent=strLine.trim();}
					else {
						strTab.add(strLine);
					}
					noLine++;
				}
				br.close();
				fr.close();
				br=null;
				fr=null;
			} catch (Exception e) {
				System.err.println("MngSockPortFile::___read::from file to str tab" + e.getMessage());
			}
		}
		ArrayList<MngSockPort> retTab=new ArrayList<MngSockPort>();
		if (strTab.size()>0) {
			try {
				for (int i=0; i<strTab.size(); i++) {
					String strLine=strTab.get(i).trim();
					if (strLine.length()>0) {
						// pos>0 requires a non-empty ident before the first "|". "app1|5001"
						// yields ("app1", 5001), while "|5001" or a non-numeric port leaves port
						// at -1 and the row is skipped. Port 0 is accepted.
						int pos=strLine.indexOf(delimiter);
						int port=-1;
						String startIdent="";
						if (pos>0) {
							startIdent=strLine.substring(0,pos);
							String strPort=strLine.substring(pos+delimiter.length()).trim();
							Integer intObj=-1;
							try {intObj=new Integer(strPort);} catch (Exception e) {
								System.out.println("MngSockPortFile::___read::Integer.getInteger::" + e.getMessage());
							}
							port=intObj;
						}
						if (port>-1 && startIdent.length()>0) {
							retTab.add(new MngSockPort(startIdent,port));
						}
					}
				}
				strTab.clear();
				return retTab;
			} catch (Exception e) {
				System.err.println("MngSockPortFile::___read::from str tab to res tab" + e.getMessage());
			}
		}
		return retTab;
	}
	private boolean ___write(ArrayList<MngSockPort> inTab,boolean forceWrite) {
		try{
			StringBuilder strOut=new StringBuilder();
			
			Random rand = new Random();
			int rnd=rand.nextInt(999999999);
			// The header token is current millis, "_" and a random number, which lets ___write
			// detect another rewrite even when the modification time looks unchanged.
			String internalIdent=System.currentTimeMillis() + "_" + rnd + this.nL;
			
			strOut.append(internalIdent);
			
			if (inTab!=null && inTab.size()>0) {
				for (int i=0; i<inTab.size(); i++) {
					strOut.append(inTab.get(i).startIdent + this.delimiter + inTab.get(i).port + this.nL );
				}
			}
			
			byte[] bytes=strOut.toString().getBytes();
			
			if (this.filePath.exists()) {
				if (!forceWrite) {
					// The time is checked both before and after reading the header so that a
					// rewrite landing in between is still caught. forceWrite skips all three
					// checks, and a missing file is written without them.
					if (this.filePath.lastModified()>this.read_LastModified) {
						return false;
					}
					if (!this.___getInternalIdent().equals(this.read_InternalIdent)) {
						return false;
					}
					if (this.filePath.lastModified()>this.read_LastModified) {
						return false;
					}
				}
			}
			
			// Truncates and rewrites the whole file. An exception anywhere, including here,
			// returns false so that the caller retries.
			FileOutputStream file=new FileOutputStream(this.filePath,false);
			try {
				file.write(bytes);
			} finally {
				file.close();
			}
			file=null;
			bytes=null;
			return true;
		}
		catch (Exception e) {
			System.err.println("MngSockPortFile::___write::" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns the first line trimmed, or an empty string if the file is empty or cannot be read.
	 */
	private String ___getInternalIdent() {
		String internalIdent="";
		try {
			FileReader fr=null;
			BufferedReader br=null;
			fr=new FileReader(this.filePath);
			br=new BufferedReader(fr);
			String strLine;
			if ((strLine = br.readLine()) != null) {
				internalIdent=strLine.trim();
			}
			br.close();
			fr.close();
			br=null;
			fr=null;
		} catch (Exception e) {}
		return internalIdent;
	}
	
	private void sleep(long ms) {try {Thread.sleep(ms);} catch (InterruptedException e) {}}
	
}

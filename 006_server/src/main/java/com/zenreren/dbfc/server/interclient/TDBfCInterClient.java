package com.zenreren.dbfc.server.interclient;

import com.zenreren.dbfc.base.TDBfCClient;
import com.zenreren.dbfc.base.TDBfCTransportPack;
import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.server.common.MngSockClient;
import com.zenreren.dbfc.server.common.MngSockFunctions;
import com.zenreren.dbfc.server.common.MngSockPortFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Klasa używana do komunikacji z serwisem <tt>ServerDBfC</tt>.
 * Używa portu TCP/IP do komunikacji.<br/> 
 * Aby program poprawnie resolwił gdzie jest Kataog "<b>ServerDBfC</b>" musi znaleźć się on obok włąsnego Katalogu lub obok "<b>war</b>".
 * Np.: <b>C:\Katalog\war</b><br/>będzie poprawnie rozwiązany na <b>C:\Katalog\ServerDBfC</b>.
 */
public class TDBfCInterClient extends TDBfCClient {

	private final static String fileSep = File.separator;
	/**
	 * Port and identifier are static, shared by every instance, and normally set from outside
	 * through setMngPort and setStartIdent.
	 */
	private static int mngPort = -1; // numer portu
	private static String startIdent = ""; // string identyfikujący 
	private static long portCheckTs = -1; // timestamp ostatniego sprawdzenia portu TCP/IP
	private final static String ServerDBfC_Dir = "ServerDBfC";
	
	public TDBfCInterClient(){
		long startTS = System.currentTimeMillis();
		// jest Port && Ident
		while(mngPort < 1 || startIdent==null || startIdent.length()==0) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			if( System.currentTimeMillis()-startTS > 5000 ) // czeka maksymalnie 5s
				break;
		}
		// Only if they are still missing does it work out the program directory and probe the port
		// file.
		if(mngPort < 1 || startIdent==null || startIdent.length()==0 ) {
			System.out.println("mngPort<1::Start functions: ifRunFromMngServerDBfC() and preparePort()");
			ifRunFromMngServerDBfC(); // jeśli uruchomiono z serwisu MngServerDBfC
			preparePort();
		}
	}
	
	// nie czyści zapamiętanego portu ani identyfikatora
	private void clearPort(){
	}
	
	private void ifRunFromMngServerDBfC(){
		if( MngSockPortFile.getProgramDir()==null || MngSockPortFile.getProgramDir().length()==0 ) {
			try {
				// jesli ProgramDir nie ustawiony
				// jesli uruchomiono z folderu MngServerDBfC to zastepuje to path mi do ServerDBfC
				File directory = new File(".");
				String progDir = directory.getAbsolutePath();
				// The absolute path of "." ends with a separator and a dot, so C:\X\. becomes
				// C:\X.
				progDir=DbfcCommon.removeFromEnd(progDir, fileSep+".");
				progDir=DbfcCommon.removeFromEnd(progDir, fileSep);
				boolean ok = false;
				// jesli jest MngServerDBfC
				String dirSuffix = "MngServerDBfC";
				// Layouts are tried in order and the first existing ServerDBfC directory wins. If
				// none exists, the program directory stays unset.
				if(!ok && progDir.endsWith(dirSuffix)){
					String dir = DbfcCommon.removeFromEnd(progDir, dirSuffix) + ServerDBfC_Dir;
					if( dirExists(dir) ){
						progDir=dir;
						ok=true;
					}
				}
				// jesli jest MngServerDBfC/war
				dirSuffix = "MngServerDBfC"+fileSep+"war";
				if(!ok && progDir.endsWith(dirSuffix) ) {
					String dir = DbfcCommon.removeFromEnd(progDir, dirSuffix) + ServerDBfC_Dir;
					if( dirExists(dir) ){
						progDir=dir;
						ok=true;
					}
				}
				// jesli jest war - ServerDBfC obok katalogu nadrzędnego
				dirSuffix = fileSep+"war";
				if(!ok && progDir.endsWith(dirSuffix) ) {
					String dir = DbfcCommon.removeFromEnd(progDir, dirSuffix);
					int pos = dir.lastIndexOf(fileSep);
					// For example, C:\A\B\war gives C:\A\ServerDBfC. A path with no separator left
					// makes substring throw, and the outer catch leaves the directory unset.
					dir = dir.substring(0,pos)+fileSep + ServerDBfC_Dir;
					if( dirExists(dir) ){
						progDir=dir;
						ok=true;
					}
				}
				if(ok)
					MngSockPortFile.setProgramDir(progDir);
			} catch (Exception ex) {}
		}
	}

	private static boolean dirExists(String path){
		try{
			File f = new File(path);
			if(!f.exists() || !f.isDirectory())
				return false;
			return true;
		}catch(Exception ex){}
		return false;
	}
	
	private void preparePort(){
		long startTS = System.currentTimeMillis();
		// jest Port i Ident
		while(mngPort < 1) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			if( System.currentTimeMillis()-startTS > 5000 ) // czeka maksymalnie 5s
				break;
		}
		if(mngPort < 1) {
			try {
				MngSockPortFile mngSockPF = new MngSockPortFile();
				ArrayList<MngSockPortFile.MngSockPort> getPortList = mngSockPF.getList();
				mngSockPF=null;
				
				if(getPortList.size()>0) {
					// The first entry that answers the test ping is kept. If none answers, the
					// last entry's port and identifier stay set, since clearPort resets nothing.
					for(int i=0;i<getPortList.size();i++) {
						mngPort = getPortList.get(i).port;
						startIdent = getPortList.get(i).startIdent;
						boolean res = MngSockFunctions.sendTestPing(mngPort, startIdent);
						if(res) {
							report("preparePort::PREPARED PORT::port="+mngPort+"::startIdent="+startIdent);
							portCheckTs = System.currentTimeMillis();
							return;
						} else {
							report("preparePort::wrong PORT::port="+mngPort+"::startIdent="+startIdent);
							clearPort();
						}
					}
				}
				// tu gdy nie znajdzie zadnego dobrego portu
			} catch (Exception e) {
				report(e);
			}
		}
	}
	
	// uzywana przy standardowych zapytaniach
	private final long portCheckPeriod = 20000L; // okres sprawdzania portu TCP/IP
	private boolean post(MngSockFunctions.OperCode operCode, ByteArrayOutputStream dataOut, InputStream[] dataIn) {
		// The ping runs at most once per 20 s. The request is sent even if re-probing found no
		// port.
		if( System.currentTimeMillis()-portCheckTs > portCheckPeriod ) {
			// sprawdza czy nadal to dobry port
			boolean res = MngSockFunctions.sendTestPing(mngPort, startIdent); 
			if(!res) {
				clearPort();
				preparePort();
			} else portCheckTs = System.currentTimeMillis(); 
		}
		MngSockClient sock = new MngSockClient(mngPort, startIdent);
		boolean result = sock.sendToServer(operCode, dataOut, dataIn);
		sock = null;
		// A failed send re-probes for the next call, and this call still returns false.
		if(!result) {
			clearPort();
			preparePort();
		}
		return result;
	}

	@Override
	protected boolean _SendToServer(TDBfCTransportPack _TR_RQST_PACK, TDBfCTransportPack _TR_RESP_PACK) {
		ByteArrayOutputStream dataOut = null;
		// serializuje klasę do ByteArrayOutputStream
		try {
			dataOut = new ByteArrayOutputStream();
			// This uses the same first argument, 2, as the load of the reply below.
			_TR_RQST_PACK.transmission_SaveToStream(2, dataOut);
		} finally {
			try {
				dataOut.close();
			} catch (Exception e) {report(e); dataOut=null;}
		}
		// wysyła  ByteArrayOutputStream do serwisu i otrzymuje InputStream
		InputStream[] dataIn = new InputStream[1];
		boolean result = post(
					MngSockFunctions.OperCode.o5_INT_CL, dataOut, dataIn);
		if(result) {	// jesli komunikacja OK
			// serializuje InputStream do _TR_RESP_PACK
			_TR_RESP_PACK.transmission_LoadFromStream(2, dataIn[0]);
			return true;
		} else {
			// jeśli komunikacja nie wyszła
			_TR_RESP_PACK.setCount(0);
			return false;
		}
	}

	@Override
	protected void toReport(Exception exp, String repMsg) {
		String msg = "TDBfCInterClient::";
		if( repMsg!=null )
			msg += repMsg;
		// Reporting failures are swallowed, so logging never throws into the caller.
		try{
			Reports.add(null, "interClient", msg, exp);
		}catch(Exception ex){}
	}

	public static void setMngPort(int mngPort) {
		TDBfCInterClient.mngPort = mngPort;
	}
	public static void setStartIdent(String startIdent) {
		TDBfCInterClient.startIdent = startIdent;
	}
	
	

}

/*
 * Checks a login against the database and slows down repeated failures within one HTTP session.
 * validateAccess trims the credentials and sends the login, the encrypted password, the session id
 * and the access-log id to a database check function. It then passes the outcome to failedLogging,
 * which keeps a failure counter in the session and sleeps longer as that counter grows.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.LoginSerial.LogElemIn;
import com.zenreren.dbfc.mng.base.client.LoginSerial.LogElemOut;
import com.zenreren.dbfc.mng.base.client.LoginService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

/**
* Aplikacja
* 
*/

public class LoginServiceImpl extends DbfcRemoteService  implements LoginService {

	//----------------------------------------

	private static final long serialVersionUID = 6169490395404720667L;

	// ----------------------------------------------------------

	/**
	 * Walidacja dostepu do aplikacji oraz zapisanie opcji 
	 */
	public LogElemOut[] validateAccess(LogElemIn inElem) {
		
		session.setUserActivity();

		LogElemOut[] outElem = new LogElemOut[1];
		outElem[0] = new LogElemOut();
		outElem[0].result = false;
		
		// A null input or a null username or password skips the check and leaves the result false
		// with no message. It still counts as a failure below.
		if (inElem!=null && inElem.username!=null && inElem.password!=null) {
		
			inElem.username = inElem.username.trim();		
			inElem.password = inElem.password.trim();		
			
			if (inElem.username.length()>0 && inElem.password.length()>0) {
				
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select * from DBFC_MNG_ACCESS_USER_CHECK_1( ";
				sqlQuery += "   :login, :passwd, ";
				sqlQuery += "   :session_id, :id_dbfc_mng_access_log ";
				sqlQuery += " ) ";
				interExe.setSQL(sqlQuery);
				interExe.paramByName("login").asString(inElem.username);
				interExe.paramByName("passwd").asString(Functions.encryptPasswd(inElem.password));
				interExe.paramByName("session_id").asString(session.getSessionID());
				interExe.paramByName("id_dbfc_mng_access_log").asInteger(session.getIdDbfcMngAccessLog());
				TDBfCRecords rec = interExe.execute();
				
				// ok_out gives the result, and msg_out supplies the text only on failure. When no
				// row comes back, a fixed error text is used.
				if (rec!=null && !rec.eof()) {
					
					outElem[0].result = rec.fieldByName("ok_out").asBoolean();
					outElem[0].resultTxt = "";
					if (outElem[0].result==false) { 
						outElem[0].resultTxt = rec.fieldByName("msg_out").asString();
					}
					
				} else {
					outElem[0].result = false;
					outElem[0].resultTxt = "Blad nr 9872954";			
				}
				
			} else {
				outElem[0].result = false;
				outElem[0].resultTxt = "Brak loginu lub hasła";			
			}
		}
		
		// Runs on every path, so each failed or rejected attempt is delayed before the reply is
		// sent.
		failedLogging(outElem[0].result);
			
		return outElem;
	}
	
	
	/**
	 * Opoznienie odpowiedzi po nieudanym logowaniu, rosnace z liczba nieudanych prob
	 * @param result
	 */
	private void failedLogging(boolean result) {
		 
		int cnt = 0;
		String attrName = "LoginService_failedLogging_LoginCnt";
		// A failure raises the session counter and sleeps cnt*cnt seconds: 1 second on the 1st
		// failure, 4 on the 2nd, 9 on the 3rd. A success resets the counter to 0.
		if (!result) {
			if (session.exists(attrName)) {
				cnt = session.getInteger(attrName);
			}
			cnt++;
			session.setInteger(attrName, cnt);
		    try {
				for (int i=0;i<cnt*cnt;i++) {
					Thread.sleep(1000);
					// Checked once per second, so a waiting request ends early when a later
					// failure has pushed the counter above its own count.
					if (session.getInteger(attrName)>cnt) return; // Ktos inny juz mial wiecej nieudanych	
				}
			} catch (InterruptedException e) {
			}
		} else {
			session.setInteger(attrName, 0);
		}
	}

	
	
}

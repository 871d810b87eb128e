/*
 * Handles two calls from the management client: a start-up check of the request and a periodic
 * heartbeat. isValidRequest rejects a blank session id, then mainStartInDb runs a one-time init
 * procedure under a class-wide lock, reads the caller's address data from the current HTTP
 * request, classifies that address, and passes it with the session id to a database procedure
 * whose first row decides the result. testServerRunning counts calls and builds an HTML countdown
 * to the inactivity logout. The init flag, call counter and blink toggle are static, so every
 * instance and session shares them.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.common.IpUtils;
import com.zenreren.dbfc.mng.base.client.MngServerDBfCSerial;
import com.zenreren.dbfc.mng.base.client.MngServerDBfCService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;

public class MngServerDBfCServiceImpl extends DbfcRemoteService implements MngServerDBfCService {
private static final long serialVersionUID = -2254287807053999383L;
/**
 * Host names whose resolved addresses make a caller count as trusted in ifRemoteIpIsTrusted.
 */
private static final String mngServerHost_1 = "mng-host-1.example";
private static final String mngServerHost_2 = "mng-host-2.example";
private static final String mngServerHost_3 = "mng-host-3.example";

/**
 * The result starts false and becomes true only when the procedure returns ok_out true; any
 * exception leaves it false and puts the exception's message in error.
 */
public MngServerDBfCSerial.RequestResult isValidRequest() {
	MngServerDBfCSerial.RequestResult ret = new MngServerDBfCSerial.RequestResult();
	ret.result = false;
	try {
		session.setUserActivity();
		// An empty or whitespace-only session id stops here, before any database work.
		if (session == null || session.getSessionID() == null || session.getSessionID().trim().length() == 0) {
			ret.error = "Brak identyfikatora sesji.";
			return ret;
		}
		// wywolac w bazie danych procedure DBFC_MNG_MAIN_START_1 i sprawdzic wynik
		mainStartInDb(ret);
	} catch (Exception e) {
		ret.error = e.getMessage();
	}
	return ret;
}

/**
 * Set only after the init procedure runs without an exception, so a failed init is attempted again
 * on the next request.
 */
private static boolean initLaunched = false;
private void mainStartInDb(MngServerDBfCSerial.RequestResult ret) {
	// najpierw initLaunched
	synchronized (MngServerDBfCServiceImpl.class) {
	if (!initLaunched) {
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " execute procedure DBFC_MNG_INIT_1 ";
			interExe.setSQL(sqlQuery);
			interExe.execute();
			initLaunched = true;
		} catch (Exception e) {
			report(e);
		}
	}
	}
	// nastepnie informacje o IP itp
	String remoteAddr = "";
	String remoteHost = "";
	int remotePort = -1;
	String remoteUser = "";
	try {
		HttpServletRequest reqst = this.getThreadLocalRequest();
		if (reqst != null) {
			remoteAddr = reqst.getRemoteAddr();
			remoteHost = reqst.getRemoteHost();
			remotePort = reqst.getRemotePort();
			remoteUser = reqst.getRemoteUser();
			// Null values become empty strings so the trim and substring calls below cannot throw.
			if (remoteAddr == null)
				remoteAddr = "";
			if (remoteHost == null)
				remoteHost = "";
			if (remoteUser == null)
				remoteUser = "";
			remoteAddr = remoteAddr.trim();
			// Each value keeps at most a fixed number of characters: 50 for the address and user,
			// 500 for the host, so a 600-character host name keeps its first 500.
			remoteAddr = remoteAddr.substring(0, Math.min(remoteAddr.length(), 50));
			remoteHost = remoteHost.trim();
			remoteHost = remoteHost.substring(0, Math.min(remoteHost.length(), 500));
			remoteUser = remoteUser.trim();
			remoteUser = remoteUser.substring(0, Math.min(remoteUser.length(), 50));
		}
	} catch (Exception e) {}
	InetAddress clientAddr = null;
	// An address that cannot be parsed or resolved leaves clientAddr null.
	if (remoteAddr != null && remoteAddr.length() > 0) {
		try {
			clientAddr = InetAddress.getByName(remoteAddr);
		} catch (Exception e) {
			clientAddr = null;
		}
	}
	boolean remoteIpTrusted = ifRemoteIpIsTrusted(clientAddr);
	boolean remoteIpPrivate = ifRemoteIpIsPrivate(clientAddr);
	boolean remoteIpLoopback = ifRemoteIpIsLoopback(clientAddr);
	
	// Becomes true when the database returns a row or any error text; if it stays false, the error
	// is replaced by a generic connection message at the end.
	boolean jestOdpowiedzZBazydanych = false;
	try {
		TDBfCInterClient interExe = new TDBfCInterClient();
		String sqlQuery = " select * from DBFC_MNG_MAIN_START_1( ";
		sqlQuery += " :remote_addr, :remote_host, :remote_port, :remote_user, ";
		sqlQuery += " :remote_ip_inside_local_net, :remote_ip_trusted, ";
		sqlQuery += " :remote_ip_private, :remote_ip_loopback, ";
		sqlQuery += " :session_id ";
		sqlQuery += " ) ";
		interExe.setSQL(sqlQuery);
		interExe.paramByName("remote_addr").asString(remoteAddr);
		interExe.paramByName("remote_host").asString(remoteHost);
		interExe.paramByName("remote_port").asInteger(remotePort);
		interExe.paramByName("remote_user").asString(remoteUser);
		// This parameter is always sent as false.
		interExe.paramByName("remote_ip_inside_local_net").asBoolean(false);
		interExe.paramByName("remote_ip_trusted").asBoolean(remoteIpTrusted);
		interExe.paramByName("remote_ip_private").asBoolean(remoteIpPrivate);
		interExe.paramByName("remote_ip_loopback").asBoolean(remoteIpLoopback);
		interExe.paramByName("session_id").asString(session.getSessionID());
		TDBfCRecords rec = interExe.execute();
		// Only the current (first) row is read: ok_out gives the result, and on failure msg_out
		// gives the error text.
		if (rec != null && !rec.eof()) {
			jestOdpowiedzZBazydanych = true;
			ret.result = rec.fieldByName("ok_out").asBoolean();
			if (!ret.result) {
				ret.error = rec.fieldByName("msg_out").asString();
			} else {
				if (!rec.fieldByName("system_type_out").isNull()) {
					// Only the first character of system_type_out is kept; type 'D' together with
					// a loopback caller sets withoutLogging.
					ret.systemType = rec.fieldByName("system_type_out").asString().charAt(0);
					if (ret.systemType == 'D' && remoteIpLoopback) {
						ret.withoutLogging = true;
					}
					ret.systemShortName = rec.fieldByName("system_short_name_out").asString();
				}
				// The access-log id is stored in the session for later calls in the same session.
				session.setIdDbfcMngAccessLog(rec.fieldByName("id_dbfc_mng_access_log_out").asInteger());
			}
		} else {
			ret.result = false;
		}
		// Error text from the client replaces any msg_out text, and the response error, checked
		// next, replaces both; neither changes ret.result.
		if (interExe != null && interExe.getAllErrorMessages() != null
				&& interExe.getAllErrorMessages().trim().length() > 0) {
			jestOdpowiedzZBazydanych = true;
			ret.error = interExe.getAllErrorMessages();
		}
		if (interExe.getResponse() != null && interExe.getResponse().getError() != null
				&& interExe.getResponse().getError().trim().length() > 0) {
			jestOdpowiedzZBazydanych = true;
			ret.error = interExe.getResponse().getError();
		}
	} catch (Exception e) {
		ret.result = false;
		ret.error = "::" + e.getMessage();
		report(e);
	}
	if (!jestOdpowiedzZBazydanych) {
		ret.result = false;
		ret.error = "Problem z połączeniem z bazą danych::";
	}
}

/**
 * Each host name is resolved again on every call, in order, and the method returns at the first
 * one whose addresses include the caller; a null address gives false.
 */
private static boolean ifRemoteIpIsTrusted(InetAddress clientAddr) {
	boolean remoteIpTrusted = false;
	if (clientAddr != null) {
		if (!remoteIpTrusted) {
			InetAddress[] ips = IpUtils.ipsForHostName(mngServerHost_1);
			if (ips != null) {
				for (int i = 0; i < ips.length; i++) {
					if (IpUtils.ipEquals(clientAddr, ips[i]))
						remoteIpTrusted = true;
				}
			}
			if (remoteIpTrusted)
				return remoteIpTrusted;
		}
		if (!remoteIpTrusted) {
			InetAddress[] ips = IpUtils.ipsForHostName(mngServerHost_2);
			if (ips != null) {
				for (int i = 0; i < ips.length; i++) {
					if (IpUtils.ipEquals(clientAddr, ips[i]))
						remoteIpTrusted = true;
				}
			}
			if (remoteIpTrusted)
				return remoteIpTrusted;
		}
		if (!remoteIpTrusted) {
			InetAddress[] ips = IpUtils.ipsForHostName(mngServerHost_3);
			if (ips != null) {
				for (int i = 0; i < ips.length; i++) {
					if (IpUtils.ipEquals(clientAddr, ips[i]))
						remoteIpTrusted = true;
				}
			}
			if (remoteIpTrusted)
				return remoteIpTrusted;
		}
	}
	return remoteIpTrusted;
}

/**
 * Passes the textual form of the address to IpUtils.
 */
private static boolean ifRemoteIpIsPrivate(InetAddress clientAddr) {
	return IpUtils.isPrivateLocalIp4Addr(clientAddr.getHostAddress());
}

/**
 * Passes the textual form of the address to IpUtils.
 */
private static boolean ifRemoteIpIsLoopback(InetAddress clientAddr) {
	return IpUtils.isLoopbackIp4Addr(clientAddr.getHostAddress());
}

/**
 * Counts heartbeats from all sessions together and is returned to the client as longVal.
 */
private static long testServerRunningCnt = 0;
/**
 * Allows 600 seconds of inactivity; at 0.1 the countdown turns red once fewer than 60 seconds
 * remain.
 */
private static final long maxInactivityDelayTimeSek = 600;
private static final double inactivityDelayRedFrom = 0.1;
/**
 * Flipped on each red render, so successive heartbeats alternate between two red styles; it is
 * shared by all sessions.
 */
private static boolean redOrBlack = false;
/**
 * Passing true for clientUserActivity resets the inactivity timer before the remaining time is
 * computed.
 */
public MngServerDBfCSerial.TestServerRunningResult testServerRunning(boolean clientUserActivity) {
	MngServerDBfCSerial.TestServerRunningResult ret = new MngServerDBfCSerial.TestServerRunningResult();
	testServerRunningCnt++;
	if (clientUserActivity)
		session.setUserActivity();
	try {
		String statusTxt = "";
		StringBuilder tL = new StringBuilder();
		// A user-activity value of 1 or less counts as unset, and toLogout is then an empty
		// string.
		if (session.getUserActivity() > 1) {
			// Example: last activity 570 s ago gives 30 s remaining, and 30/600 = 0.05 is below
			// 0.1, so red; ifLogout is false because 570 does not exceed 600.
			long inactivityDelaySek = (System.currentTimeMillis() - session.getUserActivity()) / 1000L;
			if (inactivityDelaySek > maxInactivityDelayTimeSek)
				ret.ifLogout = true;
			else
				ret.ifLogout = false;
			long remainingTimeSek = maxInactivityDelayTimeSek - inactivityDelaySek;
			if (remainingTimeSek < 0)
				remainingTimeSek = 0;
			boolean red = false;
			if ((((double) remainingTimeSek) / ((double) maxInactivityDelayTimeSek)) < inactivityDelayRedFrom) 
				red = true;
			
			tL.append("<span " + (red ? "" : "style='color: gray;'") + ">");
			tL.append("Czas do wylogowania: ");
			tL.append("</span>");
			if (red) {
				// The assignment flips the toggle first, and its new value picks the style.
				if (redOrBlack = !redOrBlack) {
					tL.append("<b style='color: red; background-color: white; border: 1px solid black;'>");
				} else {
					tL.append("<b style='color: white; background-color: black;'>");
				}
			} else {
				tL.append("<b style='color: gray;'>");
			}
			tL.append("&nbsp;");
			tL.append(remainingTimeSekToString(remainingTimeSek));
			tL.append("&nbsp;");
			tL.append("</b>");
		}
		ret.toLogout = tL.toString();
		ret.longVal = testServerRunningCnt;
		// On success the status text is always empty.
		ret.status = statusTxt;
		ret.result = true;
	} catch (Exception e) {
		ret.status = e.getLocalizedMessage();
	}
	return ret;
}

/**
 * Formats the seconds as mm:ss with each part padded to two digits, e.g. 125 gives "02:05"; the
 * most that testServerRunning can pass, 600, gives "10:00".
 */
private String remainingTimeSekToString(long remainingTimeSek) {
	StringBuilder sb = new StringBuilder();
	try {
		String txt = "" + ((int) Math.floor(((double) remainingTimeSek) / 60.0));
		if (txt.length() == 1)
			sb.append("0");
		sb.append(txt);
		sb.append(":");
		txt = "" + (remainingTimeSek % 60L);
		if (txt.length() == 1)
			sb.append("0");
		sb.append(txt);
	} catch (Exception e) {
		sb.append(e.getMessage());
	}
	return sb.toString();
}

}

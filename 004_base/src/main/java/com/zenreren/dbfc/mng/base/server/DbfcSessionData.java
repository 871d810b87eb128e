/*
 * Wraps the HTTP session of the current request so that callers can store and read typed values by
 * attribute name. Each accessor looks up the session again through getSessObj. That lookup prefers
 * the thread-local request of the remote service given to the constructor and otherwise uses a
 * request passed in directly. Typed getters return fallback values (-1, 0, "", false or an empty
 * array) when an attribute is absent. The named accessors at the end bind fixed attribute keys to
 * those typed methods.
 */
package com.zenreren.dbfc.mng.base.server;

import java.nio.ByteBuffer;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DbfcSessionData {
	
	/**
	 * Only one of the two parent fields is non-null, set by whichever constructor was used.
	 */
	private final DbfcRemoteService remoteServParent;
	private final javax.servlet.http.HttpServletRequest requestParent;
	
	DbfcSessionData(DbfcRemoteService parent) {
		this.remoteServParent = parent;
		this.requestParent = null;
	}	
	DbfcSessionData(javax.servlet.http.HttpServletRequest parent) {
		this.remoteServParent = null;
		this.requestParent = parent;
	}
	
	/**
	 * The session is resolved on every call rather than cached, so an instance built from a remote
	 * service follows whichever request its thread is serving at that moment. The no-argument
	 * getSession() of the servlet API creates a session when none exists yet.
	 */
	private HttpSession getSessObj() {
		HttpServletRequest request = null;
		// najpierw żądanie z przekazanego RemoteService (get___ThreadLocalRequest),
		// w drugiej kolejności żądanie przekazane do konstruktora
		if (request==null && this.remoteServParent  != null)
			request = this.remoteServParent.get___ThreadLocalRequest();
		if (request==null && this.requestParent != null)
			request = this.requestParent;

		if (request==null)
			System.out.println("DbfcSessionData::REQUEST==NULL::");
		else
			if (request.getSession()==null)
				System.out.println("DbfcSessionData::request.getSession()==NULL");

		return request.getSession();
	}
	
	public HttpSession getSession() {
		return getSessObj();
	}
	
	public String getSessionID() {
		String id = getSessObj().getId();
		if (id!=null)
			return id;
		else
			return "";
	}
	
	/**
	 * Copies the session's attribute names into an array; the cast to String holds because servlet
	 * attribute names are strings.
	 */
	public String[] getAttributeNames() {
		ArrayList<String> outTab = new ArrayList<String>();
		HttpSession session = getSessObj();

		Enumeration<?> enames = session.getAttributeNames();
		while(enames.hasMoreElements()) {
			outTab.add((String)enames.nextElement());
		}

		String[] ret = new String[outTab.size()]; 
		outTab.toArray(ret);
		return ret;
	}
	
	/**
	 * A missing attribute and one set to null both give false, since the servlet API removes an
	 * attribute that is set to null.
	 */
	public boolean exists(String name) {
		Object o = getObject(name);
		if (o==null)
			return false;
		else
			return true;		
	}

	public void setObject(String name, Object value) {
		getSessObj().setAttribute(name, value);
	}
	
	public Object getObject(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return o;
		} else
			return null;		
	}
	
	public void setInteger(String name, int value) {
		getSessObj().setAttribute(name, value);
	}
	
	/**
	 * Returns -1 for a missing attribute, so a stored -1 looks the same as absence. The cast
	 * throws ClassCastException if the value was stored with another type, for example through
	 * setLong.
	 */
	public int getInteger(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return (int)(Integer)o;
		} else
			return -1;		
	}
	

	public void setLong(String name, long value) {
		getSessObj().setAttribute(name, value);
	}
	
	public long getLong(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return (long)(Long)o;
		} else
			return -1;		
	}
	
	public void setString(String name, String value) {
		getSessObj().setAttribute(name, value);
	}
	
	/**
	 * A missing attribute reads back as an empty string rather than null.
	 */
	public String getString(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return (String)o;
		} else
			return "";		
	}

	public void setFloat(String name, float value) {
		getSessObj().setAttribute(name, value);
	}
	
	public float getFloat(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return (float)(Float)o;
		} else
			return -1;		
	}

	public void setDouble(String name, double value) {
		getSessObj().setAttribute(name, value);
	}
	
	public double getDouble(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return (double)(Double)o;
		} else
			return -1;		
	}
	
	public void setBoolean(String name, boolean value) {
		getSessObj().setAttribute(name, value);
	}
	
	public boolean getBoolean(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return (boolean)(Boolean)o;
		} else
			return false;		
	}
	
	public void setChar(String name, char value) {
		getSessObj().setAttribute(name, value);
	}
	
	public char getChar(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return (char)(Character)o;
		} else
			return 0;		
	}
	
	public void setByte(String name, byte value) {
		getSessObj().setAttribute(name, value);
	}
	
	public byte getByte(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			return (byte)(Byte)o;
		} else
			return 0;		
	}

	/**
	 * Copies the bytes into a heap ByteBuffer of exactly their length. put advances the position,
	 * but array() later returns the whole backing array regardless of position.
	 */
	public void setByteArray(String name, byte[] value) {
		ByteBuffer bbuf = ByteBuffer.allocate(value.length); 
		bbuf.put(value);
		getSessObj().setAttribute(name, bbuf);
	}
	
	/**
	 * array() hands out the buffer's backing array itself, so changes to the returned bytes change
	 * the stored value.
	 */
	public byte[] getByteArray(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o!=null) {
			ByteBuffer bbuf = (ByteBuffer)o;
			return bbuf.array();
		} else
			return new byte[0];		
	}
	
	/**
	 * Chooses the rendering by exact runtime class, so a subclass such as java.sql.Timestamp does
	 * not match Date.class and falls through to the undefined-conversion message. A missing
	 * attribute gives "[NULL]".
	 */
	public String getConvertedToString(String name) {
		Object o = getSessObj().getAttribute(name);
		if (o==null)
			return "[NULL]";
		java.lang.Class<?> c = o.getClass();
		if (c==String.class)
			return (String)o + "";
		else if (c==Integer.class)
			return (Integer)o + "";
		else if (c==Float.class)
			return (Float)o + "";
		else if (c==Double.class)
			return (Double)o + "";
		else if (c==Boolean.class)
			return (Boolean)o + "";
		else if (c==Short.class)
			return (Short)o + "";
		else if (c==Byte.class)
			return (Byte)o + "";
		else if (c==Character.class)
			return (Character)o + "";
		else if (c==Long.class)
			return (Long)o + "";
		else if (c==Date.class)
			return ((Date)o) + "";
		else if (c==java.sql.Date.class)
			return ((java.sql.Date)o) + "";
		else if (c==java.sql.Time.class)
			return ((Time)o) + "";
		else if (c==java.nio.ByteBuffer.class) {
			// Decodes the stored bytes with the platform default charset.
			ByteBuffer bb = (ByteBuffer)o;
			return new String(bb.array());
		}
		else
			return "[undefined conversion for " + (c.getName() != null ? c.getName() : "XXX") + " class]"; 
	}
	
	/**
	 * Each call builds a new wrapper bound to the given request; no state is kept between wrappers
	 * apart from the session itself.
	 */
	public static DbfcSessionData getSession(HttpServletRequest request) {
		return new DbfcSessionData(request);
	}
	
	// użytkownik zalogowany
	private static final String ID_UZYTKOWNICY = "ATTR_0001_idUzytkownicy";
	/**
	 * Reads back as -1 until a logged-in user id has been stored.
	 */
	public void setIdUzytkownicyZalogowany(int idUzytkownicy) {setInteger(ID_UZYTKOWNICY, idUzytkownicy);} 	
	public int getIdUzytkownicyZalogowany() {return getInteger(ID_UZYTKOWNICY);}

	private static final String TEST = "TEST";
	public void setTEST(String test) {setString(TEST, test);} 	
	public String getTEST() {return getString(TEST);}
	
	// access log dla modułu mng
	private static final String ID_DBFC_MNG_ACCESS_LOG = "ATTR_0003_idDbfcMngAccessLog";
	public void setIdDbfcMngAccessLog(int idDbfcMngAccessLog) {setInteger(ID_DBFC_MNG_ACCESS_LOG, idDbfcMngAccessLog);} 	
	public int getIdDbfcMngAccessLog() {return getInteger(ID_DBFC_MNG_ACCESS_LOG);}
	
	// aktywność usera - znacznik czasowy ostatniej aktywności
	private static final String USER_ACTIVITY = "ATTR_0004_UserActivity";
	/**
	 * Stores the current time in milliseconds since the epoch; getUserActivity returns -1 before
	 * the first call.
	 */
	public void setUserActivity() {setLong(USER_ACTIVITY, System.currentTimeMillis());} 	
	public long getUserActivity() {return getLong(USER_ACTIVITY);}
}

/*
 * Builds diagnostic tables for a management client, each returned as an array of SIItem rows in
 * which single-argument items serve as group headings and two-argument items as name/value pairs.
 * Every public method first marks user activity on the shared session, collects rows into a local
 * list and converts it through siArrayListToTable. Sources include the JVM runtime, HTTP session,
 * system properties, locales, charsets, helper executables, a database view, network interfaces,
 * the context class loader, sample Unicode blocks and the configuration file. Most groups sit in
 * their own try blocks, so a failure drops only the rest of that group and later groups still
 * appear.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TAppVersion;
import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.mng.base.client.general.SystemInfoSerial;
import com.zenreren.dbfc.mng.base.client.general.SystemInfoSerial.SIItem;
import com.zenreren.dbfc.mng.base.client.general.SystemInfoService;
import com.zenreren.dbfc.server.common.BasicConfig;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public class SystemInfoServiceImpl 
	extends DbfcRemoteService implements SystemInfoService
{
	
	private static final long serialVersionUID = 8475915395480545073L;

	@Override
	public com.zenreren.dbfc.mng.base.client.general.SystemInfoSerial.SIItem[] getSystemInfoList() 
	{
		// Each group below is wrapped separately and its exceptions are swallowed, so the method
		// always returns whatever rows were gathered, possibly an empty array.
		session.setUserActivity();
		
		ArrayList<SIItem> siTab = new ArrayList<SIItem>();
		siTab.clear();

		
		try
		{
			siTab.add(new SIItem("Version (TAppVersion.AppVersion)" , TAppVersion.AppVersion.toString()));
		}
		catch(Exception e){}

		
		try
		{
			// System time
			Date date = new Date(System.currentTimeMillis());
			siTab.add(new SIItem("Date and Time (System.currentTimeMillis())", date.toString()));
		}
		catch(Exception e){}

		
		// This heading is added outside the try, so it appears even if reading the runtime figures
		// fails; the values are raw byte and processor counts converted to strings.
		siTab.add(new SIItem("Runtime.getRuntime()"));
		try
		{
			Runtime rt = Runtime.getRuntime();
			if (rt != null)
			{
				siTab.add(new SIItem("Runtime.freeMemory", rt.freeMemory()+""));
				siTab.add(new SIItem("Runtime.totalMemory", rt.totalMemory()+""));
				siTab.add(new SIItem("Runtime.maxMemory", rt.maxMemory()+""));
				siTab.add(new SIItem("Runtime.availableProcessors", rt.availableProcessors()+""));
			}
		}
		catch(Exception e){}		

		
		siTab.add(new SIItem("Global"));
		
		try
		{	
			siTab.add(new SIItem("getProgramDir", Global.getProgramDir()));
			siTab.add(new SIItem("SessionData.getTEST()", session.getTEST()));
		}
		catch(Exception e){}

		
		try
		{
			siTab.add(new SIItem("SESSION"));
			
			// Everything from here to the servlet context rows depends on the current request's
			// session; if it cannot be obtained, the outer catch skips the whole SESSION group,
			// including the context data.
			HttpSession httpSession = this.getThreadLocalRequest().getSession();

			siTab.add(new SIItem("getId", httpSession.getId()));
			siTab.add(new SIItem("getCreationTime", httpSession.getCreationTime()+""));
			siTab.add(new SIItem("getLastAccessedTime", httpSession.getLastAccessedTime()+""));
			siTab.add(new SIItem("getMaxInactiveInterval", httpSession.getMaxInactiveInterval()+""));
			siTab.add(new SIItem("isNew", httpSession.isNew()+""));
			
			// This nested try keeps an attribute listing failure from suppressing the servlet
			// context rows that follow.
			try
			{
				String str = "";
				// All attributes are packed into one row as "key=value \n" pairs, with null values
				// shown as an empty string.
				for(Enumeration<?> attr = httpSession.getAttributeNames(); 
						attr != null && attr.hasMoreElements();)
				{
					String key = (String)attr.nextElement();
					Object valO = httpSession.getAttribute(key);
					String value = (valO != null) ? String.valueOf(valO) : "";
					str += key + "=" + value + " \n";
				}
				
				siTab.add(new SIItem("getAttributeNames", str));
			}
			catch(Exception e)
			{}

			
			
			ServletContext sc = httpSession.getServletContext();
			if (sc != null)
			{
				siTab.add(new SIItem("ContextPath", sc.getContextPath()+""));
				siTab.add(new SIItem("MajorVersion", sc.getMajorVersion()+""));
				siTab.add(new SIItem("MinorVersion", sc.getMinorVersion()+""));
				siTab.add(new SIItem("ServerInfo", sc.getServerInfo()+""));
				siTab.add(new SIItem("ServletContextName", sc.getServletContextName()+""));
				
				
				try
				{
					String str = "";
					// Init parameters are packed the same way as the session attributes, into a
					// single row.
					for(Enumeration<?> servletParams = sc.getInitParameterNames(); 
							servletParams != null && servletParams.hasMoreElements();)
					{
						String key = (String)servletParams.nextElement();
						Object valO = sc.getInitParameter(key);
						String value = (valO != null) ? (String)valO : "";
						str += key + "=" + value + " \n";
					}
					
					siTab.add(new SIItem("InitParameterNames", str));
				}
				catch(Exception e)
				{}
			}			
		}
		catch(Exception e){}


		
		try
		{
			siTab.add(new SIItem("System.getProperties()"));
			
			Properties props = System.getProperties();
			
			Enumeration<?> e = props.propertyNames();
			while(e.hasMoreElements()) 
			{
				// Both casts assume String keys and values; a non-String entry throws
				// ClassCastException, which ends the group but keeps the properties already added.
				String propName = (String)e.nextElement();
				String propValue = (String)props.get(propName);
				
		        siTab.add(new SIItem(propName, propValue));
		    }
		}
		catch(Exception e){}

		
		
		try
		{
			siTab.add(new SIItem("Charset"));
			
			Charset defaultCharset = Charset.defaultCharset();
			if (defaultCharset != null)
			{
				siTab.add(new SIItem("Charset.defaultCharset():", defaultCharset.displayName() + " " + defaultCharset.name() + " [" + defaultCharset.aliases().toString() + "]"));
			}
			
			// Only charset names are listed, space separated; the label carries the count, for
			// example "(170):" when 170 charsets are available.
			Map<String, Charset> map = Charset.availableCharsets();
			Iterator<String> it = map.keySet().iterator();
			StringBuilder value = new StringBuilder();
			while (it.hasNext()) 
			{
			  String charsetName = it.next();
			  value.append(charsetName + " ");
			}
			
			siTab.add(new SIItem("Charset.availableCharsets " + "(" + map.size() + "):", value.toString()));
		}
		catch(Exception e){}

		
		try
		{
			// The heading is added after getDefault, so if that call throws no Locale heading
			// appears at all.
			Locale loc = Locale.getDefault(); 
			siTab.add(new SIItem("Locale.getDefault()"));
			if (loc != null)
			{
				siTab.add(new SIItem("Country", loc.getCountry()));
				siTab.add(new SIItem("DisplayCountry", loc.getDisplayCountry()));
				siTab.add(new SIItem("Language", loc.getLanguage()));
				siTab.add(new SIItem("DisplayLanguage", loc.getDisplayLanguage()));
				
				siTab.add(new SIItem("Variant", loc.getVariant()));
				siTab.add(new SIItem("DisplayVariant", loc.getDisplayVariant()));
				
				siTab.add(new SIItem("ISO3Country", loc.getISO3Country()));
				siTab.add(new SIItem("ISO3Language", loc.getISO3Language()));
				
				siTab.add(new SIItem("DisplayName", loc.getDisplayName()));
			}
			
			String[] tab = Locale.getISOCountries();
			StringBuilder txt = new StringBuilder();
			if(tab != null)
			{
				for(int i = 0; i < tab.length; i++)
				{
					txt.append(tab[i] + " ");
				}
			}
			siTab.add(new SIItem("ISOCountries", txt.toString()));
			
			tab = Locale.getISOLanguages();
			txt = new StringBuilder();
			if(tab != null)
			{
				for(int i = 0; i < tab.length; i++)
				{
					txt.append(tab[i] + " ");
				}
			}
			siTab.add(new SIItem("ISOLanguages", txt.toString()));
			
			
			Locale[] tabL = Locale.getAvailableLocales();
			txt = new StringBuilder();
			if(tabL != null)
			{
				for(int i = 0; i < tabL.length; i++)
				{
					if(tabL[i] != null)
					{
						txt.append(tabL[i] + " ");
					}
				}
			}
			siTab.add(new SIItem("AvailableLocales", txt.toString()));
		}
		catch(Exception e){}

		
		
		// Each helper executable is run with the "-appversion" argument and its captured output
		// becomes the row value; if one call throws, the remaining executables are skipped.
		try
		{
			BasicConfig bc = new BasicConfig(this.getClass(), Global.getProgramDir());
			String[] oper = { new String( bc.getDbfcGuardExeFile() ), new String("-appversion") };
			siTab.add(new SIItem("version.exeFile.guard", DbfcCommon.callCommandRetOutput(oper)));
			
			oper = new String[] { new String( bc.getDbfcServerExeFile() ), new String("-appversion") };
			siTab.add(new SIItem("version.exeFile.server", DbfcCommon.callCommandRetOutput(oper)));
			
			oper = new String[] { new String( bc.getDbfcUpgraderExeFile() ), new String("-appversion") };
			siTab.add(new SIItem("version.exeFile.upgrader", DbfcCommon.callCommandRetOutput(oper)));
			bc = null;
		}
		catch(Exception e){}
		
		
		
		return siArrayListToTable(siTab);
	}

	
	
	@Override
	public com.zenreren.dbfc.mng.base.client.general.SystemInfoSerial.SIItem[] getFromDbList() 
	{
		// Unlike getSystemInfoList, failures here are passed to report rather than swallowed, and
		// the rows read before the failure are still returned.
		session.setUserActivity();
		
		ArrayList<SIItem> siTab = new ArrayList<SIItem>();
		siTab.clear();
	
		
		try
		{
			// The rows come from the database object dbfc_mng_system_info_get_1 via
			// TDBfCInterClient, whose name_out, value_out and category_out columns map onto
			// headings and items.
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from dbfc_mng_system_info_get_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec = interExe.execute();

			if(rec != null)
			{
				while(!rec.eof()) 
				{
					String name = rec.fieldByName("name_out").asString();
					String value = rec.fieldByName("value_out").asString();
					String category = rec.fieldByName("category_out").asString();
					
					// A record with a non-empty category emits a heading first, then its
					// name/value row if the name is non-empty, so one record can yield a heading,
					// an item, both or nothing.
					if(category != null && category.length()>0)
					{
						siTab.add(new SIItem(category));
					}
					
					if(name != null && name.length()>0)
					{
						siTab.add(new SIItem(name, value));
					}
					
					// Advancing the cursor is required for the eof check to end the loop.
					rec.next();
				}// while
			}
		}
		catch(Exception e)
		{
			this.report(e);
		}

		
		return siArrayListToTable(siTab);
	}
	
	
	
	
	@Override
	public SIItem[] getInterfacesList()
	{
		// Only SocketException is caught here; any other exception thrown while listing interfaces
		// propagates to the caller.
		session.setUserActivity();
		
		ArrayList<SIItem> siTab = new ArrayList<SIItem>();
		siTab.clear();
		
		
		siTab.add(new SIItem("Full list of Network Interfaces"));
		
		
		// List the addresses of all Network Interfaces
		try 
		{
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

			while (en.hasMoreElements()) 
			{
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				
				// Two blank rows separate each interface's block from the previous one.
				siTab.add(new SIItem("", "")); 
				siTab.add(new SIItem("", ""));
				siTab.add(new SIItem("Name", intf.getName()+""));
				siTab.add(new SIItem("Display Name", intf.getDisplayName() + ""));
				siTab.add(new SIItem("MTU", intf.getMTU() + ""));
				// Virtual or loopback interfaces may have no hardware address, so the row is added
				// only when one is returned.
				if(intf.getHardwareAddress() != null)
				{
					siTab.add(new SIItem("Hardware address", formatHardwareAddress(intf.getHardwareAddress())));
				}
				
				List<InterfaceAddress> iATab = intf.getInterfaceAddresses();
				if(iATab != null && iATab.size() > 0)
				{
					for(int i = 0; i < iATab.size(); i++)
					{
						InterfaceAddress iA = iATab.get(i);
						if(iA != null)
						{
							String txt ="";
							if(iA.getAddress() != null)
							{
								txt +=  iA.getAddress().toString() + " ";
							}
							txt +=  iA.getNetworkPrefixLength() + "";
							if(iA.getBroadcast() != null)
							{
								txt +=  iA.getBroadcast().toString() + " ";
							}
							txt += "          {" + iA.toString() + "}" ;
							// The index i counts every list position, so numbering skips positions
							// whose entry is null.
							siTab.add(new SIItem("Address no " + i + ":", txt));
						}
					}
				}
			}// while
		}
		catch(SocketException e)
		{
			siTab.add(new SIItem("",  " (error retrieving network interface list)")); 
		}
		
		
		return siArrayListToTable(siTab);
	}
	
	
	
	/**
	 * Copies the collected rows into an array in the same order; a null list yields null, and
	 * calling it also refreshes the user activity mark.
	 */
	private SIItem[] siArrayListToTable(ArrayList<SIItem> siTab)
	{
		session.setUserActivity();
		
		if(siTab == null) return null;
		
		SIItem[] ret = null;
		
		ret = new SIItem[siTab.size()];

		for(int i = 0; i< siTab.size(); i++)
		{
			ret[i] = siTab.get(i);
		}
		
		return ret;
	}
	
	
	


	/**
	 * Produces colon-separated uppercase hex pairs, for example bytes {0, 10, -1} give "00:0A:FF";
	 * a null array yields an empty string.
	 */
	private String formatHardwareAddress(byte[] hard) 
	{
		String hardAddr = "";
		if(hard != null)
		{
	        for (int i = 0; i < hard.length; i++) 
	        {
	        	// A negative byte is sign-extended, so -1 becomes "ffffffff" and only the last two
	        	// digits are kept; a value under 16, such as 10, gives "a", which is padded to
	        	// "0a".
	        	String hexByte = Integer.toHexString(hard[i]);
	        	if(hexByte.length() > 2)
		        {
	        		hexByte = hexByte.substring(hexByte.length()-2, hexByte.length());
		        }
	        	if(hexByte.length() < 2)
		        {
	        		hexByte = "0" + hexByte;
		        }
	        	hexByte = hexByte.toUpperCase();
	        	
	        	if(i > 0)
	        	{
	        		hardAddr += ":";
	        	}
	        	
	        	hardAddr += hexByte;
	        }
            return hardAddr;
		}
		
        return hardAddr;
	}



	
	@Override
	public SystemInfoSerial.SIItem[] listLoadedClasses() 
	{
		session.setUserActivity();
		
		ArrayList<SIItem> siTab = new ArrayList<SIItem>();
		siTab.clear();
		
		ClassLoader byClassLoader = null;
		if(Thread.currentThread() != null)
		{
			byClassLoader = Thread.currentThread().getContextClassLoader();
		}
		
		// Without a context class loader nothing is listed and null is returned instead of an
		// empty table.
		if(byClassLoader == null)
		{
			return null;
		}

		
		siTab.add(new SIItem("Loaded classes"));
		
		ArrayList<String> clArrLst = new ArrayList<String>();
		
		Class<?> clKlass = byClassLoader.getClass();
		siTab.add(new SIItem("Classloader: ", clKlass.getCanonicalName()));
		siTab.add(new SIItem("", ""));

		// The loader's concrete class is walked up to java.lang.ClassLoader, because the private
		// field is declared there and getDeclaredField does not search superclasses.
		while (clKlass != java.lang.ClassLoader.class) 
		{
		    clKlass = clKlass.getSuperclass();
		}

		try 
		{
			// java.lang.ClassLoader keeps the loaded classes in its private "classes" field
			Field fldClasses = clKlass.getDeclaredField("classes");
			fldClasses.setAccessible(true);
		    
			@SuppressWarnings("unchecked")
			Vector<Class<?>> classes = (Vector<Class<?>>) fldClasses.get(byClassLoader);

			Iterator<?> iter = classes.iterator();
			
			while (iter.hasNext()) 
			{
				Class<?> cl = (Class<?>)iter.next();
				Package pkg = cl.getPackage();
				// Each entry holds the class name followed by its package name in HTML italics, or
				// "[NULL]" when the class has no package.
				clArrLst.add(cl.getName() + " <i style='font-size: smaller;'>" + ((pkg != null) ? pkg.getName() : "[NULL]") + "</i>");
			}
		} 
		catch (SecurityException e) 
		{
			// Each reflection failure is reported and the method still returns the heading rows
			// together with any class names collected before the failure.
			report(e);
		} 
		catch (IllegalArgumentException e) 
		{
			report(e);
		} 
		catch (NoSuchFieldException e) 
		{
			report(e);
		} 
		catch (IllegalAccessException e) 
		{
			report(e);
		}
	
		
		
		String clArr[] = new String[clArrLst.size()];
		clArrLst.toArray(clArr);
		// The sort runs over the whole entry string, so it orders by fully qualified class name,
		// since the markup comes after the name.
		java.util.Arrays.sort(clArr);
		
		for(int i = 0; i < clArr.length; i++)
		{
			siTab.add(new SIItem("", clArr[i]));
		}
		

		return siArrayListToTable(siTab);
	}
	
	
	
	
	@Override
	public SIItem[] listUtf8Characters()
	{
		session.setUserActivity();
		
		ArrayList<SIItem> siTab = new ArrayList<SIItem>();
		siTab.clear();
		
		int offset = 0;
		int l = 0;
		// Sixteen fixed code point ranges are rendered, one row per range; l is the offset of the
		// last character, so each range holds l+1 characters.
		for(int i = 0; i < 16; i++)
		{
			StringBuilder retStr = new StringBuilder();
			
			
			switch(i)
			{
				case 0: offset = 0x0000; l = 1279; break;// Tablica między 0x0000, a 0x04FF
				case 1: offset = 0x0530; l = 543; break;// Armeński między 0x0530, a 0x074F
				case 2: offset = 0x0780; l = 63; break;// Syryjski między 0x0780, a 0x07BF
				case 3: offset = 0x0900; l = 2687; break;// Debanagari między 0x0900, a 0x137F
				case 4: offset = 0x13A0; l = 863; break;// Cherokee między 0x13A0, a 0x16FF
				case 5: offset = 0x1780; l = 303; break;// Khmer między 0x1780, a 0x18AF
				case 6: offset = 0x1E00; l = 2495; break;// Łaciński między 0x1E00, a 0x27BF
				case 7: offset = 0x2800; l = 255; break;// Braile między 0x2800, a 0x28FF
				case 8: offset = 0x2E80; l = 351; break;// Tablica między 0x2E80, a 0x2FDF
				case 9: offset = 0x2FF0; l = 463; break;// Znaki idiograficzne między 0x2FF0, a 0x31BF
				case 10: offset = 0x3400; l = 6581; break;// CJK 1 między 0x3400, a 0x4DB5
				case 11: offset = 0x4E00; l = 20991; break;// CJK 2 między 0x4E00, a 0x9FFF
				case 12: offset = 0xAC00; l = 11171; break;// Hangul między 0xAC00, a 0xD7A3
				case 13: offset = 0xE000; l = 6399; break;// Obszar prywatny między 0xE000, a 0xF8FF
				case 14: offset = 0xFE50; l = 142; break;// Dwu bajtowe w małym formacie między 0xFE50, a 0xFEDE
				case 15: offset = 0xFFF0; l = 14; break;// Jeszcze dwubajtowe między 0xFFF0, a 0xFFFE
			}
			
			for(int j = 0; j <= l; j++)
			{
				// Every range ends at or below 0xFFFE, so offset+j always fits in a char without
				// wrapping.
				char c = (char)(offset + j);
				

				// A line break is inserted before characters 50, 100 and so on, while j > 1 keeps
				// one from appearing before the first character; range 0, with 1280 characters,
				// gets 25 breaks.
				if(j % 50  == 0 && j > 1)
				{
					retStr.append(" <br />");
				}

				
				retStr.append(c);
			}

			
			// The label runs from offset to offset+l, because l is the offset of the last character. For
			// case 2, offset 0x780 and l 63 give "0x780 - 0x7BF".
			siTab.add(new SIItem("0x" + Integer.toHexString(offset).toUpperCase() + " - " + "0x" + Integer.toHexString(offset+l).toUpperCase(), retStr.toString()));
		}
		
		
		return siArrayListToTable(siTab);
	}

	
	
	
	
	@Override
	public SIItem[] getSessionData()
	{
		session.setUserActivity();
		
		ArrayList<SIItem> siTab = new ArrayList<SIItem>();
		siTab.clear();
		
		try
		{
			siTab.add(new SIItem("Session"));
			// The session ID and each attribute's string form come from the shared session object;
			// an exception is reported and the rows added up to that point are kept.
			siTab.add(new SIItem("ID", session.getSessionID()));
			
			siTab.add(new SIItem("SessionData"));	
			String attribs[] = session.getAttributeNames();
			for(int i = 0; i < attribs.length; i++)
			{
				String name = attribs[i];
				siTab.add(new SIItem(name, session.getConvertedToString(name)));
			}
		}
		catch (Exception e) 
		{
			this.report(e);
		}
		
		return siArrayListToTable(siTab);
	}

	
	
	@Override
	public SIItem[] getPlikiKonfiguracyjne()
	{
		session.setUserActivity();
		
		ArrayList<SIItem> siTab = new ArrayList<SIItem>();
		siTab.clear();
		
		try
		{
			// Plik konfiguracyjny
			String fileName = "configuration.ini";
			// The file is looked up in the program directory, in the place Global.getProgramDir
			// reports.
			String filePath = Global.getProgramDir() + Global.fileSep + fileName;	
			String fileContent = readConfFile(filePath);

			siTab.add(new SIItem(fileName));
			siTab.add(new SIItem("\u015acie\u017cka", filePath));
			// The size shown is the character count of the text returned by readConfFile, so it
			// includes the inserted "<br />" markup and any exception message.
			siTab.add(new SIItem("Wielko\u015b\u0107", fileContent.length() + " [B]"));
			siTab.add(new SIItem("Zawarto\u015b\u0107", fileContent));
		}
		catch (Exception e) 
		{
			this.report(e);
		}
		
		return siArrayListToTable(siTab);
	}
	
	
	
	/**
	 * Metoda odczytująca zawartość pliku konfiguracyjnego
	 * @return Informacja o zawartości pliku w postaci Stringa
	 */
	private String readConfFile(String file)
	{
		// Lines longer than 150 characters are split into 150-character chunks, each followed by
		// "<br />"; a 320-character line yields chunks of 150, 150 and 20 with three breaks.
		StringBuilder sb = new StringBuilder();
		int maxChrsInLine = 150;
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			
			while ((line = reader.readLine()) != null)
			{
				// An empty line fails the length check and adds nothing, not even a break, so
				// blank lines disappear from the output.
				while(line != null && line.length() > 0)
				{
					if(line.length() > maxChrsInLine)
					{
						sb.append(line.substring(0, maxChrsInLine));
						line = line.substring(maxChrsInLine);
					}
					else
					{
						sb.append(line);
						line = null;
					}
					
					sb.append("<br />");
				}
			}
			
			reader.close();
			reader = null;
		}
		catch (Exception e) 
		{
			// A read error ends the loop and its message is appended after any text already read,
			// so the caller always receives a string rather than an exception.
			sb.append("Exception: " + e.getMessage());
		}
		finally
		{
			// Closing again in finally covers the path where an exception was thrown before the
			// normal close; the reader is set to null after a successful close so it is not closed
			// twice.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{}
			}
		}
		
		return sb.toString();
	}
}

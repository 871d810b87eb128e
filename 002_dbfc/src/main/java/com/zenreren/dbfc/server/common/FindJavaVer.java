/*
 * Finds Java runtime directories on disk, runs each one's java -version, and ranks them so callers
 * can pick one to launch. Candidates come from the program's bundled lib/jre folder, a sibling
 * dedicated folder, the running JVM's java.home and fixed OS install locations. Each accepted
 * directory must contain bin/java (java.exe on Windows), and any child named jre is added as well.
 * All candidates live in the shared paths list, and every addition re-probes the whole list:
 * version and architecture, the JVM native library, then a filter to major 7 with update 9 or
 * later, and a best-first sort. Public queries either scan every location (at most once per five
 * seconds) or add one given directory before looking it up.
 */
package com.zenreren.dbfc.server.common;

import com.zenreren.dbfc.common.DbfcCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FindJavaVer 
{
	private final String fileSeparator 		= java.io.File.separator;
	private final String newLine 			= "\n";
	/**
	 * Normalized program directory, or "" when it is not an existing directory; an empty value
	 * disables the full scan.
	 */
	private final String programDir;
	private final String internalDir;
	/**
	 * Sibling of the program directory named DEDICATED_NAME, or "" when the program path has no
	 * usable parent.
	 */
	private final String dedicatedDir;
	private final String DEDICATED_NAME		= "Java_ServerDBfC";
	
	/**
	 * Appended to programDir, so a candidate under programDir/lib/jre is classed as internal (type
	 * 1).
	 */
	private final String INTERNAL_JAVA_DIR 	= new StringBuilder().append("lib").append(fileSeparator).append("jre").toString();
	
	/**
	 * With both bounds at 7, only major version 7 passes verifyPaths; for 7 the update number must
	 * also be at least 9.
	 */
	private final int	MIN_MAJOR_VER					= 7;
	private final int	MAX_MAJOR_VER					= 7;
	private final int	MIN_MINOR_VER_FOR_7				= 9;	
	/**
	 * Native JVM library locations relative to a candidate, one row per OS in the order Windows,
	 * Linux, macOS, Solaris, indexed by getJniLibPath. The first existing file in a row wins, so
	 * order within a row sets preference; an empty row means no lookup.
	 */
	private final String[][] JNI_LIB_PATHS		=
	{
	 /* WIN */
	 new String[]
	 {
			new StringBuilder().append("bin").append(fileSeparator)
							   .append("server").append(fileSeparator)
							   .append("jvm.dll").toString(),
			new StringBuilder().append("bin").append(fileSeparator)
							   .append("client").append(fileSeparator)
							   .append("jvm.dll").toString()
	 },
	 /* LINUX */
	 new String[]
	 {
			new StringBuilder().append("lib").append(fileSeparator)
					   		   .append("i386").append(fileSeparator)
					   		   .append("server").append(fileSeparator)
					   		   .append("libjvm.so").toString(),

			new StringBuilder().append("lib").append(fileSeparator)
	 		   				   .append("amd64").append(fileSeparator)
	 		   				   .append("server").append(fileSeparator)
	 		   				   .append("libjvm.so").toString(),
			new StringBuilder().append("jre").append(fileSeparator)
					   		   .append("lib").append(fileSeparator)
					   		   .append("amd64").append(fileSeparator)
					   		   .append("server").append(fileSeparator)
					   		   .append("libjvm.so").toString(),

			new StringBuilder().append("jre").append(fileSeparator)
					   		   .append("lib").append(fileSeparator)
					   		   .append("amd64").append(fileSeparator)
					   		   .append("client").append(fileSeparator)
					   		   .append("libjvm.so").toString(),

			new StringBuilder().append("jre").append(fileSeparator)
					   		   .append("lib").append(fileSeparator)
					   		   .append("amd64").append(fileSeparator)
					   		   .append("hotspot").append(fileSeparator)
					   		   .append("libjvm.so").toString()
	 },
	 /* MAC-OS */
	 new String[0],
	 /* SOLARIS */
	 new String[0]
	};
	
	public FindJavaVer(String p_ProgramDir) 
	{
		// Strips trailing separators and yields "" unless the path is an existing directory.
		p_ProgramDir = pathPrevalidation(p_ProgramDir);
		this.programDir   = p_ProgramDir;
		this.internalDir = this.programDir + fileSeparator + INTERNAL_JAVA_DIR;
		
		int pos;
		
		// Example: "/opt/app/server" has its last separator at 8, giving
		// "/opt/app/Java_ServerDBfC"; "/app" has it at 0, so pos > 0 fails and the result is "".
		if ((p_ProgramDir != null) && ((pos = p_ProgramDir.lastIndexOf(fileSeparator)) > 0))
		{
			this.dedicatedDir = p_ProgramDir.substring(0, pos) + fileSeparator + DEDICATED_NAME;
		}
		else
		{
			this.dedicatedDir = "";
		}
	}
	
	/**
	 * Adds the given directory as a candidate and re-probes every candidate, then returns the
	 * matching accepted entry itself (not a copy); returns null for a missing, unmatched or
	 * rejected path.
	 */
	public JPath getForPath(String p_Path)
	{
		p_Path = FindJavaVer.this.pathPrevalidation(p_Path);
		// An invalid path has become "" here, and pathsEqual is false for "", so the loop finds
		// nothing and null is returned.
		if (p_Path.length() > 0)
		{
			FindJavaVer.this.preparePath(p_Path);
		}
		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			if (jp._absRejected)
			{
				continue;
			}
			if (FindJavaVer.this.pathsEqual(jp.getPath(), p_Path))
			{
				return jp;
			}
		}
		return null;
	}

	/**
	 * verifyPaths sorts rejected entries last, so a rejected head means no candidate passed.
	 * Within the five-second throttle the scan is skipped and the current list is used.
	 */
	public JPath obtainTheMostSuitablePath()
	{
		prepareAllPossiblePaths();
		JPath jp = null;
		if (paths.size()>0)
		{
			jp = paths.get(0);
			if (jp._absRejected)
			{
				jp = null;
			}
		}
		return jp;
	}
	
	/**
	 * Same lookup as getForPath, reporting only whether an accepted entry matches.
	 */
	public boolean isValidPath(String p_Path)
	{
		p_Path = pathPrevalidation(p_Path);
		if (p_Path.length() == 0)
		{
			return false;
		}
		FindJavaVer.this.preparePath(p_Path);
		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			if (jp._absRejected)
			{
				continue;
			}
			if (FindJavaVer.this.pathsEqual(jp.getPath(), p_Path))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Counts accepted entries first to size the array, then copies them in sorted order. The
	 * copies mean changes callers make to returned entries do not reach the shared list.
	 */
	public JPath[] getValidPaths()
	{
		prepareAllPossiblePaths();
		int cnt = 0;
		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			if (jp._absRejected)
			{
				continue;
			}
			cnt++;
		}
		JPath[] retPaths = new JPath[cnt];
		int pos = 0;
		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			if (jp._absRejected)
			{
				continue;
			}
			retPaths[pos] = new JPath(jp);
			pos++;
		}
		return retPaths;
	}
	
	/**
	 * Renders every candidate, rejected ones included, as a fixed-width row: index, version, bits,
	 * type, status, JNI flag, version string and path. It does not scan, so it shows the list as
	 * the last probe left it.
	 */
	public String showPaths()
	{
		StringBuilder txt = new StringBuilder(newLine);
		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			txt.append(txtLen(i + "", 2, false) + ": ");
			// Unset values (-1) show as "-"; major 7 and minor 80 give "7.80".
			String ver = (jp._verMajor>0 ? jp._verMajor : "-") + "." +
					(jp._verMinor>0 ? jp._verMinor : "-");
			txt.append(txtLen(ver, 5) + " ");
			// _arch 1 shows "32", 2 shows "64", and -1 shows "--".
			String arch = (jp._arch>0 ? 
					((jp._arch==1) ? "32" : "64") : 
					 "--");
			txt.append(txtLen(arch, 2) + " ");
			String typeTxt = "";
			/* 1 = internal, 2 = dedicated, 3 = external */
			switch (jp._type)
			{
				case 1: typeTxt = "Int"; break;
				case 2: typeTxt = "Ded"; break;
				case 3: typeTxt = "Ext"; break;
				default: typeTxt = "?"; break;
			}
			txt.append(txtLen(typeTxt, 3) + " ");
			String rej = (jp._absRejected ? "rej" : "Ok");
			txt.append(txtLen(rej, 3) + " ");
			
			String dll = (jp.isJniLibPath() ? "JNI" : "---");
			txt.append(txtLen(dll, 3) + " ");
			txt.append(txtLen(jp._verStr, 8, true) + " ");
			final int maxL = 45;
			// Longer paths keep their first 8 characters, then "...", then the last 34 (maxL -
			// 11), for exactly 45 characters.
			if (jp.getPath().length() > 42)
			{
				txt.append(txtLen(jp.getPath().substring(0, 8) + "..." + jp.getPath().substring(jp.getPath().length() - (maxL - 11)), maxL));
			}
			else
			{
				txt.append(txtLen(jp.getPath(), maxL));
			}
			txt.append(newLine);
		}
		return txt.toString();
	}
	
	/**
	 * Shared candidate list, filled only by addPath. Nothing shown removes entries, so candidates
	 * accumulate across calls, and every probe and sort runs over all of them.
	 */
	private final ArrayList<JPath>	paths = new ArrayList<JPath>(); 
	
	/**
	 * One candidate Java directory plus its probe results; -1 and "" mean not yet determined.
	 */
	public static class JPath
	{
		private final String _path;
		private final String _exeFilePath;
		/**
		 * 1 = internal, 2 = dedicated, 3 = external; fixed at construction, and a lower value
		 * sorts first.
		 */
		private final int _type;
		private String _verStr 		= "";
		private int	_verMajor 	= -1;
		private int _verMinor 	= -1;
		private String _verOutput = "";
		/**
		 * 1 = 32-bit, 2 = 64-bit, -1 = no version output.
		 */
		private int	_arch		= -1;
		private String		_jniLibPath = "";
		private boolean		_jniLibPathExists = false;
		/**
		 * Recomputed from scratch by verifyPaths on every probe.
		 */
		public boolean				_absRejected = false;
		
		
		
		public JPath(FindJavaVer parent, String p_AbsPath, String p_ExeFilePath)
		{
			_path = p_AbsPath;
			// The internal prefix is checked first. The dedicatedDir length test is needed because
			// every path starts with "", which would otherwise class all candidates as dedicated.
			if (pathIfStartsWith(_path, parent.internalDir))
			{
				_type = 1;
			}
			else if ((parent.dedicatedDir.length() > 0) && pathIfStartsWith(_path, parent.dedicatedDir))
			{
				_type = 2;
			}
			else
			{
				_type = 3;
			}
			_exeFilePath = p_ExeFilePath;
		}
		
		/**
		 * Field-for-field copy; the string fields are immutable, so sharing them is harmless.
		 */
		public JPath(JPath src)
		{
			this._absRejected = src._absRejected;
			this._arch = src._arch;
			this._exeFilePath = src._exeFilePath;
			this._jniLibPath = src._jniLibPath;
			this._jniLibPathExists = src._jniLibPathExists;
			this._path = src._path;
			this._type = src._type;
			this._verMajor = src._verMajor;
			this._verMinor = src._verMinor;
			this._verOutput = src._verOutput;
			this._verStr = src._verStr;
		}
		
		public String getPath() {
			return _path;
		}

		public String getJniLibPath() {
			return _jniLibPath;
		}
		
		/**
		 * The flag is true only for a non-null, non-empty path.
		 */
		private void setJniLibPath(String jniLibPath) {
			this._jniLibPath = jniLibPath;
			this._jniLibPathExists = ((this._jniLibPath != null) && (this._jniLibPath.length() > 0));
		}
		
		public boolean isJniLibPath()
		{
			return this._jniLibPathExists;
		}
		
		public String getExeFilePath() {
			return _exeFilePath;
		}

		public int getType() {
			return _type;
		}

		public String getVerStr() {
			return _verStr;
		}

		public int getVerMajor() {
			return _verMajor;
		}

		public int getVerMinor() {
			return _verMinor;
		}

		public int getArch() {
			return _arch;
		}
		public String getArchStr()
		{
			switch (_arch)
			{
				case 1:return "32-Bit";
				case 2:return "64-Bit";
				default: return "";
			}
		}
		
		public boolean isAbsRejected() {
			return _absRejected;
		}
		
	}

	/**
	 * Adds the directory (duplicates are ignored) and then re-probes every candidate, so each call
	 * reruns java -version for all entries.
	 */
	private void preparePath(String p_Path)
	{
		addPath(new File(p_Path));
		___preparePaths();
	}

	/**
	 * Initialize search of all possible paths with Java
	 */
	private long	prepareAllPossiblePaths_LastTs = 0;
	/**
	 * Runs a full scan and probe unless one ran in the last 5000 ms. The first call always runs
	 * because the timestamp starts at 0. The timestamp is updated only after a real scan, so an
	 * empty programDir returns early on every call.
	 */
	private void prepareAllPossiblePaths()
	{
		/* ANTI-DUBLICATE */
		if ((System.currentTimeMillis() - prepareAllPossiblePaths_LastTs) < 5000)
		{
			return;
		}
		
		if ((programDir == null) || (programDir.length() == 0))
		{
			return;
		}
		getAllPossiblePaths();
		___preparePaths();
		prepareAllPossiblePaths_LastTs = System.currentTimeMillis();
	}
	
	/**
	 * Order matters: verifyPaths filters on the version fields set by getJavaVerForPaths, and its
	 * sort reads the JNI flag set by getJniLibPath.
	 */
	private void ___preparePaths()
	{
		/* EXECUTE ALL COMMANDS */
		getJavaVerForPaths();
		getJniLibPath();
		verifyPaths();
	}
	
	/**
	 * Example: " /usr/lib/jvm// " becomes "/usr/lib/jvm". A bare "/" strips to "" and is rejected,
	 * as is any path that is not an existing directory.
	 */
	private String pathPrevalidation(String p_Path)
	{
		if (p_Path == null)
		{
			return "";
		}
		p_Path = p_Path.trim();
		while ((p_Path.length() > 0) && p_Path.endsWith(fileSeparator))
		{
			p_Path = p_Path.substring(0, p_Path.length() - fileSeparator.length());
		}
		p_Path = p_Path.trim(); 
		if (p_Path.length() == 0)
		{
			return "";
		}
		File f = new File(p_Path);
		if ((f == null) || (f.isDirectory() == false) || (f.exists() == false))
		{
			return "";
		}
		return p_Path;
	}

	/**
	 * Clears every flag, then rejects in three passes: no version parsed, major outside 7..7, and
	 * major 7 below update 9. Examples: 1.7.0_80 passes, 1.7.0_5 and 1.6.0_45 are rejected, and
	 * 1.8.0_201 is rejected as major 8.
	 */
	private void verifyPaths()
	{
		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			jp._absRejected = false;
		}

		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			if (jp._absRejected)
			{
				continue;
			}
			if ((jp._verMajor == -1) || (jp._verMinor == -1))
			{
				jp._absRejected = true;
			}
		}

		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			if (jp._absRejected)
			{
				continue;
			}
			if ((jp._verMajor < MIN_MAJOR_VER) ||
				(jp._verMajor > MAX_MAJOR_VER))
			{
				jp._absRejected = true;
			}
		}
		for (int i=0; i<paths.size(); i++)
		{
			JPath jp = paths.get(i);
			if (jp._absRejected)
			{
				continue;
			}

			if ((jp._verMajor == 7) && (jp._verMinor < MIN_MINOR_VER_FOR_7))
			{
				jp._absRejected = true;
			}
		}
		
		// Accepted entries come before rejected ones. Ties then break by type (internal,
		// dedicated, external), lower major, higher update, 64-bit before 32-bit, and then entries
		// with a JNI library first. Collections.sort is stable, so full ties keep insertion order.
		Collections.sort(paths, new Comparator<JPath>()
		{
			@Override
			public int compare(JPath a, JPath b)
			{
				if (a._absRejected && (b._absRejected == false))
				{
					return 1;
				}
				else if ((a._absRejected == false) && b._absRejected)
				{
					return -1;
				}

				/* 1. TYPE: from low to high */
				if (a._type < b._type)
				{
					return -1;
				}
				else if (a._type > b._type)
				{
					return 1;
				}
				/* 2. major: from low to high */
				if (a._verMajor < b._verMajor)
				{
					return -1;
				}
				else if (a._verMajor > b._verMajor)
				{
					return 1;
				}
				/* 3. minor: from high to low */
				if (a._verMinor > b._verMinor)
				{
					return -1;
				}
				else if (a._verMinor < b._verMinor)
				{
					return 1;
				}
				/* 4. ARCH: from high to low */
				if (a._arch > b._arch)
				{
					return -1;
				}
				else if (a._arch < b._arch)
				{
					return 1;
				}
				/* 5. JNI LIB PATH: Items with defined JNI path will be first */
				if ((a.isJniLibPath()) && (b.isJniLibPath() == false))
				{
					return -1;
				}
				else if ((a.isJniLibPath() == false) && (b.isJniLibPath()))
				{
					return 1;
				}
				
				return 0;
			}
		});
	}

	private void getJavaVerForPaths()
	{
		for (int i=0; i<paths.size(); i++)
		{
			JPath jPath = paths.get(i);
			getJavaVer(jPath);
		}
	}

	/**
	 * Runs <path>/bin/java -version. Empty output leaves version and arch at their previous values
	 * (-1 on the first probe), which verifyPaths rejects. Each parsing stage swallows its own
	 * exceptions.
	 */
	private void getJavaVer(JPath jPath)
	{
		String path = jPath.getPath();
		path = path + fileSeparator + "bin" + fileSeparator + "java";
		
		String outTxt = DbfcCommon.callCommandRetOutput(new String[]{path, "-version"});
		if ((outTxt == null) || (outTxt.trim().length() == 0))
		{
			return;
		}
		outTxt = outTxt.trim();
		jPath._verOutput = outTxt;
		try
		{
			int pos=-1;
			
			String JAVA_VER = "java version ";
			String ver = "";
			// Example: output 'java version "1.7.0_80"' followed by a newline and more text is cut
			// after the prefix, loses its leading quote, is cut at the newline, then at the next
			// quote, giving 1.7.0_80. Output without the exact text "java version " leaves _verStr
			// empty.
			if ( (pos = outTxt.indexOf(JAVA_VER)) >= 0)
			{
				ver = outTxt.substring(pos + JAVA_VER.length());
				if (ver.charAt(0) == '\"')
				{
					ver = ver.substring(1);
				}
				pos = ver.indexOf(newLine);
				if (pos > 0)
				{
					ver = ver.substring(0, pos); 
				}
				pos = ver.indexOf("\"");
				if (pos > 0)
				{
					ver = ver.substring(0, pos);
				}
				if (ver.charAt(ver.length() - 1) == '\"')
				{
					ver = ver.substring(0, ver.length() - 1);				
				}
				ver = ver.trim();
				if ((ver != null) && (ver.length() > 0))
				{
					jPath._verStr = ver;
				}
			}
		}
		catch (Exception ex)
		{}
		/* PARSE MAJOR.MINOR */
		try
		{
			if ((jPath._verStr != null) && (jPath._verStr.length() > 0))
			{
				String strVer = jPath._verStr;
				int pos;
				
				// Example: "1.7.0_80" drops "1." to give "7.0_80"; major 7 is taken before the
				// dot, and the leading digits after "_" give minor 80. Without "_" the minor stays
				// -1. If no digits follow "_", Integer.valueOf("") throws, the catch swallows it,
				// and the minor stays -1.
				if (strVer.startsWith("1."))
				{
					strVer = strVer.substring(2);
				}
				if ((pos = strVer.indexOf('.')) > 0)
				{
					jPath._verMajor = Integer.valueOf(strVer.substring(0, pos));
					strVer = strVer.substring(pos + 1);
				}
				if ((pos = strVer.indexOf('_')) > 0)
				{
					strVer = strVer.substring(pos + 1);
					String str = "";
					for (int i=0; (i<strVer.length()) && (strVer.charAt(i) >= '0') && (strVer.charAt(i) <= '9'); i++)
					{
						str += strVer.charAt(i);
					}
					jPath._verMinor = Integer.valueOf(str);
				}
			}
		}
		catch (Exception ex)
		{}
		/* ARCH: 1 = 32-bit, 2 = 64-bit */
		try
		{
			if ((jPath._verOutput != null) && (jPath._verOutput.length() > 0))
			{
				// Any output without "64-Bit" after its first character counts as 32-bit.
				if (jPath._verOutput.indexOf("64-Bit") > 0)
				{
					jPath._arch = 2;
				}
				else
				{
					jPath._arch = 1;
				}
			}
		}
		catch (Exception ex)
		{}
	}
	
	private void getJniLibPath()
	{
		for (int i=0; i<paths.size(); i++)
		{
			JPath jPath = paths.get(i);
			getJniLibPath(jPath);
		}
	}

	/**
	 * Records the first library file from this OS's row that exists under the candidate; an
	 * unrecognised OS only prints a message.
	 */
	private void getJniLibPath(JPath jPath)
	{
		final String path = jPath.getPath();
		String[] jniLibPaths = null;
		try
		{
			if (OsUtils.isOsWindows())
			{
				jniLibPaths = JNI_LIB_PATHS[0];
			}
			else if (OsUtils.isOsLinux())
			{
				jniLibPaths = JNI_LIB_PATHS[1];
			}
			else if (OsUtils.isOsMacOs())
			{
				jniLibPaths = JNI_LIB_PATHS[2];
			}
			else if (OsUtils.isOsSolaris())
			{
				jniLibPaths = JNI_LIB_PATHS[3];
			}
			else
			{
				System.out.println("FindJavaVer::getJniLibPath::undefined JNI_LIB_PATHS for os: " + OsUtils.getOsName());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if ((jniLibPaths == null) || (jniLibPaths.length == 0))
		{
			return;
		}
		
		try
		{
			for (int i=0; i<jniLibPaths.length; i++)
			{
				final String p = path + fileSeparator + jniLibPaths[i];
				File f = new File(p);
				if ((f != null) && (f.exists()) && f.isFile())
				{
					jPath.setJniLibPath(p);
					return;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Internal and dedicated roots contribute each child directory, while java.home and the Linux
	 * locations are added as candidates themselves.
	 */
	private void getAllPossiblePaths()
	{
		addPathsForDir(internalDir);
		addPathsForDir(dedicatedDir);
		String jHome = System.getProperty("java.home");
		if (jHome != null)
		{
			addPath(new File(jHome));
		}
		/* OS SPECIFIC PATHS */
		if ( OsUtils.isOsWindows() )
		{
			// These variants differ only in case; duplicates are avoided because pathsEqual
			// ignores case on Windows.
			addPathsForDir("c:\\Program Files\\Java");
			addPathsForDir("c:\\Program Files (x86)\\Java");
			addPathsForDir("c:\\Program Files\\JaVa");
			addPathsForDir("c:\\Program FIles (x86)\\Java");
			addPathsForDir("C:\\PROGRAM FILES\\JAVA");
		}
		else if ( OsUtils.isOsLinux() )
		{
			addPath("/usr/lib64/java");
			addPath("/usr/lib/jvm/java-7-openjdk-amd64");
			addPath("/usr/lib/java");
		}
		else if ( OsUtils.isOsMacOs() )
		{
		}
		else if ( OsUtils.isOsSolaris() )
		{
		}
	}

	/**
	 * Offers each direct child to addPath, which ignores plain files. A null listing throws inside
	 * the try and is swallowed.
	 */
	private void addPathsForDir(String p_BaseDir)
	{
		p_BaseDir = pathPrevalidation(p_BaseDir);
		if (p_BaseDir.length() == 0)
		{
			return;
		}

		File fDir = new File(p_BaseDir);
		if ((fDir == null) || (fDir.exists() == false) || (fDir.isDirectory() == false))
		{
			return;
		}

		try
		{
			File d = new File(p_BaseDir);
			File[] dirs = d.listFiles();
			for (int i=0; i<dirs.length; i++)
			{
				File f = dirs[i];
				addPath(f);
			}
		}
		catch (Exception ex)
		{}
	}
	
	private void addPath(String p_AbsPath)
	{
		p_AbsPath = pathPrevalidation(p_AbsPath);
		if (p_AbsPath.length() == 0)
		{
			return;
		}
		addPath(new File(p_AbsPath));
	}

	/**
	 * Accepts only a non-empty directory holding bin/java or bin/java.exe. It then recurses into
	 * any child named jre, even when the directory itself was already listed.
	 */
	private void addPath(File f)
	{
		if (f == null)
		{
			return;
		}
		try
		{
			if (f.isDirectory() && f.exists())
			{
				String exeFilePath = "";
				if (OsUtils.isOsWindows())
				{
					exeFilePath =	f.getAbsolutePath() + fileSeparator +
									"bin" + fileSeparator +
									"java.exe";
				}
				else
				{
					exeFilePath =	f.getAbsolutePath() + fileSeparator +
									"bin" + fileSeparator +
									"java";
				}
				File[] ff = f.listFiles();
				if ((ff != null) && (ff.length > 0) && (exeFilePath != null) && (new File(exeFilePath).exists()))
				{
					boolean exst = false;
					final String absPath = f.getAbsolutePath();
					// Duplicate check on normalized absolute paths, case-insensitive on Windows.
					for (int j=0; j<paths.size(); j++)
					{
						if (pathsEqual(paths.get(j).getPath(), absPath))
						{
							exst = true;
							break;
						}
					}
					if (exst == false)
					{
						paths.add(new JPath(this, absPath, exeFilePath));
					}
					try
					{
						/* SEARCH FOR RECURSIVE "jre" SUB-DIR */
						for (int i=0; i<ff.length; i++)
						{
							File x = ff[i];
							if (x != null)
							{
								if (x.isDirectory() && x.getName().equals("jre"))
								{
									addPath(x);
								}
							}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Both paths are normalized first, so two identical strings naming a missing directory still
	 * compare unequal.
	 */
	private boolean pathsEqual(String path1, String path2)
	{
		path1 = pathPrevalidation(path1);
		if (path1.length() == 0)
		{
			return false;
		}
		path2 = pathPrevalidation(path2);
		if (path2.length() == 0)
		{
			return false;
		}
		if (OsUtils.isOsWindows())
		{
			return path1.toUpperCase().equals(path2.toUpperCase());
		}
		else
		{
			return path1.equals(path2);
		}
	}
	
	/**
	 * Returns true if path is under or equal to pathSearch
	 */
	private static boolean pathIfStartsWith(String path, String pathSearch)
	{
		/* WINDOWS: ignore case-sensitive names */
		if (OsUtils.isOsWindows())
		{
			// This is a plain string prefix test, so "/opt/app/lib/jre2" also counts as under
			// "/opt/app/lib/jre".
			return path.toUpperCase().startsWith(pathSearch.toUpperCase());
		}
		else
		{
			return path.startsWith(pathSearch);
		}
	}

	
	/**
	 * Left-aligned shorthand.
	 */
	private static String txtLen(String inTxt, int len)
	{
		return txtLen(inTxt, len, true);
	}
	
	/**
	 * Pads with spaces to len, or truncates to len. With alignToLeft false the padding goes before
	 * the text, so ("3", 2, false) gives " 3".
	 */
	private static String txtLen(String inTxt, int len, boolean alignToLeft)
	{
		if (inTxt == null)
		{
			inTxt = "";
		}
		if (inTxt.length() > len)
		{
			inTxt = inTxt.substring(0, len);
			return inTxt;
		}
		int spaceLen = len - inTxt.length();
		StringBuilder outTxt = new StringBuilder();
		if (alignToLeft)
		{
			outTxt.append(inTxt);
		}
		for (int i=0; i<spaceLen; i++)
		{
			outTxt.append(" ");
		}
		if (alignToLeft == false)
		{
			outTxt.append(inTxt);
		}
		return outTxt.toString();
	}
}

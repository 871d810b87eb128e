/*
 * Detects the host operating system, its CPU architecture and bit width, and the JRE's
 * architecture and bit width, and exposes them through static queries. Detection runs once, when
 * the static osData field is built. The OsData constructor reads and uppercases os.name and
 * os.version, then passes itself to GetOsArch, which fills the OS, JRE and OS-architecture fields
 * in that order. The OS name comes from a chain of exact names and Windows version prefixes. JRE
 * values come from os.arch and sun.arch.data.model. The OS architecture comes from environment
 * variables on Windows, or from uname -m on Linux and macOS.
 */
package com.zenreren.dbfc.server.common;

import com.zenreren.dbfc.common.DbfcCommon;

public class OsUtils {

	/**
	 * __not_set_yet__ marks a value still unassigned during detection, and __unknown__ is what
	 * detection settles on when no source gave an answer.
	 */
	public enum Bits {
		__not_set_yet__,
		__unknown__,
		_64bit,
		_32bit
	}
	
	/**
	 * get matches constant names against input without regard to case. Constants declared without
	 * an argument carry Bits.__not_set_yet__, so for them the bit width must come from another
	 * source.
	 */
	public enum Arch {
		__not_set_yet__,
		__unknown__,
		x86 (Bits._32bit),
		i386 (Bits._32bit),
		i486 (Bits._32bit),
		i586 (Bits._32bit),
		i686 (Bits._32bit),
		amd64(Bits._64bit),
		ppc (Bits._32bit),
		ppc64(Bits._64bit),
		sparc(Bits._32bit),
		x86_64 (Bits._64bit),
		arm,
		armv41,
		armv6l (Bits._32bit),
		armv6h,
		PowerPC,
		PA_RISC,
		IA64N (Bits._64bit),
		Power,
		mips,
		alpha;
		
		private final Bits bits;
		
		public final Bits getBits() {
			return this.bits;
		}
		
		Arch(Bits bits) {
			this.bits = bits;
		}
		
		/**
		 * Used by constants with no argument, for example arm, whose getBits() then returns
		 * __not_set_yet__.
		 */
		Arch() {
			bits = Bits.__not_set_yet__;
		}
			
		/**
		 * Zwraca architekture o podanej nazwie (bez rozrozniania wielkosci liter)
		 * @param s nazwa architektury, np. wynik 'uname -m' albo os.arch
		 */
		public final static Arch get(String s) {
			if (s == null) return __unknown__;
			
			// Trimming removes the trailing newline of command output, and uppercasing both sides
			// makes case irrelevant: "x86_64\n" becomes "X86_64" and matches x86_64.
			s = s.trim().toUpperCase();
			if (s.length() == 0) return __unknown__;
			
			// The scan includes the marker constants, so the input "__unknown__" returns
			// __unknown__ without printing the message below.
			for (Arch oa: Arch.values()) {
				if (oa.name().toUpperCase().equals(s)) return oa;
			}
						
			System.out.println("OsUtils::Arch::get()::Brak architektury: " + s);
			
			return __unknown__;
		}

	}
	
	/**
	 * Rodzaj systemu operacyjnego
	 */
	public enum OS {
		__not_set_yet__,
		__unknown__,
		AIX,
		DIGITAL_UNIX,
		FREE_BSD,
		OPEN_BSD,
		NET_BSD,
		HP_UX,
		IRIX,
		LINUX,
		LINUX_other,
		MAC_OS,
		MAC_OS_X,
		MPE_IX,
		NETWARE_4_11,
		OS_2,
		SOLARIS,
		SUN_OS,
		WINDOWS_2000,
		WINDOWS_ME,
		WINDOWS_95,
		WINDOWS_98,
		WINDOWS_NT,
		WINDOWS_VISTA,
		WINDOWS_XP,
		WINDOWS_2003,
		WINDOWS_7,
		WINDOWS_2008,
		WINDOWS_8,
		WINDOWS_8_1,
		WINDOWS_2012,
		WINDOWS_other;
			
		/**
		 * Covers every WINDOWS_ constant, including WINDOWS_other.
		 */
		public boolean isOsWindows() {
			if (this == OS.WINDOWS_8_1  ||
                this == OS.WINDOWS_2012 ||
				this == OS.WINDOWS_8    ||
				this == OS.WINDOWS_2008 ||
				this == OS.WINDOWS_7    ||
				this == OS.WINDOWS_VISTA||
				this == OS.WINDOWS_2003 ||
				this == OS.WINDOWS_XP   ||
				this == OS.WINDOWS_2000 || 
				this == OS.WINDOWS_ME   ||
				this == OS.WINDOWS_98   ||
				this == OS.WINDOWS_95   ||
				this == OS.WINDOWS_NT   ||
				this == OS.WINDOWS_other
			) return true;
			return false;
		}
		
		public boolean isOsLinux() {
			if (this == OS.LINUX || 
				this == OS.LINUX_other
			) return true;
			return false;			
		}
		
		public boolean isOsMacOs() {
			if (this == OS.MAC_OS ||
				this == OS.MAC_OS_X
			) return true;
			return false;
		}

		public boolean isOsBSD() {
			if (this == OS.FREE_BSD ||
				this == OS.OPEN_BSD ||
				this == OS.NET_BSD
			) return true;
			return false;
		}
		
		/**
		 * LINUX_other, MAC_OS, DIGITAL_UNIX and MPE_IX return false here, even though LINUX_other
		 * counts for isOsLinux and MAC_OS counts for isOsMacOs.
		 */
		public boolean isOsUnix() {
			if (this == OS.AIX     ||
				this == OS.HP_UX   ||
				this == OS.IRIX    || 
				this == OS.LINUX   ||
				this == OS.MAC_OS_X||
				this == OS.SOLARIS ||
				this == OS.SUN_OS  ||
				this == OS.FREE_BSD||
				this == OS.OPEN_BSD||
				this == OS.NET_BSD
			) return true;
			return false;
		}
	}
	
	/**
	 * Holds the raw property strings and the detected values. All fields are written only during
	 * construction, through init.
	 */
	private static class OsData {
		
		/**
		 * Field initializers run before the constructor body, so these strings are ready when the
		 * uppercase copies and init use them.
		 */
		public final String osNameStr    = System.getProperty("os.name").trim();
		public final String osVersionStr = System.getProperty("os.version").trim();
		public final String osNameStrUC;
		public final String osVersionStrUC; 
		
		public OS   osName = OS.__not_set_yet__; 
		public Bits osBits = Bits.__not_set_yet__; 
		public Arch osArch = Arch.__not_set_yet__;
		
		public Bits jreBits = Bits.__not_set_yet__; 
		public Arch jreArch = Arch.__not_set_yet__;
		
		OsData() {
			osNameStrUC    = osNameStr.toUpperCase();
			osVersionStrUC = osVersionStr.toUpperCase();
			// Called last, so GetOsArch sees both uppercase strings already set.
			init(this);
		}
		
		/**
		 * Also initialized before the constructor body runs, so the guard is false on the first
		 * call and makes any later call a no-op.
		 */
		private boolean inited = false;
		
		private void init(OsData d) {
			if (!inited) {
				inited = true;
				final GetOsArch oa = new GetOsArch();
				oa.getOsArch(d);
			}
		}
				
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("os("); 
			sb.append(osArch); 
			sb.append(",");
			sb.append(osBits); 
			sb.append(") ");
			sb.append("jre(");
			sb.append(jreArch); 
			sb.append(",");
			sb.append(jreBits);
			sb.append(") ");
			sb.append(osName);
			return sb.toString();
		}
	}

	/**
	 * Built during static initialization, so the first use of any OsUtils method triggers
	 * detection, including the uname call.
	 */
	private static final OsData osData = new OsData();
	
	public static boolean isOsWindows() {
		return osData.osName.isOsWindows();
	}

	public static boolean isOsLinux() {
		return osData.osName.isOsLinux();
	}
	
	public static boolean isOsMacOs() {
		return osData.osName.isOsMacOs();
	}
	
	public static boolean isOsFreeBSD() {
		// Exact match only, whereas isOsBSD also accepts OPEN_BSD and NET_BSD.
		if (osData.osName == OS.FREE_BSD) return true;
		return false;
	}
	
	public static boolean isOsBSD() {
		return osData.osName.isOsBSD();
	}
	
	public static boolean isOsSolaris() {
		if (osData.osName == OS.SOLARIS) return true;
		return false;
	}
	
	public static boolean isOsUnix() {
		return osData.osName.isOsUnix();
	}
	
	public static String getOsName() {
		return osData.osNameStr;
	}
	
	public static boolean isOs64Bit() {
		if (osData.osBits == OsUtils.Bits._64bit) return true;
		return false;
	}
	
	public static boolean isOs32Bit() {
		if (osData.osBits == OsUtils.Bits._32bit) return true;
		return false;
	}

	public static boolean isOsArm() {
		// Only the plain arm constant counts, so an osArch of armv6l gives false.
		if (osData.osArch == Arch.arm) return true;
		return false;
	}
	
	public static Arch getOsArch() {
		return osData.osArch;
	}
	
	public static Bits getOsBits() {
		return osData.osBits;
	}
	
	public static Arch getJreArch() {
		return osData.jreArch;
	}
	
	public static Bits getJreBits() {
		return osData.jreBits;
	}
	
	public static boolean isJre64Bit() {
		if (osData.jreBits == OsUtils.Bits._64bit) return true;
		return false;
	}
	
	public static boolean isJre32Bit() {
		if (osData.jreBits == OsUtils.Bits._32bit) return true;
		return false;
	}
	
	public static OS getOs() {
		return osData.osName;
	}

	public static String getInfo() {
		return osData.toString();
	}

	/**
	 * Pomocnicza klasa zwracajaca informacje o komputerze
	 */
	private static class GetOsArch {
		
		/**
		 * Zebranie informacji o systemie
		 */
		public void getOsArch(final OsData d) {
		
			final String osStr = d.osNameStrUC + " " + d.osVersionStrUC;
			System.out.println(osStr);
			
			// Exact names are tested before version prefixes, and the first match wins. "WINDOWS"
			// with version "6.3" gives WINDOWS_8_1. "WINDOWS 10" with "10.0" matches no branch
			// here and ends as WINDOWS_other below.
			if (d.osNameStrUC.equals("WINDOWS 8.1")) {
				d.osName = OS.WINDOWS_8_1; 
			} else if (d.osNameStrUC.equals("WINDOWS") && d.osVersionStrUC.startsWith("6.3")) { 
				//6.2 win8
				//6.3 win8.1
				d.osName = OS.WINDOWS_8_1;
			} else if (d.osNameStrUC.equals("WINDOWS SERVER 2012")) {
				d.osName = OS.WINDOWS_2012;
			} else if (d.osNameStrUC.equals("WINDOWS 8")) {
				d.osName = OS.WINDOWS_8;
			} else if (d.osNameStrUC.equals("WINDOWS") && d.osVersionStrUC.startsWith("6.2")) { 
				//6.2 win8
				//6.3 win8.1
				d.osName = OS.WINDOWS_8;
			} else if (d.osNameStrUC.equals("WINDOWS 7")) {
				d.osName = OS.WINDOWS_7;
			} else if (d.osNameStrUC.equals("WINDOWS") && d.osVersionStrUC.startsWith("6.1")) {  //6.1 -> 7 serwer. 2008
				d.osName = OS.WINDOWS_7;
			} else if (d.osNameStrUC.equals("WINDOWS SERVER 2008")) {
				d.osName = OS.WINDOWS_2008;
			} else if (d.osNameStrUC.startsWith("WINDOWS SERVER 2008") && d.osVersionStrUC.startsWith("6.1")) {
				d.osName = OS.WINDOWS_2008;
			} else if (d.osNameStrUC.equals("WINDOWS VISTA")) {
				d.osName = OS.WINDOWS_VISTA;
			} else if (d.osNameStrUC.equals("WINDOWS") && d.osVersionStrUC.startsWith("6.0")) {
				d.osName = OS.WINDOWS_VISTA;
			} else if (d.osNameStrUC.equals("WINDOWS XP")) {
				d.osName = OS.WINDOWS_XP;
			} else if (d.osNameStrUC.startsWith("WINDOWS") && d.osVersionStrUC.startsWith("5.1")) {
				d.osName = OS.WINDOWS_XP;
			} else if (d.osNameStrUC.equals("WINDOWS 2003")) {
				d.osName = OS.WINDOWS_2003;
			} else if (d.osNameStrUC.equals("WINDOWS SERVER 2003")) {
				d.osName = OS.WINDOWS_2003;
			} else if (d.osNameStrUC.startsWith("WINDOWS") && d.osVersionStrUC.startsWith("5.2")) { 
				d.osName = OS.WINDOWS_2003;
			} else if (d.osNameStrUC.equals("WINDOWS 2000")) {
				d.osName = OS.WINDOWS_2000;
			} else if (d.osNameStrUC.startsWith("WINDOWS") && d.osVersionStrUC.startsWith("5.0")) { 
				d.osName = OS.WINDOWS_2000;
			} else if (d.osNameStrUC.startsWith("WINDOWS") && d.osVersionStrUC.startsWith("4.9")) { 
				d.osName = OS.WINDOWS_ME;
			} else if (d.osNameStrUC.equals("WINDOWS 98")) {
				d.osName = OS.WINDOWS_98;
			} else if (d.osNameStrUC.equals("WINDOWS 95")) {
				d.osName = OS.WINDOWS_95;
			} else if (d.osNameStrUC.equals("WINDOWS NT")) {
				d.osName = OS.WINDOWS_NT;
			} else if (d.osNameStrUC.equals("LINUX")) {
				d.osName = OS.LINUX;
			} else if (d.osNameStrUC.equals("MAC OS")) {
				d.osName = OS.MAC_OS;
			} else if (d.osNameStrUC.equals("MAC OS X")) {
				d.osName = OS.MAC_OS_X;
			} else if (d.osNameStrUC.equals("AIX")) {
				d.osName = OS.AIX;
			} else if (d.osNameStrUC.equals("DIGITAL UNIX")) {
				d.osName = OS.DIGITAL_UNIX;
			} else if (d.osNameStrUC.equals("FREEBSD")) {
				d.osName = OS.FREE_BSD;
			} else if (d.osNameStrUC.equals("OPENBSD")) {
				d.osName = OS.OPEN_BSD;
			} else if (d.osNameStrUC.equals("NETBSD")) {
				d.osName = OS.NET_BSD;
			} else if (d.osNameStrUC.equals("HP UX")) {
				d.osName = OS.HP_UX;
			} else if (d.osNameStrUC.equals("IRIX")) {
				d.osName = OS.IRIX;
			} else if (d.osNameStrUC.equals("MPE/IX")) {
				d.osName = OS.MPE_IX;
			} else if (d.osNameStrUC.equals("NETWARE 4.11")) {
				d.osName = OS.NETWARE_4_11;
			} else if (d.osNameStrUC.equals("OS/2")) {
				d.osName = OS.OS_2;
			} else if (d.osNameStrUC.equals("SOLARIS")) {
				d.osName = OS.SOLARIS;
			} else if (d.osNameStrUC.equals("SUNOS")) {
				d.osName = OS.SUN_OS;
			}

			// Fallback for names that matched no branch: any WINDOWS or LINUX prefix still gets a
			// family constant, so the family checks above stay true.
			if (d.osName == OS.__not_set_yet__) {
				if (d.osNameStrUC.startsWith("WINDOWS")) {
					d.osName = OS.WINDOWS_other;
				} else if (d.osNameStrUC.startsWith("LINUX")) {
					d.osName = OS.LINUX_other;
				}
			}
			
			
			if (d.osName == OS.__not_set_yet__) {
				d.osName = OS.__unknown__;
			}
			
			if (d.osName == OS.__unknown__) {
				System.out.println(
					"OsUtils::GetOsArch::Nie udało się ustalić nazwy systemu operacyjnego"
				);
			}

			// os.arch describes the running JVM, not necessarily the OS. A 32-bit JRE on a 64-bit
			// OS reports a 32-bit value here.
			d.jreArch = Arch.get(System.getProperty("os.arch"));
			
			// The property may be absent. A null, or any value other than "32" or "64", leaves
			// jreBits unset for the later steps.
			final String dataModel = System.getProperty("sun.arch.data.model");
			if (dataModel != null) {
				if (dataModel.equals("32")) d.jreBits = Bits._32bit;
				else if (dataModel.equals("64")) d.jreBits = Bits._64bit;
			}
			
			// i386 and amd64 override whatever the data model said.
			if (d.jreArch == Arch.i386) d.jreBits = Bits._32bit;
			else if (d.jreArch == Arch.amd64) d.jreBits = Bits._64bit;
			
			// bity JRE z architektury tylko gdy nie ustalono ich wczesniej
			if (d.jreBits == Bits.__not_set_yet__) {
				// For example, os.arch "ppc64" gives 64 bits from the enum, while "arm" gives
				// __not_set_yet__, which becomes __unknown__ below.
				d.jreBits = d.jreArch.getBits();
			}
			
			if (d.jreArch == Arch.__not_set_yet__) {
				d.jreArch = Arch.__unknown__;
			}
			
			if (d.jreBits == Bits.__not_set_yet__) {
				d.jreBits = Bits.__unknown__;
			}
			
			if (d.jreArch == Arch.__unknown__) {
				System.out.println(
				"OsUtils::GetOsArch::d.osArch==Arch.__unknown__::Nie udało się ustalić architektury systemu operacyjnego"
				);
			}
			if (d.jreBits == Bits.__unknown__) {
				System.out.println(
				"OsUtils::GetOsArch::d.osBits==Bits.__unknown__::Nie udało się ustalić architektury systemu operacyjnego"
				);
			}

			
			
			// PROCESSOR_ARCHITEW6432 is set for a 32-bit process on 64-bit Windows, so checking
			// both variables reports the OS width rather than the process width. Any value ending
			// in "64", such as AMD64, gives amd64.
			if (d.osName.isOsWindows()) {
				final String arch = System.getenv("PROCESSOR_ARCHITECTURE");
				final String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

				if ((arch != null && arch.endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64"))) {
					d.osArch = Arch.amd64;
					d.osBits = Bits._64bit;
				}
				else if (arch != null && arch.endsWith("x86")) {
					d.osArch = Arch.x86;
					d.osBits = Bits._32bit;
				}
				
				// Reached when neither variable gave a match; detection then defaults to 32-bit
				// x86 rather than leaving the value unknown.
				if (d.osArch == Arch.__not_set_yet__) {
					System.out.println(
						"OsUtils::GetOsArch::d.osArch==Arch.__not_set_yet__::Nie udało się ustalić architektury Windows"
					);
					d.osArch = Arch.x86;
					d.osBits = Bits._32bit;
				}

			}
			
			if (d.osName.isOsLinux() || d.osName.isOsMacOs()) {

				// Arch.get accepts null and trims output, so a missing or empty result yields
				// __unknown__.
				final String out = DbfcCommon.callCommandRetOutput(new String[]{"uname", "-m"});
				d.osArch = Arch.get(out);

				// armv6h is mapped explicitly because its constant carries no bits. Architectures
				// not listed fall through to getBits() below.
				if (d.osArch == Arch.x86_64) 
					d.osBits = Bits._64bit;
				else if (d.osArch == Arch.i686) 
					d.osBits = Bits._32bit;
				else if (d.osArch == Arch.i586) 
					d.osBits = Bits._32bit;
				else if (d.osArch == Arch.i486) 
					d.osBits = Bits._32bit;
				else if (d.osArch == Arch.i386) 
					d.osBits = Bits._32bit;
				else if (d.osArch == Arch.x86) 
					d.osBits = Bits._32bit;
				else if (d.osArch == Arch.armv6l) 
					d.osBits = Bits._32bit;
				else if (d.osArch == Arch.armv6h) 
					d.osBits = Bits._32bit;

			}
			
			// bity OS-a z architektury tylko gdy nie ustalono ich wczesniej
			if (d.osBits == Bits.__not_set_yet__) {
				// For example, an unmatched uname result gives osArch __unknown__. That constant
				// carries __not_set_yet__, so the next check turns osBits into __unknown__.
				d.osBits = d.osArch.getBits();
			}
			
			if (d.osBits == Bits.__not_set_yet__) {
				d.osBits = Bits.__unknown__;
			}
			
			// On systems other than Windows, Linux and macOS, osArch stays __not_set_yet__. This
			// message is then skipped, while osBits still ends as __unknown__.
			if (d.osArch == Arch.__unknown__) {
				System.out.println(
					"OsUtils::GetOsArch::d.osArch==Arch.__unknown__::Nie udało się ustalić architektury urządzenia"
				);
			}
			if (d.osBits == Bits.__unknown__) {
				System.out.println(
					"OsUtils::GetOsArch::d.osBits==Bits.__unknown__::Nie udało się ustalić architektury urządzenia"
				);
			}
		}

	}
}

/*
 * Shared pieces of a small socket protocol: operation codes, little-endian int packing, fixed
 * start and stop markers, and a reader that takes one framed message off an InputStream.
 * readFromInStreamByGetDataLen polls the stream and buffers each chunk. It checks the start marker
 * and the length field as soon as enough bytes arrive, then tests a rolling window of the last
 * four bytes against the stop marker when input ends. On any timeout, size or marker failure it
 * returns null. sendTestPing checks a peer through MngSockClient with the testIn/testOut pair.
 */
package com.zenreren.dbfc.server.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MngSockFunctions {
	
	/**
	 * This is the ping payload. sendTestPing succeeds only when the reply, decoded as a
	 * platform-default String, equals testOut exactly.
	 */
	public final static String testIn="<---IN--->";
	public final static String testOut="<---OUT--->";
	
	// OperCode - operation type
	public enum OperCode {
		o1_SHUT(1,"shutdown application"),
		___X3(3,""),
		o4_PING(4,"socket ping"),
		o5_INT_CL(5,"interclient connection"),
		nd(0,"---not defined---");
		//
		private final int id;
		private final String desc;
		OperCode(int id, String desc) {this.id=id; this.desc=desc;}
		public final int id() {return this.id;}
		public final String desc() {return this.desc;}
		public final boolean equals(OperCode tmplType) {
			if (this==tmplType) {return true;} return false;
		}
		public String toString() {
			StringBuilder sb=new StringBuilder();
			sb.append(this.name()); sb.append("::"); sb.append(this.id); sb.append("::{");
			sb.append(this.desc); sb.append("}");
			return sb.toString();
		}
		/**
		 * For an unknown id, such as 2, it prints the stack trace of a locally thrown exception
		 * and returns nd (id 0) instead of throwing, so callers must test for nd.
		 */
		public static final OperCode getById(int id) {
			for (OperCode val:OperCode.values()) {if (val.id()==id) {return val;}}
			try {
				throw new RuntimeException(new StringBuilder
					("MngSockFunctions::OperCode::id()::No such id::")
					.append("id=").append(id).append("::").toString());
			} catch (Exception e) {e.printStackTrace();}
			return OperCode.nd;
		}
		/**
		 * Matches the constant name exactly and case-sensitively, not the id or desc. A miss, null
		 * included, also yields nd.
		 */
		public static final OperCode getByName(String name) {
			for (OperCode val:OperCode.values()) {
				if (val.name().equals(name)) {return val;}
			}
			try {
				throw new RuntimeException(new StringBuilder
					("MngSockFunctions::OperCode::getByName()::No such name::")
					.append("name=").append(name).append("::").toString());
			} catch (Exception e) {e.printStackTrace();}
			return OperCode.nd;
		}
	} // OperCode
	
	/**
	 * Little-endian, with b[0] as the lowest byte. The top byte is left unmasked so its sign
	 * carries through: {2,1,0,0} gives 258 and {0,0,0,(byte)0x80} gives Integer.MIN_VALUE.
	 */
	public static int byteArrayToInt(byte[] b) {
		return b[3]<<24|(b[2]&0xff)<<16|(b[1]&0xff)<<8|(b[0]&0xff);
	}
	/**
	 * Inverse of byteArrayToInt: 258 becomes {2,1,0,0}, and negative values round-trip.
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value&0xFF), (byte) ((value>>8)&0xFF),(byte) ((value>>16)&0xFF), (byte) (value>>>24)};
	}
	
	private final static int streamStartCode=1029834759;
	private final static int streamStopCode=1972634871;
	public static final boolean validStartCode(int startCode) {if (startCode==streamStartCode) {return true;} return false;}
	public static final boolean validStopCode(int stopCode) {if (stopCode==streamStopCode) {return true;} return false;}
	public final static int getStartCode() {return streamStartCode;}
	public final static int getStopCode() {return streamStopCode;}
	
	/**
	 * Both timeouts count from the last chunk received, not from the call, because startLoop is
	 * reset after every read. A steady trickle of bytes therefore keeps the wait open until
	 * maxStreamLen or the declared length is exceeded.
	 */
	public static ByteArrayOutputStream readFromInStreamByGetDataLen
	(InputStream inStream, int maxWaitForStartCode, int maxWaitTimeMs, int maxStreamLen) {
		// zwraca null GDY COŚ JEST NIE TAK Z DANYMI (przekroczony czas lub długość, zły kod startu lub stopu);
		// strumień zaczyna się od streamStartCode, w bajtach 12..15 jest długość danych 'len',
		// całość ma len+20 bajtów, a ostatnie 4 bajty to streamStopCode
		ByteArrayOutputStream wholeIn=null;
		try {				
				wholeIn=new ByteArrayOutputStream();
				//
				byte[] fourBytes=new byte[4];
				// Rolling window over the last four bytes received across chunk boundaries. A
				// short read shifts the older bytes left, so whatever the split, the window ends
				// with the stream's final bytes.
				byte[] last4b=new byte[4];
				int len=-1;
				int l;
				byte[] b=new byte[1024];
				long startLoop;
				int getL=0;
				boolean okStart=false;
				//
				startLoop=System.currentTimeMillis();
				// While data is available, each pass reads and loops again at once. Only an empty
				// stream reaches the timeout and completion checks below and the 10 ms sleep.
				while (true) {
					if (System.currentTimeMillis()-startLoop<maxWaitTimeMs) {
						if (inStream.available()>0) {
							l=inStream.read(b);
							if (l>b.length) {wholeIn=null; throw new RuntimeException("l>b.length (" + b.length + ")");}
							if(l>0) {
								wholeIn.write(b, 0, l);
								getL+=l; if (getL>maxStreamLen) {
									wholeIn=null; throw new RuntimeException("Przekroczono maksymalną dopuszczalną "
											+ "długość strumienia danych"
											+ "::getL>maxStreamLen"
											+ "::getL=" + getL
											+ "::maxStreamLen=" + maxStreamLen
										);
								}
							}
							else {throw new RuntimeException("l<1");}
							//
							if(l>3) {last4b[0]=b[l-4]; last4b[1]=b[l-3]; last4b[2]=b[l-2]; last4b[3]=b[l-1];}
							else if(l==3) {last4b[0]=last4b[3]; last4b[1]=b[0]; last4b[2]=b[1]; last4b[3]=b[2];}
							else if(l==2) {last4b[0]=last4b[2]; last4b[1]=last4b[3]; last4b[2]=b[0]; last4b[3]=b[1];}
							else if(l==1) {last4b[0]=last4b[1]; last4b[1]=last4b[2]; last4b[2]=last4b[3]; last4b[3]=b[0];}
							//
							startLoop=System.currentTimeMillis();
							if (len>-1) {if (getL>len+20) {wholeIn=null; throw new RuntimeException("getL>len+20");}}
							//
							if (!okStart && getL>=4) {
								// The start code is checked once the first 4 bytes are in. A
								// mismatch leaves okStart false, so the read then ends through
								// maxWaitForStartCode, or is rejected once the frame is whole.
								byte[] tmp=wholeIn.toByteArray();
								fourBytes[0]=tmp[0]; fourBytes[1]=tmp[1]; fourBytes[2]=tmp[2]; fourBytes[3]=tmp[3];
								tmp=null;
								if (byteArrayToInt(fourBytes) == streamStartCode) {okStart=true;}
							}
							//
							if (len==-1 && getL>=16) {
								byte[] tmp=wholeIn.toByteArray();
								fourBytes[0]=tmp[12]; fourBytes[1]=tmp[13]; fourBytes[2]=tmp[14]; fourBytes[3]=tmp[15];
								tmp=null;
								// With len=100 the frame is complete at getL=120. A negative value
								// is mapped to -1 so that the next check rejects it.
								len=byteArrayToInt(fourBytes);
								if (len<0) {len=-1;}
								if (len==-1) {wholeIn=null; throw new RuntimeException("len==-1");}
								if (len>1000000000) {wholeIn=null; throw new RuntimeException("len>1000000000");}
							}
							continue;
						}
					}
					else {
						break;
					}
					// Without a valid start marker, the loop gives up after maxWaitForStartCode ms
					// of silence and the result is null.
					if (!okStart && System.currentTimeMillis()-startLoop>maxWaitForStartCode) {
						System.out.println("\n\n\n##@@$$^^!!((---maxWaitForStartCode--- ("
								+ (System.currentTimeMillis()-startLoop)
								+ "[ms])))!!^^$$@@##::"
								+ nowStr()
								+ "\n\n\n");
						wholeIn=null;
						break;
					}
					else {
						// Exact length reached. A frame with a bad start marker is dropped here,
						// and the stop marker is still checked after the loop.
						if (len>-1 && getL==len+20) {if (!okStart) {wholeIn=null;} break;}
						else if (len>-1 && getL>len+20) {
							System.out.println("\n\n\n##@@$$^^!!((---getL>=len+20--- (getL="
									+ getL
									+ " len="
									+ len
									+ ") ))!!^^$$@@##::"
									+ nowStr()
									+ "\n\n\n");
							wholeIn=null; break;
						}
					}
					sleep(10);
				}
				if (System.currentTimeMillis()-startLoop>=maxWaitTimeMs) {
					System.out.println("\n\n\n##@@$$^^!!((--->=maxWaitTimeMs ("
						+ (System.currentTimeMillis()-startLoop)
						+ "[ms])---))!!^^$$@@##::"
						+ nowStr()
						+ "\n\n\n");
					wholeIn=null;
				}
				if (byteArrayToInt(last4b)!=streamStopCode) {
					wholeIn=null;
					throw new RuntimeException("wrong streamStopCode::"
						+ byteArrayToInt(last4b)
						+ "!=" + streamStopCode
						+ " (" + (System.currentTimeMillis()-startLoop) + "[ms])::"
						+ nowStr());
				}
		}
		catch (Exception e) {
			e.printStackTrace();
			wholeIn=null;
		}
		finally {
			// Closing a ByteArrayOutputStream has no effect. When wholeIn is already null, the
			// NullPointerException is caught and null is returned.
			try {wholeIn.close();} catch (Exception e) {wholeIn=null;}
		}
		return wholeIn;
	}
	
	/**
	 * The reply is read from dataIn[0] after sendToServer returns, taking only as many bytes as
	 * available() reports. Any exception, including one from the client, gives false.
	 */
	public static boolean sendTestPing(int port, String startIdent) {
		try {
			ByteArrayOutputStream dataOut=new ByteArrayOutputStream();
			InputStream[] dataIn=new InputStream[1];
			dataOut.write(MngSockFunctions.testIn.getBytes());
			MngSockClient sock=new MngSockClient(port, startIdent);
			boolean result=sock.sendToServer(MngSockFunctions.OperCode.o4_PING, dataOut, dataIn);
			sock=null;
			if (result && dataIn[0]!=null) {
				int len=dataIn[0].available();
				if (len>0) {
					byte[] b=new byte[len];
					dataIn[0].read(b);
					String testOut=new String(b);
					if (testOut.equals(MngSockFunctions.testOut)) {return true;}
				}
			}
			return false;
		}
		catch (Exception e) {return false;}
	}
	
	private static void sleep(int ms) {try {Thread.sleep(ms);} catch (Exception e1) {}}
	
	/**
	 * Current time in the Europe/Warsaw zone with milliseconds, for log lines, or an empty string
	 * if formatting fails.
	 */
	public static String nowStr() {
			// NEW TIME_ZONE = EUROPE/WARSAW
			TimeZone timeZone = TimeZone.getTimeZone("Europe/Warsaw");
			String str="";
			try {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS z");
				sdf.setCalendar(Calendar.getInstance(timeZone));
				str=sdf.format(System.currentTimeMillis());
			}
			catch (Exception e) {e.printStackTrace();}
			return str;
		}
}

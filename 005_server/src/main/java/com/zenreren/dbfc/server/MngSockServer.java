/*
 * Runs a loopback-only management socket server on its own thread. run binds a free port, records
 * it through MngSockPortFile and TDBfCInterClient, starts a watchdog timer, then accepts
 * connections and gives each one its own ConnectionHandler thread. A handler reads one request
 * frame and executes its operation. It then answers with a frame of start code, security code,
 * result flag, payload length, payload and stop code. Outside runMode 1, the watchdog shuts the
 * service down once no ping has arrived for over 30 seconds, and the static lastCallTestPing links
 * ping handling to it. stopServer ends the accept loop by setting the stop flag and closing the
 * listening socket.
 */
package com.zenreren.dbfc.server;

import com.zenreren.dbfc.base.Reports;
import com.zenreren.dbfc.base.TDBfCTransportPack;
import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.security.ClassLoadingSecurity;
import com.zenreren.dbfc.server.base.Connections;
import com.zenreren.dbfc.server.base.TDBfCExecuteElem;
import com.zenreren.dbfc.server.common.MngSockFunctions;
import com.zenreren.dbfc.server.common.MngSockFunctions.OperCode;
import com.zenreren.dbfc.server.common.MngSockPortFile;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MngSockServer extends Thread {

	private ServerSocket serverSock ;
	/**
	 * Stays -1 when all five bind attempts fail, and that -1 is still saved and published.
	 */
	private int port=-1;
	/**
	 * Set only by stopServer and tested by the accept loop before each accept.
	 */
	private boolean serverStop=false;
	
	private TimerTask timerTask=null;
	private Timer timer=null;
	/**
	 * Used both as the delay before the first watchdog run and as the repeat period.
	 */
	private final long timerPeriodMs=5000;
	/**
	 * Taken when the class loads, and used as the watchdog's reference time until the first ping
	 * arrives.
	 */
	public static final long createTimestamp = System.currentTimeMillis();
	/**
	 * Every o4_PING request updates it, even when the ping text does not match; -1 means no ping
	 * has arrived yet.
	 */
	public static long lastCallTestPing=-1L; 
	
	
	public MngSockServer() {
		setPriority(Thread.MAX_PRIORITY);
		setName("thrd-MngSockServer");
	}

	
	public int getMngPort() {
		return port;
	}
	

	
	/**
	 * The flag is set before the socket is closed, so the loop, woken by the exception from
	 * accept, sees serverStop and exits instead of accepting again.
	 */
	public void stopServer() {
		try {
			serverStop=true;
			stopTimer();
			removePort();
			if (serverSock!=null) {
				try { serverSock.close(); } catch (IOException e) {}
			}
		} catch(Exception e) {
			e.printStackTrace();
			report(e);
		}
	}

	/**
	 * Writes only when startIdent is set; the record is keyed by startIdent, which lets removePort
	 * delete the same entry.
	 */
	private void savePort() {
		if (TServiceDBfCInNewClassLoader.startIdent!=null) {
			MngSockPortFile mngSockPF = new MngSockPortFile();
			mngSockPF.write(TServiceDBfCInNewClassLoader.startIdent, port);				
			mngSockPF=null;			
		}		
	}
	
	private void removePort() {
		if (TServiceDBfCInNewClassLoader.startIdent!=null) {
			MngSockPortFile mngSockPF = new MngSockPortFile();
			mngSockPF.remove(TServiceDBfCInNewClassLoader.startIdent);				
			mngSockPF=null;			
		}		
	}

	
	/**
	 * Binding to port 0 on the loopback address lets the system pick a free port, with a backlog
	 * of 20.
	 */
	@Override
	public void run() {
		int i=0;
		try {
			for (i=0; i<5; i++) {
				try {
					serverSock = new ServerSocket(0, 20, InetAddress.getLoopbackAddress());
					port = serverSock.getLocalPort();
				}
				catch(Exception e) {
					port=-1;
				}
				if (port>0) {
					break;
				}
				// The wait grows by one second per failed attempt: 1000 ms after the first
				// failure, up to 5000 ms after the fifth.
				Thread.sleep(( (i)*1000)+1000);
			} 

			// i is the zero-based index of the successful attempt, or 5 when every attempt failed.
			report("MNG-PORT:"+port+"   i: "+i);
			savePort();
			startTimer();
			
		} catch(Exception e) {
			e.printStackTrace();
			report(e);
		}
		
		// Runs even when binding failed, so TDBfCInterClient then receives port -1.
		try {
			TDBfCInterClient.setMngPort(port);
			TDBfCInterClient.setStartIdent(TServiceDBfCInNewClassLoader.startIdent);
		}
		catch (Exception e) {
			report(e);	
		}
		
          
		// Blocks this thread until serverStop is set.
		handleConnections();
	}
	
	
	/**
	 * Each accepted socket gets its own thread, so a slow operation does not hold up accept.
	 * Exceptions whose message contains "socket closed" in any case are ignored, because
	 * stopServer produces them by closing the socket. Other failures are logged and the loop
	 * continues.
	 */
	public void handleConnections() {
		
		while (!serverStop) {
			
		     try {
		    	 if ( !serverStop ) {
		    	    Socket socket = serverSock.accept();
		    	    ConnectionHandler connHndl = new ConnectionHandler(socket);
					connHndl.start();
					connHndl=null;
		    	 }
		     } catch (Exception e) {
		         if (e!=null 
		        		 &&	e.getMessage()!=null
		        		 &&	e.getMessage().toUpperCase().indexOf("SOCKET CLOSED") == -1) {
		        	     e.printStackTrace();
	        		     report(e);
		         }
		     } 
		}
	}
	
	
	/**
	 * The timer thread is not a daemon. Its first run comes 5000 ms after start, then every 5000
	 * ms.
	 */
	private void startTimer() {
		try {
			timerTask = new MngSockServerTimer();
			timer = new Timer("MngSockServer-Timer", false);
			Date firstTime = new Date(System.currentTimeMillis()+timerPeriodMs);
			timer.schedule(timerTask, firstTime, timerPeriodMs);
		} 
		catch(Exception e) {
			report(e);
		}
	}
	
	
	/**
	 * If startTimer never created the timer, the null dereference is caught and reported.
	 */
	private void stopTimer() {
		try {
			timer.cancel();
			timer.purge();
			timer=null;
			timerTask=null;
		} 
		catch(Exception e) {
			report(e);
		}
	}
	
	
	/**
	 * Example: the class is created at T and no ping arrives, so the check at T+35000 finds
	 * diff=35000, which exceeds 30000, and the service shuts down with call point cp101. Because
	 * the check runs every 5 s, shutdown follows 30 to 35 s after the reference time.
	 */
	public static class MngSockServerTimer extends TimerTask {
		

		@Override
		public void run() {
			try {
			    if (TServiceDBfCInNewClassLoader.runMode != 1) {
					long diff = ( System.currentTimeMillis() - (  lastCallTestPing==-1 ? createTimestamp : lastCallTestPing) );
				    if ( diff > (60000/2) ) {
				    	StringBuilder txt = new StringBuilder();
						txt.append("+--------------------------------------------+\n");
						txt.append("|  --> MngSockServerTimer <---               |\n");
						txt.append("|  Server must be stoped.                    |\n");
						txt.append("|  Last ping:  "+lastCallTestPing+" ("+DbfcCommon.dateAndTimeAsString(lastCallTestPing)+")\n");
						txt.append("|  Create Mng: "+createTimestamp+" ("+DbfcCommon.dateAndTimeAsString(createTimestamp)+")\n");
						txt.append("|        diff: "+diff+"\n");
						txt.append("+--------------------------------------------+\n");
						report(txt.toString());
						System.out.println(txt.toString());
						TServiceDBfCInNewClassLoader.shutdown(TServiceDBfCInNewClassLoader.ShutCallPoint.cp101);
				    }		
			    }
			}
			catch(Exception e) {
				report(e);
			}
		}
		
	}
	
	
	/**
	 * streamSecurityCode is static, so it is computed once and shared by every handler. result and
	 * operCode are fields so that run can include them in its slow-call log.
	 */
	static class ConnectionHandler extends Thread {
		
		private Socket socket;
		private static int streamSecurityCode=-1;
		private boolean result=false;
		private OperCode operCode=OperCode.nd;
		
		public ConnectionHandler(Socket socket) {
			this.socket=socket;
			this.setPriority(Thread.NORM_PRIORITY + 3);
		}
		
		/**
		 * The socket is closed in every case. A run is logged as slow past 500 ms, or past 5000 ms
		 * for o5_INT_CL.
		 */
		@Override
		public void run() {
			long startTs=System.currentTimeMillis();
			try {
				___run();
			}
			catch (Exception e) {
				e.printStackTrace();
				report(e);
			}
			finally {
				if (socket!=null) {
					try { socket.close(); } catch (IOException e) {}
				}
				socket = null;
			}
			long stopTs=System.currentTimeMillis();
			int diff=(int)(stopTs-startTs);
			if (  (diff>500 && operCode!=OperCode.o5_INT_CL) 
			     || (diff>5000 && operCode==OperCode.o5_INT_CL) ){
				report("ConnectionHandler::run()::Too long execute duration="+diff+" [ms] operCode="+operCode+" result="+result+" ");
			}
		}
		
		
		/**
		 * Example: startIdent "AB" gives 65+66=131. With no startIdent the code stays -1 and the
		 * handler returns without sending any reply.
		 */
		private void ___run() {
			//security code is the sum of the startIdent characters
			if ( streamSecurityCode==-1 
					&& TServiceDBfCInNewClassLoader.startIdent!=null
					&& TServiceDBfCInNewClassLoader.startIdent.length()>0) {
				streamSecurityCode=0;
				for (int sC=0; sC<TServiceDBfCInNewClassLoader.startIdent.length(); sC++) {
					streamSecurityCode += TServiceDBfCInNewClassLoader.startIdent.charAt(sC);	
				}
			}

			if (streamSecurityCode==-1) {
				report("ConnectionHandler::___run()::streamSecurityCode==-1");
				return ;
			}


			byte[] dataIn =null;
			ByteArrayOutputStream dataOut = new ByteArrayOutputStream();    
			InputStream sockIn=null;
			OutputStream sockOs=null;
			try {
				
				// Connections from addresses other than loopback are rejected before any data is
				// read.
				if ( socket!=null 
						&& socket.getInetAddress()!=null) {
					InetAddress clientInetAddress=socket.getInetAddress();
					if ( !clientInetAddress.isLoopbackAddress() ) {
						throw new RuntimeException("ConnectionHandler::unprivileged connection::ip="+clientInetAddress.getHostAddress()+"::");
					}
				}
				
				sockIn=socket.getInputStream();
				sockOs=socket.getOutputStream();

		        // The whole request is buffered in memory first, so its fields can be parsed from
		        // a byte array.
		        ByteArrayOutputStream wholeIn = MngSockFunctions.readFromInStreamByGetDataLen(sockIn, 2000, 30000, 1024*1024);
		        ByteArrayInputStream baisIn = new ByteArrayInputStream(wholeIn.toByteArray());
		        wholeIn = null;
		        byte[] b4 = new byte[4];
		        
		        
				// The request is four 4-byte ints (start code, security code, operation code, data
				// length) followed by dataLen data bytes.
				baisIn.read(b4);
				int startCode=MngSockFunctions.byteArrayToInt(b4);
				if ( !MngSockFunctions.validStartCode(startCode) ) { 
					throw new RuntimeException("ConnectionHandler::startCode!=streamStartCode::startCode="+startCode+"::len="+(wholeIn!=null?wholeIn.toByteArray().length:"null"));
				}

				baisIn.read(b4);
				int securityCode=MngSockFunctions.byteArrayToInt(b4);
				if ( securityCode!=streamSecurityCode ) { 
					throw new RuntimeException("ConnectionHandler::securityCode!=streamSecurityCode::"+securityCode+"!="+streamSecurityCode+"::");
				}
				
				
				baisIn.read(b4);
				operCode=OperCode.getById(MngSockFunctions.byteArrayToInt(b4));
				if ( operCode==OperCode.nd ) {
					throw new RuntimeException("ConnectionHandler::operCode<=0");
				}
				// Shutdown and ping get maximum priority; o5_INT_CL runs just above normal
				// priority.
				if (operCode==OperCode.o1_SHUT) {
					this.setPriority(Thread.MAX_PRIORITY);
				}
				else if (operCode==OperCode.o4_PING) {
					this.setPriority(Thread.MAX_PRIORITY);
				}
				else if (operCode==OperCode.o5_INT_CL) {
					this.setPriority(Thread.NORM_PRIORITY + 1);
				}

				
				
				baisIn.read(b4);
				int dataLen=MngSockFunctions.byteArrayToInt(b4);
				if (dataLen<0) {
					throw new RuntimeException("ConnectionHandler::dataLen<0");
				}

				// Caps the data length at 100,000,000 before the buffer is allocated.
				int maxDataLen=100000000;
				if (dataLen>maxDataLen) {
					throw new RuntimeException("ConnectionHandler::dataLen>maxDataLen::dataLen="+dataLen+"::");
				}
				
				dataIn = new byte[dataLen];
				baisIn.read(dataIn);
				
				// If any step before this point fails, the handler returns without writing
				// anything, and run closes the socket.
				sockOs.write(MngSockFunctions.intToByteArray(MngSockFunctions.getStartCode()));
				//return back securityCode
				sockOs.write(MngSockFunctions.intToByteArray(streamSecurityCode));

				//Real RUN
				result=executeOperation(operCode, dataIn, dataOut);
			}
			catch (Exception e) {
				result=false;
				
				if ( e!=null && e.getMessage()!=null ) {
					try {
						report("Err no c7654dfm::"+e.getMessage());
						dataOut.write((e.getMessage()).getBytes());
					}
					catch (Exception e1) {
						report("Err no kkkdjue729::"+e1.getMessage());	
					}
				}
				
				return ;
			}
			
			try {
				
				
				// The status word's first byte is 1 on success and 0 otherwise; the other three
				// bytes are zero.
				byte[] b=new byte[4];
				if (result) {
				   b[0]=1;
				}
				else {
				   b[0]=0;
				}
				b[1]=0;  //reserv
				b[2]=0;
				b[3]=0;
				sockOs.write(b);
				
				byte[] dataOutBA=dataOut.toByteArray();
				dataOut=null;
				int dLen=0;
				if (dataOutBA!=null) {
					dLen=dataOutBA.length;
				}
				sockOs.write(MngSockFunctions.intToByteArray(dLen));
				if (dLen>0) {
					sockOs.write(dataOutBA);  
				}
				
				sockOs.write(MngSockFunctions.intToByteArray(MngSockFunctions.getStopCode()));
				
				sockOs.flush();
				
				sockIn.close();
				sockOs.close();
				socket.close();
			}
			catch (Exception e) {
				report("Err no kdk9239u::"+e.getMessage());
				e.printStackTrace();
				return ;
			}
			
			
			// Runs only after the reply has been flushed and the socket closed, so an o1_SHUT
			// client gets its answer before shutdown starts.
			try {
				executeOperationAfterFinnish(operCode, dataIn, result);
			}
			catch (Exception e) {
				report("AfterFinnish()::Err no kfj83ufo8::"+e.getMessage());
				e.printStackTrace();
				return ;
			}
			
		}
		
		
    	private static String getIpAddressForHostName(String hostName) {
    		String ipAddrStr="";
    		try {
    			InetAddress addr = InetAddress.getByName(hostName);
    			byte[] ipAddr = addr.getAddress();
    			for (int i=0; i<ipAddr.length; i++) {
    				if (i>0) {
    					ipAddrStr+=".";
    				}
    				ipAddrStr+= ipAddr[i] & 0xFF; 
    			}
    		} catch(Exception e) {
    			ipAddrStr="";
    		}
    		ipAddrStr=ipAddrStr.trim();
    		return ipAddrStr;
    	}
		
		
		/**
		 * o1_SHUT only reports success, because the shutdown itself is deferred to
		 * executeOperationAfterFinnish. ___X3 returns false with no output. o4_PING writes testOut
		 * and succeeds only when the data equals testIn. o5_INT_CL decodes a TDBfCTransportPack,
		 * runs Execute_5 on Connections.getObjConn() and serialises the response pack. If it
		 * fails, result stays false. Any other code gets an error text.
		 */
		private boolean executeOperation(OperCode operCode, byte[] dataIn, ByteArrayOutputStream dataOut) {
			boolean result=false;
			try {
			    switch (operCode) {
	                case o1_SHUT: {
	                	
	                	result=true;
	                	
	                    break;
	                }
	                case ___X3: {
	                	
	                    break;
	                }
	                case o4_PING: {
	                	
	                	String testIn=new String(dataIn);
	                	if (testIn.equals(MngSockFunctions.testIn)) {
	                	    dataOut.write( MngSockFunctions.testOut.getBytes() );
	                	    result=true;
	                	}
	                 	
	                	lastCallTestPing=System.currentTimeMillis();
	                	
	                    break;
	                }
	                case o5_INT_CL: {
     
	                	try {
		                	TDBfCTransportPack _TR_RQST_PACK = new TDBfCTransportPack();
		                	TDBfCTransportPack _TR_RESP_PACK = new TDBfCTransportPack();
		    		        _TR_RQST_PACK.transmission_LoadFromStream(2, new ByteArrayInputStream(dataIn));	    		        
		    		        TDBfCExecuteElem eE = new TDBfCExecuteElem();
		    		          
		    		        Connections.getObjConn().Execute_5(_TR_RQST_PACK, eE, _TR_RESP_PACK);
		    		        
			                _TR_RESP_PACK.transmission_SaveToStream(2, dataOut);
			                result=true;
	                	}
	                	catch(Exception e) {
	                		report(e, e.getMessage()+"");
	                		e.printStackTrace();
	                	}

	                                        
	                    break;
 
	                }
	                default: {
	                	String errMsg = "No such operation:"+operCode+"::";
	                	dataOut.write(errMsg.getBytes());
	                	result=false;
	                	break;
	                }
			    }
			}
			catch (Exception e) {
		        report(e.getMessage());
		        e.printStackTrace();
			}
			return result;
		}
		
		
		
		/**
		 * Only o1_SHUT has a follow-up action: shutdown with call point cp102.
		 */
		private void executeOperationAfterFinnish(OperCode operCode, byte[] dataIn, boolean result) {
			try {
			    switch (operCode) {
			    	case o1_SHUT: {
			    		try {
		                	TServiceDBfCInNewClassLoader.shutdown(TServiceDBfCInNewClassLoader.ShutCallPoint.cp102);
			    		}
			    		catch(Exception e) {
			    			e.printStackTrace();
			    		}

			    		break;
			    	}
			    	default: {
			    		break;
			    	}
			    }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	
	
	private static void report(Exception exp) {
		report(exp, null);
	}

	
	private static void report(String msg) {
		report(null, msg);
	}
	
	
	/**
	 * Messages get the "MngSockServer::" prefix. They go to Reports only after the
	 * ClassLoadingSecurity key table is initialised, and to standard output before that. Failures
	 * inside reporting are swallowed.
	 */
	private static void report(Exception exp, String repMsg) {
		String msg="MngSockServer::";
		if (repMsg!=null) {
			msg+=repMsg;
		}
		try {
			if (ClassLoadingSecurity.isEncKeyTabInitialized()) {
				Reports.add(null, "mngSockServer", msg, exp);
			}
			else {
			   System.out.println(msg+"::"+(exp!=null?exp.getMessage():""));
			}
		}
		catch (Exception e) {}
	}
	
	
}

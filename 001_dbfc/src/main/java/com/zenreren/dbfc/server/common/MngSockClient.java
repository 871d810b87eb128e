package com.zenreren.dbfc.server.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class MngSockClient {
    
    private final int streamSecurityCode;
    private final String startIdent;
    private final int port;

    /**
     * The security code is the sum of the identifier's char values, so "ab" gives 97 + 98 = 195.
     * It stays -1 when the port is not positive or the identifier is null or empty.
     */
    public MngSockClient(int mngPort, String sIdent) {
        port = mngPort;
        startIdent = sIdent;
        int securityCode = -1;
        // security code is the sum of the identifier's characters
        if (mngPort>0 && startIdent != null && startIdent.length()>0) {
            securityCode = 0;
            for(int sC=0; sC<startIdent.length(); sC++) {
                securityCode += startIdent.charAt(sC);
            }
        }
        streamSecurityCode = securityCode;
    }
    
    /**
     * Holds the socket of the exchange in progress. It is reset to null after a successful
     * exchange.
     */
    private Socket clientSocket = null;
    private final String hostName = "127.0.0.1";
    
    /**
     * dataIn[0] starts as an empty stream, so any failure leaves zero bytes, which sendToServer
     * rejects as too short. Connecting waits up to 2000 ms and each read up to 3000 ms.
     */
    private void ___sendToServer(MngSockFunctions.OperCode operCode, ByteArrayOutputStream dataOut, ByteArrayInputStream[] dataIn) 
    {
        dataIn[0] = new ByteArrayInputStream(new byte[0]);
        OutputStream os = null;
        try {
            clientSocket = new Socket();
            clientSocket.setReuseAddress(true);
            clientSocket.setSoTimeout(3000);
            SocketAddress me = new InetSocketAddress(hostName, port);
            clientSocket.connect(me, 2000);
            os = clientSocket.getOutputStream();
            os.write(dataOut.toByteArray());
            dataOut = null;
            os.flush();
            
            InputStream in = clientSocket.getInputStream();
            
            // Replies are capped at 100 bytes, except for o5_INT_CL, which may return up to
            // 1,000,000 bytes.
            int maxStreamLen = 100;
            if (operCode == MngSockFunctions.OperCode.o5_INT_CL) {
                maxStreamLen = 1*1000*1000;
            }
            // Reads the whole reply with limits 3000 and 2*60*1000 = 120000 and the cap above,
            // then closes the input and the socket.
            ByteArrayOutputStream wholeIn = MngSockFunctions.readFromInStreamByGetDataLen(in, 3000, 2*60*1000, maxStreamLen);
            in.close();
            in = null;
            dataIn[0] = new ByteArrayInputStream(wholeIn.toByteArray());
            clientSocket.close();
            clientSocket = null;
        } catch (Exception exp) {
            report("Err no 6748DSE::" + exp.getMessage() + "::port=" + port + "::operCode=" + operCode + "::");
        } finally {
            // The output stream is closed in finally, whether or not the exchange succeeded.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception exp) {
                    report("Err no 2gWYH44::" + exp.getMessage() + "::port=" + port + "::operCode=" + operCode + "::");
                }
            }
        }
    }
    
    /**
     * Returns true only if the reply parses, echoes this client's security code and carries a set
     * ok flag. dataIn[0] gets the reply payload and keeps its passed-in value when the payload
     * length is 0. Null arguments are reported and give false.
     */
    public boolean sendToServer(MngSockFunctions.OperCode operCode, ByteArrayOutputStream dataOut, InputStream[] dataIn) 
    {
        if (dataOut==null) {
            report("sendToServer()::dataOut==NULL");
            return false;
        }
        if (dataIn==null) {
            report("sendToServer()::dataIn==NULL");
            return false;
        }
        
        try {
            ByteArrayOutputStream finnalOut = null;
            try {   
                /*
                 * 1. Preapare finall data to send insert then into finnalOut
                 */
                finnalOut = new ByteArrayOutputStream();
                finnalOut.write(MngSockFunctions.intToByteArray(MngSockFunctions.getStartCode()));
                finnalOut.write(MngSockFunctions.intToByteArray(streamSecurityCode));
                
                //Get oper code
                finnalOut.write(MngSockFunctions.intToByteArray(operCode.id()));
                
                //Get data
                byte[] dataOutBA = dataOut.toByteArray();
                int len = dataOutBA.length;
                // The length goes before the data so the receiver knows how many bytes follow. An
                // empty payload sends length 0 and no data bytes.
                finnalOut.write(MngSockFunctions.intToByteArray(len));
                if (len>0) finnalOut.write(dataOutBA);
                dataOutBA = null;
                
                finnalOut.write(MngSockFunctions.intToByteArray(MngSockFunctions.getStopCode()));
                

            } finally {
                finnalOut.close();
            }
            
            /*
             * 2. send finnalOut to server 
             */
            ByteArrayInputStream[] _finnalIn = new ByteArrayInputStream[1];
            _finnalIn[0] = null;
            // finnalOut is already closed here, but closing a ByteArrayOutputStream does not stop
            // toByteArray from returning its content.
            ___sendToServer(operCode, finnalOut, _finnalIn);
            
            /*
             * 3. get results from server copy to finnalIn
             */
            try {
                
                byte[] b = new byte[4];
                ByteArrayInputStream finnalIn = _finnalIn[0];
                int finInLen = -1;
                if (finnalIn == null) {
                    return false;
                }
                finInLen = finnalIn.available();
                // A reply has at least five four-byte fields (start, security, ok, length, stop),
                // so fewer than 20 bytes cannot be a frame.
                if (finInLen<20) {
                    return false;
                }

                //Get stream start CODE
                int startCodeIn = -1;
                finnalIn.read(b, 0, 4);
                startCodeIn = MngSockFunctions.byteArrayToInt(b);
                if (!MngSockFunctions.validStartCode(startCodeIn)) {
                    report("startCodeIn!=streamStartCode::startCodeIn=" + startCodeIn + "::");
                    return false;
                }
                
                //Get stream security CODE
                finnalIn.read(b, 0, 4);
                int secureCodeIn = MngSockFunctions.byteArrayToInt(b);
                if (secureCodeIn != streamSecurityCode) {
                    report("secureCodeIn!=streamSecurityCode::secureCodeIn=" + secureCodeIn + "::streamSecurityCode=" + streamSecurityCode + "::");
                    return false;
                }  
                
                //oK
                b = new byte[4]; //oK
                finnalIn.read(b, 0, 4); 
                // Only the first of the four ok bytes is tested, and 1 means success.
                boolean ok = b[0] == 1;
                
                //Len
                int dLen = -1; 
                b = new byte[4]; 
                finnalIn.read(b, 0, 4); 
                dLen = MngSockFunctions.byteArrayToInt(b);                 

                //in data
                if (dLen > 0) {
                    b = new byte[dLen]; 
                    finnalIn.read(b, 0, dLen); 
                    dataIn[0] = new ByteArrayInputStream(b);
                }

                //Get stream stop CODE
                b = new byte[4];
                int stopCodeIn = -1;
                finnalIn.read(b, 0, 4);
                stopCodeIn = MngSockFunctions.byteArrayToInt(b);
                // A wrong stop code is only reported and does not by itself fail the call.
                if (!MngSockFunctions.validStopCode(stopCodeIn)) {
                    report("stopCodeIn!=streamStopCode::stopCodeIn=" + stopCodeIn + "::operCode=" + operCode + "::port=" + port + "::");
                } 
                
                // This is checked last, so the payload has already reached dataIn even when the
                // server signals failure.
                if (!ok) return false;

            } catch (Exception exp) {
                report("Err no k84728jA::" + exp.getMessage());
                exp.printStackTrace();
                return false;
            }            
            
            
        } catch (Exception exp) {
            report("Err no 99548jf3::" + exp.getMessage());
            return false;
        } 
        
        return true;
    }
    
    private static void report(Exception exp) {
        report(exp, null);
    }    
    
    private static void report(String msg) {
        report(null, msg);
    }    
    
    /**
     * Prints "MngSockClient::" followed by the message and, when an exception is given, its
     * message. It then prints that exception's stack trace.
     */
    private static void report(Exception exp, String repMsg)
    {
        String msg = "MngSockClient::";
        msg += repMsg;
        if (exp != null) msg += "::" + exp.getMessage();
        System.out.println(msg);
        if (exp != null) exp.printStackTrace();
    }    
}

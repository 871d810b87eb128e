/*
 * Reads input streams fully into memory, returning either a byte array or a new
 * ByteArrayInputStream, and copies byte ranges between arrays. The NE variants call the throwing
 * versions, print any exception's stack trace and return null instead. When doNotChngPos is true,
 * which the one-argument overloads pass, the stream is cast to ByteArrayInputStream, so any other
 * stream type fails with ClassCastException. A preview helper shows a byte array's first and last
 * characters and a byte sum.
 */
package com.zenreren.dbfc.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteUtils {

    public static byte[] subbytes(byte[] source, int srcBegin) {
          return subbytes(source, srcBegin, source.length);
    }

    /**
     * srcEnd is exclusive: subbytes(b, 2, 5) returns the 3 bytes b[2], b[3], b[4]; srcEnd below
     * srcBegin throws NegativeArraySizeException at allocation.
     */
    public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd) {
          byte[] destination;

          destination = new byte[srcEnd - srcBegin];

          getBytes(source, srcBegin, srcEnd, destination, 0);

          return destination;
    }

    public static void getBytes(byte[] source, int srcBegin, int srcEnd, byte[] destination,
                                int dstBegin) {
          System.arraycopy(source, srcBegin, destination, dstBegin, srcEnd - srcBegin);
    }
    public static byte[] inStreamCnvToByteArr(InputStream in) throws IOException {
        return inStreamCnvToByteArr( in, true );
    }  
    public static byte[] inStreamCnvToByteArr(InputStream in, boolean doNotChngPos) throws IOException {
        ByteArrayInputStream byteIn = null;
        // keeping the position requires a ByteArrayInputStream, which is marked and reset afterwards
        if(doNotChngPos) {
            byteIn = (ByteArrayInputStream)in;
            // ByteArrayInputStream ignores the read-ahead limit, so mark(0) still lets reset()
            // return here after the loop reads to the end.
            byteIn.mark(0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // read() returns -1 at end of stream, which ends the loop.
        while ((read = in.read(buffer)) > 0)
        {
          out.write(buffer, 0, read);
        }
        if(doNotChngPos) {
            byteIn.reset();
        }

        return out.toByteArray();
    }


    public static byte[] inStreamCnvToByteArrNE(InputStream in) {
        return inStreamCnvToByteArrNE(in, true);
    }  
    public static byte[] inStreamCnvToByteArrNE(InputStream in, boolean doNotChngPos) {
        try {
            return inStreamCnvToByteArr( in, doNotChngPos );
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static InputStream inputStreamClone(InputStream    in ) throws IOException{
        return inputStreamClone( in, true  );
    }
    public static InputStream inputStreamClone(InputStream    in, boolean doNotChngPos ) throws IOException{
        ByteArrayInputStream byteIn = null;
        // keeping the position requires a ByteArrayInputStream, which is marked and reset afterwards
        if(doNotChngPos) {
            // Same mark/reset as in inStreamCnvToByteArr, so the source can be read again after
            // copying.
            byteIn = (ByteArrayInputStream)in;
            byteIn.mark(0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0)
        {
          out.write(buffer, 0, read);
        }

        if(doNotChngPos) {
            byteIn.reset();
        }      
        // The copy holds only the bytes from the source's position at the call onward.
        return new ByteArrayInputStream(out.toByteArray());
    }  
    
    
    public static InputStream inputStreamCloneNE(InputStream    in ) {
        return inputStreamCloneNE( in, true );
    }   
    public static InputStream inputStreamCloneNE(InputStream    in, boolean doNotChngPos ) {
        try {
            return inputStreamClone(in, doNotChngPos);
        }catch (Exception e){
            e.printStackTrace();
        }      
        return null;
    }
    
    public static String toStringFirstAndLastXBytes(byte[] b) {
        return toStringFirstAndLastXBytes(b, 10);
    }

    /**
     * Decodes with the platform default charset. For "abcdef", 6 < 20 so len becomes 3, giving
     * "[abc...def] {597.0}"; for 5 characters len is 2 and the middle one is dropped; an empty
     * array gives "[...] {0.0}".
     */
    public static String toStringFirstAndLastXBytes(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        String bStr = new String(b);
        if(bStr.length() < 2*len) 
            len = (int) Math.floor(bStr.length()/2.0);
        
        sb.append("[" + bStr.substring(0, len) );
        sb.append("...");
        sb.append( bStr.substring( bStr.length() - len));
        sb.append("]");
        double sum = 0;
        for(int i=0;i<b.length;i++)
            sum += Math.abs(b[i]);
        sb.append(" {" + sum + "}");
        return sb.toString();
    }        
}

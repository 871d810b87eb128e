/*
 * Turns a string into the upper-case hex text of its SHA-256 digest, with a fallback that returns
 * the input itself.
 */
package com.zenreren.dbfc.mng.base.server;

public class Functions{
    
    public static String encryptPasswd(String inStr){
        // Null input is hashed as the empty string, so the method never returns null.
        if(inStr==null)inStr="";
        String outStr="";
        try{ 
            java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("SHA-256"); 
            messageDigest.update(inStr.getBytes()); 
            byte[] bDig=messageDigest.digest();
            messageDigest=null;            
            // to hexstring
            StringBuilder sb = new StringBuilder();
            for (byte b : bDig) {
                // Each byte becomes two upper-case hex digits: byte -1 gives FF and 10 gives 0A,
                // so 32 digest bytes give 64 characters.
                sb.append( String.format("%02X", b) );
            }
            bDig=null;
            outStr = new String( sb.toString() );
            sb=null;
        }catch(java.security.NoSuchAlgorithmException e){
            e.printStackTrace();
            // If SHA-256 is unavailable, the input string is returned unchanged.
            outStr=inStr;
        };
        return outStr;
    }    
    
};

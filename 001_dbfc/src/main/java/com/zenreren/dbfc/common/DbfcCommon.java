/*
 * Static helpers used across the program: string padding, trimming and ASCII folding, timestamps
 * in a fixed time zone, finding the run directory from the class path, throttled garbage
 * collection, and starting external commands. The methods do not depend on each other, except that
 * overloads pass their defaults to the fuller forms and getExecutionPath uses removeFromEnd. The
 * only shared mutable state is the time of the last collection request, used by systemGC. Most
 * methods catch exceptions and return a fallback value (false, an empty string or null) instead of
 * throwing.
 */
package com.zenreren.dbfc.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DbfcCommon {
    
    /**
     * Fixed zone for dateAndTimeAsString, so timestamps do not depend on the host's default zone.
     */
    final static public TimeZone timeZone = TimeZone.getTimeZone("Europe/Warsaw");
    
    /**
     * Returns true when Class.forName can load the name. Any failure, not only
     * ClassNotFoundException, gives false. Loading also runs the class's static initializers.
     */
    public static boolean classExists(String className)
    {
        try {
            Class.forName(className);
        }
        catch ( ClassNotFoundException cnfe ) {
            return false;
        }
        catch (Exception exp) {
            return false;
        }
        return true;        
    }    
    
    public static  String getExecutionPath() 
    {

        String exePath = null;

        // exePath is always null at this point, so the class path string is always used.
        if (exePath == null || exePath.trim().length() == 0) {
            exePath = TDBfCGetSysParam.getJavaClassPath().trim();
        }
        // An empty class path falls back to the current directory.
        if (exePath.length() == 0) {
            exePath = ".";
        }

        // keep only the first class path entry
        int pos = exePath.indexOf(";");
        // The test is pos > 0 rather than >= 0, so a path that starts with ';' is kept whole. For
        // example, "app.jar;lib/x.jar" becomes "app.jar".
        if (pos > 0) {
            exePath = exePath.substring(0, pos);
        }

        File dir = new File(exePath);
        try {
            // The canonical form resolves "." and relative entries against the working directory.
            // One trailing separator is then stripped. If this fails, the method returns null.
            exePath = dir.getCanonicalPath().trim();
            exePath = DbfcCommon.removeFromEnd(exePath, TDBfCGetSysParam.getFileSeparator());
        } catch (Exception exp) {
            exePath = null;
            System.out.println("settingProgramDir::dir.getCanonicalPath()::" + exp.getMessage());
        }
        dir = null;
        return exePath;
    }    
    
    
    /**
     * Strips one occurrence of toRem from the end of str when it is there. For example,
     * ("/opt/app/", "/") gives "/opt/app". A null or empty str is returned as it is.
     */
    public static String removeFromEnd(String str, String toRem) 
    {
        if (str != null && str.length() > 0 
                && str.length() >= toRem.length()
                && str.substring(str.length()-toRem.length(), str.length())
                    .equals(toRem)) 
        {
            str = str.substring(0, str.length()-toRem.length());
        }
        return str;
    }  
    
    public static String stringMinLen(String str, int minLen) 
    {
        return stringMinLen(str, minLen, true);
    }
    
    /**
     * Pads with spaces up to minLen, on the left by default, and never truncates. For example,
     * ("7", 3) gives "  7".
     */
    public static String stringMinLen(String str, int minLen, boolean addSpaceLeft) 
    {
        StringBuilder txt = new StringBuilder(str);
        while (txt.length()<minLen) {
            if (addSpaceLeft) 
                txt.insert(0, " ");
            else
                txt.append(" ");
        }
        return txt.toString();
    }    
    
    public static String stringEquelLen(String str, int len) 
    {
        return stringEquelLen(str, len, true);
    }
    
    /**
     * Unlike stringMinLen, this forces the exact length: shorter input is padded and longer input
     * is cut. With alignToLeft the padding goes on the right. With len 4, "ab" gives "ab  " or "
     * ab", and "abcdef" gives "abcd". Null is treated as "".
     */
    public static String stringEquelLen(String str, int len, boolean alignToLeft) 
    {
        if (str == null) str = "";
        if (str.length() <= len) {
            while (str.length()<len) {
                if (alignToLeft) {
                    str += " ";
                } else {
                    str = " " + str;
                }
            }
        } else {
            str = str.substring(0, len);
        }
        return str;
    }     
    
    /**
     * Cuts the string to at most len characters. Null passes through.
     */
    public static String trimStrToLen(String str, int len) 
    {
        if (str != null && str.length()>len) {
            str = str.substring(0, len);
        }
        return str;
    }     
    
    public static String safeTrim(String str) 
    {
        if (str != null) {
            str = str.trim();
        }
        return str;
    }      
    
    public static String nowDateAndTimeAsString() {
        return dateAndTimeAsString(System.currentTimeMillis());
    }
    
    /**
     * Prints milliseconds as four zero-padded digits, so 45 ms shows as "0045", followed by the
     * zone name. Returns "" if formatting fails.
     */
    public static String dateAndTimeAsString(long throwTime) 
    {
        String str = "";
        try {
            // A new formatter is built on each call because SimpleDateFormat instances are not
            // thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS z");
            sdf.setCalendar(Calendar.getInstance(timeZone));
            str = sdf.format(throwTime);
            
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return str;
    }    
    
    // replaces Polish diacritics and drops all remaining non-ASCII characters
    public static String stringOnlyAscii(String inStr) 
    {
        if (inStr == null) return null;
        StringBuilder outStr = new StringBuilder();
        
        try {
            inStr = inStr.replaceAll("\u0105", "a");
            inStr = inStr.replaceAll("\u015b", "s");
            inStr = inStr.replaceAll("\u017c", "z");
            inStr = inStr.replaceAll("\u017a", "z");
            inStr = inStr.replaceAll("\u0119", "e");
            inStr = inStr.replaceAll("\u0107", "c");
            inStr = inStr.replaceAll("\u0142", "l");
            inStr = inStr.replaceAll("\u00f3", "o");
            inStr = inStr.replaceAll("\u0144", "n");
            inStr = inStr.replaceAll("\u0104", "A");
            inStr = inStr.replaceAll("\u015a", "S");
            inStr = inStr.replaceAll("\u017b", "Z");
            inStr = inStr.replaceAll("\u0179", "Z");
            inStr = inStr.replaceAll("\u0118", "E");
            inStr = inStr.replaceAll("\u0106", "C");
            inStr = inStr.replaceAll("\u0141", "L");
            inStr = inStr.replaceAll("\u00d3", "O");
            inStr = inStr.replaceAll("\u0143", "N");
            
            // Keeps only codes 1 to 127, so NUL and every remaining non-ASCII character are
            // dropped. An exception leaves whatever was appended so far.
            for(int i=0; i<inStr.length(); i++) {
                char ch = inStr.charAt(i);
                int chCode = (int)ch;
                if (chCode>0 && chCode<128) outStr.append(ch);
            }
        } catch (Exception exp) {
            
        }
        return outStr.toString();
    } 
    
    public static String getCallingProcName() 
    {
        String procName = "";
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            // Index 2 skips the frames of Thread.getStackTrace and of this method, so on a usual
            // JVM it names the caller. The result is "" when the stack is shorter.
            if (st.length > 2 && st[2] != null) {
                if (st[2].getMethodName() != null) {
                    procName = st[2].getMethodName();
                } else {
                    procName = "";
                }
            }
        } catch (Exception exp) {
            System.out.println(exp.getMessage());
            procName = "";
        }
        return procName;
    }    
    
    public static void systemGC() 
    {
        systemGC(60);
    }
    
    /**
     * Calls System.gc only when more than noEarlierThanSeconds have passed since the last request;
     * 60 means 60000 ms. The timestamp starts at class load, so calls in that first window do
     * nothing.
     */
    public static void systemGC(int noEarlierThanSeconds) 
    {
        if (System.currentTimeMillis()-systemGC_lastExeGC>(1000*noEarlierThanSeconds)) {
            systemGC_lastExeGC = System.currentTimeMillis(); 
            System.gc();
        }
    }    
    
    private static long systemGC_lastExeGC = System.currentTimeMillis();
    
    
    /**
     * Returns the merged stdout and stderr, one "\n" after each line, trimmed. res[0] is set true
     * once the process was read to the end and waited for, whatever its exit code. On an exception
     * it is false and the message is appended to the output. A null or empty res is replaced by a
     * local array, so the caller gets no flag.
     */
    public static String callCommandRetOutput(String[] oper, boolean[] res) 
    {
        if (res == null || res.length ==0) {
            res = new boolean[1];
        }
        res[0] = false;
        StringBuilder output = new StringBuilder();
        try {
            ProcessBuilder pb = new ProcessBuilder(oper);
            pb.redirectErrorStream(true);
            Process p = pb.start();
            String line;
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Output is drained before waitFor so the child cannot block on a full pipe.
            while ((line = in.readLine()) != null) {
                output.append(line);
                output.append("\n");
            }
            in.close();
            p.waitFor();
            res[0] = true;
        } catch (Exception exp) {
            res[0] = false;
            output.append(exp.getMessage());
        }
        
        return output.toString().trim();
    }     
    
    public static String callCommandRetOutput(String[] oper) 
    {
        boolean[] res = new boolean[1];
        return callCommandRetOutput(oper, res);
    }    
    
    /**
     * Returns at once without reading output or waiting. Returns false only if start throws
     * IOException.
     */
    public static boolean callCommandNoWait(String[] oper) 
    {
        try {
            ProcessBuilder pb = new ProcessBuilder(oper);
            pb.start();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }     
    
    /**
     * An interruption is printed and ends the sleep early. It is not rethrown.
     */
    public static void sleep(int ms) 
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }    
    
    
}

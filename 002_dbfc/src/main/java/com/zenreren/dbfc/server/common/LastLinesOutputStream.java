/*
 * Byte stream that keeps only the last few complete lines written to it, in a fixed-size ring of
 * strings. Each write scans the buffer for line feeds, moves each finished non-empty line into the
 * ring and keeps only the bytes after the last line feed. getLastLine walks the ring from newest
 * to oldest, and getLines returns it oldest first.
 */
package com.zenreren.dbfc.server.common;

import com.zenreren.dbfc.common.ByteUtils;

import java.io.ByteArrayOutputStream;

public class LastLinesOutputStream extends ByteArrayOutputStream {
    private final byte nlByte=10;/* new line */
    private final int lastCount;
    private final String[] lastLinesTab;
    /**
     * Slot of the newest line, -1 until a line is stored; getLastLinePos is the cursor of
     * getLastLine and is never reset.
     */
    private int lastPos=-1;
    private int getLastLinePos=-1;

    /**
     * Strumień zapamiętujący ostatnie linie zapisanego tekstu.
     * @param lastLinesCount liczba zapamiętywanych linii (10 gdy <=0)
     */
    public LastLinesOutputStream(int lastLinesCount){
        if(lastLinesCount>0) lastCount=lastLinesCount;
        else lastCount=10;
        lastLinesTab=new String[lastCount];
    }

    @Override
    public void write(byte[] b, int off, int len){
        super.write(b, off, len);

        int b_off=0;
        int b_count=count;
        // Scans the whole buffer, not just the new bytes, so a line split over several writes is
        // joined. Empty lines between two line feeds are dropped, and bytes decode with the
        // platform default charset.
        for(int i=0;i<buf.length && i<count;i++){
            if(buf[i]==nlByte){
                if(i>b_off){
                    lastLinesTabAdd(new String(buf,b_off,i-b_off));
                }
                b_count-=((i+1)-b_off);
                b_off=i+1;
            }
        }

        if(b_off>0){/* zawiera \n*/
            buf=ByteUtils.subbytes(buf,b_off);
            count=b_count;
        }
    }

    private void lastLinesTabAdd(final String line){
        if(line==null) return;
        lastPos++;
        lastPos%=lastCount;
        lastLinesTab[lastPos]=null;
        lastLinesTab[lastPos]=line;
    }

    private void flushBuffer(){
        if(count>0 && buf!=null && buf.length>0){
            lastLinesTabAdd(new String(buf,0,count));
            count=0;
            buf=new byte[buf.length];
        }
    }

    public String getLastLine(){
        flushBuffer();

        if(lastPos>-1){
            // Successive calls go from newest to oldest around the ring and give null once back at
            // lastPos. Example with 3 slots holding a, b, c and lastPos 2: the calls return c, b,
            // a, then null.
            if(getLastLinePos==-1){
                getLastLinePos=lastPos;
            }else{
                getLastLinePos--;
                if(getLastLinePos<0) getLastLinePos=lastCount-1;
                if(getLastLinePos==lastPos) return null;
            }
            return lastLinesTab[getLastLinePos];
        }else{
            return null;
        }
    }

    public String getLines(){
        final StringBuilder sb=new StringBuilder();

        // Oldest first: the slots after lastPos, then slots 0 to lastPos. An unfinished line still
        // in the buffer is not included, since nothing flushes it here.
        for(int i=lastPos+1;i<lastLinesTab.length;i++){
            if(lastLinesTab[i]!=null){
                sb.append(lastLinesTab[i]);
                sb.append("\n");
            }
        }
        for(int i=0;i<lastLinesTab.length && i<=lastPos;i++){
            if(lastLinesTab[i]!=null){
                sb.append(lastLinesTab[i]);
                sb.append("\n");
            }
        }

        return sb.toString();
    }
}

/*
 * Puts one shared Random behind static helpers and a random pause. Every draw goes through rand(),
 * which counts calls. On every thousandth call, starting with the first, it discards a few values
 * to shift the sequence.
 */
package com.zenreren.dbfc.common;

import java.util.Random;

public class DbfcRand {
    
    public static Random randGen = new Random();
    private static int cnt = 0;
    
    public static void init()
    {
        if (randGen==null) return;
        // Advances the generator by currentTimeMillis()%1000 draws (0 to 999), so runs started at
        // different times diverge.
        for(int i=0; i<System.currentTimeMillis()%1000; i++) {
            rand().nextBoolean();
        }
    }   
    
    public static int nextInt()
    {
        return rand().nextInt();
    }   
    
    public static int nextInt(int bound)
    {
        return rand().nextInt(bound);
    }   
    
    public static double nextDouble()
    {
        return rand().nextDouble();
    }
    
    public static float nextFloat() {
        return rand().nextFloat();
    }    
    
    public static long nextLong() {
        return rand().nextLong();
    } 
    
    /**
     * Synchronized so that the counter and the skipping loop are not interleaved across threads.
     * The loop bound is redrawn from nextInt(20) on every pass.
     */
    public static synchronized Random rand()
    {
        if (cnt%1000==0) {
            try {
                for(int i=0; i<randGen.nextInt(20); i++) {
                    randGen.nextInt();
                }
            } catch (Exception exp) {
                //nic nie rób
            }
        }
        cnt++;
        return randGen;
    }    
    
    
   //zawiesza program na losową liczbę ms
    public static void randPause(int MaxMiliseconds) 
    {
        randPause(MaxMiliseconds,0);
    }
    
    public static void randPause(int MaxMiliseconds, int MinMiliseconds) 
    {
        randPause(MaxMiliseconds,MinMiliseconds,0);
    }
    
    /**
     * Negative min and add become 0, a reversed range is swapped, and an empty range is widened by
     * one. With max 500 and min 100 the pause is 100 to 499 ms; with min = max = 200 it is always
     * 200 ms. If the draw throws, the pause stays at 1 ms.
     */
    public static void randPause(int maxMs, int minMs, int addConstMs) 
    {
        int pauseMs = 1;
        
        if (minMs < 0) {
            minMs = 0;
        }
        
        if (minMs>maxMs) {
            int tmp = minMs;
            minMs = maxMs;
            maxMs = tmp;
        }
        
        if (maxMs<=minMs) maxMs = minMs+1;
        
        if (addConstMs < 0) {
            addConstMs = 0;
        }
        
        try {
            pauseMs = minMs+(DbfcRand.nextInt(999999999)%(maxMs-minMs))+addConstMs;
        } catch (Exception exp) {
            exp.getMessage();
        }
        
        try {
            Thread.sleep(pauseMs);
        } catch (InterruptedException ex) {

        }
    }
}

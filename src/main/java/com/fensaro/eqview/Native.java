/*
 * Holds the equaliser's fixed frequency grid and the native calls into the "eqbench" library.
 * Static setup runs top to bottom: the library loads, the 261-slot frequency array is built from
 * the 14 freqPoints, and native initFreq receives it. Only after that can getFrequency and the eq_
 * calls be used.
 */
package com.fensaro.eqview;

public abstract class Native {
    public final static int[] freqPoints = new int[]{
            20,30,40,50,100,200,300,500,1000,2000,3000,5000,10000,20000 };
    static {
        System.loadLibrary("eqbench");
    }
    public final native static int eq_set_sect(int index, int type, int frequency,float gain,float q);
    public final native static int eq_get_freqresponse(float[] buf);
    /**
     * 13 bands between neighbouring points times 20 steps, plus one slot for the final 20000 Hz;
     * freqCount keeps this length.
     */
    private static float[] freqResponse = new float[(freqPoints.length-1)*20+1];
    private static int freqCount = freqResponse.length;
    public final native static boolean initFreq(float[]f,int len);
    // Splits every band between two neighbouring freqPoints into 20 equal steps; the last slot is 20000 Hz.
    private static void initFreqPiont(){

        freqResponse = new float[(freqPoints.length-1)*20+1];
        freqResponse[freqResponse.length-1] = 20000;
        for(int i=1;i<freqPoints.length;i++){
            int bandWidth = freqPoints[i]-freqPoints[i-1];
            float step = bandWidth/20f;
            for(int j=0;j<20;j++){
                freqResponse[(i-1)*20+j] = freqPoints[i-1]+j*(step);
            }
        }
        initFreq(freqResponse,freqResponse.length);
    }
    public static int getFrequency(int idx){
        // Indexes outside 0..freqCount-1 give -1. Values are cut to whole hertz, so slot 1 (20.5
        // Hz, in the 20–30 Hz band with 0.5 Hz steps) reads as 20.
        return (idx >= 0 && idx < freqCount) ? (int) freqResponse[idx] : -1;
    }
    public static int getFreqCount(){
        return freqCount;
    }
    static{
        initFreqPiont();
    }
}

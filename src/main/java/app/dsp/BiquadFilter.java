/*
 * Designs a second-order (biquad) filter from a type, frequency, Q and dB gain, and computes its
 * magnitude response in dB over a 600-point log-spaced grid. The grid is built once in the static
 * block and shared by every instance. Construction or update sets dirty, and recalculate then
 * turns the parameters into coefficients divided by a0 and fills response. addResponse sums
 * another filter's dB curve into this one, so a chain's total curve is the sum of its stages.
 * gainTable is a separate static scale, written by setScale and read by getScaledGain.
 */
package app.dsp;

import log.AppLog;

public class BiquadFilter
{
    public static final double D_SAMPLE_RATE=48000d;
    public static final int I_NUM_TABLE=600;

    /**
     * Grid frequencies in Hz, equal to 20·10^(i/200): i=0 is 20 Hz, i=200 is 200 Hz and i=400 is
     * 2000 Hz.
     */
    private static double[] omegaTable = new double[I_NUM_TABLE];
    /**
     * For each grid point, holds 4·sin²(w/2) with w = 2πf/48000; recalculate computes the
     * magnitude from this value alone.
     */
    private static double[] sinTable = new double[I_NUM_TABLE];
    /**
     * Static and shared by all instances, and all zeros until setScale runs.
     */
    private static double[] gainTable = new double[I_NUM_TABLE];

    /**
     * Decades above 20 Hz, equal to i/200: 0 at 20 Hz and 1 at 200 Hz.
     */
    private static double[] logTable = new double[I_NUM_TABLE];

    static
    {
        double LOG_10_2=Math.log10(2);

        for (int i=0; i < I_NUM_TABLE; i++)
        {
            omegaTable[i] = 10 * Math.pow(10, (double)i/(I_NUM_TABLE/3)+LOG_10_2);
            logTable[i] = Math.log10(omegaTable[i]/10) - LOG_10_2;
        }
        // The last point would be about 19770 Hz (20·10^2.995); pinning it to 20000 Hz and its log
        // to 3 makes the grid end exactly at 20 kHz.
        omegaTable[I_NUM_TABLE-1] = 20000;
        logTable[I_NUM_TABLE-1] = Math.log10(2000) - LOG_10_2;

        for (int i=0; i < I_NUM_TABLE; i++)
        {
            sinTable[i] = omegaTable[i] * (2*Math.PI) / D_SAMPLE_RATE;
            sinTable[i] = Math.pow(Math.sin(sinTable[i]/2), 2d) * 4d;
        }
    }

    public static float getScaledGain(int i)
    { return (float)(gainTable[i]); }

    /**
     * Maps each grid point linearly by its log position: gain equals slope times logTable plus
     * offset.
     */
    public static void setScale(double slope, int offset)
    {
        for (int j=0; j < I_NUM_TABLE; j++)
        {
            // Example: slope 2 and offset 5 give 5 at 20 Hz, 7 at 200 Hz and 11 at 20 kHz.
            gainTable[j] = slope * logTable[j] + offset;
        }
    }

    protected final static int PEAKINGEQ_       = 0;
    protected final static int LOWPASS_         = 3;
    protected final static int HIGHPASS_        = 4;
    protected final static int LOW_SHELF_EQ_    = 5;
    protected final static int HIGH_SHELF_EQ_   = 6;
    protected final static int BASS_CONTROL_    = 7;
    protected final static int TREBLE_CONTROL_  = 8;

    private double norm;
    private double a1;
    private double a2;
    private double b0;
    private double b1;
    private double b2;
    private double alpha;

    private double frequency;
    private double qFactor;
    private double amplitude;
    private double omega;
    private double gainDb;

    private int filterType;
    private boolean dirty;
    private int shelfSlope;

    /**
     * dB magnitude at each grid point; each recalculate that does work overwrites it.
     */
    private double[] response;

    public BiquadFilter(int type, double f, double q, double g)
    {
        filterType = type;
        frequency = f;
        qFactor = q;
        gainDb = g;
        // The first recalculate computes coefficients because dirty starts true; until then
        // response is all zeros.
        dirty = true;
        shelfSlope = 0;
        response = new double[I_NUM_TABLE];
    }

    /**
     * Adds b's current dB values, so b must already be recalculated; the sum is lost the next time
     * this filter recalculates.
     */
    public void addResponse(BiquadFilter b)
    {
        for (int i=0; i < I_NUM_TABLE; i++)
            response[i] += b.getResponse(i);
    }

    public float getResponse(int i)
    { return (float)response[i]; }

    /**
     * Takes the gain as an int, marks the filter dirty and recalculates at once, so response is
     * current on return.
     */
    public void update(double frequency, int gainDb)
    {
        this.gainDb = gainDb;
        this.frequency = frequency;
        dirty = true;
        AppLog.debug("updateValue:" + frequency + "_" + gainDb);
        recalculate();
    }

    public boolean recalculate()
    {
        // Returns false and changes nothing when no parameter has changed since the last run.
        if (!dirty)
            return false;
        dirty = false;

        double D_OMEGA_OFFSET = 1.0; // 차단 주파수 보정 계수

        switch (filterType)
        {
            // Bass and treble controls ignore the constructor Q and take it from shelfSlope; any
            // other shelfSlope value keeps the previous qFactor.
            case BASS_CONTROL_ :
            case TREBLE_CONTROL_ :
            omega = (2d * frequency * Math.PI) / D_SAMPLE_RATE;

            // the slope setting picks the Q
            switch (shelfSlope)
            {
                case 0: qFactor = 0.65;
                omega *= D_OMEGA_OFFSET;
                break;

                case 1: qFactor = 0.5;
                break;

                case 2: qFactor = 0.3;
                break;
            }
            alpha = Math.sin(omega) / (2 * qFactor);
            break;

            default :
                omega = (2d * frequency * Math.PI) / D_SAMPLE_RATE;
                alpha = Math.sin(omega) / (2 * qFactor);
        }
        // A = 10^(gain/40), e.g. 6 dB gives about 1.413; only the peaking and shelf designs use
        // it.
        amplitude = Math.pow(10, gainDb / 40);

        // Types with no case here keep the coefficients from the previous run, which are zeros on
        // the first run.
        switch (filterType)
        {
            case PEAKINGEQ_:
                // Java assigns norm while it evaluates the divisor, before b1 to a2 read it, so
                // every coefficient is divided by a0 = 1 + alpha/A.
                b0 = (1 + (alpha*amplitude)) / (norm = 1 + alpha/amplitude) ;
                b1 = (-2 * Math.cos(omega)) / norm;
                b2 = (1 - (alpha*amplitude)) / norm;

                a1 = (-2 * Math.cos(omega)) / norm;
                a2 = (1 - (alpha/amplitude)) / norm;
                break;

            case LOWPASS_:
            // Bass control shares the low-pass design and treble control the high-pass design;
            // their gain is applied afterwards to the dB curve.
            case BASS_CONTROL_:
                b0 = ((1 - Math.cos(omega)) / 2) / (1 + alpha);
                b1 = (1 - Math.cos(omega)) /  (1 + alpha) ;
                b2 = b0; norm = 1;

                a1 = (-2 * Math.cos(omega)) / (1 + alpha);
                a2 = (1 - alpha) / (1 + alpha);
                break;

            case HIGHPASS_:
            case TREBLE_CONTROL_:
                b0 = (1 + Math.cos(omega))/2 / (1 + alpha);
                b1 = (-1 - Math.cos(omega))/(1 + alpha);
                b2 = b0; norm = 1;

                a1 = (-2 * Math.cos(omega)) / (1 + alpha);
                a2 = (1 - alpha) / (1 + alpha);
                break;

            case LOW_SHELF_EQ_:
                norm = (amplitude+1) + (amplitude-1) * Math.cos(omega) + (2 * Math.sqrt(amplitude) * alpha);

                b0 = (amplitude * ((amplitude+1) - (amplitude-1) * Math.cos(omega) + (2 * Math.sqrt(amplitude) * alpha))) / norm;
                b1 = (2 * amplitude * ((amplitude-1) - (amplitude+1) * Math.cos(omega))) / norm;
                b2 = (amplitude * ((amplitude+1) - (amplitude-1) * Math.cos(omega) - (2 * Math.sqrt(amplitude) * alpha))) / norm;

                a1 = (-2 * ((amplitude-1) + (amplitude+1) * Math.cos(omega))) / norm;
                a2 = ((amplitude+1) + (amplitude-1) * Math.cos(omega) - (2 * Math.sqrt(amplitude) * alpha)) / norm;
                break;

            case HIGH_SHELF_EQ_:
                norm = (amplitude+1) - (amplitude-1)*Math.cos(omega) + (2 * Math.sqrt(amplitude) * alpha);

                b0 = (amplitude * ((amplitude+1) + (amplitude-1) * Math.cos(omega) + (2 * Math.sqrt(amplitude) * alpha))) / norm;
                b1 = (-2 * amplitude * ((amplitude-1) + (amplitude+1) * Math.cos(omega))) / norm;
                b2 = (amplitude * ((amplitude+1) + (amplitude-1) * Math.cos(omega) - (2 * Math.sqrt(amplitude) * alpha))) / norm;

                a1 = (2 * ((amplitude-1) - (amplitude+1) * Math.cos(omega))) / norm;
                a2 = ((amplitude+1) - (amplitude-1) * Math.cos(omega) - (2 * Math.sqrt(amplitude) * alpha)) / norm;

                break;
        }
        // Terms of |H|² = (b0+b1+b2)² − s(4·b0·b2 + b1(b0+b2)) + b0·b2·s², with s taken from
        // sinTable; this block is the numerator and the next is the denominator with a0 = 1.
        double fbn = b0+b1+b2;
        fbn *= fbn;
        double fbjl = b0*b2;
        double fbkjl = b1*(b0+b2);

        // the normalized a0 coefficient is 1
        double fbn2 = 1+a1+a2;
        fbn2 *= fbn2;
        double fbjl2 = 1*a2;
        double fbkjl2 = a1*(1+a2);

        for (int i=0; i < I_NUM_TABLE; i++)
        {
            // Numerator minus denominator in dB; at s = 0 (DC) this is 20·log10 of |b0+b1+b2| /
            // |1+a1+a2|.
            response[i] = 10 * Math.log10( fbn + sinTable[i]*((fbjl*sinTable[i]) - (4*fbjl + fbkjl)) ) -
                    10 * Math.log10( fbn2 + sinTable[i]*((fbjl2*sinTable[i]) - (4*fbjl2 + fbkjl2)) );
        }

        switch (filterType)
        {
            case BASS_CONTROL_ :
            case TREBLE_CONTROL_ :
                // Scales the whole dB curve by gainDb, e.g. a point at −3 dB with gainDb 4 becomes
                // −12.
                for (int i=0; i<I_NUM_TABLE; i++)
                    response[i] *= gainDb;
                break;
        }

        return true;
    }
}

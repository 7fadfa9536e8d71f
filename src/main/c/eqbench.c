/*
 * eqbench: JNI library behind com.fensaro.eqview.Native.
 * Holds up to MAX_SECT biquad sections (RBJ cookbook, fs = 48 kHz, coefficients as in
 * app.dsp.BiquadFilter.recalculate) and returns their summed magnitude response in dB
 * at the frequencies handed over by initFreq. Types: 0 low-shelf, 1 peaking, 2 high-shelf,
 * 3 low-pass, 4 band-pass, 5 high-pass. All sections start flat.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FS 48000.0
#define MAX_SECT 32
#define DB_LIMIT 100.0

typedef struct { double b0, b1, b2, a1, a2; } Sect;

static Sect sects[MAX_SECT];
static int sectsInit;
static float *freqs;
static int freqLen;

static void initSects(void) {
    if (sectsInit) return;
    for (int i = 0; i < MAX_SECT; i++) {
        sects[i] = (Sect){1, 0, 0, 0, 0};
    }
    sectsInit = 1;
}

JNIEXPORT jint JNICALL Java_com_fensaro_eqview_Native_eq_1set_1sect(
        JNIEnv *env, jclass cls, jint idx, jint type, jint freq, jfloat gainDb, jfloat qCode) {
    (void) env; (void) cls;
    initSects();
    if (idx < 0 || idx >= MAX_SECT) return -1;
    double f = freq;
    if (f < 1) f = 1;
    if (f > 0.49 * FS) f = 0.49 * FS;
    double q = qCode / 10.0;
    if (!(q >= 0.1)) q = 0.1;
    double g = isfinite(gainDb) ? gainDb : 0;
    double w = 2.0 * f * M_PI / FS, c = cos(w);
    double alpha = sin(w) / (2 * q);
    double A = pow(10, g / 40.0), sA = 2 * sqrt(A) * alpha, n;
    Sect s;
    if (g == 0 && type >= 0 && type <= 2) {
        sects[idx] = (Sect){1, 0, 0, 0, 0}; /* A = 1: peaking and shelves are exactly flat */
        return 0;
    }
    switch (type) {
    case 0: /* low-shelf */
        n = (A + 1) + (A - 1) * c + sA;
        s.b0 = (A * ((A + 1) - (A - 1) * c + sA)) / n;
        s.b1 = (2 * A * ((A - 1) - (A + 1) * c)) / n;
        s.b2 = (A * ((A + 1) - (A - 1) * c - sA)) / n;
        s.a1 = (-2 * ((A - 1) + (A + 1) * c)) / n;
        s.a2 = ((A + 1) + (A - 1) * c - sA) / n;
        break;
    case 2: /* high-shelf */
        n = (A + 1) - (A - 1) * c + sA;
        s.b0 = (A * ((A + 1) + (A - 1) * c + sA)) / n;
        s.b1 = (-2 * A * ((A - 1) + (A + 1) * c)) / n;
        s.b2 = (A * ((A + 1) + (A - 1) * c - sA)) / n;
        s.a1 = (2 * ((A - 1) - (A + 1) * c)) / n;
        s.a2 = ((A + 1) - (A - 1) * c - sA) / n;
        break;
    case 3: /* low-pass */
        s.b0 = ((1 - c) / 2) / (1 + alpha);
        s.b1 = (1 - c) / (1 + alpha);
        s.b2 = s.b0;
        s.a1 = (-2 * c) / (1 + alpha);
        s.a2 = (1 - alpha) / (1 + alpha);
        break;
    case 4: /* band-pass, constant 0 dB peak */
        s.b0 = alpha / (1 + alpha);
        s.b1 = 0;
        s.b2 = -s.b0;
        s.a1 = (-2 * c) / (1 + alpha);
        s.a2 = (1 - alpha) / (1 + alpha);
        break;
    case 5: /* high-pass */
        s.b0 = ((1 + c) / 2) / (1 + alpha);
        s.b1 = (-1 - c) / (1 + alpha);
        s.b2 = s.b0;
        s.a1 = (-2 * c) / (1 + alpha);
        s.a2 = (1 - alpha) / (1 + alpha);
        break;
    default: /* 1 and unknown: peaking */
        n = 1 + alpha / A;
        s.b0 = (1 + alpha * A) / n;
        s.b1 = (-2 * c) / n;
        s.b2 = (1 - alpha * A) / n;
        s.a1 = s.b1;
        s.a2 = (1 - alpha / A) / n;
        break;
    }
    sects[idx] = s;
    return 0;
}

/* 10*log10 of a squared magnitude, kept finite. */
static double db10(double x) {
    return 10 * log10(x > 1e-30 ? x : 1e-30);
}

JNIEXPORT jint JNICALL Java_com_fensaro_eqview_Native_eq_1get_1freqresponse(
        JNIEnv *env, jclass cls, jfloatArray buf) {
    (void) cls;
    initSects();
    if (buf == NULL || freqs == NULL) return 0;
    int n = (*env)->GetArrayLength(env, buf);
    if (n > freqLen) n = freqLen;
    if (n <= 0) return 0;
    float *out = malloc(sizeof(float) * n);
    if (out == NULL) return 0;
    for (int i = 0; i < n; i++) {
        double sn = sin(M_PI * freqs[i] / FS), s = 4 * sn * sn, sum = 0;
        for (int k = 0; k < MAX_SECT; k++) {
            const Sect *q = &sects[k];
            double bn = q->b0 + q->b1 + q->b2, an = 1 + q->a1 + q->a2;
            double num = bn * bn + s * (q->b0 * q->b2 * s - (4 * q->b0 * q->b2 + q->b1 * (q->b0 + q->b2)));
            double den = an * an + s * (q->a2 * s - (4 * q->a2 + q->a1 * (1 + q->a2)));
            sum += db10(num) - db10(den);
        }
        if (!(sum == sum)) sum = 0;
        if (sum > DB_LIMIT) sum = DB_LIMIT;
        if (sum < -DB_LIMIT) sum = -DB_LIMIT;
        out[i] = (float) sum;
    }
    (*env)->SetFloatArrayRegion(env, buf, 0, n, out);
    free(out);
    return n;
}

JNIEXPORT jboolean JNICALL Java_com_fensaro_eqview_Native_initFreq(
        JNIEnv *env, jclass cls, jfloatArray f, jint len) {
    (void) cls;
    initSects();
    if (f == NULL || len < 0) return JNI_FALSE;
    int n = (*env)->GetArrayLength(env, f);
    if (len < n) n = len;
    float *copy = malloc(sizeof(float) * (n > 0 ? n : 1));
    if (copy == NULL) return JNI_FALSE;
    if (n > 0) (*env)->GetFloatArrayRegion(env, f, 0, n, copy);
    free(freqs);
    freqs = copy;
    freqLen = n;
    return JNI_TRUE;
}

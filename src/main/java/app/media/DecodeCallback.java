/*
 * Receives the start of a decode run, each output buffer with its length, and the end of the run.
 */
package app.media;

public interface DecodeCallback {
    void onStart();
    void onBuffer(byte[] buffer,int len);
    void onEnd();
}

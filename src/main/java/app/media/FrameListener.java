/*
 * Receives each decoded frame as a byte buffer together with its length.
 */
package app.media;

public interface FrameListener {
    void onDecoded(byte[] buffer,int len);
}

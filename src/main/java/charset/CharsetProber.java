/*
 * Scores a double-byte encoding guess. feed counts characters that a subclass maps to a table
 * index, and getConfidence compares how many of them fall in the frequent range of charFreq.
 */
package charset;

public abstract class CharsetProber {
    private int totalCount;
    private int frequentCount;
    protected int[] charFreq;
    protected float typicalRatio;

    public CharsetProber() {
        this.reset();
    }

    protected abstract int charIndex(byte[] buf, int offset);

    public float getConfidence() {
        float confidence = 0.99F;
        // Fewer than five frequent hits gives 0.01, and all hits frequent gives 0.99. Otherwise
        // the result is frequent/(other*typicalRatio), capped at 0.99; for example, 90 of 100 with
        // ratio 3 gives 3, which is capped.
        if (this.totalCount > 0 && this.frequentCount > 4) {
            if (this.totalCount != this.frequentCount) {
                confidence = (float)this.frequentCount / ((float)(this.totalCount - this.frequentCount) * this.typicalRatio);
                if (confidence >= 0.99F) {
                    confidence = 0.99F;
                }
            }

            return confidence;
        } else {
            return 0.01F;
        }
    }

    public boolean hasEnoughData() {
        return this.totalCount > 1024;
    }

    public void feed(byte[] buf, int offset, int charLen) {
        int charIndex = -1;
        if (charLen == 2) {
            charIndex = this.charIndex(buf, offset);
        }

        if (charIndex >= 0) {
            ++this.totalCount;
            if (charIndex < this.charFreq.length && 512 > this.charFreq[charIndex]) {
                ++this.frequentCount;
            }
        }

    }

    public final void reset() {
        this.totalCount = 0;
        this.frequentCount = 0;
    }
}

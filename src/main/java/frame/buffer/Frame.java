/*
 * Allocates a zero-filled byte row whose length never changes; a negative width throws.
 */
package frame.buffer;

/** One row of a FrameBuffer: width bytes. */
public final class Frame {
    public final byte[] data;

    public Frame(int width) {
        this.data = new byte[width];
    }
}

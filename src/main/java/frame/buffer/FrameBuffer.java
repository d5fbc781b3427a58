package frame.buffer;

public final class FrameBuffer {
    public final Frame[] slots;
    public final int scale;
    public final int slotCount;
    public int current;

    public FrameBuffer(int slotCount, int scale) {
        this.slots = new Frame[slotCount];
        for (int k = 0, c = this.slots.length; k < c; k++) {
            // Each slot is sized 17 * (4 + scale) + 1, so a scale of 1 gives 86.
            this.slots[k] = new Frame(17 * (4 + scale) + 1);
        }
        // The stored scale is already multiplied by 17, so 2 becomes 34.
        this.scale = 17 * scale;
        this.slotCount = slotCount;
        // currentSlot throws until current is set to a valid index.
        this.current = -1;
    }

    public Frame currentSlot() {
        return this.slots[this.current];
    }

    public byte[][] expand(int factor, int sectionLength) { // Stretches every row horizontally by factor and repeats each slot sectionLength times
        // Each inner array is replaced below, so row length follows the slot's data length, not
        // this.scale.
        byte[][] expanded = new byte[this.slotCount * sectionLength][factor * this.scale];
        for (int k = sectionLength * this.slotCount; k > 0; k--) {

            int mk = k - 1;    // Zero-based row index

            // Each slot supplies sectionLength consecutive rows
            int subframeIndex = mk / sectionLength;

            Frame subframe = this.slots[subframeIndex];

            // Stretch the slot's bytes horizontally by factor
            byte[] row = new byte[factor * subframe.data.length];
            for (int d = 0, c = factor * subframe.data.length; d < c; d++) {
                row[d] =
                        subframe.data[d / factor];
            }

            // Rows are stored in reverse order, so the first slot ends up at the bottom
            expanded[sectionLength * this.slotCount - k] = row;
        }
        return expanded;
    }
}

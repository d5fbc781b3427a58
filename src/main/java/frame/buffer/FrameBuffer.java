package frame.buffer;

import u1.Frame;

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

    public byte[][] expand(int factor, int section_len) { // Stretches every row horizontally by factor and repeats each slot section_len times
        // Each inner array is replaced below, so row length follows the slot's data length, not
        // this.scale.
        byte[][] expanded = new byte[this.slotCount * section_len][factor * this.scale];
        for (int k = section_len * this.slotCount; k > 0; k--) {

            int mk = k - 1;    // Zero-based row index

            // Each slot supplies section_len consecutive rows
            int subframe_index = mk / section_len;

            Frame subframe = this.slots[subframe_index];

            // Stretch the slot's bytes horizontally by factor
            byte[] row = new byte[factor * ((byte[]) subframe.data).length];
            for (int d = 0, c = factor * ((byte[]) subframe.data).length; d < c; d++) {
                row[d] =
                        ((byte[]) subframe.data)[d / factor];
            }

            // Rows are stored in reverse order, so the first slot ends up at the bottom
            expanded[section_len * this.slotCount - k] = row;
        }
        return expanded;
    }
}

/*
 * Sets the width of every layout params the manager creates to ratio times the list's inner width.
 * Items are then narrower than the list, and the next one shows at the edge.
 */
package ru.peldavel.uitlity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list whose items each take ratio of the width, so the next item peeks in.
 */
public class PeekingLinearLayoutManager extends LinearLayoutManager {
    private final float ratio;

    public PeekingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, float ratio) {
        super(context, orientation, reverseLayout);
        this.ratio = ratio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return scaled(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return scaled(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return scaled(super.generateLayoutParams(lp));
    }

    private RecyclerView.LayoutParams scaled(RecyclerView.LayoutParams lp) {
        // Multiplies the width inside the padding by ratio and rounds. For example, a 1080 px list
        // with 40 px of padding on each side and a ratio of 0.8 gives round(1000 × 0.8) = 800 px.
        lp.width = Math.round((getWidth() - getPaddingLeft() - getPaddingRight()) * ratio);
        return lp;
    }
}

/*
 * Holds the views of one screen as final fields, set once by the constructor and never looked up
 * here.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of frg_theory.
 */
public final class ListBinding {
    public final ConstraintLayout root;
    public final ImageView back;
    public final ImageView back2;
    public final ConstraintLayout theoryLayout;
    public final ConstraintLayout layout1;
    public final RecyclerView list;
    public final TextView title;

    /**
     * Arguments are stored in the order given; two views of the same type passed swapped would be
     * bound the wrong way without any error.
     */
    public ListBinding(ConstraintLayout root, ImageView back, ImageView back2, ConstraintLayout theoryLayout, ConstraintLayout layout1, RecyclerView list, TextView title) {
        this.root = root;
        this.back = back;
        this.back2 = back2;
        this.theoryLayout = theoryLayout;
        this.layout1 = layout1;
        this.list = list;
        this.title = title;
    }
}

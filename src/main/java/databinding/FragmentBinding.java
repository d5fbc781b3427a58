/*
 * Holds the home tab's views as public final fields, each set once by the constructor and never
 * reassigned, so a holder always refers to the views it was built with. The constructor takes
 * nineteen views by position and stores them without checks, so a null argument stays null in its
 * field.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of frg_recomentations (the home tab).
 */
public final class FragmentBinding {
    public final ConstraintLayout root;
    public final ConstraintLayout favLayout;
    public final ImageView imgBg;
    public final ImageView imgEveryDay;
    public final ImageView imgGift;
    public final ImageView imgPresent;
    public final ConstraintLayout homeLayout;
    public final ConstraintLayout qqLayout;
    public final RecyclerView rvFavourites;
    public final RecyclerView rvTheory;
    public final TextView tvDate;
    public final TextView tvEveryDay;
    public final TextView tvFavourites;
    public final TextView tvMain;
    public final TextView tvName;
    public final TextView tvShowAll;
    public final TextView tvShowAll2;
    public final TextView tvShowAll3;
    public final TextView tvTheory;

    /**
     * Four parameters are ConstraintLayout and nine are TextView, so swapping two arguments of the
     * same type still compiles and binds the wrong view; callers must pass the views in exactly
     * this order.
     */
    public FragmentBinding(ConstraintLayout root, ConstraintLayout favLayout, ImageView imgBg, ImageView imgEveryDay,
            ImageView imgGift, ImageView imgPresent, ConstraintLayout homeLayout, ConstraintLayout qqLayout,
            RecyclerView rvFavourites, RecyclerView rvTheory, TextView tvDate, TextView tvEveryDay, TextView tvFavourites,
            TextView tvMain, TextView tvName, TextView tvShowAll, TextView tvShowAll2, TextView tvShowAll3, TextView tvTheory) {
        this.root = root;
        this.favLayout = favLayout;
        this.imgBg = imgBg;
        this.imgEveryDay = imgEveryDay;
        this.imgGift = imgGift;
        this.imgPresent = imgPresent;
        this.homeLayout = homeLayout;
        this.qqLayout = qqLayout;
        this.rvFavourites = rvFavourites;
        this.rvTheory = rvTheory;
        this.tvDate = tvDate;
        this.tvEveryDay = tvEveryDay;
        this.tvFavourites = tvFavourites;
        this.tvMain = tvMain;
        this.tvName = tvName;
        this.tvShowAll = tvShowAll;
        this.tvShowAll2 = tvShowAll2;
        this.tvShowAll3 = tvShowAll3;
        this.tvTheory = tvTheory;
    }
}

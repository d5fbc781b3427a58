/*
 * Keeps the five views of one favourites list item as final fields, set once by the constructor.
 */
package databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Views of item_favourites.
 */
public final class ItemFavouritesBinding {
    public final ConstraintLayout root;
    public final RoundedImageView ivCard;
    public final ConstraintLayout layout;
    public final TextView name;
    public final TextView subName;

    /**
     * root and layout share a type, so passing them in swapped order compiles but binds the wrong
     * view.
     */
    public ItemFavouritesBinding(ConstraintLayout root, RoundedImageView ivCard, ConstraintLayout layout, TextView name, TextView subName) {
        this.root = root;
        this.ivCard = ivCard;
        this.layout = layout;
        this.name = name;
        this.subName = subName;
    }
}

/*
 * A plain holder: the constructor stores each view as a final field and does no lookup or checking
 * of its own.
 */
package app.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Views of layout frg_gift_friend, looked up once by GiftFriendFragment.onCreateView.
 */
public final class FrgGiftFriendBinding {
    /**
     * The root is the scrolling container, so the whole screen scrolls as one.
     */
    public final ScrollView root;
    public final Button btnOk;
    public final LinearLayout feature1;
    public final LinearLayout feature2;
    public final LinearLayout feature3;
    public final TextView giftPeldavel;
    public final ImageView ivClose;
    public final ImageView present;

    /**
     * Arguments map to fields in declaration order; the three LinearLayouts or two ImageViews
     * passed in a different order still compile.
     */
    public FrgGiftFriendBinding(ScrollView root, Button btnOk, LinearLayout feature1, LinearLayout feature2,
                                LinearLayout feature3, TextView giftPeldavel, ImageView ivClose, ImageView present) {
        this.root = root;
        this.btnOk = btnOk;
        this.feature1 = feature1;
        this.feature2 = feature2;
        this.feature3 = feature3;
        this.giftPeldavel = giftPeldavel;
        this.ivClose = ivClose;
        this.present = present;
    }
}

/*
 * Gift offer screen. onCreateView looks up each required view by hand, builds the
 * FrgGiftFriendBinding and returns its root. onViewCreated then wires the close button to
 * GiftClickListener action 0 and OK to action 1. Action 1 sets pendingBack before sending the gift
 * request, and onResume consumes that flag. getBinding is only usable after onCreateView has
 * stored the binding, which is why the listeners are attached in onViewCreated.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import kotlin.jvm.internal.Intrinsics;
import app.databinding.FrgGiftFriendBinding;
import app.listeners.BaseFragment;

import ru.peldavel.R;

/**
 * Gift offer screen. pendingBack carries a sent gift request over to the next onResume() call, which then
 * goes back once.
 */
public final class GiftFriendFragment extends BaseFragment {
    /**
     * Set only in onCreateView. Reading it through getBinding() before then throws.
     */
    public FrgGiftFriendBinding binding;
    public boolean pendingBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.frg_gift_friend, container, false);

        // i always holds the id being looked up. When a lookup fails, the exception at the end
        // names that view. For example, if feature_2 is missing, i is R.id.feature_2 and the
        // message names that resource.
        int i = R.id.btnOk;
        Button btnOk = view.findViewById(R.id.btnOk);
        if (btnOk != null) {
            i = R.id.feature_1;
            LinearLayout feature1 = view.findViewById(R.id.feature_1);
            if (feature1 != null) {
                i = R.id.feature_2;
                LinearLayout feature2 = view.findViewById(R.id.feature_2);
                if (feature2 != null) {
                    i = R.id.feature_3;
                    LinearLayout feature3 = view.findViewById(R.id.feature_3);
                    if (feature3 != null) {
                        i = R.id.giftPeldavel;
                        TextView giftPeldavel = view.findViewById(R.id.giftPeldavel);
                        if (giftPeldavel != null) {
                            i = R.id.ivClose;
                            ImageView ivClose = view.findViewById(R.id.ivClose);
                            if (ivClose != null) {
                                i = R.id.present;
                                ImageView present = view.findViewById(R.id.present);
                                if (present != null) {
                                    // Reached only when all seven child views exist. The root cast
                                    // requires the layout's root to be a ScrollView, and any other
                                    // root throws ClassCastException.
                                    FrgGiftFriendBinding giftBinding = new FrgGiftFriendBinding(
                                            (ScrollView) view, btnOk, feature1, feature2, feature3,
                                            giftPeldavel, ivClose, present);
                                    Intrinsics.checkNotNullParameter(giftBinding, "<set-?>");
                                    this.binding = giftBinding;
                                    ScrollView scrollView = getBinding().root;
                                    Intrinsics.checkNotNullExpressionValue(scrollView, "binding.root");
                                    return scrollView;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached as soon as any findViewById above returns null. Views after it are not checked.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before going back, so a later onResume() call does not go back again.
        if (this.pendingBack) {
            this.pendingBack = false;
            // With no host activity, the flag is still cleared, so that back step is dropped
            // rather than kept for later.
            ComponentActivity activity = getActivity();
            if (activity != null) {
                // Posted: a back press while the fragments are being resumed throws.
                requireView().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Action 0 closes the screen. Action 1 sends the gift request and arms pendingBack.
        getBinding().ivClose.setOnClickListener(new GiftClickListener(this, 0));
        getBinding().btnOk.setOnClickListener(new GiftClickListener(this, 1));
    }

    public final FrgGiftFriendBinding getBinding() {
        FrgGiftFriendBinding giftBinding = this.binding;
        if (giftBinding != null) {
            return giftBinding;
        }
        // This call always throws UninitializedPropertyAccessException, so the statement after it
        // never runs.
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}

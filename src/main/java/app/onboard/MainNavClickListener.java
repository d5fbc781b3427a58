package app.onboard;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import ru.peldavel.R;
import ru.peldavel.ui.MainActivity;

/**
 * Action 0 selects the courses tab and 1 the theory tab. Action 2 opens TheoryFragment, and any
 * other value opens GiftFriendFragment, both in R.id.layout_mm.
 */
public final class MainNavClickListener implements View.OnClickListener {
    public final int action;
    public final RecommendationsFragment owner;

    @Override
    public final void onClick(View view) {
        MainActivity activity;
        TheoryFragment theoryFragment;
        switch (this.action) {
            case 0:
                RecommendationsFragment owner = this.owner;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Every branch does nothing when the fragment is detached.
                FragmentActivity f = owner.getActivity();
                if (f != null) {
                    ((MainActivity) f).binding.tabs.check(R.id.courses);
                    return;
                }
                return;
            case 1:
                RecommendationsFragment owner1 = this.owner;
                Intrinsics.checkNotNullParameter(owner1, "this$0");
                FragmentActivity f1 = owner1.getActivity();
                if (f1 != null) {
                    ((MainActivity) f1).binding.tabs.check(R.id.theory);
                    return;
                }
                return;
            case 2:
                RecommendationsFragment owner2 = this.owner;
                Intrinsics.checkNotNullParameter(owner2, "this$0");
                FragmentActivity f2 = owner2.getActivity();
                if (f2 != null) {
                    activity = (MainActivity) f2;
                    // Opened inside R.id.layout_mm, not the R.id.layout container the settings
                    // screens use.
                    theoryFragment = new TheoryFragment();
                    FragmentManager supportFragmentManager = owner2.getParentFragmentManager();
                    FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                    beginTransaction.addToBackStack(null);
                    beginTransaction.replace(R.id.layout_mm, theoryFragment);
                    beginTransaction.commit();
                    return;
                }
                return;
            default:
                RecommendationsFragment owner3 = this.owner;
                Intrinsics.checkNotNullParameter(owner3, "this$0");
                FragmentActivity f3 = owner3.getActivity();
                if (f3 != null) {
                    activity = (MainActivity) f3;
                    GiftFriendFragment giftFriendFragment = new GiftFriendFragment();
                    FragmentManager supportFragmentManager2 = owner3.getParentFragmentManager();
                    FragmentTransaction beginTransaction2 = supportFragmentManager2.beginTransaction();
                    beginTransaction2.addToBackStack(null);
                    beginTransaction2.replace(R.id.layout_mm, giftFriendFragment);
                    beginTransaction2.commit();
                    return;
                }
                return;
        }
    }

    public MainNavClickListener(RecommendationsFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }
}

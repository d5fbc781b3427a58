/*
 * Handles the navigation buttons of RecommendationsFragment. Each instance keeps one action code
 * and switches on it per click. Actions 0 and 1 check a tab in the host MainActivity's tab group.
 * The other actions push a new fragment through the parent fragment manager onto the back stack.
 * Every branch does nothing when the fragment has no host activity.
 */
package app.onboard;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import ru.peldavel.R;
import ru.peldavel.ui.MainActivity;

/**
 * Action 0 selects the courses tab and 1 the theory tab. Action 2 opens FavouritesFragment, and any
 * other value opens GiftFriendFragment, both in R.id.layout_mm.
 */
public final class MainNavClickListener implements View.OnClickListener {
    /**
     * Fixed at construction and chooses the branch on every click.
     */
    public final int action;
    public final RecommendationsFragment owner;

    @Override
    public final void onClick(View view) {
        MainActivity activity;
        switch (this.action) {
            case 0:
                RecommendationsFragment owner = this.owner;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                FragmentActivity coursesHost = owner.getActivity();
                if (coursesHost != null) {
                    ((MainActivity) coursesHost).binding.tabs.check(R.id.courses);
                    return;
                }
                return;
            case 1:
                RecommendationsFragment theoryTabOwner = this.owner;
                Intrinsics.checkNotNullParameter(theoryTabOwner, "this$0");
                FragmentActivity theoryTabHost = theoryTabOwner.getActivity();
                if (theoryTabHost != null) {
                    ((MainActivity) theoryTabHost).binding.tabs.check(R.id.theory);
                    return;
                }
                return;
            case 2:
                RecommendationsFragment theoryOwner = this.owner;
                Intrinsics.checkNotNullParameter(theoryOwner, "this$0");
                FragmentActivity theoryHost = theoryOwner.getActivity();
                if (theoryHost != null) {
                    activity = (MainActivity) theoryHost;
                    FavouritesFragment favouritesFragment = new FavouritesFragment();
                    FragmentManager theoryManager = theoryOwner.getParentFragmentManager();
                    FragmentTransaction theoryTransaction = theoryManager.beginTransaction();
                    // Because the replace is recorded on the back stack, Back reverses it and
                    // returns to RecommendationsFragment.
                    theoryTransaction.addToBackStack(null);
                    theoryTransaction.replace(R.id.layout_mm, favouritesFragment);
                    // commit() only schedules the transaction. It throws IllegalStateException if
                    // called after the activity has saved its state.
                    theoryTransaction.commit();
                    return;
                }
                return;
            // Reached by every action other than 0, 1 and 2, for example 3.
            default:
                RecommendationsFragment giftOwner = this.owner;
                Intrinsics.checkNotNullParameter(giftOwner, "this$0");
                FragmentActivity giftHost = giftOwner.getActivity();
                if (giftHost != null) {
                    activity = (MainActivity) giftHost;
                    GiftFriendFragment giftFriendFragment = new GiftFriendFragment();
                    FragmentManager giftManager = giftOwner.getParentFragmentManager();
                    FragmentTransaction giftTransaction = giftManager.beginTransaction();
                    // The ordering mirrors the favourites branch. Both calls take effect together
                    // at commit.
                    giftTransaction.addToBackStack(null);
                    giftTransaction.replace(R.id.layout_mm, giftFriendFragment);
                    giftTransaction.commit();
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

/*
 * Handles four SettingsFragment rows, choosing by the action code fixed at construction. Action 0
 * builds and shows a five-star rating dialog. Action 1 opens support through MainActivity. Action
 * 2 shows saved meditations, and any other value shows the profile screen. Both screens are added
 * to the back stack so Back returns to settings.
 */
package app.onboard;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.listeners.BaseFragment;
import app.listeners.DialogDismissClickListener;
import app.listeners.RatingStarClickListener;

import java.util.Objects;

import ru.peldavel.R;
import ru.peldavel.ui.MainActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;

    public final SettingsFragment owner;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                BaseFragment ratingOwner = this.owner;
                MainActivity activity = (MainActivity) ratingOwner.activityRef.get();
                // With no activity in activityRef, this throws before any dialog is built.
                Objects.requireNonNull(activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = View.inflate(activity, R.layout.dialog_vote, null);
                builder.setView(dialogView);

                ImageView star1 = dialogView.findViewById(R.id.star1);
                ImageView star2 = dialogView.findViewById(R.id.star2);
                ImageView star3 = dialogView.findViewById(R.id.star3);
                ImageView star4 = dialogView.findViewById(R.id.star4);
                ImageView star5 = dialogView.findViewById(R.id.star5);

                ImageView later = dialogView.findViewById(R.id.later);

                // Tags number the stars 1 to 5, from star1 to star5. All five get the same
                // RatingStarClickListener, which is also given the five views.
                star1.setTag(1);
                star2.setTag(2);
                star3.setTag(3);
                star4.setTag(4);
                star5.setTag(5);

                // The dialog is not shown on a finishing activity. Its listeners are attached only
                // when it is shown, so in that case the click does nothing.
                if (!activity.isFinishing()) {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The "later" button gets its own handler, separate from the stars, and is
                    // given the dialog that was just shown.
                    later.setOnClickListener(new DialogDismissClickListener(activity, dialog, false));

                    RatingStarClickListener starListener = new RatingStarClickListener(activity, star1, star2, star3, star4, star5, dialog, false);
                    star1.setOnClickListener(starListener);
                    star2.setOnClickListener(starListener);
                    star3.setOnClickListener(starListener);
                    star4.setOnClickListener(starListener);
                    star5.setOnClickListener(starListener);
                }
                return;
            case 1:
                BaseFragment supportOwner = this.owner;
                // No activity means no support screen is opened and nothing else happens.
                if (supportOwner.activityRef.get() != null) {
                    ((MainActivity) supportOwner.activityRef.get()).openSupport(true);
                    return;
                }
                return;
            case 2:
                SettingsFragment savedOwner = this.owner;
                Objects.requireNonNull(savedOwner);
                // Both screens open in R.id.layout through a new FragmentTransaction on the manager
                // from getParentFragmentManager().
                SavedMeditationsFragment savedMeditationsFragment = new SavedMeditationsFragment();
                FragmentManager savedManager = savedOwner.getParentFragmentManager();
                FragmentTransaction savedTransaction = savedManager.beginTransaction();
                // Recorded on the back stack, so Back removes SavedMeditationsFragment and shows
                // settings again.
                savedTransaction.addToBackStack(null);
                savedTransaction.replace(R.id.layout, savedMeditationsFragment);
                savedTransaction.commit();
                return;
            default:
                // SettingsFragment passes 3 here for the profile row.
                SettingsFragment profileOwner = this.owner;
                Objects.requireNonNull(profileOwner);
                ProfileFragment profileFragment = new ProfileFragment();
                FragmentManager profileManager = profileOwner.getParentFragmentManager();
                FragmentTransaction profileTransaction = profileManager.beginTransaction();
                profileTransaction.addToBackStack(null);
                profileTransaction.replace(R.id.layout, profileFragment);
                profileTransaction.commit();
                return;
        }
    }

    public SettingsClickListener(SettingsFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }
}

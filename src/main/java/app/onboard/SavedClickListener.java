/*
 * Click handler for SavedMeditationsFragment. Action 0 goes back when the fragment has a host
 * activity. Any other action starts a trial through the MainActivity held in activityRef.
 */
package app.onboard;

import android.view.View;

import ru.peldavel.ui.MainActivity;

public final class SavedClickListener implements View.OnClickListener {
    public final int action;

    public final SavedMeditationsFragment owner;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default:
                SavedMeditationsFragment trialOwner = this.owner;
                ((MainActivity) trialOwner.activityRef.get()).startTrial();
                return;
            case 0:
                SavedMeditationsFragment owner = this.owner;
                if (owner.getActivity() != null) {
                    owner.getActivity().onBackPressed();
                    return;
                }
                return;
        }
    }

    public SavedClickListener(SavedMeditationsFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }
}

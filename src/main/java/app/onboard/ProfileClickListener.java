/*
 * Handles the profile screen's buttons, picking the behaviour by the action value ProfileFragment
 * passes in. Action 0 shows progress and reloads the user from the API with the session token,
 * leaving the result to ShowPlayCallback. Action 1 opens the trial flow and logs the payment
 * screen event, and any other value acts like a Back press.
 */
package app.onboard;

import android.view.View;

import analytics.Analytics;
import app.screens.MainScreen;
import app.auth.PostManager;
import app.auth.ShowPlayCallback;
import ru.peldavel.ui.MainActivity;

public final class ProfileClickListener implements View.OnClickListener {
    public final int action;
    public final ProfileFragment profile;

    public ProfileClickListener(ProfileFragment profile, int action) {
        this.action = action;
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        switch (action){
            case 0: {
                // Action 0 needs the hosting activity to be a MainActivity, or this cast fails.
                PostManager postManager = ((MainActivity) profile.activityRef.get()).postManager;
                postManager.view.showProgress();
                postManager.api.loadUser(postManager.session.getUserToken(), new ShowPlayCallback(postManager));
                return;
            }
            case 1: {
                ((MainScreen) profile.activityRef.get()).startTrial();
                Analytics.logPaymentScreenOpened(false);
                return;
            }

            default: {
                // getActivity() may return null, and then the tap does nothing.
                if (profile.getActivity() == null) {
                    return;
                }
                profile.getActivity().onBackPressed();
            }

        }

    }
}

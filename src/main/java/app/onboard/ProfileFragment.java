/*
 * Shows the user's profile. onCreateView inflates the layout, and onViewCreated binds the views,
 * attaches a ProfileClickListener with action 0, 1 or 2 to each button, and then fills the screen
 * through updateStatsView. updateStatsView switches between a subscriber view with statistics and
 * a trial offer, based on the hosting MainActivity.
 */
package app.onboard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import api.PreferencesStore;

import app.listeners.BaseFragment;
import ru.peldavel.R;
import ru.peldavel.data.models.UserStats;
import ru.peldavel.ui.MainActivity;

public class ProfileFragment extends BaseFragment {

    public Button trialButton;
    public TextView trialText;
    public ImageView completedButton;
    public TextView daysView;
    public TextView minutesView;
    public TextView lessonsView;
    public TextView meanMinutesView;
    public ConstraintLayout premiumLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.frg_profile, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.daysView = view.findViewById(R.id.tv11);
        this.minutesView = view.findViewById(R.id.tv22);
        this.lessonsView = view.findViewById(R.id.tv33);
        this.meanMinutesView = view.findViewById(R.id.tv44);
        this.trialText = view.findViewById(R.id.trial);
        this.premiumLayout = view.findViewById(R.id.premiumLayout);
        this.completedButton = (view.findViewById(R.id.btnCompleted));
        completedButton.setOnClickListener(new ProfileClickListener(this, 0));
        this.trialButton = view.findViewById(R.id.btnStartTrial);
        // The label depends on whether the stored preferences say a trial is still available; the
        // listener is attached in both cases.
        if (PreferencesStore.getInstance(getContext()).isTrialAvailable()) {
            this.trialButton.setText(R.string.trial);
        } else {
            this.trialButton.setText(R.string.trial_absent);
        }
        this.trialButton.setOnClickListener(new ProfileClickListener(this, 1));
        view.findViewById(R.id.ivClose).setOnClickListener(new ProfileClickListener(this, 2));
        // This must come after every view is bound, because updateStatsView dereferences all the
        // fields set above.
        updateStatsView();
    }

    @SuppressLint("SetTextI18n")
    public void updateStatsView() {
        if (((MainActivity) activityRef.get()).hasSubscription()) {
            // INVISIBLE keeps the trial views' space in the layout, whereas the non-subscriber
            // branch uses GONE to drop the premium views entirely.
            trialText.setVisibility(View.INVISIBLE);
            trialButton.setVisibility(View.INVISIBLE);
            completedButton.setVisibility(View.VISIBLE);
            premiumLayout.setVisibility(View.VISIBLE);
            UserStats stats = ((MainActivity) activityRef.get()).userStats;
            // When stats are null, the four counters keep their current text.
            if (stats != null) {
                // Integer.toString gives bare digits with no formatting, so 1500 minutes shows as
                // 1500.
                daysView.setText(Integer.toString(stats.getDays()));
                minutesView.setText(Integer.toString(stats.getMinutes()));
                lessonsView.setText(Integer.toString(stats.getLessons()));
                meanMinutesView.setText(Integer.toString(stats.getMean_minutes()));
            }
        } else {
            trialText.setVisibility(View.VISIBLE);
            trialButton.setVisibility(View.VISIBLE);
            completedButton.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);
        }
    }
}

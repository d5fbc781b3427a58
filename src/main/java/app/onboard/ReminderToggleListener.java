/*
 * Checkbox click handler that stores the new state, schedules or cancels the reminder with a
 * confirmation, and logs an event when the reminder was turned on.
 */
package app.onboard;

import android.view.View;

import analytics.Analytics;

public class ReminderToggleListener implements View.OnClickListener {

    public final ReminderSetupFragment fragment;

    public ReminderToggleListener(ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // By the time onClick runs, the CheckBox has already flipped, so this is its new state.
        boolean checked = fragment.reminderCheckBox.isChecked();
        fragment.preferences.prefs.edit().putBoolean("meditation_enabled1", checked).apply();

        ReminderSetupFragment.updateReminder(fragment, true);

        if (fragment.reminderCheckBox.isChecked()) {
            Analytics.getInstance().logEvent("Push access enabled", null);
        }
    }

}

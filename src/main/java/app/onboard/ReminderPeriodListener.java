/*
 * Handles a tap in the reminder period list: it saves the tapped position as
 * "meditation_selector1", refreshes the period label and closes the dialog.
 */
package app.onboard;

import android.content.DialogInterface;

public class ReminderPeriodListener implements DialogInterface.OnClickListener {

    public final ReminderSetupFragment fragment;

    public ReminderPeriodListener(ReminderSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.preferences.prefs.edit().putInt("meditation_selector1", which).apply();
        fragment.updatePeriodLabel();
        dialog.dismiss();
    }

}

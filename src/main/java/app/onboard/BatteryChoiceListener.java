package app.onboard;

import android.content.DialogInterface;

import api.PreferencesStore;

/**
 * Dialog listener bound to one choice when it is built. The button index passed to onClick is
 * ignored.
 */
public final class BatteryChoiceListener implements DialogInterface.OnClickListener {

    public final int choice;
    public final PlayerFragment fragment;
    public final PreferencesStore preferences;

    public BatteryChoiceListener(PlayerFragment fragment, PreferencesStore preferences, int choice) {
        this.choice = choice;
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        // choice 0 stores battery status 1, any other choice stores 2
        switch (choice) {
            case 0:
                // commit() writes to disk before returning. Both branches go on with playback
                // after the write.
                preferences.prefs.edit().putInt("battery_status", 1).commit();
                fragment.startPlayback();
                return;
            default:
                preferences.prefs.edit().putInt("battery_status", 2).commit();
                fragment.startPlayback();
                return;
        }
    }

}

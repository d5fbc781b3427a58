/*
 * Dialog button handler that opens the system battery optimization settings screen from the given
 * fragment, whichever button was pressed.
 */
package app.onboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class BatteryOptimizationListener implements DialogInterface.OnClickListener {
    public final PlayerFragment fragment;

    public BatteryOptimizationListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }
}

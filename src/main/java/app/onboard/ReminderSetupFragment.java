/*
 * Settings screen for a meditation reminder. A checkbox turns it on or off, and the time and the
 * period can be changed only while the box is checked. Values live in PreferencesStore. The time
 * picker saves the new time and reschedules, the period list saves through ReminderPeriodListener,
 * and the checkbox saves through ReminderToggleListener. updateReminder schedules or cancels the
 * alarm through AppUtils, depending on the checkbox.
 */
package app.onboard;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import api.PreferencesStore;

import app.listeners.BaseFragment;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import ru.peldavel.R;

public class ReminderSetupFragment extends BaseFragment {

    public PreferencesStore preferences;

    public CheckBox reminderCheckBox;
    public ImageView timeIcon;
    public TextView timeText;
    public ImageView periodIcon;
    public TextView periodText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_notify_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Set before any listener is attached, because every click handler and updatePeriodLabel
        // read this field.
        preferences = PreferencesStore.getInstance(activityRef.get());

        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityRef.get().onBackPressed();
            }
        });

        reminderCheckBox = view.findViewById(R.id.checkBox);
        timeIcon = view.findViewById(R.id.img);
        timeText = view.findViewById(R.id.tvTime);
        periodIcon = view.findViewById(R.id.img1);
        periodText = view.findViewById(R.id.tvPeriod);

        timeIcon.setOnClickListener(timeClickListener);
        timeText.setOnClickListener(timeClickListener);

        periodText.setOnClickListener(periodClickListener);
        periodIcon.setOnClickListener(periodClickListener);

        // Shows the stored time text, or "19:00" if none has been saved.
        timeText.setText(preferences.prefs.getString("meditation_str1", "19:00"));
        updatePeriodLabel();

        // The checkbox starts from the stored enabled flag, and the toggle listener writes it back
        // on each click.
        reminderCheckBox.setChecked(preferences.isMeditationEnabled());
        reminderCheckBox.setOnClickListener(new ReminderToggleListener(this));
    }

    public View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the reminder is off, taps on the time do nothing.
            if (!reminderCheckBox.isChecked()) return;

            TimePickerDialog picker = new TimePickerDialog(activityRef.get(), new TimePickerDialog.OnTimeSetListener() {
                @Override public void onTimeSet(TimePicker view, int hour, int minute) {
                    // the time is also stored as zero-padded "HH:mm" text
                    String hourText = String.valueOf(hour);
                    String minuteText = String.valueOf(minute);
                    // For example, hour 7 and minute 5 give the one-character texts "7" and "5",
                    // so the stored text is "07:05"; hour 19 and minute 30 stay "19:30".
                    preferences.saveMeditationSettings(hour, minute,
                            (hourText.length() == 1 ? "0" + hourText : hourText) + ":"
                                    + (minuteText.length() == 1 ? "0" + minuteText : minuteText));
                    timeText.setText(preferences.prefs.getString("meditation_str1", "19:00"));
                    // Reschedules at the new time if the box is still checked, without the
                    // confirmation message.
                    updateReminder(ReminderSetupFragment.this, false);
                }
            }, preferences.getMeditationHour(), preferences.getMeditationMinute(), true);
            picker.setTitle(R.string.select_time);
            picker.show();
        }
    };

    public View.OnClickListener periodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!reminderCheckBox.isChecked()) return;

            // The list order must match updatePeriodLabel (0 every day, 1 work days, 2 holidays),
            // because the tapped position is stored as it is.
            final List<String> items = new ArrayList<>();
            items.add(getString(R.string.every_day));
            items.add(getString(R.string.work_day));
            items.add(getString(R.string.holydays));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityRef.get(), android.R.layout.simple_spinner_dropdown_item, items);

            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
            builder.setTitle(R.string.time_selection);
            builder.setAdapter(adapter, new ReminderPeriodListener(ReminderSetupFragment.this));
            builder.show();
        }
    };

    public final void updatePeriodLabel() {
        // The default of 0 shows every day. A value of 1 shows work days, and 2 or any other value
        // shows holidays.
        int selector = preferences.prefs.getInt("meditation_selector1", 0);
        switch (selector) {
            case 0:
                periodText.setText(R.string.every_day);
                break;
            case 1:
                periodText.setText(R.string.work_day);
                break;
            default:
                periodText.setText(R.string.holydays);
                break;
        }
    }

    /**
     * Static so that the time picker and ReminderToggleListener can both call it with the
     * fragment. When the box is checked, it schedules the reminder at the stored hour and minute
     * and shows a confirmation if asked. When unchecked, it cancels the reminder.
     */
    public static void updateReminder(ReminderSetupFragment fragment, boolean showConfirmation) {
        if (fragment.reminderCheckBox.isChecked()) {
            AppUtils.scheduleReminder(
                    fragment.activityRef.get(),
                    fragment.preferences.getMeditationHour(),
                    fragment.preferences.getMeditationMinute()
            );

            if (showConfirmation) {
                fragment.showMessage(R.string.reminder_set);
            }
        } else {
            AppUtils.cancelReminder(fragment.activityRef.get());
        }
    }

}

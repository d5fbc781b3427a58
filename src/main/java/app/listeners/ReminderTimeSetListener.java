package app.listeners;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import ru.peldavel.ui.OnboardScreen;

/**
 * Time set listener for daily reminder setting.
 * Stores the picked time on the onboarding screen.
 */
public class ReminderTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final OnboardScreen screen;

    public ReminderTimeSetListener(OnboardScreen screen) {
        this.screen = screen;
    }

    /**
     * hourOfDay is 0–23 from the picker. Both fields are set before updateSelectedTime so it sees
     * the new pair.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        screen.selectedHour = hourOfDay;
        screen.selectedMinute = minute;
        screen.updateSelectedTime();
    }
}

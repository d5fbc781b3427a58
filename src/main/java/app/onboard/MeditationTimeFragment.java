/*
 * Onboarding screen where the user picks one of three preset time slots or sets an explicit hour
 * and minute. All state lives in the hosting OnboardScreen activity (timeSlots, selectedHour,
 * selectedMinute, selectedTime), which each handler fetches through activityRef, so the host must
 * be an OnboardScreen. Slot clicks toggle timeSlots and redraw the icons. The arrow buttons step
 * the time by 30 minutes, and the time text opens a 24-hour picker; both hand the result back to
 * the activity.
 */
package app.onboard;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.listeners.BaseFragment;
import app.listeners.ReminderTimeSetListener;

import java.util.ArrayList;

import ru.peldavel.R;
import ru.peldavel.ui.OnboardScreen;

public class MeditationTimeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Marks an unselected slot in timeSlots; a selected slot holds 1.
     */
    public static final int NO_VALUE = 0;

    public ImageView[] normalIcons;
    public ImageView[] selectedIcons;

    public ConstraintLayout timeLayout;
    public ImageView decreaseButton;
    public ImageView increaseButton;
    public TextView timeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_onboard_meditation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        timeLayout = view.findViewById(R.id.setTimeLayout);
        timeText = view.findViewById(R.id.tvTime);
        decreaseButton = view.findViewById(R.id.ivdown);
        increaseButton = view.findViewById(R.id.ivup);

        // There are three slots, matching the three id pairs below. updateIcons indexes these
        // arrays by timeSlots position, so timeSlots must not be longer than three.
        final int size = 3;
        normalIcons = new ImageView[size];
        selectedIcons = new ImageView[size];

        normalIcons[0] = view.findViewById(R.id.img0);
        normalIcons[1] = view.findViewById(R.id.img1);
        normalIcons[2] = view.findViewById(R.id.img2);

        selectedIcons[0] = view.findViewById(R.id.img02);
        selectedIcons[1] = view.findViewById(R.id.img12);
        selectedIcons[2] = view.findViewById(R.id.img22);

        // Each icon's tag is its Integer slot index, which onClick casts back to find the slot, so
        // both images of a pair map to the same slot.
        for (int i = 0; i < size; i++) {
            normalIcons[i].setTag(i);
            selectedIcons[i].setTag(i);
            normalIcons[i].setOnClickListener(this);
            selectedIcons[i].setOnClickListener(this);
        }

        updateIcons(null);

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final OnboardScreen activity = ((OnboardScreen)activityRef.get());

                // Steps back 30 minutes and wraps around. For example, 00:00 gives minute -30,
                // which becomes 30 with hour -1, and the hour then wraps to 23, giving 23:30.
                activity.selectedMinute -= 30;
                if (activity.selectedMinute < 0) {
                    activity.selectedMinute = 60 + activity.selectedMinute;
                    --activity.selectedHour;
                }
                if (activity.selectedHour < 0) activity.selectedHour = 24 + activity.selectedHour;

                activity.updateSelectedTime();
            }
        });

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final OnboardScreen activity = ((OnboardScreen)activityRef.get());

                // Steps forward 30 minutes. For example, 23:30 gives minute 60, which becomes 0
                // with hour 24, and the hour then wraps to 0, giving 00:00.
                activity.selectedMinute += 30;
                if (activity.selectedMinute >= 60) {
                    activity.selectedMinute = activity.selectedMinute - 60;
                    ++activity.selectedHour;
                }
                if (activity.selectedHour > 23) activity.selectedHour = activity.selectedHour - 24;

                activity.updateSelectedTime();
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final OnboardScreen activity = ((OnboardScreen)activityRef.get());
                // The picker starts at the activity's current hour and minute in 24-hour mode, and
                // ReminderTimeSetListener receives the chosen time.
                TimePickerDialog picker = new TimePickerDialog(activity,
                        new ReminderTimeSetListener(activity),
                        activity.selectedHour, activity.selectedMinute, true);
                picker.setTitle(R.string.select_time);
                picker.show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        final Integer id = (Integer) view.getTag();
        final OnboardScreen activity = ((OnboardScreen)activityRef.get());
        // Clears every slot except the clicked one, so at most one slot is 1 afterwards, and then
        // toggles the clicked slot. For example, slots [1,0,0] with a tap on index 1 become
        // [0,1,0], and a second tap on index 1 gives [0,0,0].
        for (int i = 0; i < activity.timeSlots.size(); i++) {
            if (i == id) continue;
            activity.timeSlots.set(i, NO_VALUE);
        }

        if (1 == activity.timeSlots.get(id)) {
            activity.timeSlots.set(id, NO_VALUE);
        } else {
            activity.timeSlots.set(id, 1);
            // Choosing a preset slot discards any explicit time string.
            activity.selectedTime = null;
        }

        // Passes 3 to the activity's button refresh. The whole icon row is redrawn afterwards
        // because other slots may have been cleared.
        activity.updateButtons(3);

        updateIcons(null);
    }

    /**
     * For each slot equal to 1, shows the selected image and hides the normal one, and the reverse
     * otherwise. INVISIBLE keeps both stacked images in place.
     */
    public final void updateIcons(Integer ignoreId) {
        final ArrayList<Integer> slots = ((OnboardScreen)activityRef.get()).timeSlots;
        for (int i = 0; i < slots.size(); i++) {
            final ImageView normalIcon = normalIcons[i];
            final ImageView selectedIcon = selectedIcons[i];

            final boolean isSelected = 1 == slots.get(i);
            if (isSelected) {
                selectedIcon.setVisibility(View.VISIBLE);
                normalIcon.setVisibility(View.INVISIBLE);
            } else {
                normalIcon.setVisibility(View.VISIBLE);
                selectedIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Puts the activity's selectedTime into the text and reveals the time layout.
     */
    public void showTime() {
        final OnboardScreen activity = ((OnboardScreen)activityRef.get());

        timeText.setText(activity.selectedTime);
        timeLayout.setVisibility(View.VISIBLE);
    }

}

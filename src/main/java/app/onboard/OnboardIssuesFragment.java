/*
 * Onboarding page that lists nine goals the user can toggle on and off. Selection state is the
 * hosting OnboardScreen's aimFlags list, read and written through activityRef. A click flips one
 * flag, asks the activity to refresh its buttons, and then redraws only that goal's images.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.listeners.BaseFragment;

import java.util.ArrayList;

import ru.peldavel.R;
import ru.peldavel.ui.OnboardScreen;

/**
 * Nine toggleable choices backed by the activity's aimFlags, where 1 means selected. Each choice
 * has two stacked images, and exactly one of them is visible.
 */
public class OnboardIssuesFragment extends BaseFragment implements View.OnClickListener {

    public ImageView[] normalIcons;
    public ImageView[] selectedIcons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_onboard_issues, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must equal the number of ids below and the size of aimFlags. updateIcons indexes these
        // arrays by aimFlags position, so a longer list throws.
        int size = 9;
        normalIcons = new ImageView[size];
        selectedIcons = new ImageView[size];

        normalIcons[0] = view.findViewById(R.id.img0);
        normalIcons[1] = view.findViewById(R.id.img1);
        normalIcons[2] = view.findViewById(R.id.img2);
        normalIcons[3] = view.findViewById(R.id.img3);
        normalIcons[4] = view.findViewById(R.id.img4);
        normalIcons[5] = view.findViewById(R.id.img5);
        normalIcons[6] = view.findViewById(R.id.img6);
        normalIcons[7] = view.findViewById(R.id.img7);
        normalIcons[8] = view.findViewById(R.id.img8);

        selectedIcons[0] = view.findViewById(R.id.img02);
        selectedIcons[1] = view.findViewById(R.id.img12);
        selectedIcons[2] = view.findViewById(R.id.img22);
        selectedIcons[3] = view.findViewById(R.id.img32);
        selectedIcons[4] = view.findViewById(R.id.img42);
        selectedIcons[5] = view.findViewById(R.id.img52);
        selectedIcons[6] = view.findViewById(R.id.img62);
        selectedIcons[7] = view.findViewById(R.id.img72);
        selectedIcons[8] = view.findViewById(R.id.img82);

        // Tags each image with its Integer index. onClick casts the tag back, so both images of a
        // pair map to the same flag.
        for (int i = 0; i < size; i++) {
            normalIcons[i].setTag(i);
            selectedIcons[i].setTag(i);
            normalIcons[i].setOnClickListener(this);
            selectedIcons[i].setOnClickListener(this);
        }

        // Draws everything once from the activity's current flags, so goals chosen earlier show as
        // selected when the view is recreated.
        updateIcons(null);
    }

    @Override
    public void onClick(View view) {
        final Integer id = (Integer) view.getTag();
        final OnboardScreen activity = ((OnboardScreen)activityRef.get());
        // Any value other than 1 counts as unselected: 1 becomes 0, and 0 or any other value
        // becomes 1.
        if (1 == activity.aimFlags.get(id)) {
            activity.aimFlags.set(id, 0);
        } else {
            activity.aimFlags.set(id, 1);
        }

        // Passes 2 to the activity's button refresh after every toggle.
        activity.updateButtons(2);

        // Only one flag changed, so redrawing that one index is enough.
        updateIcons(id);
    }

    /** Updates only the icon at the given index, or all icons when it is null. */
    public final void updateIcons(Integer onlyIndex) {
        final ArrayList<Integer> flags = ((OnboardScreen)activityRef.get()).aimFlags;
        for (int i = 0; i < flags.size(); i++) {
            // The loop still walks the whole list but skips every index except the requested one;
            // with null, no index is skipped.
            if (onlyIndex != null && i != onlyIndex) continue;
            final ImageView normalIcon = normalIcons[i];
            final ImageView selectedIcon = selectedIcons[i];

            // INVISIBLE rather than GONE keeps both stacked images in the same space.
            final boolean isSelected = 1 == flags.get(i);
            if (isSelected) {
                selectedIcon.setVisibility(View.VISIBLE);
                normalIcon.setVisibility(View.INVISIBLE);
            } else {
                normalIcon.setVisibility(View.VISIBLE);
                selectedIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

}

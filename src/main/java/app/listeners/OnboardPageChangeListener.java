/*
 * Updates the onboarding controls when a page becomes selected. The screen first refreshes its
 * buttons for the new position, and then the swap button gets the line icon for that step. Scroll
 * events are ignored.
 */
package app.listeners;

import androidx.viewpager.widget.ViewPager;

import ru.peldavel.R;
import ru.peldavel.ui.OnboardScreen;

/**
 * Page change listener that updates UI elements based on current page.
 * Updates the swap button icon and navigation state for each onboarding step.
 */
public class OnboardPageChangeListener implements ViewPager.OnPageChangeListener {
    public final OnboardScreen screen;

    public OnboardPageChangeListener(OnboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // updateButtons runs for every position, including positions past 3.
        screen.updateButtons(position);

        switch (position) {
            case 0:
                screen.swapButton.setImageResource(R.drawable.swap_lines_first);
                break;
            case 1:
                screen.swapButton.setImageResource(R.drawable.swap_lines_second);
                break;
            case 2:
                screen.swapButton.setImageResource(R.drawable.swap_lines_third);
                break;
            // Position 3 and any higher position share the fourth icon.
            default:
                screen.swapButton.setImageResource(R.drawable.swap_lines_fourth);
                break;
        }
    }
}

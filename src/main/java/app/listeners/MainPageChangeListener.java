/*
 * Keeps the main screen's tab bar, content background and style in step with the view pager. Each
 * selected page checks its matching tab, sets a background color and applies a style on the
 * activity, and two of the pages also log an analytics event.
 */
package app.listeners;

import androidx.viewpager.widget.ViewPager;

import ru.peldavel.R;
import ru.peldavel.ui.MainActivity;

import analytics.Analytics;

/**
 * Page change listener for main tabs navigation
 */
public class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    public final MainActivity activity;

    public MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll state and offsets are ignored; only the final selection changes the UI.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Maps the selected page to its checked tab, content background and style. Only page 1 uses
     * the sleep background and sleep style. Every other page uses peldavel_bg and the default style.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                activity.binding.tabs.check(R.id.home);
                activity.binding.content.setBackgroundResource(R.color.peldavel_bg);
                activity.applyDefaultStyle();
                break;
            case 1:
                activity.binding.content.setBackgroundResource(R.color.sleep_background);
                activity.binding.tabs.check(R.id.sleep);
                // Only pages 1 and 3 log a screen event, each with no extra properties.
                Analytics.getInstance().logEvent("Sleep Scr", null);
                activity.applySleepStyle();
                break;
            case 2:
                activity.binding.content.setBackgroundResource(R.color.peldavel_bg);
                activity.binding.tabs.check(R.id.courses);
                activity.applyDefaultStyle();
                break;
            case 3:
                activity.binding.content.setBackgroundResource(R.color.peldavel_bg);
                activity.binding.tabs.check(R.id.theory);
                Analytics.getInstance().logEvent("Theory Scr", null);
                activity.applyDefaultStyle();
                break;
            // Any position of 4 or above lands here, so page 4 and every later page check the
            // settings tab.
            default:
                activity.binding.content.setBackgroundResource(R.color.peldavel_bg);
                activity.binding.tabs.check(R.id.settings);
                activity.applyDefaultStyle();
                break;
        }
    }
}

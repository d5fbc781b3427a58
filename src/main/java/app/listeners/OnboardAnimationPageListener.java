/*
 * Pauses the onboarding animations as soon as the user starts dragging the pager, so a page's
 * animation stops when the swipe begins rather than when the next page settles. It scans every
 * fragment the screen's fragment manager holds and ignores fragments of other types.
 */
package app.listeners;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;

import app.onboard.OnboardAnimationFragment;
import ru.peldavel.ui.OnboardScreen;

/**
 * Page change listener that handles running Lottie animations of the
 * onboarding fragments when the user starts dragging a page.
 */
public class OnboardAnimationPageListener implements ViewPager.OnPageChangeListener {
    public final OnboardScreen screen;

    public OnboardAnimationPageListener(OnboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof OnboardAnimationFragment) {
                    LottieAnimationView animationView = ((OnboardAnimationFragment)fragment).animationView;
                    // The animation view may still be null if the fragment has not set it, and
                    // only views that are playing are paused.
                    if (animationView != null && animationView.isAnimating())
                        animationView.pauseAnimation();
                }
            }
        }
    }
}

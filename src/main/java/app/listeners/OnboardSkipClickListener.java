/*
 * Skips the rest of onboarding. Outside test mode it marks onboarding as completed, opens the main
 * screen and finishes the onboarding screen; in test mode a click does nothing.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import state.OnboardingState;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.OnboardScreen;

/**
 * Click listener that leaves the onboarding flow.
 * Navigates directly to MainActivity.
 */
public class OnboardSkipClickListener implements View.OnClickListener {
    public final OnboardScreen screen;

    public OnboardSkipClickListener(OnboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if (!screen.testMode) {
            Intent intent = new Intent(screen, MainActivity.class);
            // The flag is set before the main screen starts.
            OnboardingState.onboardingCompleted = true;
            screen.startActivity(intent);
            screen.finish();
        }
    }
}

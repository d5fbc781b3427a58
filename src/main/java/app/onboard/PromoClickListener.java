/*
 * Routes clicks from PromoFragment by the action fixed at construction, so one listener class
 * serves both the back control and the submit control. It reads the fragment's activityRef and
 * promoInput when the click happens, not when the listener is built.
 */
package app.onboard;

import android.text.TextUtils;
import android.view.View;

import ru.peldavel.ui.MainActivity;

/**
 * action 0 goes back; any other value submits the entered promo code.
 */
public final class PromoClickListener implements View.OnClickListener {
    public final int action;
    public final PromoFragment owner;

    public PromoClickListener(PromoFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // action is final, so a listener's role never changes after it is created.
        switch (action){
            case 0: {
                owner.activityRef.get().onBackPressed();
                return;
            }

            default: {
                // Empty input is ignored, so activateCode only ever receives non-empty text.
                if (owner.activityRef.get() != null &&!TextUtils.isEmpty(owner.promoInput.getText().toString())) {
                    // The host is assumed to be MainActivity, otherwise this cast throws.
                    MainActivity activity = (MainActivity) owner.activityRef.get();
                    // The text is read again after the emptiness check, within the same click.
                    String code = owner.promoInput.getText().toString();
                    activity.postManager.activateCode(code);
                }

            }

        }
    }
}

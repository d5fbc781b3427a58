/*
 * Settings menu. onViewCreated attaches a click handler to each of seven rows. The reminder and
 * promo rows push their fragment into R.id.layout on the back stack. The subscription row opens
 * the payment screen or subscription info. The rating, support, saved-meditations and profile rows
 * delegate to SettingsClickListener with actions 0 to 3.
 */
package app.onboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;
import app.listeners.BaseFragment;
import app.auth.PostManager;
import app.auth.ShowCallback;

import ru.peldavel.R;
import ru.peldavel.data.models.UserShow;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PaymentScreen;

public class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ReminderSetupFragment is created on every click. Back returns to settings
                // because the replace is on the back stack.
                ReminderSetupFragment reminderSetupFragment = new ReminderSetupFragment();
                FragmentManager fragmentManager = SettingsFragment.this.getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.layout, reminderSetupFragment);
                transaction.commit();
            }
        });
        view.findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the activity is gone, the click does nothing.
                if (SettingsFragment.this.activityRef.get() != null) {
                    if (!((MainActivity) SettingsFragment.this.activityRef.get()).hasSubscription()) {
                        // Logged with false before the payment screen starts.
                        Analytics.logPaymentScreenOpened(false);

                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.activityRef.get(), PaymentScreen.class));
                        // Called right after startActivity, so the slide-up animation applies to
                        // opening PaymentScreen.
                        SettingsFragment.this.activityRef.get().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    } else {
                        MainActivity activity = (MainActivity) SettingsFragment.this.activityRef.get();
                        // A cached user is shown at once. Otherwise a progress indicator is shown
                        // and the user is loaded with the session token, with ShowCallback
                        // receiving the result.
                        UserShow user = activity.userShow;
                        if (user != null) {
                            activity.showSubscriptionInfo(user);
                        } else {
                            PostManager postManager = activity.postManager;
                            postManager.view.showProgress();
                            postManager.api.loadUser(postManager.session.getUserToken(), new ShowCallback(postManager));
                        }
                    }
                }
            }
        });
        view.findViewById(R.id.layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the reminder row, this replaces the content of R.id.layout and adds the
                // change to the back stack.
                PromoFragment promoFragment = new PromoFragment();
                FragmentManager fragmentManager = SettingsFragment.this.getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.layout, promoFragment);
                transaction.commit();
            }
        });
        // Action codes: 0 rating dialog, 1 support, 2 saved meditations, 3 profile.
        view.findViewById(R.id.layout4).setOnClickListener(new SettingsClickListener(this, 0));
        view.findViewById(R.id.layout5).setOnClickListener(new SettingsClickListener(this, 1));
        view.findViewById(R.id.layout10).setOnClickListener(new SettingsClickListener(this, 2));
        view.findViewById(R.id.layout11).setOnClickListener(new SettingsClickListener(this, 3));
    }
}

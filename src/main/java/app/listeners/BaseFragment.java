/*
 * Holds the host activity weakly once the fragment is attached and offers helpers that show a
 * short toast or pass an error to the host. Every helper reads the reference first and does
 * nothing when it is empty.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Base of the app's fragments: a weak reference to the host activity, set on attach, and short
 * messages shown over it.
 */
public class BaseFragment extends Fragment {

    /**
     * Starts empty, so a helper called before onAttach shows nothing.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityRef = new WeakReference<>(getActivity());
    }

    public void showMessage(String message) {
        if (activityRef.get() != null) {
            Toast.makeText(activityRef.get(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(int resId) {
        if (activityRef.get() != null) {
            showMessage(activityRef.get().getString(resId));
        }
    }

    public void showError(int resId) {
        // Hosts that are not a BaseActivity get no error at all.
        if (activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) activityRef.get()).showErrorMessage(resId, null);
        }
    }
}

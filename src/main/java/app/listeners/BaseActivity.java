/*
 * Screens extending it share one progress dialog, created on first use and reused, and one
 * InfoDialog for one-button messages. showError hides the progress before opening its dialog, and
 * no dialog is shown once the activity is finishing.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ru.peldavel.R;

/**
 * Base of the app's activities: progress, error and message dialogs shared by the screens.
 */
public class BaseActivity extends AppCompatActivity {

    public final InfoDialog infoDialog = new InfoDialog();
    /**
     * Null until the first showProgress; hideProgress before that does nothing.
     */
    private ProgressDialog progress;

    public void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.loading));
            progress.setCancelable(false);
        }
        // A finishing activity gets no dialog, but the one already built stays for later calls.
        if (!isFinishing()) {
            progress.show();
        }
    }

    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public void showErrorMessage(int resId, DialogInterface.OnClickListener listener) {
        infoDialog.show(getString(resId), getString(R.string.error_title), listener);
    }

    /**
     * Short form: no payment flag, and the dialog does not close the screen.
     */
    public void showError(int code, String msg) {
        showError(code, msg, false, false);
    }

    /** Shows a server or network error; with finish set, closing the dialog closes the screen. */
    public void showError(int code, String msg, boolean needPayment, boolean finish) {
        hideProgress();
        // A null or empty message falls back to the error_unknown text.
        String text = TextUtils.isEmpty(msg) ? getString(R.string.error_unknown) : msg;
        infoDialog.show(text, getString(R.string.error_title), finish ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        } : null);
    }

    public void showError(String msg) {
        showError(0, msg);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** A message dialog with one OK button. */
    public class InfoDialog {
        public void show(String message, String title, DialogInterface.OnClickListener listener) {
            if (isFinishing()) {
                return;
            }
            // Not cancelable, so the dialog closes only through OK; with a null listener, OK just
            // closes it.
            new AlertDialog.Builder(BaseActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, listener)
                    .show();
        }
    }
}

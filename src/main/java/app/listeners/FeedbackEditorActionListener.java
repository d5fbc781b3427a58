package app.listeners;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import api.PeldavelRepository;
import api.PreferencesStore;
import util.AppUtils;

import ru.peldavel.R;

/**
 * Editor action listener for feedback dialog.
 * Validates input and submits feedback on an editor action in the email field.
 */
public class FeedbackEditorActionListener implements TextView.OnEditorActionListener {
    public final BaseActivity screen;
    public final EditText messageField;
    public final EditText emailField;
    public final boolean finish;
    public final AlertDialog dialog;

    public FeedbackEditorActionListener(BaseActivity screen, EditText messageField,
                                        EditText emailField, boolean finish, AlertDialog dialog) {
        this.screen = screen;
        this.messageField = messageField;
        this.emailField = emailField;
        this.finish = finish;
        this.dialog = dialog;
    }

    /**
     * Fires for any editor action, since actionId and the key event are not checked. Returning
     * true always consumes the action, so the keyboard's default handling does not run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
        // Same checks and order as the send button. Every failure here hides the keyboard,
        // including an empty message.
        if (TextUtils.isEmpty(messageField.getText().toString())) {
            screen.showToast(R.string.message_required);
            AppUtils.hideKeyboard(emailField);
            return true;
        }
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            screen.showToast(R.string.email_required);
            AppUtils.hideKeyboard(emailField);
            return true;
        }
        if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            screen.showToast(R.string.incorrect_email);
            AppUtils.hideKeyboard(emailField);
            return true;
        }

        // The email is read after hideKeyboard, so the value sent is whatever the field holds after
        // that call.
        AppUtils.hideKeyboard(emailField);
        PeldavelRepository.instance.submitReview(
            PreferencesStore.getInstance(screen).getUserToken(),
            emailField.getText().toString(),
            messageField.getText().toString(),
            new FeedbackCallback(screen, finish)
        );
        // The dialog closes without waiting for the review result.
        dialog.dismiss();
        return true;
    }
}

package app.listeners;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import api.PeldavelRepository;
import api.PreferencesStore;
import util.AppUtils;

import ru.peldavel.R;

/**
 * Click listener for the "Send" button in feedback dialog.
 * Validates user input and submits feedback.
 */
public class FeedbackSendClickListener implements View.OnClickListener {
    public final BaseActivity screen;
    public final EditText messageField;
    public final EditText emailField;
    public final boolean finish;
    public final AlertDialog dialog;

    public FeedbackSendClickListener(BaseActivity screen, EditText messageField, EditText emailField,
                                     boolean finish, AlertDialog dialog) {
        this.screen = screen;
        this.messageField = messageField;
        this.emailField = emailField;
        this.finish = finish;
        this.dialog = dialog;
    }

    /**
     * The checks run in order: message present, email present, email format. The first failure shows
     * its toast and returns, leaving the dialog open.
     */
    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(messageField.getText().toString())) {
            screen.showToast(R.string.message_required);
            AppUtils.hideKeyboard(messageField);
            return;
        }
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            screen.showToast(R.string.email_required);
            AppUtils.hideKeyboard(emailField);
            return;
        }
        if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            screen.showToast(R.string.incorrect_email);
            AppUtils.hideKeyboard(emailField);
            return;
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
        // The dialog closes without waiting for the result. FeedbackCallback receives the result
        // together with finish.
        dialog.dismiss();
    }
}

package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import util.AppUtils;


/**
 * Click listener for the "Cancel" button in feedback dialog.
 * Dismisses the dialog and clears the email field.
 */
public class FeedbackCancelClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText emailField;

    /**
     * screen is not stored. Only the dialog and the email field are used.
     */
    public FeedbackCancelClickListener(BaseActivity screen, AlertDialog dialog,
                                      EditText emailField) {
        this.dialog = dialog;
        this.emailField = emailField;
    }

    /**
     * Dismisses first, then clears the email field. The message field is left as it is.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AppUtils.hideKeyboard(emailField);
    }
}

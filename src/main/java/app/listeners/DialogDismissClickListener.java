/*
 * Dismisses a dialog when its view is clicked and, if the finish flag was set at construction,
 * also finishes the given screen right after the dismissal.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;


/**
 * Click listener that dismisses a dialog and optionally closes the screen.
 */
public class DialogDismissClickListener implements View.OnClickListener {
    public final BaseActivity screen;
    public final AlertDialog dialog;
    public final boolean finish;

    public DialogDismissClickListener(BaseActivity screen, AlertDialog dialog, boolean finish) {
        this.screen = screen;
        this.dialog = dialog;
        this.finish = finish;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With finish false only the dialog closes and the screen stays open.
        if (finish) {
            screen.finish();
        }
    }
}

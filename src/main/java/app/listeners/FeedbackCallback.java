/*
 * Reports the outcome of sending a review on the given screen with a toast and, when finish is
 * true, closes that screen after either outcome.
 */
package app.listeners;

import app.presenters.SimpleCallback;

import ru.peldavel.R;

/**
 * Result of a review sent from the feedback dialog: a toast saying whether it was sent, then the
 * screen closes if the dialog was opened to leave it.
 */
public class FeedbackCallback implements SimpleCallback {
    public final BaseActivity screen;
    public final boolean finish;

    public FeedbackCallback(BaseActivity screen, boolean finish) {
        this.screen = screen;
        this.finish = finish;
    }

    @Override
    public void onSuccess() {
        screen.showToast(R.string.reply_sended);
        if (finish) {
            screen.finish();
        }
    }

    @Override
    public void onError(int code, String message, boolean needPayment) {
        screen.showToast(R.string.error_creating_reply);
        if (finish) {
            screen.finish();
        }
    }
}

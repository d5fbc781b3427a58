/*
 * Reports the result of sending a reply. Success shows the reply-sent toast; an error shows the
 * server message when it is non-empty, otherwise a generic error-creating-reply toast.
 */
package app.auth;

import android.text.TextUtils;

import app.presenters.SimpleCallback;

import ru.peldavel.R;

public class ReplyCallback implements SimpleCallback {

    private final PostManager host;

    public ReplyCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onSuccess() {
        host.view.showToast(R.string.reply_sended);
    }

    @Override
    public void onError(int statusCode, String errorMessage, boolean needPayment) {
        if (!TextUtils.isEmpty(errorMessage)) {
            host.view.showError(errorMessage);
        } else {
            host.view.showToast(R.string.error_creating_reply);
        }
    }
}

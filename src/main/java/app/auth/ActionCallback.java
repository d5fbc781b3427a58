/*
 * SimpleCallback that, on success, clears the branch data held in the host PostManager's session
 * store; an error leaves that data in place.
 */
package app.auth;

import app.presenters.SimpleCallback;

public class ActionCallback implements SimpleCallback {

    private final PostManager host;

    public ActionCallback(PostManager host) {
        this.host = host;
    }

    @Override
    public void onSuccess() {
        host.session.clearBranchData();
    }

    @Override
    public void onError(int statusCode, String errorMessage, boolean needPayment) {
    }
}

/*
 * Reports success with no body, or an error code, message and payment flag.
 */
package app.presenters;

/** Told whether a request that returns only the envelope (review, like, settings) succeeded. */
public interface SimpleCallback {
    void onSuccess();

    void onError(int code, String message, boolean needPayment);
}

/*
 * Success and failure both arrive through this one call and differ only in its arguments.
 */
package callbacks;

/** Told once the theory index request has ended, whatever its outcome. */
public interface ContentCallback {
    void onContentReady(int code, String message, boolean needPayment);
}

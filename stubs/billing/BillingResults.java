package billing;

import com.android.billingclient.api.BillingResult;

/** Play Billing stand-in: the library's fixed results, by response code. */
public final class BillingResults {
    public static final BillingResult OK = of(0);
    public static final BillingResult SERVICE_TIMEOUT = of(-3);
    public static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = of(-2);
    public static final BillingResult EXTRA_PARAMS_UNSUPPORTED = of(-2);
    public static final BillingResult MULTI_ITEM_UNSUPPORTED = of(-2);
    public static final BillingResult OFFER_TOKEN_UNSUPPORTED = of(-2);
    public static final BillingResult SERVICE_DISCONNECTED = of(-1);
    public static final BillingResult DEVELOPER_ERROR = of(5);
    public static final BillingResult ERROR = of(6);

    private BillingResults() {}

    private static BillingResult of(int responseCode) {
        BillingResult result = new BillingResult();
        result.responseCode = responseCode;
        return result;
    }
}

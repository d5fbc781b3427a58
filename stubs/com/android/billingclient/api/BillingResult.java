package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingResult (com.android.billingclient:billing 4.0): the result
 * code of a billing call (0 is OK). Built by the stand-in and by the project's inlined billing code.
 */
public final class BillingResult {
    /**
     * Holds only a public response code, with no debug message, unlike the library's
     * BillingResult, which also offers getDebugMessage.
     */
    public int responseCode;

    public BillingResult() {}
}

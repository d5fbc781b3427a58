package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's BillingFlowParams: what the project's inlined launchBillingFlow reads.
 * a: the first item names a package; b: account id; c: old sku purchase token; d: obfuscated
 * profile id; e: proration mode; f: the items; g: VR purchase flow.
 */
public final class BillingFlowParams {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public int e;
    public ArrayList<SkuDetails> f;
    public boolean g;

    public BillingFlowParams() {}
}

package billing;

/** Play Billing stand-in: one product id of a sku details query. */
public final class SkuIdentifier {
    public final String sku;

    public SkuIdentifier(String sku) {
        this.sku = sku;
    }
}

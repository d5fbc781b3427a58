package views;

/**
 * The screen a BillingManager reports to. Callers cast it to the activity they need.
 */
public interface PaymentView {
}

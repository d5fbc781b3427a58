package ru.peldavel.data.models;

import u5.b_2;

/**
 * Promo screen text, price and product id, all held as strings. There is no constructor or setter,
 * so every field is null until assigned from outside.
 */
public class PaymentDataPromo {
    @b_2(value = "price")
    private String price;
    @b_2(value = "discount")
    private String discount;
    @b_2(value = "sub_discount")
    private String sub_discount;
    @b_2(value = "product_id")
    private String product_id;
    @b_2(value = "heading")
    private String heading;
    @b_2(value = "caption")
    private String caption;

    /**
     * price and discount are strings, so any arithmetic on them needs the caller to parse them
     * first.
     */
    public String getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getSub_discount() {
        return sub_discount;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getHeading() {
        return heading;
    }

    public String getCaption() {
        return caption;
    }

    public String getCancel_note() {
        return cancel_note;
    }

    public String getPolicy() {
        return policy;
    }

    public String getTerms() {
        return terms;
    }

    public String getRestore_purchases() {
        return restore_purchases;
    }

    public String getButton() {
        return button;
    }

    @b_2(value = "cancel_note")
    private String cancel_note;
    @b_2(value = "policy")
    private String policy;
    @b_2(value = "terms")
    private String terms;
    @b_2(value = "restore_purchases")
    private String restore_purchases;
    @b_2(value = "button")
    private String button;
}

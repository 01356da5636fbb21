// Stand-in for the Google Play Billing Library, which is not served here: one purchase and the
// products it holds.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> products;

    public Purchase(List<String> products) {
        this.products = products;
    }

    public List<String> getProducts() {
        return products;
    }

    @Override
    public String toString() {
        return "Purchase" + products;
    }
}

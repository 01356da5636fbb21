// Stand-in for the Google Play Billing Library, which is not served here. There is no Play Store:
// the connection succeeds and every purchase query answers OK with no purchases (unpaid). Only a
// test's own call to setPurchasesForTest makes a query return purchases.
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<String>> testPurchases = new HashMap<>();

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the queries of productType then return one purchase of the given products;
     * with no product ids they return no purchases again.
     */
    public static synchronized void setPurchasesForTest(String productType, String... productIds) {
        if (productIds.length == 0) {
            testPurchases.remove(productType);
        } else {
            testPurchases.put(productType, Arrays.asList(productIds));
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Answers OK at once on the caller's thread; the real client answers later, once it is
        // bound to the Play Store service.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            List<String> products = testPurchases.get(params.productType);
            if (products != null) {
                purchases.add(new Purchase(products));
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class Builder {

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}

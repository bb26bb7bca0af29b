// Stand-in for the Google Play Billing Library (version 6 API): an unpaid store that answers at once on the calling thread.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String mProductId;
    private final String mPurchaseToken;

    Purchase(String productId, String purchaseToken) {
        mProductId = productId;
        mPurchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}

package org.cocos2dx.cpp.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app product as the game sees it. The store's details are known after a refresh, the
 * purchase token once the product is bought or restored.
 */
public class Product {
    final String productId;
    String title;
    String description;
    String price;
    Long priceAmountMicros;
    String priceCurrencyCode;
    String purchaseToken;

    Product(String productId) {
        this.productId = productId;
    }

    /**
     * Writes the fields that are known; unknown ones are left out.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("productId", productId)
                .putOpt("title", title)
                .putOpt("description", description)
                .putOpt("price", price)
                .putOpt("priceAmountMicros", priceAmountMicros)
                .putOpt("priceCurrencyCode", priceCurrencyCode)
                .putOpt("purchaseToken", purchaseToken);
    }
}

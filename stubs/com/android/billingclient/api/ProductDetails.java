// Stand-in for the Google Play Billing Library (version 6 API): an unpaid store that answers at once on the calling thread.
package com.android.billingclient.api;

public class ProductDetails {
    private final String mProductId;
    private final String mTitle;
    private final String mDescription;
    private final OneTimePurchaseOfferDetails mOffer;

    /** A test lists products in the store with these, through BillingClient.openStore. */
    public ProductDetails(String productId, String title, String description,
            String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        mProductId = productId;
        mTitle = title;
        mDescription = description;
        mOffer = new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, priceCurrencyCode);
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Never null here; the real library gives null for products that have no one-time offer, such
     * as subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOffer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            mFormattedPrice = formattedPrice;
            mPriceAmountMicros = priceAmountMicros;
            mPriceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }
}

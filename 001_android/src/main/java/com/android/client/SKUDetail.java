/*
 * Returns fixed test values for one non-subscription product; the price, currency, title and
 * description match those in the hand-written toJson string.
 */
package com.android.client;

/**
 * Product represents a good in apk billing.
 *
 */
public class SKUDetail {
    public String getSku() {
        return "test sku";
    }

    public boolean isSubscription() {
        return false;
    }

    public String getPrice() {
        return "3.20";
    }

    public long getPriceAmountMicros() {
        return 320L;
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public String getTitle() {
        return "Test Item";
    }

    public String getDescription() {
        return "Very good item your will have";
    }

    /**
     * The JSON carries only price, currency, title and desc keys, with no sku or subscription
     * flag.
     */
    public String toJson() {
        return "{\"price\":\"3.20\", \"currency\":\"USD\", \"title\":\"Test Item\", \"desc\":\"Very good item your will have\"}";
    }
}

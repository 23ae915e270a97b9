/*
 * Product record decoded from JSON, with image_url and price_discount mapped by serialized names.
 * It is Serializable with a fixed version id, and getCurrencyDisplay derives a display symbol from
 * the currency code and caches it.
 */
package com.norvetec.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String title;

    @SerializedName("image_url")
    public String imageUrl;

    public float price;

    @SerializedName("price_discount")
    public float priceDiscount;

    public String currency;

    public byte[] imageData;

    public String currency_display;

    @Override
    public String toString() {
        // Prices print with %f, so 9.5 shows as 9.500000; missing image data shows as 0 bytes.
        return String.format("<Product (%d): title: %s; price: %f (%f); " +
                        "currency: %s/%s imageUrl: %s; imageData: %d bytes>",
                this.id, this.title, this.price, this.priceDiscount, this.currency,
                this.getCurrencyDisplay(), this.imageUrl, this.imageData != null ? this.imageData.length : 0);
    }

    /**
     * Caches its answer in currency_display. "EUR" yields the euro sign, and any other code or a
     * null currency yields "$". A value that is already set, whether decoded or computed, is
     * returned unchanged even if currency changes later.
     */
    public String getCurrencyDisplay() {
        if (this.currency_display != null) {
            return this.currency_display;
        }
        this.currency_display = "$";
        if (currency != null) {
            if (currency.equals("EUR")) {
                this.currency_display = "\u20ac";
            }
        }
        return currency_display;
    }
}

/*
 * Order body sent to the server. Gson writes the public fields under their snake_case names and
 * sends the product only as product_id, because the Product reference is transient and kept for
 * local use.
 */
package com.norvetec.models;

import com.google.gson.annotations.SerializedName;

public class ProductOrder {

    @SerializedName("product_id")
    private int mProductId;

    /**
     * Transient, so Gson neither writes nor reads it; after decoding it stays null until
     * setProduct is called.
     */
    private transient Product mProduct;
	public int size;
	public int quantity;

	@SerializedName("transaction_id")
    public String transactionId;
	@SerializedName("shipping_name")
    public String shippingName;
	@SerializedName("shipping_address")
    public String shippingAddress;
	@SerializedName("shipping_city")
    public String shippingCity;
	@SerializedName("shipping_state")
    public String shippingState;
	/**
	 * Serialized under shipping_postal_code_plus rather than a plain postal code key.
	 */
	@SerializedName("shipping_postal_code_plus")
    public String shippingPostalCode;
	@SerializedName("shipping_country")
    public String shippingCountry;
	@SerializedName("shipping_email")
    public String shippingEmail;
	@SerializedName("shipping_phone_number")
    public String shippingPhoneNumber;

    @Override
    public String toString() {
        // A decoded order has no product set, which shows as "null".
        return String.format("<ProductOrder: Product: %s; quantity: %d; " +
                        "transactionId: %s; shippingEmail: %s>",
                String.valueOf(this.mProduct), this.quantity, this.transactionId, this.shippingEmail);
    }

    public Product getProduct() {
        return mProduct;
    }

    /**
     * Dereferences the argument, so a null product throws; it keeps the serialized id in step with
     * the product.
     */
    public void setProduct(Product mProduct) {
        this.mProduct = mProduct;
        this.setmProductId(mProduct.id);
    }

    public int getmProductId() {
        return mProductId;
    }

    /**
     * Changes only the id, so a product set earlier no longer matches it.
     */
    public void setmProductId(int mProductId) {
        this.mProductId = mProductId;
    }
}

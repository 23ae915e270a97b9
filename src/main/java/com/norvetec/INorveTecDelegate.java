package com.norvetec;

import com.norvetec.models.Product;

/**
 * Represents a delegate callback interface 
 */
public interface INorveTecDelegate {
	/**
	 * Fires when the purchase was completed successfully
	 */
	public void purchaseComplete(Product product);
	/**
	 * Fires when the purchase failed
	 */
	public void purchaseFailed(Product product, int errorCode, String errorMessage);
	/**
	 * Fires when the user canceled the purchase
	 */
	public void purchaseCanceled();
}

/*
 * Talks to the store server and keeps what its last successful product load returned.
 * updateProductList fetches the list through JsonServer with only the API key as a parameter,
 * fills each product's image bytes from NorveTecStorage or by download, and then sets the sandbox
 * flag, checkout key, country and products together. The getters return those fields, so they give
 * null or false until a load has succeeded. orderProduct sends the order through the same
 * JsonServer and reports only whether the server marked it complete.
 */
package com.norvetec.services;

import android.content.Context;
import android.util.Log;

import com.norvetec.models.GetProductsResponse;
import com.norvetec.models.OrderProductResponse;
import com.norvetec.models.Product;
import com.norvetec.models.ProductOrder;
import com.norvetec.models.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The store server: the application's products, with the checkout settings and the buyer's
 * country, and the orders. Its calls block, so they run off the main thread.
 */
public class NorveTecServer {
	private static final String TAG = NorveTecServer.class.getName();

	private static final String STORE_BASE_URL = "https://www.shopvendor.example/api/store";
	private static final String API__GET_PRODUCTS = "get_products";
	private static final String API__ORDER_PRODUCT = "order_product";
	private static final String KEY__API_KEY = "api_key";
	private static final int IMAGE_TIMEOUT = 10000;

	private final String mApiKey;
	/**
	 * Both commands go through this one JsonServer, which is built on STORE_BASE_URL.
	 */
	private final JsonServer mJsonServer = new JsonServer(STORE_BASE_URL);
	private final NorveTecStorage mStorage;

	/**
	 * These four fields are null or false until the first successful updateProductList, and a
	 * failed update leaves them as they were.
	 */
	private boolean mSandbox;
	private String mZoozApiKey;
	private String mCountry;
	private Collection<Product> mProducts;

	public NorveTecServer(Context context, String apiKey) {
		mApiKey = apiKey;
		mStorage = new NorveTecStorage(context);
	}

	public String getApiKey() {
		return mApiKey;
	}

	/**
	 * A new list on each call, so no command can change another command's parameters.
	 */
	private List<NameValuePair> apiKeyParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY__API_KEY, mApiKey));
		return params;
	}

	/**
	 * Loads the products with their images, from the image cache or the image URL. False when the
	 * server gave no answer, an error status or no product; the products loaded before then stay.
	 */
	public boolean updateProductList() {
		// Passes null where orderProduct passes the order, so this command sends no order object.
		GetProductsResponse response = mJsonServer.sendCommand(API__GET_PRODUCTS, apiKeyParameters(),
				GetProductsResponse.class, null, true);
		if (response == null || response.status != ServerResponse.API_STATUS__SUCCESS || response.data == null
				|| response.data.products == null || response.data.products.isEmpty()) {
			Log.e(TAG, "No products loaded: " + response);
			return false;
		}
		// All images load one after another before any field is set, so a slow download delays the
		// whole update, but readers never see the new products alongside the old settings.
		for (Product product : response.data.products) {
			product.imageData = loadImage(product);
		}
		mSandbox = response.data.sandbox;
		mZoozApiKey = response.data.zoozApiKey;
		mCountry = response.data.country;
		mProducts = response.data.products;
		return true;
	}

	/**
	 * Returns null when the product has no image URL or when the download fails. A cache hit needs
	 * both the same id and the same URL, so a product whose URL changed is downloaded again.
	 */
	private byte[] loadImage(Product product) {
		if (product.imageUrl == null) {
			return null;
		}
		byte[] image = mStorage.loadProductImage(product.id, product.imageUrl);
		if (image != null) {
			return image;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(product.imageUrl).openConnection();
			connection.setConnectTimeout(IMAGE_TIMEOUT);
			connection.setReadTimeout(IMAGE_TIMEOUT);
			// For an error status, getInputStream throws, which lands in the catch and yields a
			// null image.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int length; (length = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, length);
			}
			in.close();
			image = out.toByteArray();
			// Caches only after the whole body has been read; saveProductImage replaces any older
			// row for this product id.
			mStorage.saveProductImage(product.id, product.imageUrl, image);
			return image;
		} catch (Exception exc) {
			Log.e(TAG, "Image not loaded: " + exc);
			return null;
		}
	}

	public Collection<Product> getProducts() {
		return mProducts;
	}

	public String getmCountry() {
		return mCountry;
	}

	public String getZoozApiKey() {
		return mZoozApiKey;
	}

	public boolean isInSandboxMode() {
		return mSandbox;
	}

	/**
	 * Sends the order; true only when the server says it is complete.
	 */
	public boolean orderProduct(ProductOrder order) {
		OrderProductResponse response = mJsonServer.sendCommand(API__ORDER_PRODUCT, apiKeyParameters(),
				OrderProductResponse.class, order, true);
		// A null response, a non-success status or missing data all give false, so false can mean
		// either that the request failed or that the order was not completed.
		return response != null && response.status == ServerResponse.API_STATUS__SUCCESS && response.data != null
				&& response.data.complete;
	}
}

package com.elnerio.android.lib.core;

import android.content.Context;

import java.util.UUID;

/**
 * The values the library keeps on the device, in one private preferences store: the symmetric key
 * the server hands out and the generated device id. The four store names name that one store, so
 * every get, save, set and store call reaches the same symmetric key.
 */
public final class AppUtils {

	public static final String PREFS_NAME = "com.elnerio.android.lib.prefs";
	public static final String SECRET_PREFS = PREFS_NAME;
	public static final String keyStoreName = PREFS_NAME;
	public static final String secretKey = PREFS_NAME;

	/** The symmetric key's value when none is stored. */
	public static final String DEFAULT_VALUE = "";

	/**
	 * These are key names within the store; renaming one strands the values already saved.
	 */
	private static final String SYMMETRIC_KEY = "SYMMETRIC_KEY";
	private static final String DEVICE_ID = "DEVICE_ID";

	private AppUtils() {
	}

	/**
	 * Nothing needs preparing: the store is opened on each call.
	 */
	public static void prepare() {
	}

	public static String getStoredValue(Context context, String store, String key) {
		// This is null when the key is absent, not DEFAULT_VALUE.
		return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setStoredValue(Context context, String store, String key, String value) {
		// commit writes before returning; its success result is ignored.
		context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSecureValue(Context context, String store, String key) {
		return getStoredValue(context, store, key);
	}

	public static void saveSecureValue(Context context, String store, String key, String value) {
		setStoredValue(context, store, key, value);
	}

	/**
	 * Replaces the stored symmetric key, e.g. with DEFAULT_VALUE so that the next checkout starts
	 * with initialize.
	 */
	public static void storeValue(Context context, String symmetricKey) {
		setStoredValue(context, PREFS_NAME, SYMMETRIC_KEY, symmetricKey);
	}

	/**
	 * A random id made on first use and kept, for devices that give no usable id of their own.
	 */
	public static String createDeviceId(Context context) {
		String deviceId = getStoredValue(context, PREFS_NAME, DEVICE_ID);
		// On first use deviceId is null, since getStoredValue returns null for a missing key.
		if (FormatUtil.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			// It is saved at once, so every later call and every signature uses this same id.
			setStoredValue(context, PREFS_NAME, DEVICE_ID, deviceId);
		}
		return deviceId;
	}

	/**
	 * Lets the server know a device it has seen before: the hash of this installation's device id.
	 */
	public static String[] getDeviceSignatures(Context context) {
		// The signature stays the same until the stored device id is removed; a new id gives a new
		// signature.
		return new String[] { CryptoUtil.sha1Base64(createDeviceId(context)) };
	}
}

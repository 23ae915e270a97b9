package com.norvetec.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.norvetec.models.ProductOrder;

/**
 * What the store keeps on the device: whether it was loaded before and the last order's shipping
 * details, in private preferences, and the product images, in the SQLite table DBConsts describes.
 * The database opens on first use.
 */
public class NorveTecStorage {
	private static final String PREFS_NAME = "norvetec_preferences";
	private static final String KEY__LOADED_BEFORE = "loaded_before";
	private static final String KEY__PRODUCT_ORDER = "product_order";

	private final SharedPreferences mPreferences;
	private final SQLiteOpenHelper mDatabaseHelper;

	public NorveTecStorage(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The database file is created or opened only by the first getReadableDatabase or
		// getWritableDatabase call.
		mDatabaseHelper = new SQLiteOpenHelper(context, DBConsts.DATABASE_NAME, null, DBConsts.DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Product id is the primary key, so the table holds at most one image per product.
				db.execSQL("CREATE TABLE " + DBConsts.PRODUCT_IMAGES_TABLE_NAME + " ("
						+ DBConsts.PRODUCT_IMAGES_PRODUCT_ID + " INTEGER PRIMARY KEY, "
						+ DBConsts.PRODUCT_IMAGES_URL + " TEXT, "
						+ DBConsts.PRODUCT_IMAGES_DATA + " BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public boolean getLoadedBefore() {
		return mPreferences.getBoolean(KEY__LOADED_BEFORE, false);
	}

	public void setLoadedBefore(boolean loadedBefore) {
		// apply writes to disk in the background; the new value is readable at once from these
		// preferences.
		mPreferences.edit().putBoolean(KEY__LOADED_BEFORE, loadedBefore).apply();
	}

	public void saveProductOrder(ProductOrder order) {
		mPreferences.edit().putString(KEY__PRODUCT_ORDER, new Gson().toJson(order)).apply();
	}

	/**
	 * The last saved order, decoded without its product; an empty order when none was saved.
	 */
	public ProductOrder loadProductOrder() {
		String saved = mPreferences.getString(KEY__PRODUCT_ORDER, null);
		return saved == null ? new ProductOrder() : new Gson().fromJson(saved, ProductOrder.class);
	}

	/**
	 * The cached image of the product, when it was cached from the same URL; null otherwise.
	 */
	public byte[] loadProductImage(int productId, String imageUrl) {
		// Both id and URL must match, so an image cached for an older URL of the product gives
		// null.
		Cursor cursor = mDatabaseHelper.getReadableDatabase().query(DBConsts.PRODUCT_IMAGES_TABLE_NAME,
				new String[] { DBConsts.PRODUCT_IMAGES_DATA },
				DBConsts.PRODUCT_IMAGES_PRODUCT_ID + " = ? AND " + DBConsts.PRODUCT_IMAGES_URL + " = ?",
				new String[] { String.valueOf(productId), imageUrl }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keeps one image per product, replacing the one cached before.
	 */
	public void saveProductImage(int productId, String imageUrl, byte[] imageData) {
		ContentValues values = new ContentValues();
		values.put(DBConsts.PRODUCT_IMAGES_PRODUCT_ID, productId);
		values.put(DBConsts.PRODUCT_IMAGES_URL, imageUrl);
		values.put(DBConsts.PRODUCT_IMAGES_DATA, imageData);
		// CONFLICT_REPLACE drops the row with the same product id first, so a new URL overwrites
		// the old image.
		mDatabaseHelper.getWritableDatabase().insertWithOnConflict(DBConsts.PRODUCT_IMAGES_TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}

/*
 * Names for a local database that stores product images: the database name and version, one table,
 * and that table's product id, image URL and image data columns.
 */
package com.norvetec.services;

public class DBConsts {

	public static final String DATABASE_NAME = "norvetec_storage";
	public static final int DATABASE_VERSION = 1;
	
	// Database table names:
	public static final String PRODUCT_IMAGES_TABLE_NAME = "product_images";

	// Product Images table consts:
	public static final String PRODUCT_IMAGES_PRODUCT_ID = "product_id";
	public static final String PRODUCT_IMAGES_URL = "image_url";
	public static final String PRODUCT_IMAGES_DATA = "image_data";
	
}

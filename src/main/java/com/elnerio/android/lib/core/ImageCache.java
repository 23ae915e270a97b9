/*
 * Keeps server images in the app's private images directory. Each image is stored as a name_image
 * PNG beside a name_timeStamp text file. loadCachedBitmap uses the stored timestamp to decide
 * whether to decode the local copy or fetch the image through ServerClient. writeCache refreshes
 * both files after each fetch that yields a bitmap.
 */
package com.elnerio.android.lib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCache {

	
	public static Bitmap loadCachedBitmap(Context ctx,String name, long timeStamp,String url) {
		Bitmap bmp;
		// Null after any read or parse failure, which forces a fetch.
		Long output = readTimestamp(ctx,name);
		// The cache counts as fresh when its stored stamp is at least the caller's. A stored 100
		// against 90 decodes the local file, while a stored 80 against 90 refetches.
		if (output != null && output >= timeStamp) {
			//Get image from cache
			String path = ctx.getDir("images", Context.MODE_PRIVATE)
					.getPath();
			bmp = BitmapFactory.decodeFile(path + "/" + name
					+ "_image");
			if(bmp == null){
				//if decoding failed try to retrieve again from server
				bmp = ServerClient.getInstance().loadImage(url,R.drawable.zooz_icon);
				writeCache(ctx,bmp,name,timeStamp);
			}
		} else {
			// Whatever loadImage returns, including its fallback icon, is written under the new
			// timestamp unless it is null.
			bmp = ServerClient.getInstance().loadImage(url,R.drawable.zooz_icon);
			writeCache(ctx,bmp,name,timeStamp);
		}
		return bmp;
	}
	
	private static Long readTimestamp(Context ctx,String name){
		File dir =ctx.getDir("images",Context.MODE_PRIVATE);
		File file = new File(dir,name+"_timeStamp");
		Long output = null;
		FileInputStream fis = null;
		
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			fis = new FileInputStream(file);
			// Reads the whole file in one call; it holds only the decimal digits that writeCache
			// wrote.
			byte[] bytes = new byte[(int) file.length()];
			fis.read(bytes);
			output = Long.parseLong(new String(bytes));	
		}catch (Exception e) {
			Log.w(CheckoutActivity.TAG, "Error to get image from local storage " + e.getMessage());
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {}
			}
		}
		return output;
	}
	
	private static void writeCache(Context ctx,Bitmap bmp,String name, long timestamp){
		// A null bitmap leaves both files untouched, so the previous stamp and image remain.
		if(bmp == null){
			return;
		}
		//Update timeStatmp 	
		File cacheTimestamp = null;
		FileOutputStream fos = null;
		File dir =ctx.getDir("images",Context.MODE_PRIVATE);
		try{
			cacheTimestamp = new File(dir,name+"_timeStamp");
			if(!cacheTimestamp.exists()){
				cacheTimestamp.createNewFile();
			}
			// The timestamp is written before the image; a failed image write deletes it again.
			fos = new FileOutputStream(cacheTimestamp);
			fos.write(String.valueOf(timestamp).getBytes());
			
		}catch (Exception e) {
			Log.w(CheckoutActivity.TAG, "Error to save timeStamp to local storage " + e.getMessage());
		}finally{
			if(fos != null){
				try {
					fos.flush();
					fos.close();	
				} catch (IOException e) {}
			}
		}
		//Update Image file
		try{
			File cacheImage = new File(dir,name+"_image");
			if(!cacheImage.exists()){
				cacheImage.createNewFile();
			}
			fos = new FileOutputStream(cacheImage);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);	
		}catch (Exception e) {
			Log.w(CheckoutActivity.TAG, "Error to save image to local storage " + e.getMessage());
			// Removing the stamp makes the next readTimestamp return null, so the image is fetched
			// again.
			cacheTimestamp.delete();
		}finally{
			if(fos != null){
				try {
					fos.flush();
					fos.close();	
				} catch (IOException e) {}
			}
		}
	}
	
}

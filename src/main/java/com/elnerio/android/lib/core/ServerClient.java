/*
 * Holds the process-wide connection settings for the payment server and performs its HTTP calls.
 * init must run first: it picks the live or sandbox host from the session's IS_SANDBOX flag and
 * builds the user agent, the two reusable POST targets and the HTTP client with its timeouts.
 * postToLibrary and postSecured add their identifying headers and share postRequest, which
 * form-encodes parameters, parses the JSON reply and turns failures into LibraryException.
 * loadImage fetches bitmaps from the same host.
 */
package com.elnerio.android.lib.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for communication with the payment server.
 * 
 */
public final class ServerClient {

	/**
	 * Created lazily by getInstance; the private constructor leaves every field null until init.
	 */
	private static ServerClient instance;
	
	private  String host;
	private  String uniqueId;
	
	private  HttpClient httpClient;
	private  String userAgent;
	
	/**
	 * Each is reused for every call to its endpoint, so setHeader replaces the previous call's
	 * header values instead of piling up duplicates.
	 */
	private HttpPost securedPost;
	private HttpPost libraryPost;
	
	private ServerClient(){
	}
	
	public static ServerClient getInstance(){
		if(instance == null){
			instance = new ServerClient();
		}
		return instance;
	}
	
	/**
	 * Posts the request to the server and returns the response as JSON
	 */
	private JSONObject postRequest(List requestParams,HttpPost post) throws LibraryException {
		Log.d(CheckoutActivity.TAG, "Post to AcmePay server...");
		JSONObject res = null;
		try {

			post.setHeader("ZooZResponseType","JSon");
			post.setHeader("User-Agent", userAgent);	
			post.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
			
			HttpResponse response = httpClient.execute(post);
			String resStr = EntityUtils.toString(response.getEntity());
			res = new JSONObject(resStr);
			// A non-zero ResponseStatus means the server rejected the request, and its
			// ResponseObject.errorMessage becomes the exception text.
			if ((Integer) res.get("ResponseStatus") != 0) {
				String errorMessage = null;
				if ((Integer) res.get("ResponseStatus") != 0){
					errorMessage = (String) ((JSONObject)res.get("ResponseObject")).get("errorMessage");
				}
				throw new LibraryException(errorMessage);
			}

		} catch (UnsupportedEncodingException e) {
			// Shouldn't happen
		} catch (JSONException e) {
			// The response is not in make sense format, so we show 'General
			// Error'
			throw new LibraryException(ResourceUtil.getString(R.string.server_general_error));
		} catch (ParseException e) {
			Log.e(CheckoutActivity.TAG, ResourceUtil.getString(R.string.server_api_error), e);
			// The parse error's message is appended directly after the API error text.
			throw new LibraryException(ResourceUtil.getString(R.string.server_api_error)
					+ e.getMessage());
		} catch (IOException e) {
			Log.e(CheckoutActivity.TAG, ResourceUtil.getString(R.string.server_api_error), e);
			// If SocketTimeoutException or ConnectTimeoutException occurred it
			// means that there is a net working problem. So SocketTimeout
			// counts as an Error as well
			throw new LibraryException(ResourceUtil.getString(R.string.server_network_error));
		}
		return res;
	}
	
	public final Bitmap loadImage(String url, int defaultResourceId) {
		// The url is appended as given, with no separator added; for example, "/logo.png" gives
		// host + /mobile/ImageServlet/logo.png.
		String path = host+"/mobile/ImageServlet"+url;

		Bitmap bmImg = null;

		URL imageUrl = null;
		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			imageUrl = new URL(path);
			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which also leads to the default
			// icon below.
			bmImg = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.w(CheckoutActivity.TAG,"Error to get image. " + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bmImg == null) {
			Log.w(CheckoutActivity.TAG,"Cannot get image from server use default icon.");
			bmImg = ResourceUtil.getBitmap(defaultResourceId);
		}
		return bmImg;
	}
	
	public final JSONObject postToLibrary(List requestParams) throws LibraryException {
		// This endpoint takes the app key from the session, whereas postSecured receives it, along
		// with a device id, from the caller.
		libraryPost.setHeader("ZooZUniqueID", uniqueId);
		libraryPost.setHeader("ZooZAppKey", PaymentSession.getInstance().getString(
				"APP_KEY"));
		return postRequest(requestParams, libraryPost);
	}
	
	public final JSONObject postSecured(List requestParams, String appKey,String udid) throws LibraryException {
		securedPost.setHeader("ZooZUDID", udid);
		securedPost.setHeader("ZooZUniqueID", uniqueId);
		securedPost.setHeader("ZooZAppKey", appKey);
		return postRequest(requestParams, securedPost);
	}
	
	public final void init(Activity activity){
		host = "https://app.checkout.example";
		boolean isSandBox = PaymentSession.getInstance().getBoolean("IS_SANDBOX");
		if(isSandBox) {
			host = "https://sandbox.checkout.example";
		}
		uniqueId = activity.getPackageName();
		Log.d(CheckoutActivity.TAG, "Host: " + host);
		// Combines the SDK tag, package name, device model and SDK level. For example, package
		// com.shop.app on model X1 at level 30 ends with "com.shop.app (X1; Android/30)".
		userAgent = "AcmePaySDK/1.4/" + uniqueId + " ("
				+ android.os.Build.MODEL + "; Android/"
				+ android.os.Build.VERSION.SDK_INT + ")";
		securedPost = new HttpPost(host + "/mobile/LibrarySecuredServlet");
		libraryPost = new HttpPost(host + "/mobile/LibraryServlet");
		HttpParams params = new BasicHttpParams();
		// A connection fails after 40 s trying to connect or 60 s without data, and both cases
		// surface from postRequest as the network error.
		HttpConnectionParams.setConnectionTimeout(params,
				40000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		httpClient = new DefaultHttpClient(params);
	}

	/**
	 * Null until init runs; Analytics2 compares this value against the live host to decide whether
	 * to track.
	 */
	public final String getHost() {
		return host;
	}

	public final String getAboutPageUrl() {
		return host + "/mobile/whatsacmepay.html";
	}
}

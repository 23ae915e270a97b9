/*
 * Minimal JSON-over-HTTP client bound to one base address. sendCommand retries sendCommandOnce,
 * which builds the URL, issues a GET or a JSON POST through Apache HttpClient, reads the body and
 * decodes it with Gson into the requested class. Every failure, whether an exception, a non-200
 * status or undecodable JSON, becomes null, and a null result is what drives the retries.
 * Instances hold only the base address.
 */
package com.norvetec.services;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class JsonServer {
    private static final String TAG = JsonServer.class.getName();

	private static final int CONNECTION_TIMEOUT = 10000;
    private static final int SOCKET_DATA_RECV_TIMEOUT = 10000;

    private static final int MAX_ONLINE_RETRY_COUNT = 3;
    private static final long RETRY_ONLINE_WAIT_TIME = 1500;
	
	private String mBaseUrl;
	
	public JsonServer(String baseUrl) {
		mBaseUrl = baseUrl;
        if (mBaseUrl.startsWith("http://")) {
            mBaseUrl = mBaseUrl.substring("http://".length());
        }
        if (mBaseUrl.startsWith("https://")) {
            mBaseUrl = mBaseUrl.substring("https://".length());
        }
		if (!mBaseUrl.endsWith("/")) {
			mBaseUrl+="/";
		}
	}

    /**
     * Makes up to three attempts. After each null result it sleeps 1500 ms times the failure
     * count, so 1500, 3000 and 4500 ms, which includes a wait after the last failed attempt before
     * it returns null.
     */
    public <T> T sendCommand(String subUrl, List<NameValuePair> parameters, Class<T> returnObject, Object data, Boolean isSecure) {
        T retVal = null;
        long delay;

        int retryCount = 0;

        while(retryCount < MAX_ONLINE_RETRY_COUNT) {
            retVal = sendCommandOnce(subUrl, parameters, returnObject, data, isSecure);

            if (retVal != null)
                return retVal;

            retryCount++;
            delay = RETRY_ONLINE_WAIT_TIME*retryCount; //Linear increase of between retries:

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupt ends the retries and stays set for the caller.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return retVal;
            }
        }

        return retVal;
    }
	
	/**
	 * isSecure is unboxed before the try, so a null flag throws to the caller instead of yielding
	 * null.
	 */
	private <T> T sendCommandOnce(String subUrl, List<NameValuePair> parameters, Class<T> returnObject, Object data, Boolean isSecure) {
		T result = null;
        String url;
        if (isSecure) {
            url = "https://"+mBaseUrl+subUrl;
        }
        else {
            url = "http://"+mBaseUrl+subUrl;
        }
        // The constructor's trailing slash guarantees a '/' here, so this is the text before the
        // first path segment; it is only logged.
        String hostName = mBaseUrl.substring(0, mBaseUrl.indexOf('/'));

        Log.d(TAG, "Hostname: "+hostName);

        try {
            // Parameters become a form-encoded query string for both GET and POST, so api_key=abc
            // gives "...log_event?api_key=abc".
            if (parameters != null && parameters.size()>0) {
                UrlEncodedFormEntity urlParams = new UrlEncodedFormEntity(parameters);
                url += "?"+ EntityUtils.toString(urlParams);
            }

			HttpUriRequest httpRequest;
			
			// A null data object means GET; anything else is serialized by Gson as the UTF-8 JSON
			// body of a POST.
			if (data == null) {
	            Log.d(TAG, String.format("Executing HTTP GET request url = %s", url));
				httpRequest = new HttpGet(url);
			} else {
	            Log.d(TAG, String.format("Executing HTTP POST request url = %s", url));
	            HttpPost httpPost = new HttpPost(url);
	            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
	            
	            Gson gson = new Gson();
	            httpPost.setEntity(new StringEntity(gson.toJson(data), "utf-8"));
	            
	            httpRequest = httpPost; 
			}

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_DATA_RECV_TIMEOUT);

            // Creates a fresh client for each attempt, with 10-second limits both for connecting
            // and for waiting on data.
            HttpClient httpClient = new DefaultHttpClient(params);
            
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            InputStream streamContent = httpResponse.getEntity().getContent();
            
            // The body is read before the status check so that error responses are still logged.
            String resultData = readToEnd(streamContent);
            Log.d(TAG, String.format("Result data: %s", resultData));

            int status = httpResponse.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                Log.e(TAG, String.format("Expected %d http status code. %d received - returning null", HttpStatus.SC_OK, status));
                return null;
            }

            // A null from decoding, as with unparsable text, is returned and so triggers a retry.
            return jsonDecodeString(resultData, returnObject);
        }
        catch(Exception exc) {
            Log.e(TAG, "Error while executing HTTP request: "+exc.toString());
        }

		return result;
	}
	
	/**
	 * Parse errors are logged with the raw text and give null; Gson also returns null for empty
	 * input.
	 */
	private <T> T jsonDecodeString(String input, Class<T> returnObject) {
		T result = null;
		try {
			
			Gson gson = new Gson();
			result = gson.fromJson(input, returnObject);
		}
		catch (Exception exc) {
            Log.e(TAG, String.format("Invalid json data received: %s", input), exc);
		}
		
		return result;
	}

    private String readToEnd(InputStream stream) {
        return readToEnd(stream, "utf-8");
    }

    /**
     * Appends a newline after every line, so line endings become \n and the text gains a trailing
     * newline, which Gson skips as whitespace. An IOException partway through returns what was
     * read so far, and the stream is closed in every case.
     */
    private String readToEnd(InputStream stream, String charsetName) {
        BufferedReader r = new BufferedReader(new InputStreamReader(stream, Charset.forName(charsetName)), 8192);
        StringBuilder result = new StringBuilder();
        try {
            String line;
            while ((line = r.readLine()) != null) {
                result.append(line+"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }
}

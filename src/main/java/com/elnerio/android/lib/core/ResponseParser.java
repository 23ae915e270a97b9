package com.elnerio.android.lib.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
	
	/**
	 * Returns the ResponseObject of a server response, or the response itself if it has none
	 */
	public  static JSONObject unwrap(JSONObject jsonObject) throws JSONException {
		// Missing or JSON-null ResponseObject leaves the input object as the result.
		if(!jsonObject.isNull("ResponseObject")){
			jsonObject = (JSONObject) jsonObject.get("ResponseObject");
		}
		return jsonObject;
	}
}

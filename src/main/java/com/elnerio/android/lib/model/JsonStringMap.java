package com.elnerio.android.lib.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class that is used for loading the content of a JSONObject into a simple Map.
 * The key of the Map is the JSON key and the value is the JSON value expressed as string.
 * 
 *
 */
public final class JsonStringMap implements Serializable
{
	private Map values;

	public final String lookup(String key)
	{
		// Returns null both before any load and for absent keys.
		return 	values == null ? null : (String)values.get(key);
	}
	
	
	/**
	 * Every value is stored with getString, so numbers and nested objects become strings. Later
	 * loads add to or overwrite earlier keys.
	 */
	public final void loadJson(final JSONObject jsonObj) throws JSONException
	{
		for (final Iterator keys = jsonObj.keys(); keys.hasNext();)
		{
			final String key = (String) keys.next();
			final String value = jsonObj.getString(key);
			if (values == null)
			{
				values = new HashMap();
			}

			values.put(key, value);
		}
	}


}

/*
 * Mutable holder for one string key and value; both start null and are set through the setters.
 */
package com.elnerio.android.lib.model;

/**
 * Represents a key-value pair of custom data.
 * 
 * 
 */
public final class KeyValuePair
{
	private String key;
	private String value;

	public final String getKey()
	{
		return key;
	}

	public final void setKey(String key)
	{
		this.key = key;
	}

	public final String getValue()
	{
		return value;
	}

	public final void setValue(String value)
	{
		this.value = value;
	}
}

/*
 * Holds any objects under string keys in one map, reached through a lazily created shared instance
 * so separate parts of the app can hand values to each other.
 */
package com.zalvono.dscam.misc;

import java.util.HashMap;

public class Dropbox
{
	private static Dropbox instance;
	private HashMap<String, Object> box;

	protected Dropbox()
	{
		box = new HashMap<>();
	}

	public static Dropbox getInstance()
	{
		if (instance == null)
		{
			instance = new Dropbox();
		}
		return instance;
	}

	public void put(String key, Object value)
	{
		box.put(key, value);
	}

	public Object get(String key)
	{
		return box.get(key);
	}

	public void remove(String key)
	{
		box.remove(key);
	}

	public boolean containsKey(String key)
	{
		return box.containsKey(key);
	}
}

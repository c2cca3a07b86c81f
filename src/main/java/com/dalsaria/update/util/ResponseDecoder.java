package com.dalsaria.update.util;

/**
 * The update server answers with plain JSON (the parser takes it as rawJson): only the
 * surrounding whitespace goes.
 */
public class ResponseDecoder
{
	public static String decode(String response)
	{
		return response.trim();
	}
}

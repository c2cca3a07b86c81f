package com.dalsaria.update.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The update server answers with its JSON in Base64.
 */
public class ResponseDecoder
{
	public static String decode(String response)
	{
		return new String(Base64.decode(response.trim(), Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}

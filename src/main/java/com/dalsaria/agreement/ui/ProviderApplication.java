/*
 * Eager singleton that records a context and a channel string through initialize; each call
 * overwrites both values.
 */
package com.dalsaria.agreement.ui;

import android.content.Context;

public class ProviderApplication {

	private static ProviderApplication instance = new ProviderApplication();
	private Context context;
	private String channel;

	private ProviderApplication() {
	}

	public static ProviderApplication getInstance() {
		return instance;
	}

	public void initialize(Context context, String channel) {
		this.context = context;
		this.channel = channel;
	}
}

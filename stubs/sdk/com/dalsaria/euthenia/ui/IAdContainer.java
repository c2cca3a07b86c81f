// Stand-in for the ad SDK's ad container.
package com.dalsaria.euthenia.ui;

import com.dalsaria.euthenia.manager.OnAdDisplayListenerAdapter;

public interface IAdContainer {
	void setOnAdDisplayListener(OnAdDisplayListenerAdapter listener);

	void open(boolean preload);
}

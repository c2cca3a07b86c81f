// Stand-in for the ad SDK's display listener: every callback does nothing.
package com.dalsaria.euthenia.manager;

public class OnAdDisplayListenerAdapter {
	public void onTriggered() {
	}

	public void onTerminated() {
	}

	public void onFinished() {
	}

	public void onFailed(Throwable throwable) {
	}

	public void onClosed() {
	}

	public void onSkipped() {
	}
}

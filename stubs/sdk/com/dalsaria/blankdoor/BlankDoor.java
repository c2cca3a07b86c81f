// Stand-in for the key-sequence switch SDK: keys are only recorded, no switch is ever opened.
package com.dalsaria.blankdoor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BlankDoor {
	private final List<Integer> keys = new ArrayList<>();
	private int[] rules;

	public BlankDoor(Context context, String channel) {
	}

	public void setBlankDoorRules(int[] rules) {
		this.rules = rules;
	}

	public void keyDown(int keyCode) {
		keys.add(keyCode);
	}

	public void removeObserver() {
		keys.clear();
	}
}

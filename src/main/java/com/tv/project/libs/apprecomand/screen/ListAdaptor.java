/*
 * A BaseAdapter over a list of views built beforehand: addItem appends to the list, and the
 * adapter methods index into it by position.
 */
package com.tv.project.libs.apprecomand.screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter whose items are ready-made views, shown in the order they were added.
 */
public class ListAdaptor extends BaseAdapter {
	private ArrayList<View> items = new ArrayList<View>();

	public void addItem(View v) {
		items.add(v);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if items are inserted before others.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each position always gets back the one view stored for it, so no
		// views are recycled.
		return items.get(position);
	}
}

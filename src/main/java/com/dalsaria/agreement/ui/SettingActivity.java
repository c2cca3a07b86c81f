/*
 * Settings screen with a title and the agreement links on a dark background; the links reuse
 * AgreementActivity.addLinks, so they open CommonWebActivity the same way.
 */
package com.dalsaria.agreement.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置菜单：协议链接
 */
public class SettingActivity extends Activity {

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be launched from a non-Activity context.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setBackgroundColor(Color.parseColor("#333333"));

		TextView title = new TextView(this);
		title.setText("设置");
		title.setTextColor(Color.WHITE);
		title.setTextSize(30);
		content.addView(title);

		// Shows only the title until AgreementManager has agreement data with a non-null list.
		AgreementActivity.addLinks(this, content);
		setContentView(content);
	}
}

/*
 * Shows the agreement screen and lets the user accept or refuse it. The screen is built in code
 * with no layout XML. AgreementManager supplies the default background, the agreement data and the
 * listener. Agreeing stores the data's time in SPUtils, calls onAgree and closes the screen.
 * Refusing only calls onDisAgree. A remote background image, if one is configured, is downloaded
 * on a worker thread and replaces the default once it decodes.
 */
package com.dalsaria.agreement.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.agreement.ui.bean.AgreementResponse;
import com.dalsaria.agreement.ui.util.ImageUtil;
import com.dalsaria.agreement.ui.util.SPUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 协议页：展示协议链接，同意/不同意
 */
public class AgreementActivity extends Activity {

	/**
	 * Callback that AgreementManager hands out; the agree button calls onAgree and then finishes,
	 * while the disagree button calls onDisAgree and leaves the screen open.
	 */
	public interface AgreementClickListener {
		void onAgree();

		void onDisAgree();
	}

	/**
	 * Kept as a field so the background thread's UI runnable can swap its background after
	 * onCreate has returned.
	 */
	private FrameLayout rootView;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a non-Activity context, such as
	 * an application context.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, AgreementActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AgreementManager manager = AgreementManager.getInstance();
		rootView = new FrameLayout(this);
		// The default drawable stays in place whenever loadBackground has no URL, fails or decodes
		// nothing.
		rootView.setBackground(manager.getDefBgDrawable());

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		rootView.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		TextView title = new TextView(this);
		title.setText("用户协议和隐私政策");
		title.setTextColor(Color.WHITE);
		title.setTextSize(30);
		content.addView(title);

		// Adds no links when no agreement data has been loaded yet, so the title sits directly
		// above the buttons.
		addLinks(this, content);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(30);
		content.addView(buttons, lp);

		final Button agree = createButton("同意", buttons);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time from the content data is saved under "update_time", and only on
				// agreement.
				SPUtils.put(AgreementActivity.this, "update_time", manager.getContentData().getTime());
				manager.getListener().onAgree();
				// Closes only this screen; the disagree path relies on its listener to leave.
				finish();
			}
		});
		Button disagree = createButton("不同意", buttons);
		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 监听方负责退出应用
				manager.getListener().onDisAgree();
			}
		});

		setContentView(rootView);
		// 窗口显示后再取焦点，默认焦点在“同意”
		agree.post(new Runnable() {
			@Override
			public void run() {
				agree.requestFocus();
			}
		});
		// Called after setContentView so that rootView is already showing the default background
		// that a later image replaces.
		loadBackground(manager.getBackgroundUrl());
	}

	/**
	 * Each button is 160dp wide with 20dp margins on both sides, so the two buttons sit 40dp
	 * apart.
	 */
	private Button createButton(String text, LinearLayout parent) {
		Button button = new Button(this);
		button.setText(text);
		button.setTextSize(22);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(160), LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = lp.rightMargin = dp(20);
		parent.addView(button, lp);
		return button;
	}

	/**
	 * Converts dp to pixels and truncates the result; for example, at density 1.5 dp(30) is 45 and
	 * dp(15) is 22.
	 */
	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Does nothing for a null or empty URL. Otherwise the image is fetched on a new thread,
	 * because network access on the main thread is not allowed.
	 */
	private void loadBackground(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					if (bitmap == null) {
						return;
					}
					// Views may only be changed on the UI thread, so only the decoded bitmap
					// crosses back to it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rootView.setBackground(new BitmapDrawable(getResources(), bitmap));
						}
					});
				} catch (Exception e) {
					// Every failure, whether timeout, HTTP error or bad URL, is only logged, and
					// the default background stays.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 协议链接，点击打开网页；还没有协议数据时不添加
	 */
	static void addLinks(final Context context, LinearLayout parent) {
		// Static and given a Context so that SettingActivity can build the same link list. It
		// returns early when the data or its list is null, and an empty list adds nothing.
		AgreementResponse.AgreementContentData data = AgreementManager.getInstance().getContentData();
		List<AgreementResponse.AgreementContentData.AgreementData> list = data == null ? null : data.getAgreementList();
		if (list == null) {
			return;
		}
		// An 8dp value in pixels, used both for the padding and for the corner radius of the focus
		// highlight.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (AgreementResponse.AgreementContentData.AgreementData item : list) {
			final String url = item.getUrl();
			TextView link = new TextView(context);
			// When the title is empty the raw URL is shown as the link text.
			link.setText(TextUtils.isEmpty(item.getTitle()) ? url : item.getTitle());
			link.setTextColor(Color.parseColor("#66CCFF"));
			link.setTextSize(22);
			link.setPadding(pad, pad, pad, pad);
			// Focusable so the links can be reached with key navigation. The focused state is
			// added first because a StateListDrawable uses the first matching state, and the empty
			// state set matches every state.
			link.setFocusable(true);
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[]{android.R.attr.state_focused}, ImageUtil.getRoundDrawable(pad, 0x66FFFFFF));
			bg.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
			link.setBackground(bg);
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL may be null or empty; CommonWebActivity then falls back to the local
					// HTML.
					CommonWebActivity.launch(context, url);
				}
			});
			parent.addView(link);
		}
	}
}

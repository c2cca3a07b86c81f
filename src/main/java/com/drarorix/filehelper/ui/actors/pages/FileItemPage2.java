/*
 * Shows a vertical list of file entries stored in SQLite inside a 360×1000 scrolling view, and
 * opens the focused entry with a matching app. The constructor opens the database and registers a
 * receiver for the alert action. fetchData builds the first list through addViews, and each
 * broadcast goes through onback, then onFileUpLoadEnd, then doAddNewOne, which stores the entry,
 * slides the existing items down and puts the new one on top. Items are looked up by the names
 * fileitem-icon-0 to fileitem-icon-(count-1), with 0 on top, so every method depends on that
 * naming matching count.
 */
package com.drarorix.filehelper.ui.actors.pages;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.drarorix.filehelper.AlertGame;
import com.drarorix.filehelper.android.AlertActivity;
import com.drarorix.filehelper.android.AlertBroadcastReceiver;
import com.drarorix.filehelper.database.SqliteManager;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.ui.BaseScreen;
import com.drarorix.filehelper.ui.actors.FileItemActor2;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.ui.actors.ScrollGroup;
import com.drarorix.filehelper.ui.actors.UrlImgCallBack;
import com.drarorix.filehelper.utils.FileTypeUtils;
import com.drarorix.filehelper.utils.ImageWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FileItemActor一列
 * 
 */
public class FileItemPage2 extends ScrollPage implements AlertBroadcastReceiver.AlertReceiverCallBack {
	/**
	 * The number of list items, which must stay in step with the item names 0 to count-1.
	 */
	private int count;
	private AlertBroadcastReceiver receiver = null;
	private Timer timer;
	/**
	 * The position of the top item, captured in doAddNewOne as the spot where a new item goes.
	 */
	private float firstItemX;
	private float firstItemY;

	/**
	 * The item size used by doAddNewOne; the local variables in addViews shadow these fields.
	 */
	private float itemWidth;
	private float itemHeight;
	private SqliteManager sqliteManager;

	public FileItemPage2() {
		super();

		// The viewport is 360 wide and 1000 high. scrollSpeed is the larger side divided by 95,
		// about 10.5, and the camera is centred at (180, 500).
		screenHeight = 1000;
		screenWidth = 360;
		scrollSpeed = Math.max(screenHeight, screenWidth) / 95f;
		camera = new OrthographicCamera(screenWidth, screenHeight);
		camera.position.set(screenWidth / 2, screenHeight / 2, 0);
		camera.project(new Vector3(screenWidth, screenHeight, 0));
		camera.update();

		timer = new Timer();

		// The database opened here stays open until dispose closes it.
		sqliteManager = new SqliteManager(AlertActivity.getInstance());
		sqliteManager.open();

		receiver = new AlertBroadcastReceiver();
		receiver.setListener(this);
		IntentFilter intentFilter = new IntentFilter();
		// Alert broadcasts arrive through onback. A registration failure is ignored, in which case
		// the list shows only the stored entries.
		intentFilter.addAction("com.drarorix.filehelper.action.alert");
		try {
			AlertActivity.getInstance().registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
		}

		// The image loader gets its context here, before any item fetches an image.
		ImageWorker.getInstance().setContext(AlertActivity.getInstance());
	}

	/**
	 * Turns each row into a FileEntity. The filetype column holds the enum ordinal written by
	 * onFileUpLoadEnd, so the cases must follow the declaration order of FileEntity.FileType.
	 * Values outside 0 to 9 leave the type as FileEntity sets it.
	 */
	public void fetchData() {
		ArrayList<FileEntity> list = new ArrayList<>();
		Cursor cursor = sqliteManager.queryAll();
		while (cursor.moveToNext()) {
			FileEntity fileEntity = new FileEntity();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int fileType = cursor.getInt(cursor.getColumnIndex("filetype"));
			String path = cursor.getString(cursor.getColumnIndex("path"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			fileEntity.setName(name);
			fileEntity.setFilePath(path);
			fileEntity.setTime(time);

			switch (fileType) {
			case 0:
				fileEntity.setfType(FileEntity.FileType.apk);
				break;
			case 1:
				fileEntity.setfType(FileEntity.FileType.img);
				break;
			case 2:
				fileEntity.setfType(FileEntity.FileType.video);
				break;
			case 3:
				fileEntity.setfType(FileEntity.FileType.mp3);
				break;
			case 4:
				fileEntity.setfType(FileEntity.FileType.none);
				break;
			case 5:
				fileEntity.setfType(FileEntity.FileType.txt);
				break;
			case 6:
				fileEntity.setfType(FileEntity.FileType.wps_word);
				break;
			case 7:
				fileEntity.setfType(FileEntity.FileType.wps_excel);
				break;
			case 8:
				fileEntity.setfType(FileEntity.FileType.wps_ppt);
				break;
			case 9:
				fileEntity.setfType(FileEntity.FileType.wps_pdf);
				break;
			}

			list.add(fileEntity);
		}
		cursor.close();
		addViews(list);
	}

	/**
	 * Stacks items from the group's height downward: item i sits at height − 284·(i+1) − 25·i.
	 * With a height of 1000, the first item sits at 716 and the second at 407.
	 */
	public void addViews(ArrayList<FileEntity> entitys) {
		int itemGap = 25;
		int itemWidth = 300;
		int itemHeight = 284;
		count = entitys.size();
		int itemY = (int) super.getHeight();
		for (int i = 0; i < count; i++) {
			FileEntity entity = entitys.get(i);
			addview(entity, 30f, itemY - itemHeight * (i + 1) - itemGap * (i),
					itemWidth, itemHeight, i, false);
		}
		// Focus defaults to the top item, and images are fetched only once every item exists.
		if (count > 0) {
			setDefaultFocusStr("fileitem-icon-" + 0);
			fetchImgs();
		}
	}

	private void fetchImgs() {
		for (int i = 0; i < count; i++) {
			Actor actor = findActor("fileitem-icon-" + i);
			if (actor != null && actor instanceof UrlImgCallBack) {
				((UrlImgCallBack) actor).beginFetchImg();
			}
		}
	}

	/**
	 * Creates one FileItemActor2 named by index i. fetchImg lets a single inserted item start its
	 * own image load instead of waiting for fetchImgs.
	 */
	private void addview(FileEntity fileEntity, float itemX, float itemY,
			float itemWidth, float itemHeight, int i, boolean fetchImg) {
		FileItemActor2 fileItemActor = new FileItemActor2();
		fileItemActor.setName("fileitem-icon-" + i);
		fileItemActor.setPosition(itemX, itemY);
		fileItemActor.setSize(itemWidth, itemHeight);
		fileItemActor.setFocusBg("image/alert_item_focus.png");
		fileItemActor.setOrigin(fileItemActor.getWidth() / 2,
				fileItemActor.getHeight() / 2);
		fileItemActor.setData(fileEntity);
		fileItemActor.setFontByText(fileEntity.getName(),
				30);
		fileItemActor.setCamera(camera);
		addActor(fileItemActor);

		if (fetchImg) {
			fileItemActor.beginFetchImg();
		}
	}

	/**
	 * Works out from the focused actor's stage position, margins included, whether it lies outside
	 * the camera's view. Only in that case are the inherited scrollDistance and scrollOrientation
	 * set.
	 */
	@Override
	public void scroll(ScrollGroup.ScrollOrientation scrollOrientation) {
		synchronized (this) {
			Vector2 v = new Vector2();
			Actor curAct = getStage().getKeyboardFocus();
			if (curAct == null) {
				return;
			}
			curAct.localToStageCoordinates(v);

			boolean isScroll = false;
			float scrollDistance = 0;
			switch (scrollOrientation) {
			case down:
				// y is the item's bottom less the bottom margin, measured from the view's bottom
				// edge at camera.y − 500. A negative value means the item lies below the view.
				float y = v.y - getMarginBottom() + screenHeight / 2
						- camera.position.y;
				if (y < 0) {
					isScroll = true;
				}
				scrollDistance = Math.abs(v.y + screenHeight / 2
						- camera.position.y)
						+ getMarginBottom();
				break;
			case up:
				// y1 is the item's top plus the top margin, measured from the view's top edge at
				// camera.y + 500. A positive value means the item sticks out above the view.
				float y1 = v.y + curAct.getHeight() + getMarginTop()
						- screenHeight / 2 - camera.position.y;
				if (y1 > 0) {
					isScroll = true;
				}
				scrollDistance = Math.abs(v.y + curAct.getHeight()
						+ getMarginTop() - screenHeight / 2 - camera.position.y);
				break;
			}
			if (isScroll) {
				this.scrollDistance = scrollDistance;
				this.scrollOrientation = scrollOrientation;
			}
		}
	}

	/**
	 * Maps the item's file type to a MIME type and opens the file with ACTION_VIEW; documents and
	 * the none type get their MIME type from the file name. Any exception ends the call without
	 * opening anything.
	 */
	public synchronized void doOpen(Actor actor) {
		if (actor == null) {
			return;
		}
		String name = actor.getName();
		if (name == null) {
			return;
		}
		if (actor instanceof FileItemActor2) {
			try {
				FileItemActor2 fileItemActor = (FileItemActor2) actor;
				FileEntity fileEntity = fileItemActor.getData();
				String type = "";
				switch (fileEntity.getfType()) {
				case txt:
					type = "text/plain";
					break;
				case img:
					type = "image/*";
					break;
		
				case video:
					type = "video/*";
					break;
	
				case apk:
					type = "application/vnd.android.package-archive";
					break;
			
				case mp3:
					type = "audio/*";
					break;
				case none:
				case wps_excel:
				case wps_pdf:
				case wps_ppt:
				case wps_word:
					type = FileTypeUtils.getInstance().getNoneTypeMime(fileEntity.getName());
					break;
				default:
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(fileEntity.getFilePath())), type);
				List<ResolveInfo> apps = AlertActivity.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
				// The intent is started only if some activity resolves it. FLAG_ACTIVITY_NEW_TASK
				// is needed because it is started from the application context; otherwise the
				// alert activity quits.
				if (apps != null && apps.size() != 0) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AlertActivity.getInstance().getApplicationContext().startActivity(intent);
				} else {
					AlertActivity.getInstance().quit(true);
				}
				
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Moves each existing item one slot down with a 0.55 s move, staggering the tasks by 0.05 s.
	 * Item i goes to firstItemY − 25 − h·(i+1) − 25·i, so with h of 284, item 0 drops by 309 to
	 * where item 1 was.
	 */
	public synchronized void doAddNewOne(FileEntity fileEntity) {
		float delay = 0;

		for (int i = 0; i < count; i++) {
			final Actor curAct = findActor("fileitem-icon-" + i);
			if (curAct != null) {
				if (i == 0) {
					this.firstItemX = curAct.getX();
					this.firstItemY = curAct.getY();
					this.itemWidth = curAct.getWidth();
					this.itemHeight = curAct.getHeight();
				}
				final int nextIndex = i + 1;
				timer.scheduleTask(new Timer.Task() {

					@Override
					public void run() {
						curAct.addAction(Actions.moveTo(curAct.getX(),
								firstItemY - 25 - curAct.getHeight() * (nextIndex)
										- 25 * (nextIndex - 1), 0.55f));
					}
				}, delay);
				delay += 0.05f;
			}
		}

		// An empty list has no top item to copy from, so the size and position take addViews'
		// defaults and the new item becomes the default focus.
		if (count == 0) {
			itemWidth = 300;
			itemHeight = 284;
			this.firstItemX = 30;
			setDefaultFocusStr("fileitem-icon-0");
			this.firstItemY = getHeight() - itemHeight;
		}
		// The new item is first named with index count+1, which no existing item has. With two
		// items, it is named 3, items 1 and 0 become 2 and 1, and then 3 becomes 0.
		addview(fileEntity, firstItemX, firstItemY, itemWidth, itemHeight,
				count + 1, true);
		count++;

		// Renames from the highest index down so that each new name is already free. The explicit
		// focus neighbours are cleared because every position has shifted.
		for (int i = count - 2; i >= 0; i--) {
			Actor actor = findActor("fileitem-icon-" + i);
			if (actor != null) {
				actor.setName("fileitem-icon-" + (i + 1));
				((FocusActor) actor).setNextFocusDown(null);
				((FocusActor) actor).setNextFocusUp(null);
				((FocusActor) actor).setNextFocusLeft(null);
				((FocusActor) actor).setNextFocusRight(null);
			}
		}

		Actor actor = findActor("fileitem-icon-" + count);
		if (actor != null) {
			actor.setName("fileitem-icon-" + 0);
		}

		// If a list item holds focus, focus moves to the new top item and the view scrolls up to
		// show it.
		Screen screen = AlertGame.getInstance().getScreen();
		if (screen instanceof BaseScreen) {
			BaseScreen bScreen = (BaseScreen) screen;
			Actor focus = bScreen.getFocusActor();
			if (focus != null) {
				String name = focus.getName();
				if (null == name) {
					return;
				}
				if (name.contains("fileitem-icon-")) {
					bScreen.focusChange("fileitem-icon-" + 0,
							(FocusActor) focus);
					scroll(ScrollGroup.ScrollOrientation.up);
				}
			}
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void dispose() {
		// Besides the superclass cleanup, closes the database and unregisters the alert receiver,
		// ignoring any failure to unregister.
		super.dispose();
		sqliteManager.close();
		try {
			AlertActivity.getInstance().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Waits 0.55 s on the timer, then stores the entry with its type ordinal and adds it on top of
	 * the list.
	 */
	public void onFileUpLoadEnd(final FileEntity fileEntity) {
		timer.scheduleTask(new Timer.Task() {

			@Override
			public void run() {
				sqliteManager.insertData(fileEntity.getName(), fileEntity
						.getfType().ordinal(), fileEntity.getFilePath(),
						fileEntity.getTime(), fileEntity.getSize());
				doAddNewOne(fileEntity);
			}
		}, 0.55f);
	}

	@Override
	public void onback(FileEntity fileEntity) {
		onFileUpLoadEnd(fileEntity);

	}

}

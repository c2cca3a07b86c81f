/*
 * Builds the recommended-apps screen: a header ShareView, a hidden failure tip and a five-column
 * GridView of AppTile cells, driven by an anonymous KeyHandler for remote keys. loadData takes the
 * app list from the activity's intent extra or, when that is empty, from LoadRecomandApps.
 * addToView then turns the list into at most ten tiles, which are posted to the adapter on the UI
 * thread. Each tile is tagged "ap-N" by grid position; the key methods parse N from the focused
 * tile's tag, move focus through RecommandAppActivity and update the "position/total" counter in
 * the header. Download and install events arrive keyed by package name and are forwarded to the
 * matching tile in the tiles map.
 */
package com.tv.project.libs.apprecomand.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorix.filehelper.R;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.utils.Tool;
import com.tv.project.libs.apprecomand.RecommandAppActivity;
import com.tv.project.libs.apprecomand.bean.AppBean;
import com.tv.project.libs.apprecomand.business.LoadRecomandApps;
import com.tv.project.libs.apprecomand.factory.Factory;
import com.tv.project.libs.apprecomand.http.Complete;
import com.tv.project.libs.apprecomand.http.HttpErrorType;
import com.tv.project.libs.apprecomand.http.ImageDownloader;
import com.tv.project.libs.apprecomand.http.JSONDownloader;
import com.tv.project.libs.apprecomand.util.Axis;

import java.util.ArrayList;
import java.util.HashMap;

public class Main extends RelativeLayout implements Screen {
	/**
	 * When true, the scroll listener leaves the grid selection alone after scrolling stops.
	 */
	public static boolean isMouse = false;
    private final int NUM_COLUMNS = 5;
    private GridView grid;
    /**
     * Filled by loadHost with the ';'-separated parts of the downloaded response; stays null until
     * that completes.
     */
    public static String[] ip;
    private final int ITEM_WIDTH = Axis.scaleX(334);
    private final int ITEM_HEIGHT = Axis.scaleY(407);
    /**
     * Tiles keyed by package name, so the download and install callbacks below can find the tile
     * for a given fileid.
     */
    private HashMap<String, AppTile> tiles = new HashMap<String, AppTile>();
    private ShareView shareView;
    private boolean isChineseDev;
    /**
     * Number of tiles shown, used as the total in the header counter.
     */
    private int totalCount;
    private KeyHandler keyhandler;
    private ListAdaptor adapter;
    private LinearLayout tip;
    /**
     * True after a failed load; the OK key then calls reload instead of clicking a tile.
     */
    protected boolean nodata;

    public Main(Context context) {
        super(context);
        isChineseDev = Tool.isLunageSettingChinese();
        shareView = new ShareView(context);

        shareView.setTitle(isChineseDev ? "应用推荐" : "Recomanded Apps");
        shareView.setChooseTitle("");
        super.addView(shareView);
        tip = new LinearLayout(context);
        tip.setOrientation(LinearLayout.VERTICAL);
        tip.setVisibility(View.INVISIBLE);
        TextView tipText = new TextView(context);
        tipText.setText(isChineseDev ? "获取网络数据失败" : "fetch data fail");
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(40f);
        tip.addView(tipText);
        super.addView(tip, Factory
                .createAnchorParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        768));
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Equal gaps: the width left after a 220-unit margin and five item widths is split into
        // six gaps, one at each side and four between columns; if the width were 1920 and scaling
        // one-to-one, (1920 - 220 - 1670) / 6 = 5.
        int dim = (Axis.getWidth() - Axis.scaleX(220) - ITEM_WIDTH * NUM_COLUMNS) / (1 + NUM_COLUMNS);
        grid = (GridView) mInflater.inflate(R.layout.grid, null);
        // the keys go to the activity's KeyHandler, not to the grid's own selection
        grid.setFocusable(false);
        grid.setColumnWidth(ITEM_WIDTH);
        grid.setNumColumns(NUM_COLUMNS);
        grid.setHorizontalSpacing(dim);
        grid.setVerticalSpacing(dim);
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// After a scroll settles, this re-selects the grid item whose index is parsed from
				// the focused tile's "ap-N" tag, so the selection follows focus rather than the
				// scroll position.
				if(scrollState == SCROLL_STATE_IDLE && keyhandler.getCur() != null && !isMouse){
					//重新获取焦点
					 String[] info = ((String)keyhandler.getCur().getTag()).split("-");
		                int index = Integer.parseInt(info[1]);
		                grid.setSelection(index);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        super.addView(grid, Factory
                .createRelativeLayoutParams(110, 180, 1700, 1080 - 180));
        adapter = new ListAdaptor();
        grid.setAdapter(adapter);
        keyhandler = new KeyHandler(this) {
            @SuppressLint("NewApi")
            @Override
            public void down() {
                // With nothing focused, any arrow key just puts focus on the first tile.
                if (cur == null) {
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
                String[] info = ((String)cur.getTag()).split("-");
                int index = Integer.parseInt(info[1]);
                // Moves only when a full row exists below; with 10 tiles, index 4 goes to 9 while
                // index 5 stays put. The counter is 1-based, hence the extra +1.
                if (index < adapter.getCount() - NUM_COLUMNS) {
                    RecommandAppActivity.getInstance().waitFocus("ap-" + (index + NUM_COLUMNS));
                    grid.smoothScrollToPosition(index + NUM_COLUMNS);
                    showShooseItem(index + NUM_COLUMNS +1, totalCount, false);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void up() {
                if (cur == null) {
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
                String[] info = ((String)cur.getTag()).split("-");
                int index = Integer.parseInt(info[1]);
                // Rows above exist only from index 5 on; for example, index 7 moves to 2 and the
                // counter shows 3.
                if (index >= NUM_COLUMNS) {
                    RecommandAppActivity.getInstance().waitFocus("ap-" + (index - NUM_COLUMNS));
                    grid.smoothScrollToPosition(index - NUM_COLUMNS);
                    showShooseItem(index - NUM_COLUMNS +1, totalCount, false);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void right() {
                if (cur == null) {
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
                String[] info = ((String)cur.getTag()).split("-");
                int index = Integer.parseInt(info[1]);
                // Right steps by index, so the last tile of a row moves to the first tile of the
                // next row; the counter shows index + 2 because the new index is index + 1 and the
                // count is 1-based.
                if (index < adapter.getCount() - 1) {
                    RecommandAppActivity.getInstance().setFocus("ap-" + (index + 1));
                    grid.smoothScrollToPosition(index + 1);
                    showShooseItem( index + 2, totalCount, false);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void left() {
                if (cur == null) {
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
                String[] info = ((String)cur.getTag()).split("-");
                int index = Integer.parseInt(info[1]);
                if (index > 0) {
                    RecommandAppActivity.getInstance().setFocus("ap-" + (index - 1));
                    grid.smoothScrollToPosition(index - 1);
                    // The new index is index - 1, so its 1-based position is index itself.
                    showShooseItem( index, totalCount, false);
                }
            }

			@Override
			public void ok() {
				// After a failed load, OK retries the load instead of clicking.
				if(nodata){
					reload();
					return;
				}
				if (cur == null) {
                    RecommandAppActivity.getInstance().setFocus("ap-0");
                    return;
                }
				// Only AppTile focus targets are clicked; any other focused view is ignored.
				if(cur instanceof AppTile){
                    ((AppTile) cur).doClick();
				}
			}

			@Override
			public void back() {
				RecommandAppActivity.getInstance().quit();
			}
        };
    }
    /**
     * Clears the failure state and swaps in an empty adapter before loading again, so old cells
     * are dropped from the grid.
     */
    protected void reload(){
    	nodata = false;
    	tip.setVisibility(View.INVISIBLE);
    	adapter = new ListAdaptor();
        grid.setAdapter(adapter);
        loadData();
    }
    /**
     * Downloads a host list and stores its ';'-separated parts in ip; a null result is ignored,
     * and a non-string result is swallowed by the catch, leaving ip unchanged.
     */
    public void loadHost(){
        JSONDownloader.start("http://119.29.29.29/d?dn=store.example", new Complete() {
			@Override
			public void complete(Object obj) {
				if (obj == null) {
					return;
				}
				try {
					ip = ((String) obj).split(";");
				} catch (Exception e) {
				}
			}
		});
    }
    /**
     * Both outcomes go through addToView; an error passes null, which shows the failure tip.
     */
    private void getDataFromServer(){
    	LoadRecomandApps.getInstance().startLoadApps(
				AndroidLauncher.getInstance(),
				new LoadRecomandApps.OnLoadRecomandAppsBack() {
					@Override
					public void onLoadAppsProgress(AppBean bean) {
					}
					@Override
					public void onLoadAppsEror(HttpErrorType type) {
						addToView(null);
					}
					@Override
					public void onLoadAppsEnd(ArrayList<AppBean> list) {
						addToView(list);
					}
					@Override
					public void onLoadAppsBegin() {
					}
				});
    }
    public void loadData() {
    	// Apps handed over in the activity's intent take priority; an absent or empty list falls
    	// back to the server.
    	ArrayList<AppBean> recommandApps = RecommandAppActivity.getInstance().getIntent().getParcelableArrayListExtra("recomandApps");
    	if(recommandApps != null && recommandApps.size() > 0)
    		addToView(recommandApps);
    	else
    		getDataFromServer();
    }
    private void addToView(ArrayList<AppBean> list){
    	// A null list means the load failed: nodata is set so that OK reloads, and the tip is
    	// shown on the UI thread.
    	if(list == null){
    		nodata = true;
	    	RecommandAppActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tip.setVisibility(View.VISIBLE);
				}
			});
	    	return;
    	}
    	ArrayList<AppTile> installedTiles = new ArrayList<AppTile>();
    	int count = 0;
		int all = list.size();
		
		for(int i  = 0; i < all; i++){
			AppBean bean = list.get(i);
            AppTile t = new AppTile(RecommandAppActivity.getInstance());
            String url = bean.getIconUrl();
            // The icon key is the last path segment of the URL without its extension, the name
            // ImageDownloader saves it under, so ".../a/b.png" gives "b".
            t.setIcon(url.substring(url.lastIndexOf("/") + 1).replaceAll("\\.[^.]*$", ""));
            ImageDownloader.getInstance().start(url, t);
            t.setName(bean.getTitle());
            t.setUrl(bean.getDbUrl());
            t.setId(bean.getAppid());
            t.setPackname(bean.getPackName());
            t.setAppCode(bean.getAppCode());
            t.setVer(bean.getAppVer());
            // New or updatable apps are placed first, tagged from ap-0 upward; installed,
            // up-to-date apps are held back for filling.
            if( !t.checkInstalled() || t.isUpdate())
            {
	            RelativeLayout view = new RelativeLayout(RecommandAppActivity.getInstance());
	            view.addView(t, new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
	            
	            t.setTag("ap-" + count);
	            count ++;
	            addTile(view);
            	tiles.put(t.getPackname(), t);
            }else{
            	installedTiles.add(t);
            }
            // Ten tiles at most; once ten new or updatable apps are placed, the rest of the list
            // is not examined.
            if(count == 10)
            	break;
        }
		// fill the remaining slots with already installed apps
		if(count < 10){
			// i continues the tag numbering after the new tiles while j walks the held-back list;
			// with 4 new tiles and 8 installed ones, tags ap-4 to ap-9 go to the first 6 installed
			// apps.
			for(int i= count,j=0; i < 10 && j < installedTiles.size(); i++,j++){
				AppTile t = installedTiles.get(j);
				t.setTag("ap-" + i);
				RelativeLayout view = new RelativeLayout(RecommandAppActivity.getInstance());
	            view.addView(t, new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
	            addTile(view);
				tiles.put(t.getPackname(), t);
			}
		}
        // The counter total is the number of tiles added, at most 10.
        totalCount = Math.min(10, count + installedTiles.size());
        // The counter starts at position 1, with isReset true so that postInvalidate is used,
        // which works from any thread.
        showShooseItem(1, totalCount, true);
        RecommandAppActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Queued on the UI thread after the tile additions, so the first tile gets focus.
				RecommandAppActivity.getInstance().waitFocus("ap-" + 0);
			}
		});
        nodata = false;
    }
    protected void addTile(final View t){
    	// Adapter changes are made on the UI thread whichever thread calls addTile.
    	RecommandAppActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.addItem(t);
		        adapter.notifyDataSetChanged();
		        adapter.notifyDataSetInvalidated();
			}
		});
    }
    @Override
    public void keyHandler(int keycode) {
        keyhandler.handle(keycode);
    }
    @Override
    public KeyHandler getKeyHandler() {
        return keyhandler;
    }
    @Override
	public void onStart(String fileid, int total) {
		// fileid is matched against package names; ids with no tile are ignored, here and in the
		// callbacks below.
		AppTile t = tiles.get(fileid);
		if (t != null)
			t.onStart(total);
	}

	@Override
	public void onDownloadSize(String fileid, int downloadsize) {
		AppTile t = tiles.get(fileid);
		if (t != null)
			t.onDownloadSize(downloadsize);
	}

	@Override
	public void onEnd(String fileid) {
		AppTile t = tiles.get(fileid);
		if (t != null)
			t.onEnd();
	}

	public void installed(String fileid) {
		AppTile t = tiles.get(fileid);
        if (t != null)
            t.installed();
	}

	public void uninstalled(String fileid) {
		AppTile t = tiles.get(fileid);
        if (t != null)
            t.uninstalled();
	}
	/**
	 * Formats the header counter: index 3 and total 10 give "3/10" in English, and the same
	 * numbers wrapped in Chinese words otherwise. postInvalidate is used when isReset is set,
	 * invalidate otherwise.
	 */
	private void showShooseItem(int index, int total,boolean isReset){
		shareView
        .setChooseTitle(String.format("%s%d%s%d%s", isChineseDev ? "第" : "",
                index, isChineseDev ? "个/共" : "/", total, isChineseDev ? "个"
                        : ""));
		if(isReset)
			shareView.postInvalidate();
		else
			shareView.invalidate();
	}

	@Override
	public String getDefaultFocus() {
		// Tag of the first tile, matching the first tag addToView hands out.
		return "ap-0";
	}

	@Override
	public View getView() {
		return this;
	}
}

/*
 * Shows the stored file records as a vertical, keyboard-driven list of rows, each with an icon,
 * name, size, time and Open and Delete buttons. fetchData reads the database rows into
 * initDataList, and addOnePage posts batches of them to addViews on the render thread, while
 * alreadyAddPos and count track how far the list is shown. Lookups go by actor names that end in
 * the row's position, so doAddNewOne and doDelete rename every row they shift. Focus moves through
 * onItemSelectChanged, which scrolls, ripples nearby rows and pages in more, while
 * clearAndFetchNew keeps images loaded only near the focus. The receiver callback onback stores a
 * new file and inserts it as row 0.
 */
package com.drarorix.filehelper.ui.actors.pages;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.drarorix.filehelper.StartGame;
import com.drarorix.filehelper.android.AlertBroadcastReceiver;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.database.SqliteManager;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.ui.AlbumnScreen;
import com.drarorix.filehelper.ui.BaseScreen;
import com.drarorix.filehelper.ui.DownScreen;
import com.drarorix.filehelper.ui.actors.BaseActor;
import com.drarorix.filehelper.ui.actors.BaseGroup;
import com.drarorix.filehelper.ui.actors.FileButtonActor;
import com.drarorix.filehelper.ui.actors.FileItemActor;
import com.drarorix.filehelper.ui.actors.FileSizeActor;
import com.drarorix.filehelper.ui.actors.FileTimeActor;
import com.drarorix.filehelper.ui.actors.FocusActor;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.ScrollGroup;
import com.drarorix.filehelper.ui.actors.TextActor;
import com.drarorix.filehelper.ui.actors.ToastActor;
import com.drarorix.filehelper.ui.actors.UrlImgCallBack;
import com.drarorix.filehelper.utils.AppConfig;
import com.drarorix.filehelper.utils.Axis;
import com.drarorix.filehelper.utils.FileTypeUtils;
import com.drarorix.filehelper.utils.ImageWorker;
import com.drarorix.filehelper.utils.StringUtils;
import com.drarorix.filehelper.utils.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 文件列表页
 */
public class FileItemPage extends ScrollPage implements AlertBroadcastReceiver.AlertReceiverCallBack {

    /**
     * Number of row groups on the page; row names run from 0 to count-1, and addViews numbers each
     * new batch from here.
     */
    private int count = 0;
    /**
     * Database rows as of the last fetchData; rows inserted later through onback only appear in it
     * after another fetchData.
     */
    private ArrayList<FileEntity> initDataList;
    /**
     * Size of initDataList when it was last read; addOnePage stops once alreadyAddPos reaches
     * initTotal-1.
     */
    private int initTotal = 0;
    /**
     * Index in initDataList of the last row shown, or -1 when none is, so addOnePage then starts
     * at row 0.
     */
    private int alreadyAddPos = -1;
    /**
     * Rows per page, and also how many rows fetchImgs loads and how many old rows doAddNewOne
     * keeps after an insert.
     */
    private final int SINGLE_PAGE_COUNT = 15;
    /**
     * Set until the first batch arrives, which loads the first page's images and fixes
     * firstOnePosY.
     */
    private boolean isFirstAddData = true;
    /**
     * True while a batch is posted or being built, so focus moves and deletes don't queue a second
     * page on top of it.
     */
    private boolean isAdding;
    /**
     * Row size in design units; with the 30-unit gap used in the layout formulas, rows sit 254
     * units apart.
     */
    private float itemWidth = 1690f;
    private float itemHeight = 224f;
    /**
     * Left edge of inserted rows; it is never assigned here and keeps Java's default of 0.
     */
    private float firstOnePosX;
    /**
     * Y of row 0, getHeight() minus itemHeight; every slide and wave target is worked out from it.
     */
    private float firstOnePosY;
    /**
     * Runs the remove step of doDelete and the insert of onback. libgdx runs Timer tasks on the
     * render thread, so the actor changes inside them happen there; separate timers let slides or
     * image loads be cleared without dropping a pending insert.
     */
    private Timer timer;
    /**
     * Holds the staggered row slides of inserts and deletes.
     */
    private Timer slideTimer;
    /**
     * Holds the delayed fetchImgs after an insert.
     */
    private Timer fetchImgTimer;
    private SqliteManager sqliteManager;
    private AlertBroadcastReceiver receiver = null;
    /**
     * Icons that may currently hold an image; clearAndFetchNew unloads those that fall outside the
     * focus window and rebuilds the list.
     */
    private ArrayList<FileItemActor> fetchImgList = new ArrayList<FileItemActor>();
    /**
     * Adds up to 0.05 s of jitter to each insert delay in onback.
     */
    private Random random = new Random();
    /**
     * Time of the last accepted delete, for the 850 ms debounce in doDelete.
     */
    private long lastDeleteTime;

    /**
     * Opens the database for the page's whole lifetime (dispose closes it) and registers this page
     * as the listener for the two broadcast actions.
     */
    public FileItemPage() {
        super();
        // Scroll speed scales with the design height; a design height of 1080 would give 4.5.
        setScrollSpeed(Axis.DesHeight/240f);
        setRollBackDistance(80);
        timer = new Timer();
        slideTimer = new Timer();
        fetchImgTimer = new Timer();
        sqliteManager = new SqliteManager(AndroidLauncher.getInstance());
        sqliteManager.open();
        receiver = new AlertBroadcastReceiver();
        receiver.setListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarorix.filehelper.action.alert");
        filter.addAction("com.drarorix.filehelper.action.closeMain");
        // A failed registration is ignored; the page then gets no onback calls from this receiver.
        try{
            AndroidLauncher.getInstance().registerReceiver(receiver, filter);
        }catch (Exception e){
        }
        // The image loader is given the activity context before any icon starts fetching.
        ImageWorker.getInstance().setContext(AndroidLauncher.getInstance());
    }

    /**获取初始数据*/
    public ArrayList<FileEntity> getInitDataList() {
        // Null until fetchData first runs.
        return initDataList;
    }
    /**从数据库读取尚未显示的初始数据*/
    public void fetchData(boolean doAddPage) {
        if(initDataList != null){
            initDataList.clear();
        }
        // A fresh list is made on each call, so the whole table is read again rather than only new
        // rows.
        initDataList = new ArrayList<FileEntity>();
        // Every row is read in one pass and the cursor is closed after the loop.
        Cursor cursor= sqliteManager.queryAll();
        while (cursor.moveToNext()) {
            FileEntity fileEntity = new FileEntity();
            String name = cursor.getString(cursor .getColumnIndex("name")); //获取名字
            int filetype = cursor.getInt(cursor.getColumnIndex("filetype"));//获取filetype
            String path = cursor.getString(cursor .getColumnIndex("path"));
            String time = cursor.getString(cursor .getColumnIndex("time"));
            String size = cursor.getString(cursor .getColumnIndex("size"));
            fileEntity.setName(name);
            fileEntity.setFilePath(path);
            fileEntity.setTime(time);
            fileEntity.setSize(size);
            // onback stores the enum's ordinal, so a stored type only reads back as the same type
            // if FileType declares its constants in the order of these cases.
            switch (filetype) {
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

                // Any other stored value sets no type here.
                default:
                    break;
            }
            initDataList.add(fileEntity);
        }
        cursor.close();
        // The next two fields assume the first count rows of the list are the ones already on
        // screen; with 15 rows shown, alreadyAddPos becomes 14 and the next page starts at row 15.
        initTotal = initDataList.size();
        alreadyAddPos = count-1;
        // Passing false only reloads the list, as doAddNewOne does when it needs fresh rows
        // without a new batch.
        if(doAddPage) addOnePage();
    }

    /**
     * Builds the album's list from the image rows (type 1) only, for doOpen; it returns null when
     * there is no database manager.
     */
    private ArrayList<FileEntity> getImgsList(){
        if(sqliteManager == null){
            return null;
        }
        ArrayList<FileEntity> imgList = new ArrayList<FileEntity>();
        Cursor cursor= sqliteManager.queryByType(1);
        while (cursor.moveToNext()) {
            FileEntity fileEntity = new FileEntity();
            String name = cursor.getString(cursor .getColumnIndex("name")); //获取名字
            String path = cursor.getString(cursor .getColumnIndex("path"));
            String time = cursor.getString(cursor .getColumnIndex("time"));
            String size = cursor.getString(cursor .getColumnIndex("size"));
            fileEntity.setName(name);
            fileEntity.setFilePath(path);
            fileEntity.setTime(time);
            fileEntity.setSize(size);
            fileEntity.setfType(FileEntity.FileType.img);
            imgList.add(fileEntity);
        }
        return imgList;
    }

    private int bIndex,eIndex;
    /**加入一页*/
    private synchronized boolean addOnePage() {
        // Picks the next range after alreadyAddPos: fifteen rows, or every remaining row once
        // sixteen or fewer are left. With 40 rows the ranges are 0–14, 15–29 and 30–39, after
        // which it returns false; with 16 rows one batch of all 16 is made. With an empty table,
        // alreadyAddPos -1 gives beginIndex 0 and endIndex -1, so an empty subList reaches
        // addViews, which then shows the no-data hint.
        if (alreadyAddPos < 0 || alreadyAddPos < initTotal - 1) {
            int beginIndex = alreadyAddPos + 1;
            int endIndex = alreadyAddPos +SINGLE_PAGE_COUNT;
            if ((initTotal-1) - beginIndex <= SINGLE_PAGE_COUNT) {
                endIndex = initTotal - 1;
            }
            bIndex = beginIndex;
            eIndex = endIndex;
            // Actors are added on the render thread. The runnable reads bIndex and eIndex when it
            // runs, not when it is posted, so isAdding holds off another page until then.
            isAdding = true;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    addViews(bIndex, initDataList.subList(bIndex, eIndex+1));
                }
            });
            // True means a batch was posted, not that its rows exist yet.
            return true;
        } else {
            return false;
        }
    }
    /**把一批数据添加为列表条目*/
    public synchronized void addViews(int beginIndex, List<FileEntity> initIitemList){
        // Set again here because addViews is public and may be called without addOnePage.
        isAdding = true;
        // Rows are laid out down from the group's top: row n's y is height - (n+1)*224 - n*30, so
        // with a height of 1080 row 0 sits at 856 and row 1 at 602.
        int minHeightPos =  (int) super.getHeight();
        for (int i = 0; i < initIitemList.size(); i++) {
            // Numbering continues after the rows already shown, which keeps every row name unique.
            int index = i+ count;
            int ypos = minHeightPos-(index+1)*224 - index*30;
            // Rows start without an image and with size and time hidden; fetchImgs or
            // clearAndFetchNew fill them in later.
            addview(initIitemList.get(i), 0, ypos, itemWidth, itemHeight, index, false, false);
            // The very first row gets default focus on its Open button, on this page and on the
            // current screen, and its label gets the setNeedMargreen flag that the focused row
            // carries.
            if(index == 0){
                setDefaultFocusStr("fileitem-bt1-0");
                Screen screen = StartGame.getInstance().getScreen();
                if(screen != null && screen instanceof BaseScreen){
                    ((BaseScreen) screen).setDefaultFocus("fileitem-bt1-0");
                    ((BaseScreen) screen).FocusDefaultActorOn();
                }
                Actor actor = findActor("fileitem-label-0");
                if(actor != null){
                    ((TextActor)actor).setNeedMargreen(true);
                }
            }
        }
        // count grows before alreadyAddPos is set, e.g. beginIndex 15 with 15 rows leaves
        // alreadyAddPos at 29.
        count+= initIitemList.size();
        alreadyAddPos = beginIndex + initIitemList.size() -1;
        // Still no rows after a batch means the table is empty: focus goes to the help button and
        // the parent MPage shows its empty hint.
        if(count == 0){
            Screen screen = StartGame.getInstance().getScreen();
            if(screen != null && screen instanceof BaseScreen){
                ((BaseScreen) screen).setDefaultFocus("filePage-helpbt");
                ((BaseScreen) screen).FocusDefaultActorOn();
            }
            ((MPage)getParent()).showNoDataHint();
            isAdding = false;
            return;
        }
        // Only the first non-empty batch loads images here and fixes row 0's position, which
        // matches the layout formula above.
        if(isFirstAddData){
            fetchImgs();
            isFirstAddData = false;
            firstOnePosY = getHeight() - itemHeight;
        }
        isAdding = false;
    }

    /**
     * Starts image loading for the first min(count, 15) rows and rebuilds fetchImgList from them;
     * with 4 rows, end is 3 and rows 0 to 3 are loaded.
     */
    private void fetchImgs(){
        int end;
        if (count <SINGLE_PAGE_COUNT) {
            end = count-1;
        }else {
            end =  SINGLE_PAGE_COUNT-1;
        }
        if(fetchImgList != null) fetchImgList.clear();
        for (int i = 0;i<=end;i++) {
            // Only icons that implement UrlImgCallBack are loaded; size and time are found through
            // the label's parent row because their names carry no index.
            Actor actor = findActor("fileitem-icon-"+i);
            if(actor != null && actor instanceof UrlImgCallBack){
                ((UrlImgCallBack) actor).beginFetchImg();
                fetchImgList.add((FileItemActor) actor);
                Actor label = findActor("fileitem-label-"+i);
                if(label != null){
                    ((TextActor)label).initFont();
                    actor = label.getParent().findActor("fileitem-time");
                    if(actor != null){
                        actor.setVisible(true);
                    }
                    actor = label.getParent().findActor("fileitem-size");
                    if(actor != null){
                        actor.setVisible(true);
                    }
                }
            }
        }
    }
    /**添加单个条目 */
    private void addview(FileEntity fileEntity, final float x, final float y, final float w, final float h, final int index, boolean showIamge, boolean animo) {
        // Builds one row group whose name, and the names of its icon, label and two buttons, end
        // in index; other methods parse or look up these names, so index must match the row's
        // slot. showImage starts the image at once and animo draws size and time right away, as
        // doAddNewOne asks; addViews passes false for both.
        BaseGroup item = new BaseGroup();
        item.setPosition(x, y);
        item.setSize(w, h);
        item.setName("fileitem-"+index);
        item.setNeedClip(false);
        // A centred origin makes the scale-out in doDelete shrink the row toward its middle.
        item.setOrigin(item.getWidth()/2, item.getHeight()/2);
        addActor(item);
        BaseActor background = new ImageActor();
        background.setBack("image/item_bg.png");
        background.addInAdapterScreen(0, 0, w, h);
        background.setEnable(false);
        item.addActor(background);
        FileItemActor contentIcon = new FileItemActor();
        contentIcon.setName("fileitem-icon-" + index);
        contentIcon.setPosition(24, 24);
        contentIcon.setSize(312, 176);
        contentIcon.setEnable(false);
        contentIcon.setOrigin(contentIcon.getWidth()/2, contentIcon.getHeight()/2);
        // The FileEntity lives on the icon, and doOpen and doDelete read it back from there.
        contentIcon.setData(fileEntity);
        item.addActor(contentIcon);

        TextActor fileName = new TextActor();
        fileName.setName("fileitem-label-" + index);
        fileName.addInAdapterScreen(360, 117, 650, 60);
        // animo picks setFontByText; otherwise setTextAndSize is used, as for rows that are paged
        // in.
        if(animo){
            fileName.setFontByText(fileEntity.getName(), 42);
        }else{
            fileName.setTextAndSize(fileEntity.getName(), 42);
        }
        fileName.setTextAlign(TextActor.TEXT_ALIGN.left);
        fileName.setTextMarginLeft(10);
        fileName.setEnable(false);
        item.addActor(fileName);
        FileSizeActor fileSize = new FileSizeActor();
        // fileitem-size and fileitem-time carry no index, so renaming a row leaves them alone and
        // they are reached through the row group.
        fileSize.setName("fileitem-size");
        fileSize.addInAdapterScreen(360, 57, 350, 50);
        String preSize  = Tool.isLunageSettingChinese() ? "文件大小:  " : "file size: ";
        fileSize.setFontByText(preSize+fileEntity.getSize(), 24);
        fileSize.setTextAlign(TextActor.TEXT_ALIGN.left);
        fileSize.setTextMarginLeft(10);
        fileSize.setEnable(false);
        fileSize.setVisible(animo);
        item.addActor(fileSize);

        FileTimeActor timeActor = new FileTimeActor();
        timeActor.setName("fileitem-time");
        timeActor.addInAdapterScreen(360, 20, 350, 50);
        timeActor.setFontByText(fileEntity.getTime()+"", 24);
        timeActor.setTextAlign(TextActor.TEXT_ALIGN.left);
        timeActor.setTextMarginLeft(10);
        timeActor.setEnable(false);
        timeActor.setVisible(animo);
        item.addActor(timeActor);

        // The file's presence is checked only when the row is built, so a file removed later shows
        // no hint until its row is built again.
        if(!new File(fileEntity.getFilePath()).exists()){
            TextActor textActor = new TextActor();
            textActor.addInAdapterScreen(650, 27, 650, 50);
            textActor.setFontByText(Tool.isLunageSettingChinese() ? "(文件已丢失)" : "(file missing)", 30);
            textActor.setFontColor(Color.RED);
            textActor.setTextAlign(TextActor.TEXT_ALIGN.left);
            textActor.setTextMarginLeft(10);
            textActor.setEnable(false);
            item.addActor(textActor);
        }

        //打开文件的按钮
        FileButtonActor bt1 = new FileButtonActor();
        bt1.setBack("image/item_bt_bg.png");
        bt1.setFocusBg("image/item_bt_focus.png");
        bt1.setName("fileitem-bt1-"+index);
        String desBt1 = Tool.isLunageSettingChinese() ? "打开" : "Open";
        bt1.setFontByText(desBt1, 40);
        bt1.addInAdapterScreen(1150, 12, 280, 200);//寻找焦点的关键
        bt1.setOrigin(bt1.getWidth()/2, bt1.getHeight()/2);
        // The buttons also carry the row index set here, which renaming by name does not change.
        bt1.setIndex(index);
        item.addActor(bt1);
        //删除文件的按钮
        FileButtonActor bt2 = new FileButtonActor();
        bt2.setBack("image/item_bt_bg.png");
        bt2.setFocusBg("image/item_bt_focus.png");
        bt2.setName("fileitem-bt2-"+index);
        String desBt2 = Tool.isLunageSettingChinese() ? "删除" : "Delete";
        bt2.setFontByText(desBt2, 40);
        bt2.addInAdapterScreen(1410, 12, 280, 200);//寻找焦点的关键
        bt2.setOrigin(bt2.getWidth()/2, bt2.getHeight()/2);
        bt2.setIndex(index);
        item.addActor(bt2);

        // Inserted rows start their image at once instead of waiting for the focus window.
        if(showIamge){
            contentIcon.beginFetchImg();
        }
    }


    //------------------------keyboard 相关--------------------------------
    public void onItemSelectChanged(BaseScreen screen, ScrollGroup.ScrollOrientation orientation) {
        // Moves focus one row up or down within the same button column; only Open and Delete
        // buttons are handled. A name like fileitem-bt2-4 splits into fileitem, bt2 and 4, so
        // moving down focuses fileitem-bt2-5.
        Actor keyboardFocus = getStage().getKeyboardFocus();
        if (keyboardFocus == null) {
            return;
        }
        String nextFocusName = keyboardFocus.getName();
        if (nextFocusName.contains("fileitem-bt1") || nextFocusName.contains("fileitem-bt2")) {
            String[] names = nextFocusName.split("-");          //按"-"分割字符串
            try {
                int index = Integer.parseInt(names[2]);                   //转换为int
                int newIndex = 0;
                switch (orientation) {
                    case up:
                        // At row 0 moving up does nothing.
                        if(index <= 0) return;
                        newIndex = index - 1;
                        break;
                    case down:
                        // Moving down on the last row keeps the focus there; with more than three
                        // rows it starts the bounce-back scroll instead.
                        if(index >= count-1) {
                            if(count > 3){
                                rollBack(orientation);
                            }
                            return;
                        }
                        newIndex = index + 1;
                        break;
                    default:
                        return;
                }
                String newFocusName = names[0]+"-"+names[1]+"-"+newIndex;
                // If the target row is not built yet, focus stays where it is.
                Actor newFocus = screen.findActor(newFocusName);
                if (newFocus == null) {
                    return;
                }
                // The label flag moves with the focus, off the old row and onto the new one.
                Actor oldActor = findActor("fileitem-label-" + index);
                if(oldActor != null){
                    ((TextActor) oldActor).setNeedMargreen(false);
                }
                screen.setFocusActor(newFocus.getName());
                // scroll measures the row that holds the stage's keyboard focus, so it runs after
                // setFocusActor.
                scroll(orientation);
                screen.focusChange(newFocus.getName(), (FocusActor)keyboardFocus);
                Actor newActor = findActor("fileitem-label-" + newIndex);
                if(newActor != null){
                    ((TextActor) newActor).setNeedMargreen(true);
                }
                // Near the end another page is queued: with 15 rows, reaching row 9 (greater than
                // 15-7=8) loads the next batch.
                if(newIndex> count-7 && !isAdding){//接近末尾时提前加载下一页
                    addOnePage();
                }
            } catch (Exception e) {

            }
        }
    }
    @Override
    public void rollBack(ScrollGroup.ScrollOrientation orientation) {
        // Ignored while a bounce-back is already running, and only down is handled. The distance
        // is the default roll-back distance, plus how far the focused row's bottom sits from the
        // screen's bottom edge (camera y minus half the screen height), plus the bottom margin.
        if(isRollBackDowning || isRollBackUping){
            return;
        }
        synchronized (this){
            Actor keyboardFocusActor = getStage().getKeyboardFocus();
            if (keyboardFocusActor == null) {
                return;
            }
            Actor parentActor = keyboardFocusActor.getParent();
            if (parentActor == null) {
                return;
            }
            Vector2 v2 = new Vector2();
            // Converting (0,0) gives the row's bottom-left corner in stage space.
            parentActor.localToStageCoordinates(v2);
            switch (orientation) {
                case down:
                    float separateDis = v2.y + screenHeight / 2-camera.position.y;
                    scrollDistance = getDefaultRollBackDis() + Math.abs(separateDis)+getMarginBottom();
                    isRollBackDowning = true;
                    scrollOrientation = ScrollGroup.ScrollOrientation.down;
                    break;
            }
        }
    }

    private void scrollToTop(){
        synchronized (FileItemPage.class){
            // Sets an upward scroll sized from the camera's current centre, and widens culling
            // from one design height below the top so the rows on the way are drawn.
            if (camera.position.y < 0) {
                scrollDistance = Math.abs(camera.position.y) + screenHeight / 2;
            } else {
                scrollDistance = camera.position.y - screenHeight / 2;
            }
            scrollOrientation = ScrollGroup.ScrollOrientation.up;
            setCullingArea(Rectangle.tmp2.set(0, getHeight()-Axis.DesHeight, Axis.DesWidth, Axis.DesHeight*5));
        }
    }

    @Override
    public void scroll(ScrollGroup.ScrollOrientation orientation) {
        // Scrolls only when the focused row leaves the visible band. Up: the row's top plus the
        // top margin, minus the screen's top edge (camera y plus half the screen height); a
        // positive value means it is cut off above. Down: the row's bottom minus the bottom
        // margin, against the bottom edge; a negative value means it is cut off below.
        synchronized (this){
                Actor keyboardFocusActor = getStage().getKeyboardFocus();
                if (keyboardFocusActor == null) {
                    return;
                }
                Actor parentActor = keyboardFocusActor.getParent();
                if (parentActor == null) {
                    return;
                }
                String parentName = parentActor.getName();
                int currentIndex = 0;
                try{
                    // Row groups are named fileitem-N, so part 1 is the index; if it cannot be
                    // parsed it stays 0.
                    currentIndex = Integer.parseInt(parentName.split("-")[1]);
                }catch (Exception e){

                }
                Vector2 v2 = new Vector2();
                parentActor.localToStageCoordinates(v2);
                boolean needScroll = false;
                float separateDis = 0;
                switch (orientation) {
                    case up:
                        separateDis = (v2.y + parentActor.getHeight() + getMarginTop()) - screenHeight / 2-camera.position.y;
                        if(separateDis >0){
                            needScroll = true;
                        }
                        break;
                    case down:
                        separateDis = (v2.y - getMarginBottom()) + screenHeight/2-camera.position.y;
                        if(separateDis < 0){
                            needScroll = true;
                        }
                        // For down the distance becomes the full gap between the row's bottom and
                        // the screen's bottom edge plus the bottom margin.
                        separateDis  = Math.abs(v2.y + screenHeight / 2-camera.position.y)+getMarginBottom();
                        break;
                }
                if(needScroll){
                    // 70 more units are added in either direction.
                    scrollDistance = separateDis+70;
                    scrollOrientation = orientation;
                    // Culling is narrowed to a band from 1.5 design heights below the row, 3.5
                    // tall, so only nearby rows are drawn while it moves.
                    setCullingArea(Rectangle.tmp2.set(0, parentActor.getY()-Axis.DesHeight*1.5f, getWidth(), Axis.DesHeight*3.5f));
                    waveActions(currentIndex, orientation);
                }
        }
    }

    private void waveActions(int currentIndex, ScrollGroup.ScrollOrientation orientation){
        // Moves rows within three of the focused one, never below row 1, so row 0 is never moved
        // here; the upper end is clamped to the last row.
        int beginIndex = currentIndex-3;
        if(beginIndex <= 1){
            beginIndex = 1;
        }
        int endIndex = currentIndex+3;
        if(endIndex >=count){
            endIndex = count - 1;
        }
        float duration = 0.3f;
        for(int i=beginIndex;i<=endIndex;i++){
            Actor actor = findActor("fileitem-"+i);
            if(actor != null){
                actor.clearActions();
                // The slot formula gives the same spacing as addViews: row 2 lands at firstOnePosY
                // - (448+30) - 30, which is firstOnePosY - 508, two steps of 254.
                float y = firstOnePosY  - ( actor.getHeight()  * i + 30)-(i>0?(i-1)*30:0) ;
                // Each row first overshoots a third of its height, upward when scrolling down and
                // downward when scrolling up, then settles back on its slot.
                actor.addAction(Actions.sequence(Actions.moveTo(actor.getX(), y + (orientation ==
                        ScrollGroup.ScrollOrientation.down ? actor.getHeight() : -actor.getHeight())/3, duration), Actions.moveTo(actor.getX(), y, duration)));
                // Each later row takes 0.055 s longer per leg, so the motion ripples outward from
                // the focus.
                duration+=0.055f;
            }
        }
    }

    /**
     * Opens the file behind an Open button named like fileitem-bt1-3: the index picks the row's
     * icon, whose FileEntity gives the type. Images open in the album screen; other types get a
     * MIME type and an event name, then an ACTION_VIEW intent.
     */
    public synchronized void doOpen(Actor actor) {
        if (actor == null) {
            return;
        }
        String nextFocusName = actor.getName();     //一个button的名字
        if(nextFocusName == null) return;
        try {
            String[] names = nextFocusName.split("-");
            Actor contentIcon = findActor("fileitem-icon-"+Integer.parseInt(names[2]));
            if(contentIcon != null){
                FileEntity fileEntity = ((FileItemActor)contentIcon).getData();
                String type = "";
                switch (fileEntity.getfType()) {
                    case img:
                        // The album gets every image row and starts at this file's name, and this
                        // method returns without building an intent.
                        AlbumnScreen albumnScreen = new AlbumnScreen();
                        ArrayList<FileEntity> fileEntities = getImgsList();
                        StartGame.getInstance().setScreen(albumnScreen);
                        albumnScreen.addAlbumn(fileEntities, fileEntity.getName());
                        AndroidLauncher.getInstance().onEvent("pic");
                        return;
                    case wps_ppt:
                        type = FileTypeUtils.getInstance().getNoneTypeMime(fileEntity.getName());
                        AndroidLauncher.getInstance().onEvent("ppt");
                        break;
                    case wps_pdf:
                        type = FileTypeUtils.getInstance().getNoneTypeMime(fileEntity.getName());
                        AndroidLauncher.getInstance().onEvent("pdf");
                        break;
                    case wps_word:
                        type = FileTypeUtils.getInstance().getNoneTypeMime(fileEntity.getName());
                        AndroidLauncher.getInstance().onEvent("word");
                        break;
                    case mp3:
                        type = "audio/*";
                        AndroidLauncher.getInstance().onEvent("qita");
                        break;
                    case video:
                        type = "video/*";
                        AndroidLauncher.getInstance().onEvent("video");
                        break;
                    case apk:
                        type = "application/vnd.android.package-archive";
                        AndroidLauncher.getInstance().onEvent("apk");
                        break;
                    case txt:
                        type = "text/plain";
                        AndroidLauncher.getInstance().onEvent("qita");
                        break;
                    case none:
                    case wps_excel:
                        AndroidLauncher.getInstance().onEvent("qita");
                        type =   FileTypeUtils.getInstance().getNoneTypeMime(fileEntity.getName());
                        break;
                    default:
                        return;
                }
                File file = new File(fileEntity.getFilePath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), type);
                PackageManager pm = AndroidLauncher.getInstance().getPackageManager();
                // Handlers are looked up first, so a type nothing can show goes to the fallback
                // instead of failing to start.
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
                if (list != null && list.size() != 0) {
                    // NEW_TASK is set because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AndroidLauncher.getInstance().getApplicationContext().startActivity(intent);
                }else{
                    // With no handler, office files open a DownScreen with type 1 and videos with
                    // type 0, passing the intent; other types show the toast.
                    if(FileTypeUtils.getInstance().isOffice(fileEntity.getName())){
                        new DownScreen(1, intent).enter(0.45f);
                    }else if(fileEntity.getfType() == FileEntity.FileType.video){
                        new DownScreen(0, intent).enter(0.45f);
                    }else{
                        Actor toast = getParent().findActor("hint-toast");
                        if(toast != null){
                            ToastActor hintToast = (ToastActor) toast;
                            // A toast already on screen is not shown again, and its font and show
                            // time are set only the first time.
                            if(hintToast.isShow()){
                                return;
                            }
                            String hint =  "cannot not open!";
                            hint = Tool.isLunageSettingChinese() ? "没有找到应用打开该类型的文件" : hint;
                            if(hintToast.getFont() == null){
                                hintToast.setFontByText(hint, 50);
                                hintToast.setTextAlign(TextActor.TEXT_ALIGN.center);
                                hintToast.setDefaultShowtime(2);
                            }
                            hintToast.show();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    private synchronized void doAddNewOne(FileEntity fileEntity){

        // An empty list takes a short path: the new row is built straight away as row 0, the empty
        // hint and any onesPage sibling are removed, the list is shown, and focus goes to the new
        // row's Open button.
        if(count == 0){
            firstOnePosY = getHeight() - itemHeight;
            addview(fileEntity, firstOnePosX, firstOnePosY,  itemWidth, itemHeight, count, true, true);
            MPage parent = (MPage) getParent();
            parent.hideNoDataHint();
            Actor actor = parent.getParent().findActor("onesPage");
            if(actor != null){
                actor.setVisible(false);
                parent.getParent().removeActor(actor);
                parent.show();
            }
            // count is raised before fetchData below, which sets alreadyAddPos from it.
            count++;
            // the intro page showed, so the list was never read: read it now (the new row included)
            if(initDataList == null) fetchData(false);
            Screen screen = StartGame.getInstance().getScreen();
            HintPage hintPage = (HintPage) ((BaseScreen) screen).findActor("hintPage");
            if(hintPage.isShowing()){
                hintPage.hide();
            }
            Actor focusActor = ((BaseScreen) screen).getFocusActor();
            ((BaseScreen) screen).focusChange("fileitem-bt1-0", (FocusActor)focusActor);
            setDefaultFocusStr("fileitem-bt1-0");
            return;
        }else{
            // With rows already shown, the hint page is closed if it is open and focus is reset to
            // row 0.
            Screen screen = StartGame.getInstance().getScreen();
            HintPage hintPage = (HintPage) ((BaseScreen) screen).findActor("hintPage");
            if(hintPage.isShowing()){
                hintPage.hide();
                Actor focusActor = ((BaseScreen) screen).getFocusActor();
                ((BaseScreen) screen).focusChange("fileitem-bt1-0", (FocusActor)focusActor);
                setDefaultFocusStr("fileitem-bt1-0");
            }
        }
        // Slides and image loads queued by an earlier insert are dropped, since the rows are moved
        // and renamed again here.
        fetchImgTimer.clear();
        slideTimer.clear();
        // Before the rows shift, focus goes to row 0 in the focused column and the view scrolls
        // up.
        if(count > 1){
            Screen screen = StartGame.getInstance().getScreen();
            if(screen instanceof BaseScreen){
                Actor focusActor = ((BaseScreen) screen).getFocusActor();
                if(focusActor != null){
                    String focusName = focusActor.getName();
                    if(focusName != null){
                        if(focusName.contains("fileitem-bt1-")){
                            ((BaseScreen) screen).focusChange("fileitem-bt1-0", (FocusActor)focusActor);
                            scroll(ScrollGroup.ScrollOrientation.up);
                            Actor actor = findActor("fileitem-label-0");
                            if(actor != null){
                                ((TextActor)actor).setNeedMargreen(true);
                            }
                        }else if(focusName.contains("fileitem-bt2-")){
                            ((BaseScreen) screen).focusChange("fileitem-bt2-0", (FocusActor)focusActor);
                            scroll(ScrollGroup.ScrollOrientation.up);
                            Actor actor = findActor("fileitem-label-0");
                            if(actor != null){
                                ((TextActor)actor).setNeedMargreen(true);
                            }
                        }
                    }
                }
            }
        }
        // Keeps at most 15 old rows: the rest are removed from the bottom, and alreadyAddPos drops
        // by one for each so a later addOnePage adds those rows again. With 17 rows and
        // alreadyAddPos 16 this leaves 15 rows and alreadyAddPos 14, and the next page starts at
        // row 15. Once alreadyAddPos is negative, the rows are read again and the removing stops.
        if(count > SINGLE_PAGE_COUNT){
            for(int i = count-1;i>=SINGLE_PAGE_COUNT;i--){
                if(alreadyAddPos < 0){
                    fetchData(false);
                    alreadyAddPos++; // the new row, stored before this call, is added below
                    break;
                }
                alreadyAddPos--;
                Actor otherItem = findActor("fileitem-"+i);
                if(otherItem != null){
                    removeActor(otherItem);
                    count--;
                }
            }
        }
        // Slides each old row down one slot, to index i+1; the first 15 animate over 0.45 s, each
        // starting 0.015 s after the last, and the rest jump straight there.
        float duration = 0;
        for(int i=0;i<count;i++){
            Actor deleteFocusActor = findActor("fileitem-bt2-"+i);//用删除来找父控件
            Actor openFocusActor = findActor("fileitem-bt1-"+i);
            if(deleteFocusActor != null && deleteFocusActor instanceof FileButtonActor){
                Group parent = deleteFocusActor.getParent();
                if(parent != null){
                    final int curIndex = i+1;
                    if(i<SINGLE_PAGE_COUNT){
                        final Group group = parent;
                        slideTimer.scheduleTask(new Timer.Task() {
                            @Override
                            public void run() {
                                group.addAction(Actions.moveTo(group.getX(), firstOnePosY - ( group.getHeight()  * curIndex + 30)-(curIndex-1)*30, 0.45f));
                            }
                        },duration);
                        duration+=0.015f;
                    }else{
                        float x = parent.getX();
                        float y = firstOnePosY  - ( parent.getHeight()  * (i+1) + 30)-i*30;
                        parent.setPosition(x, y);
                    }
                }
            }
        }

        if(count == 0){
            firstOnePosY = getHeight()  - itemHeight;
        }

        // The new row is first named with the new count, one past the highest name the shifted
        // rows will take, so it clashes with none of them; with 3 rows it is built as 4 while rows
        // 0 to 2 become 1 to 3.
        addview(fileEntity, firstOnePosX, firstOnePosY,  itemWidth, itemHeight, ++count, true, true);

        // Renames from the bottom up so each lookup by an old index still finds the old row; going
        // top-down, renaming 0 to 1 would make the next lookup find that same row again.
        for(int i=count-2;i>=0;i--){
            Actor deleteFocusActor = findActor("fileitem-bt2-"+i);//用删除来找父控件
            Actor openFocusActor = findActor("fileitem-bt1-"+i);
            if(deleteFocusActor != null && deleteFocusActor instanceof FileButtonActor){
                Group parent = deleteFocusActor.getParent();
                if(parent != null){
                    int newIndex = i+1;
                    parent.setName("fileitem-"+newIndex);
                    Actor contentIcon = parent.findActor("fileitem-icon-"+i);
                    if(contentIcon != null){
                        contentIcon.setName("fileitem-icon-"+newIndex);
                    }
                    Actor contentLabel = parent.findActor("fileitem-label-"+i);
                    if(contentLabel != null){
                        // Renamed labels lose the focus flag; it is put back on row 0 below.
                        contentLabel.setName("fileitem-label-"+newIndex);
                        ((TextActor)contentLabel).setNeedMargreen(false);
                    }

                    // Focus moves between rows through these names, so each button takes its row's
                    // new slot.
                    deleteFocusActor.setName("fileitem-bt2-"+newIndex);//改变一下焦点所在的位置
                    ((FocusActor) deleteFocusActor).setNextFocusDown(null);
                    ((FocusActor) deleteFocusActor).setNextFocusUp(null);
                    ((FocusActor) deleteFocusActor).setNextFocusLeft(null);
                    ((FocusActor) deleteFocusActor).setNextFocusRight(null);
                    openFocusActor.setName("fileitem-bt1-"+newIndex);//改变一下焦点所在的位置
                    ((FocusActor) openFocusActor).setNextFocusDown(null);
                    ((FocusActor) openFocusActor).setNextFocusUp(null);
                    ((FocusActor) openFocusActor).setNextFocusLeft(null);
                    ((FocusActor) openFocusActor).setNextFocusRight(null);
                }
            }

        }
        // The row built above, still named with count, is renamed to row 0.
        Actor deleteFocusActor = findActor("fileitem-bt2-"+count);//用删除来找父控件
        Actor openFocusActor = findActor("fileitem-bt1-"+count);
        if(deleteFocusActor != null && deleteFocusActor instanceof FileButtonActor){
            Group parent = deleteFocusActor.getParent();
            if(parent != null){
                parent.setName("fileitem-"+0);
                Actor contentIcon = parent.findActor("fileitem-icon-"+count);
                if(contentIcon != null){
                    contentIcon.setName("fileitem-icon-0");
                }
                Actor contentLabel = parent.findActor("fileitem-label-"+count);
                if(contentLabel != null){
                    contentLabel.setName("fileitem-label-0");
                }
                deleteFocusActor.setName("fileitem-bt2-"+0);//改变一下焦点所在的位置
                openFocusActor.setName("fileitem-bt1-"+0);//改变一下焦点所在的位置
            }
        }
        // Images load 0.95 s later, after the slides started above have ended, about 0.66 s in
        // with 15 rows.
        fetchImgTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                fetchImgs();
            }
        }, 0.95f);
        // Focus is set again, now landing on the new row 0, and its label gets the flag.
        Screen screen = StartGame.getInstance().getScreen();
        if(screen instanceof BaseScreen){
            Actor focusActor = ((BaseScreen) screen).getFocusActor();
            if(focusActor != null){
                String focusName = focusActor.getName();
                if(focusName != null){
                    if(focusName.contains("fileitem-bt1-")){
                        ((BaseScreen) screen).focusChange("fileitem-bt1-0", (FocusActor)focusActor);
                        scroll(ScrollGroup.ScrollOrientation.up);
                        Actor actor = findActor("fileitem-label-0");
                        if(actor != null){
                            ((TextActor)actor).setNeedMargreen(true);
                        }
                    }else if(focusName.contains("fileitem-bt2-")){
                        ((BaseScreen) screen).focusChange("fileitem-bt2-0", (FocusActor)focusActor);
                        scroll(ScrollGroup.ScrollOrientation.up);
                        Actor actor = findActor("fileitem-label-0");
                        if(actor != null){
                            ((TextActor)actor).setNeedMargreen(true);
                        }
                    }
                }
            }
        }
    }

    public synchronized void doDelete(final BaseScreen screen, final Actor actor){
        // A second delete within 850 ms is ignored, so a repeated key press does not remove the
        // next row while the first is still shrinking.
        long now = System.currentTimeMillis();
        if(now - lastDeleteTime < 850){
            return;
        }
        lastDeleteTime = now;
        if (actor == null) {
            return;
        }
        final String nextFocusName = actor.getName();      //一个button的名字
        if(nextFocusName == null) return;
        slideTimer.clear();
        timer.start(); slideTimer.start(); // rejoin libgdx's timer thread, which the alert panel's app replaces
        try {
            final String[] names = nextFocusName.split("-");
            final int index = Integer.parseInt(names[2]); //转换为int
            // Worked out before count drops, to choose which row gets focus afterwards.
            boolean isLast = index == count -1;
            final Group parent = actor.getParent();
            if(parent == null) return;
            final Actor contentIcon = parent.findActor("fileitem-icon-"+index);
            if(contentIcon != null){
                FileEntity fileEntity = ((FileItemActor)contentIcon).getData();
                if(fileEntity!=null){
                    // The file, its thumbnails and its database row are removed first; the row on
                    // screen is removed afterwards by the timer task.
                    File file = new File(fileEntity.getFilePath());
                    if(file.exists()){
                        file.delete();
                    }
                    // The thumbnail file is named by the md5 of the file path inside
                    // AppConfig.thumbsDir, and the album's copy by that md5 plus "-", so both are
                    // removed along with the file.
                    String md5Path  = StringUtils.getInstance().md5(fileEntity.getFilePath());
                    File iconFile = new File(AppConfig.thumbsDir, md5Path);
                    if(iconFile.exists()){
                        iconFile.delete();
                    }
                    new File(AppConfig.thumbsDir, md5Path + "-").delete();
                    // The database row is found by the file's name, not by its path.
                    sqliteManager.deleteByName(fileEntity.getName());
                }
            }

            // Shrinks the row over 0.55 s; the task below removes it at 0.6 s, once the shrink is
            // over.
            parent.addAction(Actions.scaleTo(0f, 0f, 0.55f));
            timer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    parent.clearActions();
                    removeActor(parent);
                    // count drops only here, so the renaming loop below still runs with the old
                    // count.
                    count--;
                    if(count == 0){
                        screen.focusChange("filePage-helpbt", null);
                        ((MPage)FileItemPage.this.getParent()).showNoDataHint();
                        setDefaultFocusStr(null);
                    }else{
                        // The row that slid up takes the deleted row's index, so the same button
                        // name now focuses it; when the last row went, focus moves to the one
                        // above. Deleting row 3 of 6 keeps fileitem-bt2-3, while deleting row 5 of
                        // 6 focuses fileitem-bt2-4.
                        screen.focusChange(isLast ? (names[0]+"-"+names[1]+"-"+(index-1)) : nextFocusName, null);
                        Actor contentLabel = screen.findActor("fileitem-label-"+(isLast?(index-1):index));
                        if(contentLabel != null){
                            ((TextActor)contentLabel).setNeedMargreen(true);
                        }
                        // Deleting the last row of a list longer than four scrolls up by a fixed
                        // 270 instead of measuring the focused row.
                        if(isLast && count>4){
                            scrollByDistance(ScrollGroup.ScrollOrientation.up,
                                    270);
                        }else{
                            scroll(ScrollGroup.ScrollOrientation.up);
                        }
                        // Same near-end check as in onItemSelectChanged, taken from the row above
                        // the deleted one.
                        if((index-1) > count-7 && !isAdding){//接近末尾时提前加载下一页
                            addOnePage();
                        }
                    }
                }
            }, 0.6f);

            // Each row after the deleted one is renamed one lower at once, while its slide is
            // delayed: the first five slide with 0.02 s between starts, beginning at 0.35 s, and
            // the rest jump into place. New index 3 lands at firstOnePosY - (672+30) - 60, which
            // is firstOnePosY - 762.
            float duration = 0.35f;
            int movedCount = 0;
            //删除完成后其他item归位
            for(int i=index+1;i<count;i++){
                // The prefix of the pressed button is reused, so the rows are found through that
                // same column's buttons.
                Actor deleteFocusActor = findActor(names[0]+"-"+names[1]+"-"+i);//用删除来找父控件
                Actor openFocusActor = findActor("fileitem-bt1-"+i);
                if(deleteFocusActor != null && deleteFocusActor instanceof FileButtonActor){
                    final Group  group = deleteFocusActor.getParent();
                    if(group != null){
                        int newIndex = i-1;
                        group.setName("fileitem-"+newIndex);
                        Actor itemIcon = group.findActor("fileitem-icon-"+i);
                        if(itemIcon != null){
                            itemIcon.setName("fileitem-icon-"+newIndex);
                        }
                        Actor contentLabel = group.findActor("fileitem-label-"+i);
                        if(contentLabel != null){
                            contentLabel.setName("fileitem-label-"+newIndex);
                        }
                        deleteFocusActor.setName(names[0]+"-"+names[1]+"-"+newIndex);//改变焦点所在的位置
                        ((FocusActor) deleteFocusActor).setNextFocusDown(null);
                        ((FocusActor) deleteFocusActor).setNextFocusUp(null);
                        ((FocusActor) deleteFocusActor).setNextFocusLeft(null);
                        ((FocusActor) deleteFocusActor).setNextFocusRight(null);
                        openFocusActor.setName("fileitem-bt1-"+newIndex);//改变一下焦点所在的位置
                        ((FocusActor) openFocusActor).setNextFocusDown(null);
                        ((FocusActor) openFocusActor).setNextFocusUp(null);
                        ((FocusActor) openFocusActor).setNextFocusLeft(null);
                        ((FocusActor) openFocusActor).setNextFocusRight(null);

                        if(movedCount < 5){
                            final int curIndex = newIndex;
                            slideTimer.scheduleTask(new Timer.Task() {
                                @Override
                                public void run() {
                                    group.addAction(Actions.moveTo(group.getX(), firstOnePosY - ( group.getHeight()  * curIndex + 30)-(curIndex-1)*30, 0.45f));
                                }
                            },duration);
                            duration+=0.02f;
                        }else{
                            float x = group.getX();
                            float y = firstOnePosY  - ( group.getHeight()  * newIndex + 30)-(newIndex-1)*30;
                            group.setPosition(x, y);
                        }
                        movedCount++;
                    }
                }
            }
            // Reloads the image window around the current focus using the new names.
            clearAndFetchNew();
        } catch (Exception e) {

        }
    }

    public int getCount() {
        // Number of rows on the page, as the names 0 to count-1 show.
        return count;
    }

    public void setCount(int count) {
        // Only changes the number used for row names and paging; no actors are added or removed.
        this.count = count;
    }

    @Override
    public void dispose() {
        super.dispose();
        // unregisterReceiver throws if the receiver was never registered, so that error is
        // ignored.
        try{
            AndroidLauncher.getInstance().unregisterReceiver(receiver);
        }catch (Exception e){

        }
        // pending inserts and slides would run against the closed database and removed actors
        timer.clear(); slideTimer.clear(); fetchImgTimer.clear();

        // The database closes only after the timers are cleared.
        sqliteManager.close();
    }

    /**释放焦点附近范围外条目的图片，并加载范围内条目的图片*/
    public synchronized void clearAndFetchNew() {
        // Keeps images only for rows within seven of the focused one. The index comes from the
        // focused button's name; the help button counts as row 0 and any other unparsable name
        // stops here. Focus on row 10 with 30 rows gives rows 3 to 17.
        Actor focusActor = getStage().getKeyboardFocus();
        if (focusActor == null) {
            return;
        }

        int middle;
        try{
            String focusChildName = focusActor.getName();
            if(focusChildName.equals("filePage-helpbt")){
                middle = 0;
            }else{
                middle = Integer.parseInt(
                        focusChildName.split("-")[2]); //转换为int
            }
        }catch (Exception e){
            return;
        }

        int beginIndex = middle - 7;
        if (beginIndex <= 0) {
            beginIndex = 0;
        }
        int endIndex = middle+7;
        if (endIndex >= count) {
            // endIndex may equal count, one past the last row.
            endIndex = count;
        }
        // Icons loaded before but now outside the window drop their image and label font, and
        // their size and time are hidden.
        for(FileItemActor fileItemActor : fetchImgList){
            String findName = fileItemActor.getName();
            try{
                int findIndex = Integer.parseInt(findName.split("-")[2]);
                if(findIndex>=beginIndex && findIndex<=endIndex){

                }else{
                    fileItemActor.clearImg();
                    Actor label = findActor("fileitem-label-"+findIndex);
                    if(label != null){
                        ((TextActor)label).clearFont();
                        Actor actor = label.getParent().findActor("fileitem-time");
                        if(actor != null){
                            actor.setVisible(false);
                        }
                        actor = label.getParent().findActor("fileitem-size");
                        if(actor != null){
                            actor.setVisible(false);
                        }
                    }

                }
            }catch (Exception e){

            }
        }
        // Rebuilt from the window only, so the next call unloads just these rows.
        fetchImgList.clear();
        for (int i = beginIndex;i<=endIndex;i++) {
            Actor actor =  findActor("fileitem-icon-"+i);
            if(actor == null){
                // Stops at the first missing row, which also ends a window that reaches past the
                // last row.
                return;
            }else if(!actor.isVisible()){
                actor.setVisible(true);
            }
            FileItemActor itemActor = (FileItemActor) actor;
            fetchImgList.add(itemActor);
            boolean hasFetchImg = itemActor.isAlreadyFetchImg();
            // Rows already loaded are left as they are.
            if(!hasFetchImg){
                itemActor.beginFetchImg();
                Actor label = findActor("fileitem-label-"+i);
                if(label != null){
                    ((TextActor)label).initFont();
                    actor = label.getParent().findActor("fileitem-time");
                    if(actor != null){
                        actor.setVisible(true);
                    }
                    actor = label.getParent().findActor("fileitem-size");
                    if(actor != null){
                        actor.setVisible(true);
                    }
                }
            }
        }
    }

    @Override
    public synchronized void onback(final FileEntity fileEntity) {
        // Pending slides and image loads from an earlier insert are dropped first. The insert then
        // runs 0.25 to 0.30 s later on timer: it stores the row with the type's ordinal and builds
        // it as row 0.
        fetchImgTimer.clear();
        slideTimer.clear();
        timer.start(); slideTimer.start(); fetchImgTimer.start(); // rejoin libgdx's timer thread, which the alert panel's app replaces
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                sqliteManager.insertData(fileEntity.getName(), fileEntity.getfType().ordinal(), fileEntity.getFilePath(), fileEntity.getTime(), fileEntity.getSize());
                doAddNewOne(fileEntity);
            }
        }, 0.25f+ random.nextFloat()/20f);
    }
}

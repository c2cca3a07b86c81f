/*
 * Builds the main file screen: a fixed background, a filing label and an address line, mark, help
 * and setting buttons, two message backgrounds of which one shows at a time, a hidden toast, a
 * hidden empty-list message, a hidden mark view and the file item page. When the file list is
 * empty, showNoDataHint() reveals the empty message and, unless recommended apps are switched off,
 * loads the recommended app list and shows its button. doOpenRecomandApps() later hands that list
 * to a separate activity. The install channel, read at construction, decides whether the recommend
 * button exists at all, and focus defaults to the file page before falling back to a bottom
 * button.
 */
package com.drarorix.filehelper.ui.actors.pages;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.ui.actors.BaseActor;
import com.drarorix.filehelper.ui.actors.BaseGroup;
import com.drarorix.filehelper.ui.actors.ButtonActor;
import com.drarorix.filehelper.ui.actors.ButtonActor2;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.MarkView;
import com.drarorix.filehelper.ui.actors.TextActor;
import com.drarorix.filehelper.ui.actors.ToastActor;
import com.drarorix.filehelper.utils.Axis;
import com.drarorix.filehelper.utils.ChannelUtils;
import com.drarorix.filehelper.utils.Tool;
import com.tv.project.libs.apprecomand.RecommandAppActivity;
import com.tv.project.libs.apprecomand.bean.AppBean;
import com.tv.project.libs.apprecomand.business.LoadRecomandApps;
import com.tv.project.libs.apprecomand.http.HttpErrorType;

import java.util.ArrayList;

public class MPage extends BaseGroup {

    private FileItemPage fp;
    private ButtonActor bt;
    private ButtonActor settingBtn;
    private ButtonActor2 imageActor;
    private ButtonActor2 imageActor2;
    private TextActor filingText,text2;
    private ButtonActor btRecomandApp;
    private ButtonActor btMark;

    /**
     * Stays null until a load reports its end; doOpenRecomandApps() passes whatever this holds.
     */
    private ArrayList<AppBean> recomandApps;
    /**
     * Set when the channel gets no recommend button or when the server reports the feature off;
     * nothing in this class clears it again.
     */
    private boolean isServerAppToggleOff;

    public MPage(){
        initView();
    }

    private void initView() {
        BaseActor bk = new ImageActor();
        bk.setBack("image/bg.jpg");
        bk.setNeedFixedStageCamera(true);
        bk.addInAdapterScreen(0,0,Axis.DesWidth, Axis.DesHeight);
        addActor(bk);

        filingText = new TextActor();
        filingText.setTextAlign(TextActor.TEXT_ALIGN.left);
        filingText.addInAdapterScreen(60,1010,353,35);
        filingText.setTextAndSize("视听备【2023】B4458",25);
        filingText.setColor(new Color(255,255,255,0.5f));
        // The left margin is 50 under a Chinese language setting and 15 otherwise, matching text2.
        filingText.setTextMarginLeft(Tool.isLunageSettingChinese()? 50 : 15);
        filingText.setNeedFixedStageCamera(true);
        addActor(filingText);

        text2 = new TextActor();
        text2.addInAdapterScreen(60,975,538,32);
        text2.setTextAndSize(Tool.isLunageSettingChinese()? "请在浏览器中打开 : www.quickshare.example" :
                "Please enter : www.quickshare.example/en",32);
        text2.setFontColor(Color.WHITE);
        text2.setTextAlign(TextActor.TEXT_ALIGN.left);
        text2.setTextMarginLeft(Tool.isLunageSettingChinese()? 50 : 15);
        text2.setNeedFixedStageCamera(true);
        addActor(text2);

        btMark = new ButtonActor();
        btMark.setBack("image/btn_qrcode_nor.png");
        btMark.setFocusBg("image/btn_qrcode_focus.png");
        // Actor names act as focus keys; getDefaultFocusStr() returns names such as these.
        btMark.setName("filePage-mark");
        btMark.addInAdapterScreen(1582, 938,106,106);
        // A centred origin makes any scaling of the button grow from its middle.
        btMark.setOrigin(btMark.getWidth()/2,btMark.getHeight()/2);
        addActor(btMark);

        bt = new ButtonActor();
        bt.setBack("image/btn_help_nor.png");
        bt.setFocusBg("image/btn_help_focus.png");
        bt.setName("filePage-helpbt");
        bt.addInAdapterScreen(1682, 938,106,106);
        bt.setOrigin(bt.getWidth()/2,bt.getHeight()/2);
        addActor(bt);

        settingBtn = new ButtonActor();
        settingBtn.setBack("image/btn_set_nor.png");
        settingBtn.setFocusBg("image/btn_set_focus.png");
        settingBtn.setName("filePage-setting");
        settingBtn.addInAdapterScreen(1782,938,106,106);
        settingBtn.setOrigin(bt.getWidth()/2,bt.getHeight()/2);
        addActor(settingBtn);

        imageActor = new ButtonActor2();
        imageActor.setBack("image/bg_big_nor.png");
        imageActor.setFocusBg("image/bg_big_foc.png");
        imageActor.setNeedFixedStageCamera(true);
        imageActor.setName("filePage-message_bg");
        imageActor.addInAdapterScreen(732,943,856,106);
        addActor(imageActor);

        imageActor2 = new ButtonActor2();
        imageActor2.setBack("image/bg_small_nor.png");
        imageActor2.setFocusBg("image/bg_small_foc.png");
        imageActor2.setNeedFixedStageCamera(true);
        imageActor2.setName("message_bg2");
        imageActor2.addInAdapterScreen(1307,943,281,106);
        addActor(imageActor2);
        // The small message background starts hidden; changeMPageMessageState() swaps it in for
        // the wide one.
        imageActor2.setVisible(false);

        ToastActor showTipView = new ToastActor();
        showTipView.setName("hint-toast");
        showTipView.setBack("image/shadow.png");
        showTipView.addInAdapterScreen(510,130,800,120);
        showTipView.setFontColor(Color.WHITE);
        showTipView.setNeedFixedStageCamera(true);
        showTipView.setZIndex(0);
        showTipView.setVisible(false);
        addActor(showTipView);

        TextActor textNoData = new TextActor();
        textNoData.setName("nodata-hint");
        textNoData.addInAdapterScreen(560,550,790,72);
        textNoData.setTextAndSize(Tool.isLunageSettingChinese()? "列表空空如也，快上传文件吧" : "No file, please upload ", 55);
        textNoData.setFontColor(Color.WHITE);
        textNoData.setTextAlign(TextActor.TEXT_ALIGN.center);
        textNoData.setTextMarginLeft(50);
        textNoData.setNeedFixedStageCamera(true);
        // Found by the name "nodata-hint"; showNoDataHint() shows it only for an empty list, and
        // hideNoDataHint() hides it again.
        textNoData.setVisible(false);
        addActor(textNoData);

        MarkView mk = new MarkView();
        mk.setName("markView");
        mk.setPosition(0,0);
        mk.setSize(Axis.DesWidth,Axis.DesHeight);
        mk.initView();
        mk.hide();
        addActor(mk);

        fp = new FileItemPage();
        // The page's bottom sits at -DesHeight*1000 and its height is DesHeight*1000+900, so its
        // top edge lands at y = 900 with a very tall area below it. The culling rectangle is given
        // in the page's own coordinates as 1700 by 900.
        fp.setPosition(110,-Axis.DesHeight*1000);
        fp.setSize(1700,Axis.DesHeight*1000+900);
        fp.setMarginTop(180);
        fp.setCullingArea(Rectangle.tmp.set(0,0,1700,900));
        fp.setName("fileItemPage");
        addActor(fp);

        String channel = ChannelUtils.getChannel(AndroidLauncher.getInstance());
        // The recommend button is built only for these two channels; any other channel marks the
        // feature as off from the start, and btRecomandApp stays null.
        boolean isfilterRecommandApp = channel.equals("znds") || channel.equals("umeng");
        if(isfilterRecommandApp){
            btRecomandApp = new ButtonActor();
            btRecomandApp.setBack("image/bt1.png");
            btRecomandApp.setFocusBg("image/bt2.png");
            btRecomandApp.setName("nodata-apps");
            btRecomandApp.setTextAndSize(Tool.isLunageSettingChinese()?
                    "应用推荐" : "Recommended Apps",
                    Tool.isLunageSettingChinese()? 38 : 27);
            btRecomandApp.addInAdapterScreen(790, 300,338,152);
            btRecomandApp.setOrigin(btRecomandApp.getWidth()/2,btRecomandApp.getHeight()/2);
            // It stays hidden until showNoDataHint() finds the list empty.
            btRecomandApp.setVisible(false);
            addActor(btRecomandApp);
        }else{
            isServerAppToggleOff = true;
        }
    }

    /**
     * Text actors get their fonts only once fonts have loaded; the recommend button is skipped
     * when the feature is off or the button was never built.
     */
    public void initFontWhenLoadFontOk() {
        text2.initFont();
        filingText.initFont();
        bt.initFont();
        btMark.initFont();
        settingBtn.initFont();
        if(!isServerAppToggleOff && btRecomandApp!=null){
            btRecomandApp.initFont();
        }
    }

    @Override
    public String getDefaultFocusStr() {
        // The file page's own default wins. Only when that is null does the choice fall to the
        // bottom bar: the small message background once changeMPageMessageState() has hidden the
        // wide one, otherwise the help button.
        String str = null;
        if(fp!=null)
            str = fp.getDefaultFocusStr();
        if(str==null){
            if (!imageActor.isVisible()) {
                str = "message_bg2";
            } else {
                str = "filePage-helpbt";
            }
        }
        return str;
    }

    private boolean isShowing = true;

    public synchronized void show() {
        // isShowing starts true, so show() does nothing until hide() has run.
        if(isShowing)return;
        toFront();
        setVisible(true);
        isShowing = true;
    }

    public synchronized void hide() {
        if(!isShowing)return;
        toBack();
        setVisible(false);
        isShowing = false;
    }

    public void fetchData(){
        fp.fetchData(true);
    }

    public void showNoDataHint(){
        // Nothing changes while the list has items.
        int count = fp.getCount();
        if(count==0){
            Actor actor = findActor("nodata-hint");
            if(actor!=null){
                TextActor t = (TextActor) actor;
                // The font may not exist yet if this runs before initFontWhenLoadFontOk(), so it
                // is created on demand.
                if(t.getFont() == null){
                    t.initFont();
                }
                actor.setVisible(true);
            }
            // A load starts only while no list is stored and the feature is on. Once onLoadAppsEnd
            // stores a list, later calls take the else branch and just show the button.
            if(recomandApps == null && !isServerAppToggleOff){
                LoadRecomandApps.getInstance().startLoadApps(AndroidLauncher.getInstance(),
                        new LoadRecomandApps.OnLoadRecomandAppsBack() {
                            @Override
                            public void onLoadAppsBegin() {
                                // Callbacks may arrive off the render thread, so actor changes are
                                // posted with Gdx.app.postRunnable to run there.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(btRecomandApp!=null){
                                            if(btRecomandApp.getFont() == null) {
                                                btRecomandApp.initFont();
                                            }
                                            btRecomandApp.setVisible(true);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadAppsEror(HttpErrorType errorType) {
                                // http请求出错
                                if(errorType == HttpErrorType.HTTP_SERVER_TOGGLE_OFF){
                                    // 服务器关闭了应用下载功能
                                    isServerAppToggleOff = true;
                                    // Only the server-off error hides the button and turns the
                                    // feature off. Other errors leave both the flag and the list
                                    // unchanged, so the next showNoDataHint() call starts a new
                                    // load.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(btRecomandApp!=null){
                                                btRecomandApp.setVisible(false);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onLoadAppsProgress(AppBean appBean) {

                            }

                            @Override
                            public void onLoadAppsEnd(ArrayList<AppBean> apps) {
                                // From here on showNoDataHint() starts no further load, and
                                // doOpenRecomandApps() passes this list.
                                recomandApps = apps;
                            }
                        });
            }else{
                // Reached when a list is already stored or the feature is off; only the first case
                // shows the button.
                if(!isServerAppToggleOff && btRecomandApp!=null) {
                    if(btRecomandApp.getFont() == null) {
                        btRecomandApp.initFont();
                    }
                    btRecomandApp.setVisible(true);
                }
            }
        }
    }

    public void hideNoDataHint(){
        Actor a = findActor("nodata-hint");
        if(a!=null)a.setVisible(false);
        // btRecomandApp is null when this channel never built the button.
        if(btRecomandApp!=null)
            btRecomandApp.setVisible(false);
    }

    @Override
    public void dispose() {
        super.dispose();
        fp.dispose();
    }

    public int getFileItemCount(){
        // A missing page counts as an empty list.
        return fp==null ? 0 : fp.getCount();
    }

    // 打开推荐应用界面
    public void doOpenRecomandApps() {
        // An explicit target class with the NEW_TASK flag starts the activity in a new task. The
        // list travels as the parcelable extra "recomandApps" and is null if no load has finished.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(AndroidLauncher.getInstance(), RecommandAppActivity.class);
        intent.putParcelableArrayListExtra("recomandApps",recomandApps);
        AndroidLauncher.getInstance().startActivity(intent);
    }

     public boolean isRecomandAppButtonShow(){
         // This does not check the button itself; channels without the button already have the
         // feature off, so this returns false for them.
         return !isServerAppToggleOff && fp.getCount()==0;
     }

    public void changeMPageMessageState() {
        // After this, getDefaultFocusStr() falls back to "message_bg2" instead of the help button.
        imageActor.setVisible(false);
        imageActor2.setVisible(true);
    }
}

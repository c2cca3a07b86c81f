/*
 * Builds a fixed alert panel: a background and two focusable image buttons pinned to the stage
 * camera, with a FileItemPage2 list placed below them. Focus, data loading and disposal are handed
 * to that list, with the first button as the focus fallback.
 */
package com.drarorix.filehelper.ui.actors.pages;

import com.drarorix.filehelper.ui.actors.BaseActor;
import com.drarorix.filehelper.ui.actors.BaseGroup;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.ImageButtonActor;

public class AlertPage extends BaseGroup {
	private FileItemPage2 fp;

    public AlertPage() {
    	super();
    	init();
    } 
    
    /**
     * The constructor calls this; calling it again adds a second background, second buttons and a
     * new list.
     */
    public void init() {
        BaseActor bg = new ImageActor();
		bg.setBack("image/alert_bg2.png");
		bg.setNeedFixedStageCamera(true);
		bg.addInAdapterScreen(0, 0, 360, 1000);
		addActor(bg);
		
        ImageButtonActor bt1 = new ImageButtonActor();
        bt1.setName("alertPage-bt1");
        bt1.setBack("image/button_1.png");
        bt1.setFocusBg("image/button_1_focus.png");
        bt1.addInAdapterScreen(72, 803, 216, 92);
        bt1.setNeedFixedStageCamera(true);
        addActor(bt1);
        
        ImageButtonActor bt2 = new ImageButtonActor();
        bt2.setName("alertPage-bt2");
        bt2.setBack("image/button_2.png");
        bt2.setFocusBg("image/button_2_focus.png");
        bt2.addInAdapterScreen(72, 721, 216, 92);
        bt2.setNeedFixedStageCamera(true);
        addActor(bt2);
        
        fp = new FileItemPage2();
        fp.setPosition(0, 40);
        fp.setSize(360, 680);
        fp.setMarginTop(290);
        fp.setMarginBottom(80);
        fp.setName("fileItemPage");
        addActor(fp);
    }
    
    @Override
    public String getDefaultFocusStr() {
        // Focus goes to the list's default, or to "alertPage-bt1" when the list gives none.
        String foucs = fp == null ? null : fp.getDefaultFocusStr();
        return foucs == null ? "alertPage-bt1" : foucs;
    }
    
    public void fetchData() {
    	fp.fetchData();
    }
    
    @Override 
    public void dispose() {
    	 // The group is disposed first, then the list held in fp.
    	 super.dispose();
    	 fp.dispose();
    }
}

/*
 * Builds a static entry screen: a background, a filing label, a logo, a QR image with an address
 * image beside it, two lines of instructions in Chinese or English depending on the language
 * setting, and two buttons side by side. Focus starts on the first button. The text is set before
 * any font exists, so loadTextsWhenFontOk() must be called once fonts have loaded to create fonts
 * for the text children.
 */
package com.drarorix.filehelper.ui.actors.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.actors.BaseActor;
import com.drarorix.filehelper.ui.actors.BaseGroup;
import com.drarorix.filehelper.ui.actors.ButtonActor;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.TextActor;
import com.drarorix.filehelper.utils.Axis;
import com.drarorix.filehelper.utils.Tool;

public class OnesPage extends BaseGroup {
    public OnesPage(){
        initView();
    }

    private void initView() {
        BaseActor bk = new ImageActor();
        bk.setBack("image/bg.jpg");
        bk.setNeedFixedStageCamera(true);
        bk.addInAdapterScreen(0,0,Axis.DesWidth, Axis.DesHeight);
        addActor(bk);

        TextActor filingText = new TextActor();
        filingText.setTextAlign(TextActor.TEXT_ALIGN.left);
        filingText.addInAdapterScreen(60,1010,353,35);
        filingText.setTextAndSize("视听备【2023】B4458",25);
        // Colour channels here run from 0 to 1, giving white at half opacity.
        filingText.setColor(new Color(1,1,1,0.5f));
        filingText.setTextMarginLeft(Tool.isLunageSettingChinese()? 50 : 15);
        filingText.setNeedFixedStageCamera(true);
        addActor(filingText);

        ImageActor logo = new ImageActor();
        logo.setBack("image/logo.png");
        logo.setNeedFixedStageCamera(true);
        logo.addInAdapterScreen(730,752,460,156);
        addActor(logo);

        ImageActor qr = new ImageActor();
        qr.setBack("image/erwei1.png");
        qr.setNeedFixedStageCamera(true);
        // The QR area spans x 565 to 805; the address image and both instruction lines start at
        // 905, 100 to its right.
        qr.addInAdapterScreen(565,400,240,240);
        addActor(qr);

        ImageActor url = new ImageActor();
        url.setBack("image/texturl1.png");
        url.setNeedFixedStageCamera(true);
        url.addInAdapterScreen(905,550,450,90);
        addActor(url);

        TextActor text3 = new TextActor();
        text3.addInAdapterScreen(905,430,700,92);
        text3.setTextAndSize(Tool.isLunageSettingChinese()? "在浏览器中输入网址或扫描二维码":
                        "Enter URL into browser or scan the QR code",
                Tool.isLunageSettingChinese()? 42 : 35);
        text3.setTextAlign(TextActor.TEXT_ALIGN.left);
        text3.setNeedFixedStageCamera(true);
        addActor(text3);

        TextActor text4 = new TextActor();
        text4.addInAdapterScreen(905,400,700,40);
        text4.setTextAndSize(Tool.isLunageSettingChinese()? "注 : 电脑或手机需在同一局域网中":
                        "Attention：Devices should be in common LAN",
                24);
        text4.setTextAlign(TextActor.TEXT_ALIGN.left);
        text4.setNeedFixedStageCamera(true);
        addActor(text4);

        ButtonActor bt1 = new ButtonActor();
        bt1.setBack("image/hintBt_2.png");
        bt1.setFocusBg("image/hintBt_1.png");
        bt1.setName("onesPage-bt1");
        bt1.setTextAndSize(Tool.isLunageSettingChinese()? "进入快传助手":"Enter", 40);
        // The buttons are 410 wide at x 525 and 990, leaving a 55 gap between them.
        bt1.addInAdapterScreen(525,120,410,180);
        // A centred origin makes any scaling act from the button's middle.
        bt1.setOrigin(bt1.getWidth()/2,bt1.getHeight()/2);
        addActor(bt1);

        ButtonActor bt2 = new ButtonActor();
        bt2.setBack("image/hintBt_2.png");
        bt2.setFocusBg("image/hintBt_1.png");
        bt2.setName("onesPage-bt2");
        bt2.setTextAndSize(Tool.isLunageSettingChinese()? "使用帮助":"Help", 40);
        bt2.addInAdapterScreen(990,120,410,180);
        bt2.setOrigin(bt2.getWidth()/2,bt2.getHeight()/2);
        addActor(bt2);

        // The default focus is taken from the actor's own name, so it follows any rename of bt1.
        setDefaultFocusStr(bt1.getName());
    }

    public void loadTextsWhenFontOk() {
        // Only direct children are checked, and only those that are TextActor instances get a
        // font; the logo, QR, address and background images are skipped.
        for (Actor a:getChildren()){
            if(a instanceof TextActor){
                ((TextActor) a).initFont();
            }
        }
    }
}

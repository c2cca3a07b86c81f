/*
 * Contract a screen meets: key routing, per-file download progress, a default focus tag and its
 * view.
 */
package com.tv.project.libs.apprecomand.screen;

import android.view.View;

public interface Screen {
    void keyHandler(int keyCode);

    KeyHandler getKeyHandler();

    void onStart(String fileid, int total);

    void onDownloadSize(String fileid, int downloadsize);

    void onEnd(String fileid);

    String getDefaultFocus();

    View getView();
}

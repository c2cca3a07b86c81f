/*
 * Keeps one shared TextureCache that builds libGDX textures on request for CacheMap. create()
 * sends ids that do not start with "image" to files on disk: first a file of that name in
 * AppConfig.thumbsDir, then the id used as a plain path. Ids starting with "image" load as
 * internal assets. When the language setting is not Chinese, an image whose name is in a fixed
 * list is swapped for its copy in the image-en folder. The static isEnglishDev flag is refreshed
 * from the setting on every getInstance() call.
 */
package com.drarorix.filehelper.ui.cache;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.drarorix.filehelper.utils.AppConfig;
import com.drarorix.filehelper.utils.Tool;

import java.io.File;

public class TextureCache extends CacheMap<Texture> {
	private static TextureCache instance = null;

	public static TextureCache getInstance() {
		synchronized (TextureCache.class) {
			if (instance == null) {
				instance = new TextureCache();
			}
            // Re-read on every call, so a changed language setting affects textures created after
            // the next getInstance().
            isEnglishDev = !Tool.isLunageSettingChinese();
			return instance;
		}
	}
	
	public static void destory() {
		if (instance == null) {
			return;
		}
		// Only drops the singleton reference; the next getInstance() builds a new instance.
		instance = null;
	}

	@Override
	public Texture create(String id) {
		Texture tex = null;
		if (id == null) {
			return tex;
		}
		
		if (!id.startsWith("image")) {
			File file = new File(AppConfig.thumbsDir, id);
			if (file.exists()) {
				tex = new Texture(new FileHandle(file));
			} else {
					File file1 = new File(id);
					if (file1.exists()) {
						tex = new Texture(new FileHandle(file1));
					}
			}
		} else {
            // Only internal "image" ids are redirected to English copies; files on disk are never
            // redirected.
            String img = isEnglishDev ? toEngLishFolder(id) : id;
			try {
				// A texture that fails to load is reported as null.
				tex = new Texture(Gdx.files.internal(img));
			} catch (Exception e) {
				
			}
		}
		return tex;
	}
    /** 是否是英文 */
    private static boolean isEnglishDev;
    /**
     * 英文图片加载列表 , 图片必须存在于 image-en 文件夹内
     */
    private String[] enImgesLists = new String[] {
            "alert_bg2.png",
            "button_1.png",
            "button_1_focus.png",
            "button_2.png",
            "button_2_focus.png",
            "dir_1.png",
            "dir_2.png",
            "dir_3.png",
            "erwei1.png",
            "erwei2.png",
            "logo.png",
            "small_logo.png",
            "texturl1.png" };
    /**
     * 替换 文件夹为 image-en 文件内
     */
    private String toEngLishFolder(String id) {
        String[] pathes = null;
        String result = id;
        try {
                // Only the second path part is checked; "image/logo.png" becomes
                // "image-en/logo.png". An id without "/" throws while indexing, is caught, and is
                // returned unchanged.
                pathes = id.split("/");
            if (isContainEnglishImg(pathes[1])) {
                result = "image-en/" + pathes[1];
            }
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * 判断是否有对应的英文图片
     */
    public boolean isContainEnglishImg(String imgName) {
        boolean result = false;
        // Exact, case-sensitive match against the fixed names in enImgesLists.
        for (String img : enImgesLists) {
            if (img.equals(imgName)) {
                result = true;
                break;
            }
        }
        return result;
    }
}

/*
 * Holds the app's fonts in static fields and loads the TrueType font through a libGDX
 * AssetManager. The calls go in order: init() creates the manager, load() queues the font file,
 * and update() is polled until loading finishes, at which point it caches the
 * FreeTypeFontGenerator in ffg. initStaticFont() then builds three bitmap fonts with
 * generateFont(), each holding glyphs only for the characters it is given. dispose() releases the
 * manager, which owns the generator, and the generated fonts.
 */
package com.drarorix.filehelper.ui.art;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.drarorix.filehelper.utils.Tool;

public class Art {
	public static BitmapFont buttonFont;
	public static BitmapFont timeFont;
	public static BitmapFont sizeFont;

	public static AssetManager assetManager;
	public static boolean isLoaded;
	public static FreeTypeFontGenerator ffg;


	public static void init() {
		isLoaded = false;
		assetManager = new AssetManager();
		// Without this loader the manager cannot load a FreeTypeFontGenerator; the resolver looks
		// the file up among internal assets.
		assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(
				new InternalFileHandleResolver()));
	}

	/*
	 * 加载字库
	 */
	public static void load() {
		assetManager.load("font/DroidSansFallbackFull.ttf", FreeTypeFontGenerator.class);
	}

	public static boolean update() {
		// assetManager.update() returns true only once the queue is empty; isLoaded then stays
		// true until init() resets it.
		if (assetManager.update()) {
			isLoaded = true;
			if (ffg == null) {
				ffg = assetManager.get("font/DroidSansFallbackFull.ttf",
						FreeTypeFontGenerator.class);
			}
		}
		return isLoaded;
	}

	/**
	 * 初始化字体样式
	 */
	public static void initStaticFont() {
        // The glyph set depends on Tool.isLunageSettingChinese(); text with characters outside the
        // given string cannot be fully drawn with this font.
        buttonFont = generateFont(Tool.isLunageSettingChinese() ? "\u6253\u5f00\u5220\u9664" : "OpnDlet", 40);
		timeFont = generateFont("0123456789/: ", 24);
		sizeFont = generateFont("\u6587\u4ef6\u5927\u5c0f: 0123456789.KMGBfileszm", 24);
	}

	public static BitmapFont generateFont(String text, int size) {
		// 完成字体加载后马上通过AssetManager得到字库的  FreeTypeFontGenerator
		if (ffg == null && isLoaded) {
			ffg = assetManager.get("font/DroidSansFallbackFull.ttf", FreeTypeFontGenerator.class);
		}
		
		BitmapFont font = null;
		try {
			FreeTypeFontGenerator.FreeTypeFontParameter parameters = new FreeTypeFontGenerator.FreeTypeFontParameter();
			// Linear filtering smooths the glyphs when they are scaled.
			parameters.minFilter = Texture.TextureFilter.Linear;
			parameters.magFilter = Texture.TextureFilter.Linear;
			// 字库中的字符，可以在这里修改，支持文字国际化
			parameters.characters = text;
			// Unflipped glyphs suit libGDX's default y-up coordinates.
			parameters.flip = false;
			// 指定要生成字体的字号
			parameters.size = size;
			// Any exception is caught, including one raised while ffg is still null before loading
			// finishes, and the method then returns null.
			font = ffg.generateFont(parameters);
		} catch (Exception e) {
		}
		return font;
	}

	

	/**
	 * Requires init first. The asset manager owns the generator and disposes it; ffg is dropped so
	 * that a later init and update fetch the new one.
	 */
	public static void dispose() {
		ffg = null;
		assetManager.dispose();
		// Fonts made by generateFont() are not owned by the asset manager, so each is disposed
		// here.
		if (buttonFont != null) buttonFont.dispose();
		if (timeFont != null) timeFont.dispose();
		if (sizeFont != null) sizeFont.dispose();
	}
}

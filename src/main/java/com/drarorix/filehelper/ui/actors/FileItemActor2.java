/*
 * Shows one file as a focusable tile. setData copies the name into a text buffer and picks an
 * ImageWorker fetch type and a default icon from the file type; draw then paints the thumbnail or
 * icon, a focus frame and the name. beginFetchImg hands imgUrl and imgType to ImageWorker with
 * this actor as the callback, and onBack stores the returned texture for later frames. Text
 * appears only once setFontByText has built a font, which stays until clearFont or dispose.
 * clearImg and dispose drop the thumbnail by removing the TextureCache entry keyed by the md5 of
 * imgUrl.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.ui.art.Art;
import com.drarorix.filehelper.ui.cache.TextureCache;
import com.drarorix.filehelper.utils.ImageWorker;
import com.drarorix.filehelper.utils.StringUtils;

public class FileItemActor2 extends FocusActor implements UrlImgCallBack{
	private final float initAlpha = 1.0f;	
	private FileEntity data = null;
	
	private BitmapFont font;
	
	/**
	 * Holds the current name. setData refills it, and drawText reads it as the source for both the
	 * centred and the scrolled text.
	 */
	private StringBuilder stringbuilder = new StringBuilder();
	/**
	 * Reused buffer for the cut or scrolled name, created on the first frame that needs it.
	 */
	private StringBuilder tempText;
	
	private ImageWorker.ImageType imgType;
	private String imgUrl;
	private Texture defaultIconTexture;
	private String defautIconStr;
	/**
	 * Set by beginFetchImg and cleared by onBack; clearImg clears it only when a thumbnail is
	 * held.
	 */
	private boolean isFetchImging;
	private Texture urlImgTexture;
	/**
	 * Index in the name where scrolled text begins; lastTime is when that index last moved.
	 */
	private int start = 0;
	private long lastTime = System.currentTimeMillis();
	private float initPosX;

	public FileItemActor2() {
		super();
		init();
	}

	private void init() {
		setColor(1, 1,1, initAlpha);
	}

	/**
	 * Skips super.draw, so FocusActor's backgrounds are not painted here; the actor's own color,
	 * not parentAlpha, tints both the image and the text.
	 */
	public void draw(Batch batch, float parentAlpha) {
		if(!isVisible()){
			return;
		}
		batch.setColor(getColor());
		drawImg(batch);
		drawText(batch);
	}

	public float getInitPosX() {
		return initPosX;
	}
	
	public void setInitPosX(float initPosX) {
		this.initPosX = initPosX;
	}
	
	/**
	 * Maps the file type to a fetch type and a default icon. A type outside the switch leaves
	 * imgType unchanged, and its null icon path keeps the previous default texture. The previous
	 * name and thumbnail go first; null data sets nothing else.
	 */
	public void setData(FileEntity data) {
		this.data = data;
		// Runs before setImgUrl so that the cache entry removed is the one keyed by the old path.
		clearImg();
		stringbuilder.setLength(0);
		if(this.data != null){
			stringbuilder.append(this.data.getName());
		}else{
			return;
		}
		setImgUrl(this.data.getFilePath());
		String defaultIconStr = null;
		// A null file type would make this switch throw NullPointerException.
		switch (this.data.getfType()) {
		case none:
			imgType = ImageWorker.ImageType.none;
			defaultIconStr = "image/file_type_normal.png";
			break;
		case img:
			imgType = ImageWorker.ImageType.local_img;
			defaultIconStr = "image/file_type_normal.png";
			break;
		case apk:
			imgType = ImageWorker.ImageType.local_apk;
			defaultIconStr = "image/file_type_apk.png";
			break;
		case video:
			imgType = ImageWorker.ImageType.local_video;
			defaultIconStr = "image/file_type_video.png";
			break;
		case mp3:
			imgType = ImageWorker.ImageType.none;
			defaultIconStr = "image/file_type_mp3.png";
			break;
		case txt:
			imgType = ImageWorker.ImageType.none;
			defaultIconStr = "image/file_type_txt.png";
			break;
		case wps_word:
			imgType = ImageWorker.ImageType.none;
			defaultIconStr = "image/documents_icon_doc.png";
			break;
		case wps_excel:
			imgType = ImageWorker.ImageType.none;
			defaultIconStr = "image/documents_icon_xls.png";
			break;
		case wps_ppt:
			imgType = ImageWorker.ImageType.none;
			defaultIconStr = "image/documents_icon_ppt.png";
			break;
		case wps_pdf:
			imgType = ImageWorker.ImageType.none;
			defaultIconStr = "image/documents_icon_pdf.png";
			break;
		}
		setDefaultIconStr(defaultIconStr);
	}
	
	/**
	 * Only the first call builds a font; later calls keep it until clearFont or dispose sets it
	 * back to null.
	 */
	public void setFontByText(String text,int fontSize) {
		if (font != null) {
			return;
		}
		font = Art.generateFont(StringUtils.getInstance().removerepeatedchar(text), fontSize);
	}

	public FileEntity getData(){
		return data;
	}
	
	public boolean isAlreadyFetchImg(){
		return isFetchImging;
	}
	
	/**
	 * Does nothing while no thumbnail is held, so a fetch that has started but not yet returned
	 * keeps isFetchImging true.
	 */
	public synchronized void clearImg(){
		if(urlImgTexture != null){
			TextureCache.getInstance().remove(StringUtils.getInstance().md5(imgUrl));
			urlImgTexture = null;
			isFetchImging = false;
		}
	}

	/**
	 * Receives the fetched thumbnail; back must be non-null, since setFilter is called on it.
	 */
	@Override
	public void onBack(Texture back) {
		isFetchImging = false;
		urlImgTexture = back;
		urlImgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if(urlImgTexture != null){
			TextureCache.getInstance().remove(StringUtils.getInstance().md5(imgUrl));
			urlImgTexture = null;
		}
		if (font != null) {
			font.dispose();
			font = null;
		}
	}
	
	public synchronized void clearFont(){
		if (font != null) {
			font.dispose();
			font = null;
		}
	}
	
	/**
	 * Returns early when a thumbnail is held, no path is set, or setData has never set a type.
	 * ImageType.none is a value, not null, so it still starts a fetch.
	 */
	public synchronized void beginFetchImg(){
		if(urlImgTexture != null || imgUrl == null || imgType == null){
			return;
		}
		ImageWorker.getInstance().start(imgType,imgUrl,this);
		isFetchImging = true;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	public void setDefaultIconStr(String defaultIconStr){
		if(defaultIconStr == null){
			return;
		}
		this.defautIconStr = defaultIconStr;
		defaultIconTexture = TextureCache.getInstance().load(defautIconStr);
		if(defaultIconTexture != null){
			defaultIconTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}
	
	/**
	 * The image box is 312 by 176, centred across the actor with its top 40 below the actor's top.
	 * For x 0, width 400 and height 300, it starts at 44, 84.
	 */
	private void drawImg(Batch batch) {
		final float x = getX();
		final float y = getY();
		final float w = getWidth();
		final float h = getHeight();
		final float scaleX = getScaleX();
		final float scaleY = getScaleY();
		final float rotation = getRotation();
		final float fixwidth = 312;
		final float fixheight = 176;
		final float _x = x + (w - fixwidth) / 2;
		final float _y = y + h - fixheight - 40;
		final float originX = getOriginX();
		final float originY = getOriginY();
		if(urlImgTexture != null){
			// A thumbnail is drawn over image/default_.png, which fills the whole box.
			final Texture tempTexture = TextureCache.getInstance().load("image/default_.png");
			if (tempTexture != null) {
				int texWidth = tempTexture.getWidth();
				int texHeight = tempTexture.getHeight();
				batch.draw(tempTexture, _x,
						_y, originX, originY, fixwidth, fixheight, scaleX, scaleY, rotation, 0, 0,
						texWidth, texHeight, false, false);
			}
			// APK thumbnails are drawn 176 wide at an offset of 68, which is (312 - 176) / 2, so
			// they sit square in the centre of the box.
			batch.draw(urlImgTexture, _x + (imgType == ImageWorker.ImageType.local_apk ? 68 : 0),
					_y, originX, originY,
					imgType == ImageWorker.ImageType.local_apk ? 176 : fixwidth, fixheight, scaleX, scaleY, rotation, 0, 0,
					urlImgTexture.getWidth(), urlImgTexture.getHeight(), false, false);
			// For video, the default icon is drawn on top of the thumbnail.
			if(imgType == ImageWorker.ImageType.local_video && defaultIconTexture != null){
				int texWidth = defaultIconTexture.getWidth();
				int texHeight = defaultIconTexture.getHeight();
				batch.draw(defaultIconTexture, _x,
						_y, originX, originY, fixwidth, fixheight, scaleX, scaleY, rotation, 0, 0,
						texWidth, texHeight, false, false);
			}
		}else if(defaultIconTexture != null){
			int texWidth = defaultIconTexture.getWidth();
			int texHeight = defaultIconTexture.getHeight();
			batch.draw(defaultIconTexture, _x,
					_y, originX, originY, fixwidth, fixheight, scaleX, scaleY, rotation, 0, 0,
					texWidth, texHeight, false, false);
		}
		if(isFocused()){
			final Texture tempTexture = getFocusTexture();
			if(tempTexture != null){
				int texWidth = tempTexture.getWidth();
				int texHeight = tempTexture.getHeight();
				float fixfocus_w = 110;
				float fixfocus_h = 34;
				// The focus frame reaches 55 beyond each side and 34 below the actor, and its top
				// is flush with the actor's top.
				batch.draw(tempTexture, getX() - fixfocus_w / 2,
						getY() - fixfocus_h, originX, originY, w + fixfocus_w, h + fixfocus_h, scaleX, scaleY, rotation, 0, 0,
						texWidth, texHeight, false, false);
			}
		}
	}
	
	/**
	 * Any exception while drawing is caught, so the name is skipped for that frame.
	 */
	private void drawText(Batch batch) {
		try {
			if (data == null) {
				return;
			}
			if (font == null) {
				return;
			}
			final float x = getX();
			final float y = getY();
			final float width = getWidth();
			final float height = getHeight();
			final float scaleX = getScaleX();
			final float scaleY = getScaleY();
			font.setColor(Color.WHITE);

			font.getData().setScale(scaleX, scaleY);
			final GlyphLayout bounds = new GlyphLayout(font, data.getName());
			final float temp_w = 300 * scaleX;
			final float padding_height = 20 * scaleY;
			// A strip 300 * scaleX wide is centred in the scaled width. For width 400 and scaleX
			// 1.1, the left edge moves 20 left of x, then 55 right, so the strip starts at x + 35.
			final float tempX = x - (width * scaleX - width) / 2 + (width * scaleX - temp_w) / 2;
			final float tempY = y - (height * scaleY - height) / 2 + padding_height
					- (padding_height - bounds.height) / 2 + bounds.height;
			StringBuilder cahce;
			float drawTextX;
			float drawTextY;
			// Names wider than the strip are cut and, while focused, scrolled; other names are
			// drawn whole and centred.
			if (temp_w < bounds.width) {
				final float temp_suffix_w = new GlyphLayout(font, "..").width;
				if(tempText != null){
					cahce = tempText;
				}else{
					cahce = tempText = new StringBuilder();
				}
				cahce.setLength(0);
				// If the strip is not wider than "..", the buffer stays empty and nothing is
				// drawn.
				if (temp_w > temp_suffix_w) {
					// scroll the name one character every 500ms while focused
					final long now = System.currentTimeMillis();
					if(now - lastTime >= 500){
						lastTime = now;
						// start moves one character per 500 ms and wraps to 0 on the tick after it
						// reaches the name length. For a 10-character name it goes 0 to 10, then
						// back to 0.
						if(start++ >= stringbuilder.length()){
							start = 0;
						}
					}
					// Unfocused tiles reset every frame, so they show the name from its start.
					if(!isFocused()){
						start = 0;
					}
					// Room is kept for ".." plus 10 units.
					float availableWidth = temp_w - temp_suffix_w - 10;
					int Count = computeVisibleGlyphs(font, stringbuilder, start, stringbuilder.length(), availableWidth);
					cahce.append(stringbuilder,start,start + Count);
					float last_w = temp_w - temp_suffix_w - 10 - new GlyphLayout(font, cahce.toString()).width;
					// Leftover width wider than ".." is filled with a space and the start of the
					// name again, dropping two characters of what fits. If fewer than two fit, the
					// append throws and is caught, and only the space remains.
					if (last_w > temp_suffix_w) {
						try {
							int index = computeVisibleGlyphs(font, stringbuilder, 0, stringbuilder.length(), last_w);
							cahce.append(" ");
							cahce.append(stringbuilder, 0, index - 2);
						} catch (Exception e) {
						}
					}
					// ".." closes the text only when it starts at the beginning of the name or the
					// tile is unfocused.
					if(start == 0 || !isFocused()){
						cahce.append("..");
					}
				}
				drawTextX = tempX;
			} else {
				cahce = stringbuilder;
				drawTextX = tempX + (temp_w - bounds.width) / 2;
			}
			drawTextY = tempY;
			font.draw(batch, cahce, drawTextX, drawTextY);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onFocus(boolean isFocused) {
		setFocused(isFocused);
	}
}

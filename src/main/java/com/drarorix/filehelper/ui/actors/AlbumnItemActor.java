/*
 * Shows one album entry as its picture, scaled to the actor's height and centred across its width
 * with a shared shadow behind it, or as a default snapshot until the picture arrives.
 * beginFetchImg asks ImageWorker to load the file at data's path, passing this actor as the
 * callback, and onBack stores the resulting texture for the next draw. isFetchImging marks a
 * request in flight, so isAlreadyFetchImg lets a caller skip items that are loaded or loading.
 * clearImg and dispose drop the picture's TextureCache entry, so a later fetch starts again.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.ui.cache.TextureCache;
import com.drarorix.filehelper.utils.ImageWorker;

public class AlbumnItemActor extends FocusActor implements UrlImgCallBack {
	/**
	 * Loaded once when the class initialises and shared by every instance; if the cache cannot
	 * load it, it stays null and drawing skips the shadow.
	 */
	private static Texture shadowTexture;

	static {
		shadowTexture = TextureCache.getInstance().load("image/shadow1.png");
		if (shadowTexture != null) {
			shadowTexture
					.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	private Texture urlImgTexture;

	private int srcX;
	private int srcY;
	private int srcWidth;
	private int srcHeight;
	private float urlPicX;
	private float urlPicY;
	private float urlPicWidth;
	private float urlPicHeight;

	private float urlImgScaleX;
	private float urlImgScaleY;

	/**
	 * True from the moment a fetch starts until onBack runs or clearImg drops the picture.
	 */
	private boolean isFetchImging;

	private boolean isNeedShowShadow;

	private Texture thumbsTexture;

	private FileEntity data;

	public AlbumnItemActor() {
		super();
		this.urlImgScaleX = 1.0f;
		this.urlImgScaleY = 1.0f;
		this.data = null;
	}

	public AlbumnItemActor(Texture txt) {
		super(txt);
		this.urlImgScaleX = 1.0f;
		this.urlImgScaleY = 1.0f;
		this.data = null;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Hidden items draw nothing, and super.draw is never called, so only what drawUrlPic
		// paints appears.
		if (!isVisible()) {
			return;
		}
		batch.setColor(this.getColor());
		this.drawUrlPic(batch);

	}

	public void setData(FileEntity data) {
		this.data = data;
	}

	public FileEntity getData() {
		return data;
	}

	/**
	 * data must be set whenever a picture is held, because the cache entry is released under
	 * data's file path.
	 */
	public synchronized void clearImg() {
		if (urlImgTexture != null) {
			TextureCache.getInstance().remove(data.getFilePath());
			urlImgTexture = null;
			isFetchImging = false;
		}
		if (thumbsTexture != null) {
			thumbsTexture.dispose();
		}
	}

	@Override
	public void onBack(Texture texture) {
		isFetchImging = false;
		if (texture == null) {
			return;
		}
		urlImgTexture = texture;
		urlImgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	private void drawUrlPic(Batch batch) {
		float x = this.getX();
		float y = this.getY();
		float width = this.getWidth();
		float height = this.getHeight();

		float scaleX = super.getScaleX();
		float scaleY = super.getScaleY();

		float originx = super.getOriginX();
		float originy = super.getOriginY();

		float rotation = super.getRotation();

		if (urlImgTexture != null) {
			int texWidth = urlImgTexture.getWidth();
			int texHeight = urlImgTexture.getHeight();

			isNeedShowShadow = true;

			// Example: a 200x100 actor and a 400x400 picture give scales 0.25 and 0.5, so temp =
			// 400 * 0.25 = 100 and the picture is drawn 100 wide, 50 in from the left edge, at the
			// full 100 height. The drawn height is always the actor's full height, whatever width
			// results.
			urlImgScaleY = height / texHeight;
			urlImgScaleX = width / texWidth;
			float temp = texWidth * Math.min(urlImgScaleY, urlImgScaleX);

			urlPicX = Math.abs(width - temp) / 2 + x;
			urlPicY = y;
			urlPicWidth = Math.min(temp, width);
			urlPicHeight = height;

			srcX = 0;
			srcY = 0;
			srcWidth = texWidth;
			srcHeight = texHeight;
			if (isNeedShowShadow) {
				if (shadowTexture != null) {
					// 绘制阴影
					batch.draw(shadowTexture, x, y, originx, originy, width
							, height, scaleX, scaleY, rotation, 0, 0,
							shadowTexture.getWidth(), shadowTexture
									.getHeight(), false, false);
				}
			}
			batch.draw(urlImgTexture, urlPicX, urlPicY, originx, originy
					, urlPicWidth, urlPicHeight, scaleX, scaleY, rotation
					, srcX, srcY, srcWidth, srcHeight, false, false);

		} else {
			// With no picture yet, the placeholder is fetched from the cache on every frame and
			// stretched over the whole actor.
			Texture tex = TextureCache.getInstance().load(
					"image/default_snap.png");
			if (tex != null) {
				batch.draw(tex, x, y, originx, originy, width, height, scaleX
						, scaleY, rotation, 0, 0, tex.getWidth(), tex.getHeight()
						, false, false);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		clearImg();
	}

	@Override
	public synchronized void beginFetchImg() {
		// data must be set before this is called, because its path is read without a null check. A
		// held picture or a null path starts no request.
		String str = data.getFilePath();
		if (str == null) {
			return;
		}
		if (urlImgTexture != null) {
			return;
		}
		ImageWorker.getInstance().start(ImageWorker.ImageType.local_img_file, str,
				this);
		isFetchImging = true;
	}

	public boolean isAlreadyFetchImg() {
		return (urlImgTexture != null || isFetchImging);
	}

	public void setAlreadyFetchImg(boolean isAlreadyFetchImg) {
		this.isFetchImging = isAlreadyFetchImg;
	}

	@Override
	public void act(float delta) {
		if (!isVisible()) {
			return;
		}
		super.act(delta);
	}

	public float getUrlPicWidth() {
		return urlPicWidth;
	}

	public void setUrlPicWidth(float urlPicWidth) {
		this.urlPicWidth = urlPicWidth;
	}

	public float getUrlPicHeight() {
		return urlPicHeight;
	}

	public void setUrlPicHeight(float urlPicHeight) {
		this.urlPicHeight = urlPicHeight;
	}
}

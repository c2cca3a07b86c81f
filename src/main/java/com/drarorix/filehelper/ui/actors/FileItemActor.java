/*
 * Shows one file in a list as a type icon or, for images, videos and APKs, as a fetched thumbnail.
 * setData records the file, drops any previous thumbnail, and picks the icon path, the ImageWorker
 * request type and whether a thumbnail is wanted. beginFetchImg then starts that request with this
 * actor as the callback, and onBack stores the texture. Drawing runs the parent's draw first and
 * puts the icon or thumbnail on top. Thumbnail cache entries are keyed by the md5 of the file
 * path, and clearImg and dispose release them under that key.
 */
package com.drarorix.filehelper.ui.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.ui.art.Art;
import com.drarorix.filehelper.ui.cache.TextureCache;
import com.drarorix.filehelper.utils.ImageWorker;
import com.drarorix.filehelper.utils.StringUtils;

public class FileItemActor extends FocusActor implements UrlImgCallBack {

	private final float initAlpha = 1.0f;

	private Texture urlImgTexture;

	private String imgUrl;
	private ImageWorker.ImageType imgType;
	private boolean isNeedFetchImg;
	private boolean isFetchImging;

	private Texture defaultIconTexture;
	private String defautIconStr;
	private BitmapFont font;

	private float initPosX;

	private FileEntity data = null;

	public FileItemActor() {
		super();
		init();
	}

	private void init() {
		setColor(1.0f, 1.0f, 1.0f, initAlpha);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!isVisible()) {
			return;
		}
		batch.setColor(this.getColor());
		super.draw(batch, parentAlpha);
		drawThumbs(batch);
	}

	public float getInitPosX() {
		return initPosX;
	}

	public void setInitPosX(float initPosX) {
		this.initPosX = initPosX;
	}

	public void setData(FileEntity data) {
		this.data = data;
		// A reused cell drops the previous file's thumbnail and fetch flag.
		clearImg();
		isNeedFetchImg = false;
		setImgUrl(this.data.getFilePath());
		String iconStr = null;
		switch (this.data.getfType()) {
		case mp3:
			iconStr = "image/file_type_mp3.png";
			imgType = ImageWorker.ImageType.none;
			break;
		case video:
			iconStr = "image/file_type_video.png";
			imgType = ImageWorker.ImageType.local_video;
			isNeedFetchImg = true;
			break;
		case apk:
			iconStr = "image/file_type_apk.png";
			imgType = ImageWorker.ImageType.local_apk;
			isNeedFetchImg = true;
			break;
		case txt:
			iconStr = "image/file_type_txt.png";
			imgType = ImageWorker.ImageType.none;
			break;
		case img:
			iconStr = "image/file_type_normal.png";
			imgType = ImageWorker.ImageType.local_img;
			isNeedFetchImg = true;
			break;
		case none:
			iconStr = "image/file_type_normal.png";
			imgType = ImageWorker.ImageType.none;
			break;
		case wps_word:
			iconStr = "image/documents_icon_doc.png";
			imgType = ImageWorker.ImageType.none;
			break;
		case wps_excel:
			iconStr = "image/documents_icon_xls.png";
			imgType = ImageWorker.ImageType.none;
			break;
		case wps_ppt:
			iconStr = "image/documents_icon_ppt.png";
			imgType = ImageWorker.ImageType.none;
			break;
		case wps_pdf:
			iconStr = "image/documents_icon_pdf.png";
			imgType = ImageWorker.ImageType.none;
			break;
		// A type not listed leaves iconStr null, so setDefaultIconStr returns early and the
		// previous icon and imgType stay in place.
		default:
			break;
		}
		setDefaultIconStr(iconStr);
	}

	public void setFontByText(String s, int fontSize) {
		// The font is generated only once; later calls are ignored until clearFont or dispose sets
		// it back to null.
		if (font != null) {
			return;
		}
		s = StringUtils.getInstance().removerepeatedchar(s);
		font = Art.generateFont(s, fontSize);
	}

	public FileEntity getData() {
		return data;
	}

	/**
	 * Reports only a request in flight, so it turns false again once onBack delivers the
	 * thumbnail.
	 */
	public boolean isAlreadyFetchImg() {
		return isFetchImging;
	}

	public synchronized void clearImg() {
		if (urlImgTexture != null) {
			TextureCache.getInstance().remove(StringUtils.getInstance().md5
					(imgUrl));
			urlImgTexture = null;
			isFetchImging = false;
		}
	}

	@Override
	public void onBack(Texture texture) {
		isFetchImging = false;
		urlImgTexture = texture;
		// Thumbnails get Nearest filtering, unlike the Linear filtering used for icons.
		urlImgTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
	}

	@Override
	public void dispose() {
		// Releases the thumbnail's cache entry and disposes the generated font.
		super.dispose();
		if (urlImgTexture != null) {
			TextureCache.getInstance().remove(StringUtils.getInstance()
					.md5(imgUrl));
			urlImgTexture = null;
		}
		if (font != null) {
			font.dispose();
			font = null;
		}
	}

	public synchronized void clearFont() {
		if (font != null) {
			font.dispose();
			font = null;
		}
	}

	@Override
	public synchronized void beginFetchImg() {
		// Nothing is requested for types that leave isNeedFetchImg false, or when a thumbnail is
		// already held or the path or type is missing.
		if (isNeedFetchImg) {
			if (urlImgTexture == null && imgUrl != null && imgType != null) {
				ImageWorker.getInstance().start(imgType, imgUrl, this);
				isFetchImging = true;
			} else {
				return;
			}
		}
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setDefaultIconStr(String defautIconStr) {
		if (defautIconStr == null) {
			return;
		}
		this.defautIconStr = defautIconStr;
		defaultIconTexture = TextureCache.getInstance().load(defautIconStr);
		if (defaultIconTexture != null) {
			defaultIconTexture.setFilter(Texture.TextureFilter.Linear,
					Texture.TextureFilter.Linear);
		}
	}

	private void drawThumbs(Batch batch) {
		float width, height, scaleX, scaleY, rotation, x, y, originX, originY;

		width = getWidth();
		height = getHeight();
		scaleX = getScaleX();
		scaleY = getScaleY();
		rotation = getRotation();
		x = getX();
		y = getY();
		originX = getOriginX();
		originY = getOriginY();

		if (urlImgTexture != null) {
			// With a thumbnail, a frame image is drawn first over the whole cell and the thumbnail
			// goes on top of it.
			Texture texture = TextureCache.getInstance().load(
					"image/default_.png");
			if (texture != null) {
				batch.draw(texture, x, y, originX, originY, width, height,
						scaleX, scaleY, rotation,
						0, 0, texture.getWidth(), texture.getHeight(), false,
						false);
			}
			// APK thumbnails use fixed pixel values whatever the cell's width: they start 68 past
			// x and are 176 wide. For example, a 312-wide cell leaves 68 on each side.
			if (imgType == ImageWorker.ImageType.local_apk) {
				x = x + 68;
				width = 176;
			}
			batch.draw(urlImgTexture, x, y, originX, originY, width, height,
					scaleX, scaleY, rotation, 0, 0, urlImgTexture.getWidth(),
					urlImgTexture.getHeight(), false, false);
			// Video thumbnails get the type icon laid over them at the thumbnail's bounds.
			if (imgType == ImageWorker.ImageType.local_video) {
				if (defaultIconTexture != null) {
					batch.draw(defaultIconTexture, x, y, originX, originY,
							width, height, scaleX, scaleY, rotation,
							0, 0, defaultIconTexture.getWidth(),
							defaultIconTexture.getHeight(), false, false);
				}
			}
		} else {
			if (defaultIconTexture != null) {
				batch.draw(defaultIconTexture, x, y, originX, originY, width,
						height, scaleX, scaleY, rotation, 0, 0,
						defaultIconTexture.getWidth(),
						defaultIconTexture.getHeight(), false, false);
			} else {
				// A missing icon is looked up again here, so it can appear on a later frame once
				// the cache supplies it.
				defaultIconTexture = TextureCache.getInstance().load(
						defautIconStr);
			}
		}
	}
}

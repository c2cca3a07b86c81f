/*
 * Loads textures for scene2d actors off the render thread and hands them back through
 * UrlImgCallBack. start queues each request on a three-thread pool, where AsyncImageTask picks a
 * path by ImageType: local thumbnails (image, APK icon or video frame), full-size local images, or
 * network downloads. Each path checks the in-memory TextureCache, then a file cached under
 * AppConfig.thumbsDir or AppConfig.FileDir, and only then produces the file, so AppConfig must be
 * filled in first. Textures are always built inside Gdx.app.postRunnable because the GL context
 * belongs to the render thread, and the actor is held weakly so queued work does not keep it
 * alive.
 */
package com.drarorix.filehelper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drarorix.filehelper.ui.actors.UrlImgCallBack;
import com.drarorix.filehelper.ui.cache.TextureCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageWorker {

    /**
     * Needed only for APK icons, which are read through its PackageManager; set it with setContext
     * before queuing local_apk requests.
     */
    private Context context;

    /**
     * local_img, local_apk and local_video produce thumbnails cached in thumbsDir under md5(url).
     * local_img_file loads a larger image cached under md5(url) plus "-". net downloads into
     * FileDir, and none is ignored.
     */
    public enum ImageType{
        none,
        local_img,
        local_img_file,

        net,
        local_apk,
        local_video
    }

    public void setContext(Context context){
        this.context=context;
    }

    private BlockingQueue<Runnable> workQueue;
    private ThreadPoolExecutor pool;

    public ImageWorker(){
        // Three fixed threads and an unbounded queue, so no request is refused while they are busy.
        // The keep-alive has no effect because the core and maximum sizes are equal.
        workQueue=new LinkedBlockingQueue<Runnable>();
        pool=new ThreadPoolExecutor(3, 3, 120000, TimeUnit.MILLISECONDS, workQueue);
    }

    public void start(ImageType type,String url,Actor actor){
        try {
            // When the pool is shut down, execute throws and the request is silently dropped. No
            // callback follows.
            pool.execute(new AsyncImageTask(type,url, actor));
        } catch (Exception e) {

        }
    }

    /**
     * exit and shutdown do the same thing: the pool stops accepting work, but tasks already queued
     * still run.
     */
    public void exit(){
        if(pool!=null)
            pool.shutdown();
    }

    private static ImageWorker instance=null;
    /**
     * Created on the first call; setContext and every later start act on this one pool.
     */
    public static ImageWorker getInstance(){
        if(instance==null)
            instance=new ImageWorker();
        return instance;
    }

    public void shutdown(){
        if(pool!=null)
            pool.shutdown();
    }

    private final class AsyncImageTask implements Runnable{
        private ImageType type;
        private String url;
        /**
         * A weak reference lets a removed actor be collected while its request waits; each loader
         * returns early once the actor is gone.
         */
        private WeakReference<Actor> actor;
        public AsyncImageTask(ImageType type,String url,Actor actor){
            this.type=type;
            this.url=url;
            this.actor=new WeakReference<Actor>(actor);
        }

        @Override
        public void run(){
            // Runs on a pool thread; each branch posts its own result to the render thread.
            switch (type) {
                case none:
                    break;
                case local_img:
                case local_apk:
                case local_video:
                    getThumbsImg(type, url, actor);
                    break;
                case local_img_file:
                    getLocalImg(url, actor);
                    break;
                case net:
                    if(url!=null && actor!=null)
                        getNetImg(url, actor);
                    break;
            }
        }
    }

    /**
     * Works through three tiers in order: a texture already in memory under md5(url), then a
     * thumbnail file of the same name in thumbsDir, then generating the thumbnail. Every generator
     * writes to that very file name, so the next request hits the disk tier.
     */
    public void getThumbsImg(ImageType type,String url,WeakReference<Actor> actor){
        String key= StringUtils.getInstance().md5(url);

        try {
            // The view is held strongly from here on, so the posted runnables can still deliver to
            // it even if the weak reference clears in the meantime.
            final Actor view = actor.get();
            if (view == null) {
                return;
            }

            final Texture t = TextureCache.getInstance().get(key);
            if(t!=null){
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        // 取缓存的图片
                        if (view != null && view instanceof UrlImgCallBack) {
                            ((UrlImgCallBack) view).onBack(t);
                        }
                    }
                });

                return;
            }

            // Disk tier: the thumbnail file exists from an earlier request, so only the texture
            // needs building on the render thread.
            File cachedImage = new File(AppConfig.thumbsDir, key);
            if (cachedImage.exists()){
                final FileHandle fh=new FileHandle(cachedImage);
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        // 取缓存的图片
                        try{
                            // The texture is cached under the same md5 key checked at the top, so
                            // later requests skip the file.
                            Texture t = new Texture(fh);
                            TextureCache.getInstance().put(key, t);
                            if (view != null && view instanceof UrlImgCallBack) {
                                ((UrlImgCallBack) view).onBack(t);
                            }
                        }catch(Exception ex){
                        }
                    }
                });

                return;
            }

            String desFile=null;
            // Only the three thumbnail types reach this switch from AsyncImageTask; any other type
            // leaves desFile null and returns.
            switch (type) {
                case local_img:
                    desFile = getThumbFromLocalImg(url, 312, 176,null);
                    break;
                case local_apk:
                    // Uses the context from setContext; a null context makes getApkIcon throw, and
                    // the outer catch ends the request with no callback.
                    desFile=getThumbFormApk(url, context);
                    break;
                case local_video:
                    desFile=getThumbFormVideo(url, 312, 176);
                    break;
            }
            // Generation failures return null or leave no file; the request then ends with no
            // callback.
            if (desFile ==null ) return;

            File desImage = new File(desFile);
            if (!desImage.exists()) return;

            final FileHandle fh = new FileHandle(desImage);
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    try{
                        Texture t = new Texture(fh);
                        TextureCache.getInstance().put(key, t);
                        if (view != null && view instanceof UrlImgCallBack) {
                            ((UrlImgCallBack) view).onBack(t);
                        }
                    }catch(Exception ex){
                    }
                }

            });
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the thumbnail path, the memory cache here is keyed by the raw path, and the disk copy
     * is named md5(path) plus "-". That keeps it from colliding with the 312x176 thumbnail that
     * local_img writes under md5(path) for the same file.
     */
    public void getLocalImg(String path,WeakReference<Actor> actor){

        final Actor view = actor.get();
        if (view == null) {
            return;
        }

        // Memory hit: the texture is handed back on the render thread without touching disk.
        final Texture t = TextureCache.getInstance().get(path);
        if(t!=null){
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // 取缓存的图片
                    if (view != null && view instanceof UrlImgCallBack) {
                        ((UrlImgCallBack) view).onBack(t);
                    }
                }
            });

            return;
        }

        String md5 = StringUtils.getInstance().md5(path);

        File cachedImage = new File(AppConfig.thumbsDir, md5+"-");
        if (cachedImage.exists()){
            final FileHandle fh=new FileHandle(cachedImage);
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // 取缓存的图片
                    try{
                        Texture t = new Texture(fh);
                        TextureCache.getInstance().put(path, t);
                        if (view != null && view instanceof UrlImgCallBack) {
                            ((UrlImgCallBack) view).onBack(t);
                        }
                    }catch(Exception ex){
                    }
                }
            });

            return;
        }

        // Passing "-" makes getThumbFromLocalImg write to the same md5(path)+"-" name that was
        // checked above.
        String desFile=getThumbFromLocalImg(path, 1920, 1080,"-");//FHD的适用分辨率
        if (desFile ==null ) return;

        File desImage = new File(desFile);
        if (!desImage.exists()) return;

        final FileHandle fh = new FileHandle(desImage);
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                try{
                    Texture t = new Texture(fh);
                    TextureCache.getInstance().put(path, t);
                    if (view != null && view instanceof UrlImgCallBack) {
                        ((UrlImgCallBack) view).onBack(t);
                    }
                }catch(Exception ex){
                }
            }

        });
    }

    /**
     * Downloads are named md5(url) in FileDir and passed by that name to TextureCache.load on the
     * render thread; a null result means no callback.
     */
    public void getNetImg(final String url,WeakReference<Actor> actor){
        final String name= StringUtils.getInstance().md5(url);
        InputStream is=null;
        try{
            final Actor view = actor.get();
            if (view == null) {
                return;
            }

            final Texture t = TextureCache.getInstance().get(name);

            if(t!=null){
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        // 取缓存的图片
                        if (view != null && view instanceof UrlImgCallBack) {
                            ((UrlImgCallBack) view).onBack(t);
                        }
                    }
                });

                return;
            }

            // Disk tier: the file is a finished download from an earlier request, and load is
            // called on the render thread.
            File cachedImage = new File(AppConfig.FileDir, name);
            if(cachedImage.exists()){
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        try{
                            Texture t = TextureCache.getInstance().load(name);
                            if (t!=null && view != null && view instanceof UrlImgCallBack) {
                                ((UrlImgCallBack) view).onBack(t);
                            }
                        }catch(Exception ex){
                        }
                    }

                });
                return;
            }

            // A null stream means the connection failed, and the request then ends silently.
            is=getStreamFromURL(url);
            if(is!=null){
                File file = new File(AppConfig.FileDir, name);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileHandle fh = new FileHandle(file);
                try {
                    // Passing false overwrites rather than appends, so any stale content is
                    // replaced.
                    fh.write(is,false);
                } catch (RuntimeException e) {
                    // A partly written file would later pass for the cached image.
                    file.delete();
                    throw e;
                }

                // Posted only after the whole stream is written, so load sees a complete file.
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        try{
                            Texture t = TextureCache.getInstance().load(name);
                            if (t!=null && view != null && view instanceof UrlImgCallBack) {
                                ((UrlImgCallBack) view).onBack(t);
                            }
                        }catch(Exception ex){
                        }
                    }

                });
            }
        }
        catch(Exception e){
        }
        finally {
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Any failure yields null, including a URL that is not HTTP, where the cast throws, or an HTTP
     * error status that makes getInputStream throw.
     */
    public InputStream getStreamFromURL(String url) {
        InputStream is = null;
        try {
            URL file = new URL(url);
            is =((HttpURLConnection) file.openConnection()).getInputStream();
        }
        catch (Exception e) {}
        return is;
    }

    private Bitmap getVideoThumbnail(String videoUrl,int width,int height,int kind)
    {
        Bitmap bitmap=null;
        // Takes the video frame first, then crops and scales it to width x height;
        // OPTIONS_RECYCLE_INPUT frees the full-size frame. A null frame passes through as null,
        // and BitmapToFile then returns null.
        bitmap=ThumbnailUtils.createVideoThumbnail(videoUrl, kind);
        bitmap=ThumbnailUtils.extractThumbnail(bitmap,width,height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    private  String getThumbFormVideo(String videoUrl, int width, int height){
        String key = StringUtils.getInstance().md5(videoUrl);  
        return (BitmapToFile(getVideoThumbnail(videoUrl, width, height, MediaStore.Images.Thumbnails.MINI_KIND),key));
    }

    private String getThumbFormApk(String url,Context context){
        Drawable d=null;
        String key = StringUtils.getInstance().md5(url);
        d = getApkIcon(context, url);
        if(d != null){
            return drawableToFile(key,d);
        }else{
            return null;
        }
    }

    private Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Parses the APK archive itself, so it works for files that are not installed.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing the application info at the archive lets loadIcon read the icon from that
            // file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                // An OutOfMemoryError while decoding the icon gives null instead of ending the
                // worker thread.
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
        return null;
    }

    private Bitmap drawableToBitmap(Drawable d){
        // Only a BitmapDrawable is handled; any other drawable type throws ClassCastException,
        // which getThumbsImg's catch swallows with no callback.
        BitmapDrawable bd=(BitmapDrawable)d;
        return bd.getBitmap();
    }

    /**
     * Returns the absolute path of fileName inside thumbsDir and creates the directory if needed.
     * An existing file is reused without writing; otherwise the bitmap is written as JPEG at
     * quality 85. Any failure returns null.
     */
    private String BitmapToFile(Bitmap bt,String fileName){
        String uri=null;
        if(bt==null||fileName==null){
            return null;
        }
        try{
            File thumb=new File(AppConfig.thumbsDir);
            if(!thumb.exists()){
                thumb.mkdirs();
            }
            File fb=new File(thumb, fileName);
            if(fb.exists()){
                uri=fb.getAbsolutePath();
            }
            else{		
                fb.createNewFile();
                FileOutputStream fos=new FileOutputStream(fb);
                bt.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
                fos.close();
                uri=fb.getAbsolutePath();
            }	
        }catch(Exception e){
        }
        finally{
            // The bitmap is recycled on every path, including the reuse path, so callers must not
            // touch it afterwards.
            if(bt!=null){
                bt.recycle();
            }
        }
        return uri;
    }

    private String drawableToFile(String key,Drawable d){
        if(d==null){
            return null;
        }
        Bitmap bt=drawableToBitmap(d);
        return BitmapToFile(bt, key);
    }

    /**
     * A missing path or file, or a decode that yields null, gives null. The file name is md5(url)
     * plus the optional suffix; a null suffix means none, which matches the name getThumbsImg
     * looks up.
     */
    private String getThumbFromLocalImg(String url,int width,int height,String suffix){
        if(url==null)
            return null;
        File f=new File(url);
        if(!f.exists())
            return null;
        Bitmap bt=null;
        try {	
            FileInputStream fs=new FileInputStream(f);
            // The target size comes from the caller: 312x176 for thumbnails, 1920x1080 for
            // local_img_file.
            bt=BitmapUtils.getInstance().loadSceledBitmap(fs, width, height);
        }catch (FileNotFoundException e) {
            System.out.println("-------------------exception -----------------------");
        }
        if(bt==null)
            return null;
        String key = StringUtils.getInstance().md5(url);

        if(suffix==null){
            suffix="";
        }

        return BitmapToFile(bt, key+suffix);
    }
}

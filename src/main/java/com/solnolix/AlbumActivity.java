/*
 * Opens a multi-select image picker and hands the chosen files to native code as JSON. openAlbum
 * configures the image loader and picker with the stored activity, caches the display and starts
 * the picker with request code 1002. A result passed to onActivityResult with that code is turned
 * into JSON of display and original paths, then posted to the GL thread for the native callback.
 * Init must run first, since most static methods use s_pContext.
 */
package com.solnolix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnolix.common.ImageUtils;
import com.solnolix.common.LocalImageHelper;
import com.solnolix.ui.BaseActivity;
import com.solnolix.ui.LocalAlbum;
import com.solnolix.widget.AlbumViewPager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.CrossApp.lib.CrossAppGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity{
    public static Activity s_pContext;
    private static Display display;

    ImageView delete;
    View editContainer;
    ImageView mBackView;
    TextView mCountView;
    View mHeaderBar;
    int padding;
    View pagerContainer;
    HorizontalScrollView scrollView;
    int size;
    AlbumViewPager viewpager;
    
     /**
     * 上下文初始化
     * @param context
     */
    public static void Init(Activity context) {
    	s_pContext = context;
    }


    
    //选择多张照片
    public static void openAlbum(int max_selection) {
        initImageLoader(s_pContext);
        LocalImageHelper.init(s_pContext);
        // The display is fetched once and cached; the getWindow* size methods read it, so they
        // need openAlbum to have run first.
        if (display == null) { 
        	WindowManager windowManager = (WindowManager)s_pContext.getSystemService(Context.WINDOW_SERVICE);
        	display = windowManager.getDefaultDisplay();
        }
		// The selection limit is handed to BaseActivity before the picker starts.
		BaseActivity.Init(s_pContext, max_selection);
        Intent i = new Intent( s_pContext , LocalAlbum.class  );
        s_pContext.startActivityForResult(  i , 1002 );
    }
    
    DisplayImageOptions options;
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        // The cast binds before the division, so the memory cache is a quarter of the heap limit:
        // with 256 MiB available it gets 64 MiB.
        config.memoryCacheSize((int)Runtime.getRuntime().maxMemory() / 4);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(100 * 1024 * 1024); // 100 MiB
        // LIFO makes the most recently requested images load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Connect and read timeouts of 5 seconds each.
        BaseImageDownloader imageDownloader = new BaseImageDownloader(s_pContext, 5 * 1000, 5 * 1000);
        config.imageDownloader(imageDownloader);
        ImageLoader.getInstance().init(config.build());
    }

	public static String getCachePath() {
		File dir;
		// Uses the external cache directory when shared storage is mounted and the internal one
		// otherwise, creating it if absent.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = s_pContext.getExternalCacheDir();
		} else {
			dir = s_pContext.getCacheDir();
		}
		
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir.getAbsolutePath();
	}
	
	/**
	 * Implemented in native code; it receives the JSON string and the request code.
	 */
	public native static void AlbumReceiveNotification(String path , int nResult  );
	
	public static int getWindowWidth() {
		return display.getWidth();
	}
	
	public static int getWindowHeight() {
		return display.getHeight();
	}
	
	public static int getHalfWidth() {
		// Integer division drops remainders: a display 1081 pixels wide gives 540 here and 270
		// from getQuarterWidth.
		return display.getWidth() / 2;
	}
	
	public static int getQuarterWidth() {
		return display.getWidth() / 4;
	}

	public static void onActivityResult( int requestCode , int resultCode, Intent data) {
		switch (requestCode) {
		case 1002:
			// The helper's flag is cleared before the selection is read, so a later result with
			// the flag still false skips this block instead of reporting the same selection again.
			if (LocalImageHelper.getInstance().isResultOk()) {
	            LocalImageHelper.getInstance().setResultOk(false);
	            
	            //得到选中图片的路径
	            final List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();

	            JSONObject imageFilePaths = new JSONObject();
	            String strData = "";
	            try {
	            	for(int i = 0 ; i < files.size() ; i++){
	            		 String newPath = "";
	            		
	            		 // A thumbnail path is used as is; otherwise the original is shrunk into a
	            		 // cache file named by position, e.g. sel2.jpg for the third image.
	            		 if(files.get(i).getThumbnailPath()!=null)
	            		 {
	            			 newPath = files.get(i).getThumbnailPath();
	            		 }
	            		 else
	            		 try {
	                    	newPath = s_pContext.getCacheDir().getPath() + "/sel" + i + ".jpg";
	    					//压缩原图
							ImageUtils.createImageThumbnail(s_pContext,files.get(i).getOriginalPath(), newPath, 100, 100, 0);
	            			
						} catch (IOException e) {
							e.printStackTrace();
							// No copy was written: the original is shown instead.
							newPath = files.get(i).getOriginalPath();
						}
		            	// Each image gets two keys, "0" for the display path and "real0" for the
		            	// original, so two picks give keys 0, real0, 1 and real1 under "Image".
		            	imageFilePaths.put(String.valueOf(i) , newPath);
		            	imageFilePaths.put("real"+String.valueOf(i) , files.get(i).getOriginalPath());
	            	}
	            	strData ="{\"Image\":" + imageFilePaths.toString() + "}";
	            	files.clear();
	            } catch (JSONException e) {
	            }
	            // On JSONException strData stays "" and that empty string is still sent.
	            final String retStr = strData;
	            final int retCode = requestCode;
			    
			    // queueEvent runs the callback on the GL renderer thread instead of the UI thread
			    // that delivered the result.
			    CrossAppGLSurfaceView.getInstance().queueEvent(new Runnable() {
			        @Override
			        public void run() {
			        	AlbumReceiveNotification(retStr,retCode);
			        }});
				
	        }
			break;
		}
	}

}

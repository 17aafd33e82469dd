/*
 * Bridges CrossApp code to Android services through static state filled in by Init. Init stores
 * the host activity and the CrossApp activity, initializes each helper module with the activity
 * and creates a text-to-speech engine. Later calls such as speakText, updateNewApp, refresh and
 * WhetherMapAPP use those stored contexts, so Init has to run first. Calls that start activities
 * or update checks post their work to the CrossApp activity's UI thread, so they can be invoked
 * from other threads.
 */
package com.pelvarix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ixrofen.apppickimagev3.PhotoActivity;
import com.pelvarix.amap.location.ALocationHelper;
import com.pelvarix.amap.map2d.AMapViewHelper;
import com.solnolix.AlbumActivity;
import com.pingplus.PingActivity;
import com.umeng.AnalyticsHome;
import com.umeng.social.CCUMSocialController;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;

import org.CrossApp.lib.CrossAppActivity;

/**
 * 辅助CrossApp一些安卓相关代码
 */
public class LSAndroidHelper  {
	
	/*  CrossApp 上下文  */
	private static CrossAppActivity crossAppActivity;
	
	/* 安卓 上下文 */
	private static Activity s_pContext;
	
	/* 声明并初始化一个语音合成器对象*/
	private static TextToSpeech textToSpeech;
	
	/* 初始化所有对象 */
	public static void Init(Activity context, Bundle savedInstanceState) {
		
		// Kept for UpdateManager, getVersionCode and the speech engine; starting and refreshing
		// activities use crossAppActivity instead.
		s_pContext = context;
		
		/* 获取CrossApp上下文 */
		crossAppActivity = CrossAppActivity.getContext();
		
		/* 友盟相关 */
		AnalyticsHome.init(context);
		
		/* 极光推送相关  */
		JPushInterface.setDebugMode(true);  					// 设置开启日志
		JPushInterface.init(context);           				// 初始化极光推送
    	
		/* 友盟分享统计 */
		CCUMSocialController.init(context);
		
		/*照片上传相关*/
		PhotoActivity.Init(context);
		
		/* Ping++相关 */
		PingActivity.Init(context);
		
		/*从相册选取图片*/
		AlbumActivity.Init(context);
		
		/* 高德地图定位 */
		ALocationHelper.Init(context);
		
		/* 高德地图地图   Activity onCreate 方法内调用 */
		AMapViewHelper.init(savedInstanceState);
		
		/* 初始化语音*/
        if (textToSpeech != null) {
            // Shutting down an engine left by an earlier Init keeps a repeated Init from leaving
            // the old speech engine running beside the new one.
            textToSpeech.shutdown();
        }
        textToSpeech=new TextToSpeech(s_pContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // onInit arrives asynchronously, so the language is set here rather than straight
                // after construction.
                if(status==TextToSpeech.SUCCESS){
                    //设置使用的语言
                    int result = textToSpeech.setLanguage(Locale.CHINA);
                    //如果返回值为空数据丢失或系统不支持
                    if(result==TextToSpeech.LANG_MISSING_DATA
                            ||result==TextToSpeech.LANG_NOT_SUPPORTED){
                        Log.e("MESSAGE", "不支持的语言");
                    }
                }
            }
        });
	}

	/**
	 * 
	 *语音朗读
	 * 
	 * @param voice
	 */
	public static void speakText(String voice) {
		// Any exception, including the one thrown when Init has not yet created the engine, is
		// swallowed, so this call never fails to its caller.
		try {
			/*注意第二个参数 TextToSpeech.QUEUE_ADD: 累加语音*/
		        textToSpeech.speak(voice, TextToSpeech.QUEUE_ADD, null);
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * 
	 * 下载更新软件
	 * 
	 * @param updateUrl
	 */
	public static void updateNewApp(final String updateUrl) 
	{
		crossAppActivity.runOnUiThread(new Runnable(){
			public void run() {
				 // A new UpdateManager is made on every call, bound to the Android context and the
				 // given URL, and getUpdateData runs on the UI thread.
				 UpdateManager manager = new UpdateManager(s_pContext, updateUrl);
		           // 检查软件更新
		            manager.getUpdateData();
			}
		});

	}
	
	/**
	 * 
	 * 获取更新的APP版本号
	 * 
	 * @param updateUrl
	 */
	public static String getUpdateVersion(String updateUrl)
	{
		return UpdateManager.getUpdateVersion(updateUrl);
	}
	
	/**
	 * 
	 * 获取当前版本号
	 */
	public static String getVersionCode()
	{
		return String.valueOf(UpdateManager.getVersionCode(s_pContext));
	}
	
	/**
	 * 刷新当前Activity
	 */
	public static void refresh()
	{
		// Starts a new instance of the CrossApp activity's own class and then reinitializes the
		// current one; both steps rely on crossAppActivity having been set by Init.
		Intent intent = new Intent( crossAppActivity , crossAppActivity.getClass() );
		crossAppActivity.startActivity(intent);
		crossAppActivity.init();
	}
	
	/*WhetherMapAPP  判断是否安装地图 并实现路径规划的功能
	             参数    Appname:应用名，   Lat：目的地纬度。   Lng：目的地经度
	             使用方法
	             LSAndroidHelper.WhetherMapAPP ("baidu", 30.0000 , 100.0000);
	             LSAndroidHelper.WhetherMapAPP ("gaode", 30.0000 , 100.0000);
	  */
	public static void WhetherMapAPP (final String Appname , final double EndLat,final double Endlng)
	{
		crossAppActivity.runOnUiThread(new Runnable(){
			public void run() {
				Intent intent = null;
				
				//判断是否安装百度地图
				if(Appname.equals("baidu"))
				{
					try {
						// Only the exact name "baidu" takes this branch; any other name, including
						// "gaode", goes to the second app. The destination is inserted as
						// "latlng:lat,lng", so (30.0, 100.0) yields latlng:30.0,100.0.
						intent= Intent.getIntent("intent://map/direction?origin=我的位置&"
								+"destination=latlng:"+String.valueOf(EndLat)+","+String.valueOf(Endlng)+"|name=目的地"
						        +"&mode=driving"+"&region=成都&referer=ExampleCorp|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						        
					} catch (URISyntaxException e) {
				           e.printStackTrace();
					}
					// Installation is checked after the intent is built, and a missing app gets an
					// alert instead of a launch.
					if (isInstallByread("com.baidu.BaiduMap")) 
					{
						crossAppActivity.startActivity(intent);
						Log.e("GasStation", "百度地图客户端已经安装");
					} 
					else
					{
						new AlertDialog.Builder(crossAppActivity).setTitle("!提示")
						                                           .setMessage("没有安装百度地图,请下载")
						                                           .setPositiveButton("确定", null).show();
					}
				}
				else//判断是否安装高德地图
				{
					boolean isInstalled = isInstallByread("com.autonavi.minimap");
					if (isInstalled)
					{
							StringBuilder sb = new StringBuilder();
							sb.append("androidamap://navi?");
							try 
							{
								sb.append("sourceApplication="+URLEncoder.encode("示例应用","utf-8"));
								sb.append("&poiname=" + URLEncoder.encode("目的地", "utf-8"));
								sb.append("&lat=" +String.valueOf(EndLat));
								sb.append("&lon=" + String.valueOf(Endlng));
								sb.append("&dev=1"+"&style=2");
							} catch (Exception e) 
							{
								e.printStackTrace();
							}

							Intent gaodeIntent = new Intent();
							gaodeIntent.setPackage("com.autonavi.minimap");                                                          
							gaodeIntent.addCategory(Intent.CATEGORY_DEFAULT);
							gaodeIntent.setAction(Intent.ACTION_VIEW);
							gaodeIntent.setData(Uri.parse(sb.toString()));
							crossAppActivity.startActivity(gaodeIntent);
							Log.e("GasStation", "高德客户端已经安装");
					
					}
					else
					{
						new AlertDialog.Builder(crossAppActivity).setTitle("!提示")
						.setMessage("没有安装高德地图,请下载")
						.setPositiveButton("确定", null).show();
					}
				}
			}
		});
	}

	/**
	 * 查询本地软件是否已经安装
	 * @param packageName
	 * @return boolean
	 */
	public static boolean isInstallByread(String packageName) 
	{
		// Reports the app as installed when a directory named after the package exists under
		// /data/data; the package manager is not queried.
		return new File("/data/data/" + packageName).exists();
	}

}

/*
 * Drives an AMap location client and reports each location callback to native code. Init builds
 * the client on the application context and registers the listener. startLocation then applies a
 * fresh option set built from its arguments and starts the client, and stopLocation stops it, so
 * both need Init to have run first. The listener turns each callback into newline-separated
 * key@value text, keeps the latest successful location in mAmapLocation, and passes the text to
 * the native LocationReceiveNotification.
 */
package com.pelvarix.amap.location;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ALocationHelper {
    /**
     * All state is static: a second Init destroys the earlier client and replaces it and the
     * listener.
     */
    private static AMapLocationClient mLocationClient;
    private static MyLocationListener mLocationListener;
    private static Activity s_pContext = null;
	private static Vibrator mVibrator;

    /**
     * Replaced only on a successful callback. After a failure it still holds the previous fix, and
     * it stays null until the first success.
     */
    public static AMapLocation mAmapLocation;
    
    /**
     * Implemented in native code; it receives the text built in onLocationChanged, which may be an
     * empty string.
     */
    native public static void LocationReceiveNotification(String key);
    
    public static void Init(Activity context)
    {
        s_pContext = context;
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(s_pContext.getApplicationContext());
        mLocationListener = new MyLocationListener();
        mLocationClient.setLocationListener(mLocationListener);
        mVibrator =(Vibrator)s_pContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);        
    }
    
    public static void startLocation(int LocationMode ,int CoorType , int span)
    {
        // Options are rebuilt before every start, so a client replaced by a later Init gets them
        // again at its next start.
        initLocation(LocationMode, CoorType, span);
    	mLocationClient.startLocation();
    }
    
    public static void stopLocation()
    {
    	mLocationClient.stopLocation();
    }
    
    //根据参数选择定位模式
    private static AMapLocationMode getLocationMode(int Mode) {
        
        AMapLocationMode tempMode;
        
        // 0, 1 and 2 pick high accuracy, battery saving and device sensors; any other value, for
        // example -1 or 3, falls back to high accuracy.
        switch (Mode) {
        case 0:
            tempMode = AMapLocationMode.Hight_Accuracy;
            break;
        case 1:
            tempMode = AMapLocationMode.Battery_Saving;
            break;
        case 2:
            tempMode = AMapLocationMode.Device_Sensors;
            break;
        default:
            tempMode = AMapLocationMode.Hight_Accuracy;
            break;
        }
        return tempMode;
    }

    /**
     * Maps 0, 1 and 2 to the strings "gcj02", "bd09ll" and "bd09", and any other value, for
     * example 5, to "gcj02".
     */
    private static String getCoorType(int CoorType) {
        String tempcoor;
        switch (CoorType) {
        case 0:
            tempcoor = "gcj02";
            break;
        case 1:
            tempcoor = "bd09ll";
            break;
        case 2:
            tempcoor = "bd09";
            break;
        default:
            tempcoor = "gcj02";
            break;
        }
        return tempcoor;
    }

    //初始化定位
    private static void initLocation(int LocationMode, int CoorType, int span) {
        
        Log.d("AmapLocation", String.valueOf(span));
        
        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setLocationMode(getLocationMode(LocationMode));

        option.setNeedAddress(true);

        // A span of 0 asks for a single fix, while any other value, negatives included, asks for
        // repeated fixes.
        if (span == 0) {
            option.setOnceLocation(true);
        } else {
            option.setOnceLocation(false);
        }

        option.setWifiActiveScan(true);

        option.setMockEnable(false);

        // This is set even in single-fix mode, where it passes 0.
        option.setInterval(span);

        // Applies the option set to the client that startLocation starts next.
        mLocationClient.setLocationOption(option);
    }
    

    /**
     * 实现定位回调监听 MyLocationListener
     */
    public static class MyLocationListener implements AMapLocationListener 
    {
    	/**
    	 * A null location sends an empty string. A success sends lines from time@ through
    	 * describe@. A failure sends a leading newline and then describe@ with code and info: an
    	 * error code of 7 gives "\ndescribe@7, errInfo:" followed by the error info.
    	 */
    	public void onLocationChanged(AMapLocation amapLocation) {
            StringBuffer sb=new StringBuffer(256);
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                	mAmapLocation = amapLocation;
                    // A new formatter is made on each callback; it uses the device's default time
                    // zone to turn getTime into yyyy-MM-dd HH:mm:ss.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    // The first key has no leading newline and every later key is prefixed by one,
                    // so each key@value pair sits on its own line as long as no value contains a
                    // newline.
                    sb.append("time@"); 
                    sb.append(df.format(date));//定位时间
                    sb.append("\naccuracy@");
                    sb.append(amapLocation.getAccuracy());//精度信息
                    sb.append("\nadcode@"); 
                    sb.append(amapLocation.getAdCode());//地址编码
                    sb.append("\naddress@");
                    sb.append(amapLocation.getAddress());//地址信息
                    sb.append("\naltitude@");   
                    sb.append(amapLocation.getAltitude());//海拔高度
                    sb.append("\nbearing@");
                    sb.append(amapLocation.getBearing());//方向角信息
                    sb.append("\ncity@");
                    sb.append(amapLocation.getCity()); //城市信息
                    sb.append("\ncitycode@"); 
                    sb.append(amapLocation.getCityCode());//城市编码
                    sb.append("\ncountry@");
                    sb.append(amapLocation.getCountry()); //国
                    sb.append("\ndistrict@");
                    sb.append(amapLocation.getDistrict());//区
                    sb.append("\nerrorcode@");                    
 
                    // Always 0 here, because this branch runs only when the error code is 0.
                    sb.append(amapLocation.getErrorCode()); //错误码
                    sb.append("\nerrorifo@");                    
                    sb.append(amapLocation.getErrorInfo());  //错误信息
                    sb.append("\nextras@");                    
                    sb.append(amapLocation.getExtras());        //开发者返回
                    sb.append("\nlatitude@");                    
                    sb.append(amapLocation.getLatitude());//获取纬度
                    sb.append("\nlocationdetail@");                    
                    sb.append(amapLocation.getLocationDetail());//定位信息
                    sb.append("\nlocationtype@");                    
                    sb.append(amapLocation.getLocationType());//定位类型
                    sb.append("\nlongitude@");                               
                    sb.append(amapLocation.getLongitude()); //经度
                    sb.append("\nprovider@");                                
                    sb.append(amapLocation.getProvider());    //提供者
                    sb.append("\nprovince@");
                    sb.append(amapLocation.getProvince());//省信息
                    sb.append("\nroad@");
                    sb.append(amapLocation.getRoad());   //道路信息
                    sb.append("\nspeed@");
                    sb.append(amapLocation.getSpeed()); //速度
                    sb.append("\ndescribe@");
                    sb.append("GPS定位成功");
                } else {
                    //定位失败
                	sb.append("\ndescribe@");
                    sb.append("" + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
            
            // Called on every callback, including a null location, so native code must accept
            // empty text.
            LocationReceiveNotification(sb.toString());
            
    	}
    	
    }
}

/*
 * Connects an Android activity with Unity game code through static helpers. Init must run first:
 * it stores the activity and caches package name, version, label, asset manager and files path,
 * and sets logging from manifest metadata. The getters return those cached values; the other
 * methods call system services through the stored activity. Asset lookups in isFileExists and
 * getBytes share one table of known paths. Results go back to Unity as JSON text with an "op" key,
 * as the dialog buttons do.
 */
package com.obterex.eztools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EZTools {
	
    /**
     * Set only by Init; every method that reaches a system service dereferences it, so calling one
     * before Init throws NullPointerException.
     */
    public static Activity mActivity = null;
    
    private static String mPackageName = "";
    private static int mPackageVersionCode = 0;
    private static String mPackageVersion = "0.0.0";
    private static String mAppName = "";
    /**
     * Loaded lazily by the first GetPackageMetaData call and then kept; if that lookup fails it
     * stays null and is tried again on the next call.
     */
    private static Bundle mPackageMetaData = null;

    /**
     * Built once on the first isAvailible call, so packages installed or removed later are not
     * seen.
     */
    private static List<String> mInstallPackages = null;
    private static ClipboardManager clipboard = null;
    private static String mPersistentDataPath = "";
    
    private static AssetManager mAssetManager = null;
    /**
     * Maps an asset path to a Boolean for whether it opened; filled by isFileExists and getBytes
     * and never cleared.
     */
    private static Hashtable mFileTable = new Hashtable();

    private static String mTag = "hyq";

	// 公共部分    
    public static void Init(Activity activity) {
    	Log.i(mTag, "EasyTools init with activity " + activity);

        mActivity = activity;
        mPackageName = activity.getPackageName();
        // Any exception here stops the block early. The version fields then keep their defaults
        // and mAssetManager stays null, so isFileExists returns false and getBytes returns null.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(mPackageName,0);
            mPackageVersion = packageInfo.versionName;
            mPackageVersionCode = packageInfo.versionCode;

            // loadLabel also reads a label given as plain text, whose resource id is 0.
            mAppName = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
            
            mAssetManager = mActivity.getAssets();
        }
        catch (Exception e){
        	Log.i(mTag, "Get package version and version code failed. exception: " + e.getMessage());
        }
        
        // Outside the try, so the files path is set even when the package lookup failed.
        mPersistentDataPath = mActivity.getFilesDir().getAbsolutePath();
        
        // Runs after mActivity is set because GetPackageMetaData needs it. A missing key gives ""
        // and leaves Log.DEBUG as it was; any other value than "true", such as "1", turns it off.
        String debug = GetPackageMetaData("EZSDK.debugMode");
		if (!IsNullOrEmpty(debug)) {
			Log.DEBUG = "true".equals(debug);
		}
    }

    public static String GetPackageName() { 
    	Log.i(mTag, "GetPackageName: " + mPackageName); 
    	return mPackageName; 
    }

    public static String GetAppName() { 
    	Log.i(mTag, "GetAppName: " + mAppName); 
    	return mAppName; 
    }
    
    public static String GetPackageVersion() { 
    	Log.i(mTag, "GetPackageVersion: " + mPackageVersion); 
    	return mPackageVersion; 
    }

    public static int GetPackageVerCode() { 
    	Log.i(mTag, "GetPackageVerCode: " + mPackageVersionCode); 
    	return mPackageVersionCode; 
    }
    
    public static String GetPackageMetaData(String name) {
        if (mPackageMetaData == null) {
            try {
                ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
                mPackageMetaData = appInfo.metaData;
            } catch (Exception e) {
            	Log.i(mTag, "Get getPackageMetaData failed. exception: " + e.getMessage());
            }
        }

        String value = null;
        // Non-string metadata is turned into text, so a boolean true becomes "true" and a key
        // mapped to null becomes "null".
        if(mPackageMetaData != null && mPackageMetaData.containsKey(name))
        	value = String.valueOf(mPackageMetaData.get(name));
        // A missing key and a failed lookup both give "", never null, so callers test emptiness
        // only.
        if (IsNullOrEmpty(value)) {
        	value = "";
        }
        return value;
    }
    
    public static String GetMainActivityName(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // No launcher activity for the package gives a null intent, reported as "".
        if (intent == null) {
            return "";
        }
         
        // Fully qualified class name of the launcher activity.
        return intent.getComponent().getClassName();
    }
    
    /**
     * args holds flat key/value pairs: even indexes are keys, odd indexes their values, so its
     * length must be even. {"clicked","ok"} with op "OnDialogResult" gives
     * {"clicked":"ok","op":"OnDialogResult"}, in no fixed key order.
     */
    public static void UnitySendMessage(String op, Object[] args) {
    	Map map = new HashMap();
        for (int i=0;i<args.length;i=i+2) {
        	map.put(args[i].toString(),args[i+1]);
        }
        // Put after the loop, so an "op" key among args is replaced by the op parameter.
        map.put("op",op);
        String txtMsg = new JSONObject(map).toString();
        UnityPlayer.UnitySendMessage("hyq","OnMessageReceived",txtMsg);
        Log.i(mTag, "UnitySendMessage: " + txtMsg);
    }

	// 定位
    /**
     * 用户所在国家-Locale.getCountry();
     */
    public static String getnativelocation(){
    	// Reads the resource configuration's locale, which can differ from the Locale.getDefault
    	// values used in getMoblieInfo.
    	Configuration info = mActivity.getResources().getConfiguration();
        return info.locale.getCountry();
    }
    
	// 系统语言
    /**
     * 系统语言-Locale.getLanguage()
     */
    public static String getnativeSystemLan(){
    	Configuration info = mActivity.getResources().getConfiguration();
        return info.locale.getLanguage();
    }

	// 网络
    /**
     * 网络
     * @return wifi /TwoG /sThreeG /lThreeG /sTwoG /none
     */
    public static String GetNetType() {  
        ConnectivityManager connectMgr = (ConnectivityManager) mActivity.getSystemService(mActivity.CONNECTIVITY_SERVICE);  
        NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
        // Null means no active network.
        if (netInfo == null)
        	return "none";
        // Wi-Fi is matched by type; the later tests look only at the mobile subtype. Any subtype
        // not listed, such as LTE, falls through to "none", the same answer as having no network.
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) 
        	return "wifi";
        else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)
        	return "sTwoG";
        else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || 
        		netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)
        	return "TwoG";
        else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0 || 
        		netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A || 
        		netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B)
        	return "sThreeG";
        else if (netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS || 
        		netInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA)
        	return "lThreeG";

        return "none";   
    }  
    
	// 游戏列表
    /**
     * 游戏列表
     * @return boolean
     */
    public static boolean isAvailible(String packageName){
    	if(mInstallPackages == null){
    		mInstallPackages = new ArrayList<String>();
    		List<PackageInfo> pinfo =mActivity.getPackageManager().getInstalledPackages(0);
    		if(pinfo!=null){
    			for(int i = 0; i < pinfo.size(); i++)
    			{
	             	String pn = pinfo.get(i).packageName;
	             	mInstallPackages.add(pn);
	         	}
    		}
    	}
    	// Exact, case-sensitive match on the package name.
    	return mInstallPackages.contains(packageName);
    }
    
	// 手机信息
    /**
     * 手机信息
     * @return json string
     */
    public static String getMoblieInfo(){  
    	// Returned as is when the outer try fails, for example on the package lookup.
    	String s = "{}";
        try { 
            PackageManager pm = mActivity.getPackageManager(); 
            PackageInfo packinfo = pm.getPackageInfo(mActivity.getPackageName(), 0); 
            String m_appname = packinfo.applicationInfo.loadLabel(pm).toString();
            Map<String, String> params = new HashMap<String, String>();   
            params.put("packagename", packinfo.packageName);  
            params.put("appname", m_appname);  
            params.put("versionCode", "" + packinfo.versionCode);  
            params.put("versionName", packinfo.versionName);  
            params.put("country", "" + Locale.getDefault().getCountry());  
            params.put("lang_code", "" + Locale.getDefault().getLanguage());  
            params.put("brand", Build.BRAND);  
            params.put("device", Build.DEVICE);  
            params.put("product", Build.PRODUCT);  
            params.put("sdk", Integer.toString(Build.VERSION.SDK_INT));  
            params.put("model", Build.MODEL);  
            params.put("deviceType", Build.TYPE);  
            // Inner try, so a telephony failure drops only those fields; the package and device
            // fields already put are still returned.
            try {
                TelephonyManager telephonemanager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE); 
                params.put("NetworkOperator", telephonemanager.getNetworkOperator());  
                params.put("NetworkOperatorName", telephonemanager.getNetworkOperatorName());  

                int simstate = telephonemanager.getSimState();  
                // SIM fields are added only in SIM_STATE_READY; other states leave them out.
                switch (simstate) {   
                case TelephonyManager.SIM_STATE_READY:  
                	params.put("simCountryIso", telephonemanager.getSimCountryIso());  
                	params.put("simOperator", telephonemanager.getSimOperator());  
                	params.put("simOperatorName", telephonemanager.getSimOperatorName()); 
                	params.put("simSerialNumber", telephonemanager.getSimSerialNumber());  
                }  

                params.put("NetworkCountryIso", telephonemanager.getNetworkCountryIso()); 
            }catch (Exception e)  
            {  
            	Log.i(mTag,"cant read phone state");  
            	Log.i(mTag,e.toString());  
            }     
            s = new JSONObject(params).toString();
            Log.i(mTag, s);
        }  
        catch (Exception e) {  
        	Log.i(mTag,e.toString());  
        } 
        
        return s;
    }  
    
	// 剪贴板
    public static void SetClipboardData(final String text) {
        // A thread without a Looper gets one prepared before the clipboard service is fetched. Only
        // that Looper is quit again at the end; a thread's own Looper keeps running.
        boolean prepared = false;
        if(Looper.myLooper()==null){   
            Looper.prepare();   
            prepared = true;
        }
        // Fetched again on each call and stored in the shared field.
        clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
        ClipData textCd = ClipData.newPlainText("data", text); 
        Log.i(mTag, "copyToClipboard" + text); 
        clipboard.setPrimaryClip(textCd);
        if (prepared)
            Looper.myLooper().quit();   
    }
    
    // 路径
    public static String GetPersistentDataPath() {
    	Log.i(mTag, "GetPersistentDataPath: " + mPersistentDataPath);
        return mPersistentDataPath;
    }

	// 辅助函数
    /**
     * 是否为空字符串
     * @param str 字符串
     * @return true为空字符串
     */
    public static boolean IsNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
      
    // 判断文件是否存在
    public static boolean isFileExists(String path) {
    	boolean ret = false;

    	// A cached answer, false included, is returned without opening the asset again.
    	if (mFileTable.containsKey(path)) {
    		ret = (Boolean)mFileTable.get(path);
    	}
    	else if (mAssetManager != null){
            try {
                // path是文件的路径名(如：test.txt)
                InputStream input = mAssetManager.open(path);
                // Opening without an exception counts as existing; the stream is closed straight
                // away.
                ret = true;
                mFileTable.put(path, true);
                input.close();
            } catch (Exception e) {
            	mFileTable.put(path, false);
            }
    	}

    	return ret;
    }

    // 获取文件字节
    public static byte[] getBytes(String path) {
    	Log.i(mTag, "path:" + path);
    	byte[] mBytes = null;

        if (mAssetManager != null){
            try {
                // path是文件的路径名(如：test.txt)
                InputStream input = mAssetManager.open(path);
                // The buffer is sized from available() and filled by one read call.
                int length = input.available();
                mBytes = new byte[length];
                input.read(mBytes);
                input.close();
                // Only adds an entry when none exists, so an earlier isFileExists answer is not
                // replaced.
                if (mFileTable.containsKey(path) == false) {
                	mFileTable.put(path, true);
                }
            } catch (Exception e) {
            	// Logged under "EasySDK", not mTag; the result stays null.
            	Log.i("EasySDK", "Exception:" + e.getMessage());
                if (mFileTable.containsKey(path) == false) {
                	mFileTable.put(path, false);
                }
            }
        }
    	
        Log.i(mTag, "mBytes:" + mBytes);
        return mBytes;
    }

    // 获取文件字符串
    public static String getString(String path) {
    	String s = "";
    	// Returns "" when the asset can't be read or decoded, never null.
    	byte[] mBytes = getBytes(path);
    	if (mBytes != null) {
    		try {
    			s = new String(mBytes, "utf-8");
    		}
    		catch (Exception e) {
    			
    		}
    	}
    	
    	return s;
    }
	
    // 弹窗
    /**
     * 弹窗
     * @param cancelable 是否可取消
     * @param title 标题
     * @param desc 描述
     * @param okBtn 确定按钮标题
     * @param cancelBtn 取消按钮标题
     */
    public static void ShowDialog(final boolean cancelable, final String title, final String desc, final String okBtn, final String cancelBtn){
    	Log.i(mTag, title + "|" + cancelable + "|" + okBtn +"|" + cancelBtn);
    	Log.i(mTag, "ShowDialog : " + mActivity);
    	// Building and showing happen inside runOnUiThread, so callers on other threads, such as
    	// Unity's, can call this.
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	final AlertDialog dialog =  new AlertDialog.Builder(mActivity).setTitle(title)  
            		    .setMessage(desc)  
            		    .setPositiveButton(okBtn, null)  
            		    .setCancelable(cancelable)  
            		    .setNegativeButton(cancelBtn, null)
            		    .create();
            	dialog.show();
            	// getButton gives the buttons only after show(); BUTTON1, BUTTON2 and BUTTON3 are
            	// the positive, negative and neutral buttons. A listener set here replaces the
            	// click handling that would dismiss the dialog, so each handler calls dismiss
            	// itself.
            	Button ok = dialog.getButton(dialog.BUTTON1);  
        		ok.setOnClickListener(new View.OnClickListener() {   
            		@Override  
            		public void onClick(View v) { 
            			// Sends, for example, {"clicked":"ok","op":"OnDialogResult"} to Unity.
            			UnitySendMessage("OnDialogResult", new Object[] {"clicked", "ok"});
            			dialog.dismiss();
            		}   
            	});
            	Button cancel = dialog.getButton(dialog.BUTTON2);  
        		cancel.setOnClickListener(new View.OnClickListener() {   
            		@Override  
            		public void onClick(View v) {
            			UnitySendMessage("OnDialogResult", new Object[] {"clicked", "cancel"});
            			dialog.dismiss();
            		}   
            	});
            	dialog.getButton(dialog.BUTTON3).setVisibility(View.GONE); //让第三个按钮消失  
            }
        });
    }
    
    // 重启App
    public static void Restart(int Ntime) {
    	// Ntime is a delay in milliseconds, raised to at least 50; Restart(0) schedules the
    	// relaunch 50 ms ahead.
    	if(Ntime<50)
    		Ntime = 50;
    	
        Intent in = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, in, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager)mActivity.getSystemService(mActivity.ALARM_SERVICE);
        // The alarm is held by the system AlarmManager, so it still fires after this process is
        // killed and starts the launch activity again.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + Ntime, pendingIntent);
        mActivity.finish();

        // The process ends right after finish(); the app comes back only through the alarm.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    // 数组转换为字符串
    public static String Aggregate(ArrayList<String> list, String flag){
    	// Joins items with flag between them: ["a","b","c"] with "," gives "a,b,c", one item gives
    	// that item, and an empty list gives "".
    	int index = 0;
    	String result = "";
    	for(String str: list){
    		if (index == 0) {
    			result = str;
    		}
    		else {
    			result = result + flag + str;
    		}
    		
    		index += 1;
    	}
    	
    	return result;
    }
}

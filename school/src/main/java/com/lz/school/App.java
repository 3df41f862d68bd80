/*
 * Sets up process-wide state at start-up and hands it out through static accessors: the
 * application context, a stack of open activities, one private preferences file, the ShareSDK
 * client and an xUtils database. onCreate runs initLocalParm before initDB, and the context must
 * be stored before Const is first touched, because Const builds its database path from
 * App.getContext(). Login state is a JSON map kept in the preferences under user_info and cached
 * in userJson, and getUserPar, saveUserPar, isLogin and unLogin all read or change that cache.
 */
package com.lz.school;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.DbUtils;
import com.lz.school.config.Const;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.HashMap;
import java.util.Stack;

import org.nutz.json.Json;
import org.nutz.lang.Files;

public class App extends Application {

	private static Context context;
	public static Stack<Activity> mActivitiesStack;
	private static SharedPreferences mPreferences;

	public static long msgCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		initLocalParm();
		initDB();
	}

	// Obtain screen type : tablet or phone
	public static int isTabletDevice() {
		int DEVICE_IS_PHONE = 1;
		int DEVICE_IS_TABLET = 2;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = tm.getPhoneType();
		// Returns 2 when the telephony service reports PHONE_TYPE_NONE and 1 for any other phone
		// type; it uses the static context, which is only set during onCreate.
		return (phoneType == TelephonyManager.PHONE_TYPE_NONE) ? DEVICE_IS_TABLET
				: DEVICE_IS_PHONE;
	}

	// Obtain the ID
	public static String getTableOSId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 初始化本地配置
	 */
	public void initLocalParm() {
		// This must come first: Const's static fields call App.getContext(), and the next line
		// loads Const.
		App.context = getApplicationContext();
		Files.createDirIfNoExists(Const.BASE_IMG_CATCH_DIR);
		mActivitiesStack = new Stack<Activity>();
		// 活动销毁时移出队列，队列不再留住它
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				// Activities enter the stack through addActivityStack and leave it here when they
				// are destroyed.
				mActivitiesStack.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		mPreferences = getSharedPreferences("99school", MODE_PRIVATE);
		ShareSDK.initSDK(context);
		getUserPar();
	}

	/**
	 * @param mActivity
	 *            添加活动到队列 参数：Activity 返回：void
	 */
	public static void addActivityStack(Activity mActivity) {
		mActivitiesStack.add(mActivity);
	}

	/**
	 * @return 获取全局context 对象 返回：Context
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * @return 返回SharedPreferences 对象 返回：SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences() {
		return mPreferences;
	}

	/**
	 * @param json
	 *            设置用户信息 返回：void
	 */
	public static void setUserPar(String json) {
		getSharedPreferences().edit().putString("user_info", json).commit();
	}

	private static String userJson;

	/**
	 * 判断是否登陆
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		// True when the cached or stored user_info text passes checkNull, the same test getUserPar
		// applies before parsing it.
		getUserPar();
		return StringUtils.checkNull(userJson);
	}

	public static HashMap<String, Object> getUserPar() {
		// Preferences are read only while the cache fails checkNull. With nothing stored the
		// default is "", so an empty map comes back rather than null.
		if (!StringUtils.checkNull(userJson)) {
			userJson = getSharedPreferences().getString("user_info", "");
		}
		return StringUtils.checkNull(userJson) ? (HashMap<String, Object>) Json
				.fromJson(userJson) : new HashMap<String, Object>();
	}

	public static void saveUserPar(String key, Object value) {
		// Read-modify-write: saving name=x over a stored {"id":5} commits {"id":5,"name":"x"} and
		// also puts it in userJson, which setUserPar alone does not do.
		HashMap<String, Object> hashMap = getUserPar();
		hashMap.put(key, value);
		setUserPar(Json.toJson(hashMap));
		userJson = Json.toJson(hashMap);
	}

	/**
	 * @param key
	 * @param data
	 *            SharedPreferences 返回：void
	 */
	public static void SetData(String key, String data) {
		getSharedPreferences().edit().putString(key, data).commit();
	}

	/**
	 * @param key
	 *            返回：String
	 */
	public static String GetData(String key) {
		return getSharedPreferences().getString(key, "");
	}

	/**
	 * 清空登录信息
	 */
	public static void unLogin() {
		if (userJson != null) {
			userJson = "";
		}
		SharedPreferences.Editor mEditor = mPreferences.edit();
		// clear removes every key in the preferences file, including values written by SetData,
		// not only user_info.
		mEditor.clear();
		mEditor.commit();
	}

	private static DbUtils mDbUtils;

	/**
	 * 初始化数据库
	 */
	public void initDB() {

		DbUtils.DaoConfig mConfig = new DbUtils.DaoConfig(context);
		mConfig.setDbDir(Const.BASE_DB_PATH);
		mConfig.setDbName("99school.db");
		mDbUtils = DbUtils.create(mConfig);
	}

	public static DbUtils getDbUtils() {
		return mDbUtils;
	}

}

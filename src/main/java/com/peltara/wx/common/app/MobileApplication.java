/*
 * Application subclass that prepares storage folders, the image loader, file server access and the
 * emoticon table when the process starts. It holds process-wide state: the logged-in user, the
 * open chat, and a list of activities that screens add and remove so finishAllActivity can close
 * them together. It also installs a crash handler that writes a log before passing on to the
 * previous handler, and maps font size codes 0 to 3 to dimensions and labels.
 */
package com.peltara.wx.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peltara.wx.R;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.exception.AppCrashLogManager;
import com.peltara.wx.common.network.WebFileManager;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.config.Config;
import com.peltara.wx.entity.NearPeople;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.manager.UserDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序：全局状态和启动时的初始化
 */
public class MobileApplication extends Application {

	private static MobileApplication instance;

	// 当前登录的用户
	public static User self;
	// 正在聊天的对方账号，不在聊天界面时为null
	public static String currentChatAccount;
	// 表情代码到图片资源的对应，如 "[e01]" -> R.drawable.emo_01
	public static Map<String, Integer> emoticonsIdMap = new LinkedHashMap<String, Integer>();

	// 附近的人
	public List<NearPeople> mNearPeoples = new ArrayList<NearPeople>();

	private static List<Activity> activities = new ArrayList<Activity>();

	public static MobileApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so getInstance, getDBPath and the font size helpers do not see
		// null during the rest of start-up.
		instance = this;
		// mkdirs also creates missing parent folders and does nothing for a folder that exists;
		// its result is not checked.
		new File(Constant.CACHE_DIR).mkdirs();
		new File(Constant.DOWNLOAD_DIR).mkdirs();
		new File(Constant.LOG_DIR).mkdirs();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		WebFileManager.init(this, Constant.OSS_ENDPOINT, Config.OSS_BUCKET_NAME,
				Config.webfileConfig.FILE_UPLOAD_AK, Config.webfileConfig.FILE_UPLOAD_SK);
		initEmoticons();
		// 进程重新启动（如开机后）时恢复已登录的用户：未打开界面时收到的消息也要读取 self
		if (ImClientConfig.getString(this, Config.cacheData.account).length() > 0) {
			self = UserDBManager.getManager().getCurrentUser();
		}

		// 崩溃时保存日志，下次启动时上传
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Map<String, String> infos = new HashMap<String, String>();
				infos.put("versionName", AppTools.getVersionName(MobileApplication.this));
				infos.put("versionCode", String.valueOf(AppTools.getVersionCode(MobileApplication.this)));
				infos.put("model", Build.MODEL);
				infos.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
				getCrashLogManager().saveErrorLogToFile(infos, ex);
				// Passing on to the previous handler keeps the platform's normal crash behaviour
				// after the log is written.
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
		getCrashLogManager().uploadCrashLogFile(this);
	}

	private AppCrashLogManager getCrashLogManager() {
		// The crash log manager is keyed by the saved account, which is empty when nobody is
		// logged in.
		return AppCrashLogManager.getInstace(ImClientConfig.getString(this, Config.cacheData.account));
	}

	private void initEmoticons() {
		for (int i = 1; i <= 16; i++) {
			// Pads to two digits, e.g. i = 3 gives "[e03]" mapped to drawable emo_03;
			// getIdentifier returns 0 if no such drawable exists.
			String number = i < 10 ? "0" + i : String.valueOf(i);
			emoticonsIdMap.put("[e" + number + "]",
					getResources().getIdentifier("emo_" + number, "drawable", getPackageName()));
		}
	}

	/**
	 * 数据库文件所在的目录，以"/"结尾
	 */
	public static String getDBPath() {
		// Takes the folder of a database path and adds "/", giving the app's databases folder.
		return instance.getDatabasePath("imwxcommon.db").getParent() + "/";
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有打开的界面
	 */
	public static void finishAllActivity() {
		// Walks a copy so a removeActivity call during the loop cannot change the list being
		// iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Cleared at once rather than waiting for each finishing activity to remove itself.
		activities.clear();
	}

	/**
	 * 聊天字号：0 小、1 标准、2 大、3 超大
	 */
	public static float getFontSize(int code) {
		return instance.getResources().getDimension(getFontSizeDimen(code));
	}

	public static String getFontSizeDesc(int code) {
		// Any code other than 0, 2 or 3 gives the standard label, matching the dimension chosen by
		// getFontSizeDimen.
		switch (code) {
		case 0:
			return instance.getString(R.string.fontsize_small);
		case 2:
			return instance.getString(R.string.fontsize_larger);
		case 3:
			return instance.getString(R.string.fontsize_super_larger);
		default:
			return instance.getString(R.string.fontsize_normal);
		}
	}

	private static int getFontSizeDimen(int code) {
		switch (code) {
		case 0:
			return R.dimen.fontsize_small;
		case 2:
			return R.dimen.fontsize_larger;
		case 3:
			return R.dimen.fontsize_super_larger;
		default:
			return R.dimen.fontsize_normal;
		}
	}
}

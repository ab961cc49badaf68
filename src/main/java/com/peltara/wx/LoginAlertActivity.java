package com.peltara.wx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltara.wx.api.ImClient;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.service.CycleLocateService;
import com.peltara.wx.config.Config;
import com.umeng.analytics.MobclickAgent;

/**
 * 账号在其他设备登录，本设备被迫下线的提示（对话框样式）。
 * TypeForkOfflineMessageHandler pauses the IM client and starts this screen with NEW_TASK. It
 * cannot be dismissed by Back or by touching outside: the user either logs in again or exits.
 */
public class LoginAlertActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_alert);
		// 点击对话框外部不关闭
		setFinishOnTouchOutside(false);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.login_alert_btn_relogin).setOnClickListener(this);
		findViewById(R.id.login_alert_btn_exit).setOnClickListener(this);
	}

	/**
	 * 返回键不关闭提示
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_alert_btn_relogin:// 重新登录
			doRelogin();
			break;
		case R.id.login_alert_btn_exit:// 退出
			doExit();
			break;
		default:
			break;
		}
	}

	/**
	 * 重新登录：如设置中的退出登录，清除保存的账号、停止定位，回到登录界面
	 */
	private void doRelogin() {
		// 取消定位服务
		Intent locateReceiverIntent = new Intent(this, CycleLocateService.class);
		PendingIntent locatePendingIntent = PendingIntent.getService(this, 0,
				locateReceiverIntent, 0);
		// The account is cleared before the client restarts below, so the reconnect does not bind
		// this device to the account again; the next login binds it.
		ImClientConfig.putString(MobileApplication.getInstance(),
				Config.cacheData.account, null);

		((AlarmManager) getSystemService(ALARM_SERVICE))
				.cancel(locatePendingIntent);
		stopService(new Intent(this, CycleLocateService.class));

		// 清除暂停标记并重新建立连接：the server closed this device's session, and while the
		// pause flag is set every start, bindAccount and sendRequest is dropped.
		ImClient.restart(MobileApplication.getInstance());

		MobileApplication.finishAllActivity();

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		defaultFinish();
	}

	/**
	 * 完全退出程序，如设置中的退出
	 */
	private void doExit() {
		// 取消定位服务
		Intent locateReceiverIntent = new Intent(this, CycleLocateService.class);
		PendingIntent locatePendingIntent = PendingIntent.getService(this, 0,
				locateReceiverIntent, 0);

		MobileApplication.finishAllActivity();

		((AlarmManager) getSystemService(ALARM_SERVICE))
				.cancel(locatePendingIntent);
		stopService(new Intent(this, CycleLocateService.class));

		ImClient.destory(MobileApplication.getInstance());
		MobclickAgent.onKillProcess(this);
		defaultFinish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}

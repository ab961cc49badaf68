/*
 * A background service that asks the AMap location manager for a network-based fix each time it is
 * started. It keeps only the first result and uploads it to the IM server as a
 * client_cycle_location request when the network is available. That result is also written to the
 * local user record and to MobileApplication.self. onCreate must run before onStartCommand,
 * because the manager it creates is what the location request goes through.
 */
package com.peltara.wx.common.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.ImClient;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.messaging.entity.SentBody;
import com.peltara.wx.util.NetWorkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 循环定位服务
 */
public class CycleLocateService extends Service implements AMapLocationListener {
	
	/**
	 * Used only to timestamp the log line when a location request starts.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Rebuilt on every fix and holds only the stored account plus geo and location, so it is the
	 * record passed to UserDBManager.update.
	 */
	User self;
	private LocationManagerProxy mAMapLocationManager;

	@Override
	public void onCreate() {// 初始化LocationManagerProxy
		Log.d(this.getClass().getSimpleName(), "创建并启动定位服务");
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
        self = new User();
        self.account = ImClientConfig.getString(MobileApplication.getInstance(), "account");
		//只定位一次，移除LocationManagerProxy的监听
		mAMapLocationManager.removeUpdates(this);
		// An error code of 0 is the only case treated as a usable fix.
		if (location != null && location.getAMapException().getErrorCode() == 0 && self != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			Bundle bundle = location.getExtras();
			String address = null;
			if (bundle != null) {//取位置描述
				address = bundle.getString("desc");
				// Keeps only the text before the 靠近 marker: "A路靠近B" becomes "A路".
				if (address != null && address.indexOf("靠近") != -1) {
					address = address.split("靠近")[0];
				}
			}
			Log.i(getClass().getSimpleName(), "*******************获取位置信息成功:" + address);
			if (NetWorkUtil.netWorkAvailable(this)) {//网络可用则发送位置信息
				Log.i(getClass().getSimpleName(), "*******************上传位置信息:" + address);
				SentBody sb= new SentBody();
				sb.setKey("client_cycle_location");
				sb.put("account", self.account);
				sb.put("latitude", String.valueOf(latitude));
				sb.put("longitude", String.valueOf(longitude));
				// Spaces are stripped only for the upload, and a missing address is sent as an
				// empty string.
				sb.put("location", address != null ? address.replaceAll(" ", "") : "");
				ImClient.sendRequest(MobileApplication.getInstance(), sb);
			} else {//网络不可用
				Log.w(getClass().getSimpleName(), "*******************网络不可用，不能上传位置信息:" + address);
			}
			// Stored as longitude first, then latitude.
			double[] geo = { longitude, latitude};
			self.geo = geo;
			self.location = address;
			// Also updates the in-memory user shared through MobileApplication.
			MobileApplication.self.geo = geo;
			MobileApplication.self.location = address;
			UserDBManager.getManager().update(self);
		} else {//位置信息为空或有异常
			Log.d(getClass().getSimpleName(), "获取位置信息失败，位置信息为空或有异常：ErrorCode=" + (location == null ? "" :location.getAMapException().getErrorCode()));
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mAMapLocationManager != null) {
			/*
			 * 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 100.0f, this);
			Log.i(getClass().getSimpleName(), sdf.format(new Date(System.currentTimeMillis())) + "*******************正在定位!");
		}
		// With START_STICKY the system may recreate the service and call this again, which
		// re-registers for a fresh fix.
		return START_STICKY;
	}

	/*
	 * 移除定位请求
	 */
	@Override
	public void onDestroy() {
		// Updates are removed before the manager is destroyed, and the field is cleared so
		// onStartCommand's null check skips a later request.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	

}

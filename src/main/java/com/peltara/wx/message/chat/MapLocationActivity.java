/*
 * Lets the user send their current position. onCreate starts the MapView and asks the AMap
 * location proxy for a network fix. The first AMapLocation callback stops updates, stores the
 * coordinate and address, drops a marker and moves the camera to it. The send button does nothing
 * until a fix exists; after that it screenshots the map, writes the image as a PNG under
 * Constant.CACHE_DIR, and returns the file name with the address and coordinates. Each activity
 * lifecycle callback is forwarded to the MapView, and onDestroy releases the location proxy before
 * the map is destroyed.
 */
package com.peltara.wx.message.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 发送位置：定位一次当前位置，在地图上标出，点击发送时截取地图。
 * The result (RESULT_OK) carries the extra "data", a HashMap with "file" (the name of the map
 * snapshot PNG in Constant.CACHE_DIR) and "address", "latitude", "longitude", which
 * FriendChatActivity sends as a location message and MapViewActivity shows.
 */
public class MapLocationActivity extends BaseFragmentActivity implements View.OnClickListener,
		AMapLocationListener {

	private MapView mapView;
	private AMap aMap;// 地图控制器对象
	private TextView map_location_address;
	/**
	 * Kept as a field so the listener can be removed both in the first location callback and in
	 * onDestroy.
	 */
	private LocationManagerProxy mAMapLocationManager;

	/** 定位结果，定位成功前为null */
	private LatLng mLatLng;
	/**
	 * Set together with mLatLng on a successful fix, so it is non-null whenever send gets past its
	 * null check.
	 */
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		mapView = (MapView) findViewById(R.id.mapView);
		// 在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
		mapView.onCreate(savedInstanceState);
		// getMap is called only after mapView.onCreate, which creates the map it returns.
		aMap = mapView.getMap();
		initViews();
		initEvents();
		// 只定位一次，得到位置后移除监听
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// This asks for the network provider with a 60000 ms interval and a 100 m minimum
		// distance. These settings matter only until the first callback removes the listener.
		mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 100.0f, this);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.common_location);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
		map_location_address = (TextView) findViewById(R.id.map_location_address);
		// 设置地图默认的缩放比例
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		case R.id.TOP_RIGHT_BUTTON:// 发送
			send();
			break;
		default:
			break;
		}
	}

	/**
	 * 截取地图保存为PNG，返回位置信息
	 */
	private void send() {
		// mLatLng stays null until a successful fix, including after a failed one, so in that case
		// pressing send only shows this toast.
		if (mLatLng == null) {
			showCustomToast("正在定位，请稍后");
			return;
		}
		// The screenshot arrives asynchronously; the result is set and the activity closes only
		// inside this callback.
		aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap bitmap) {
				// A random UUID name means each send writes a new file instead of overwriting an
				// earlier snapshot.
				String fileName = StringUtils.getUUID() + ".png";
				File file = new File(Constant.CACHE_DIR + "/" + fileName);
				FileOutputStream out = null;
				try {
					// mkdirs creates CACHE_DIR when it does not exist yet, before the stream is
					// opened.
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
					showCustomToast("地图截图保存失败");
					// A failed write returns without setting a result, so the screen stays open;
					// the finally block still closes the stream.
					return;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
				// A HashMap is Serializable, so the whole map travels as the single "data" extra;
				// the latitude and longitude go in as Double values.
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("file", fileName);
				data.put("address", mAddress);
				data.put("latitude", mLatLng.latitude);
				data.put("longitude", mLatLng.longitude);
				Intent intent = new Intent();
				intent.putExtra("data", data);
				setResult(RESULT_OK, intent);
				defaultFinish();
			}
		});
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// 只定位一次，移除监听
		mAMapLocationManager.removeUpdates(this);
		// An AMap error code of 0 means the fix succeeded; any other code, or a null location,
		// takes the failure branch.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			mAddress = getAddress(location);
			map_location_address.setText(mAddress);

			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(mLatLng);
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
			aMap.addMarker(markerOption);
			// The bounds contain only the fix, so the camera centres on it, with 10 px of padding
			// passed to newLatLngBounds.
			LatLngBounds bounds = new LatLngBounds.Builder().include(mLatLng).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		} else {
			map_location_address.setText("定位失败");
			showCustomToast("定位失败，请检查网络和定位设置");
		}
	}

	/**
	 * 位置描述：定位结果的描述(desc)或城市，都没有时用经纬度
	 */
	private String getAddress(AMapLocation location) {
		// Example: if the extras have no "desc" and getCity returns an empty value, the result is
		// "纬度:" plus the latitude and " 经度:" plus the longitude.
		String address = null;
		Bundle bundle = location.getExtras();
		if (bundle != null) {
			address = bundle.getString("desc");
		}
		if (TextUtils.isEmpty(address)) {
			address = location.getCity();
		}
		if (TextUtils.isEmpty(address)) {
			address = "纬度:" + location.getLatitude() + " 经度:" + location.getLongitude();
		}
		return address;
	}

	/**
	 * This and the three callbacks below come with the listener interface and do nothing; only the
	 * AMapLocation callback drives this screen.
	 */
	@Override
	public void onLocationChanged(Location location) {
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

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写-销毁地图，移除定位
	 */
	@Override
	protected void onDestroy() {
		// The null check and the reset to null make the release run at most once.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
			mAMapLocationManager = null;
		}
		super.onDestroy();
		// The map is destroyed last, after the activity's own onDestroy.
		mapView.onDestroy();
	}
}

/*
 * Shows one shared location on a 2D map: the launching intent carries a JSON string under "data"
 * whose address fills a caption and whose latitude and longitude place one marker. Each lifecycle
 * callback calls super and then forwards to the MapView, so the map keeps pace with the activity.
 * Once the map reports it has loaded, onMapLoaded reads the same JSON again and moves the camera
 * onto that point.
 */
package com.peltara.wx.message.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.peltara.wx.R;

public class MapViewActivity extends Activity  implements View.OnClickListener,AMap.OnMapLoadedListener
{
	private MapView mapView;
	private AMap aMap;///地图控制器对象
	Marker marker2;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature must be requested before setContentView adds content, so this call
		// comes first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_map_view);
		//获取地图控件引用
		mapView = (MapView)findViewById(R.id.mapView);
		//在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
		mapView.onCreate(savedInstanceState);
		///初始化地图控制器对象
		aMap = mapView.getMap();
		// initViews uses aMap, so it runs only after getMap has returned it.
		initViews();
	}

	private void initViews() {
		//设置地图默认的缩放比例
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		//设置地图加载完成后的监听事件
		aMap.setOnMapLoadedListener(this);
		// The same JSON string is parsed anew for each field read below, and again in onMapLoaded.
		String data=getIntent().getStringExtra("data");
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText(R.string.common_location);
		((TextView)findViewById(R.id.text)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.text)).setText(JSON.parseObject(data).getString("address"));
		double latitude= JSON.parseObject(data).getDoubleValue("latitude");
		double longitude=JSON.parseObject(data).getDoubleValue("longitude");
		// For example, data {"latitude":39.9,"longitude":116.4} gives LatLng(39.9, 116.4), where
		// the marker is placed.
		LatLng latLng=new LatLng(latitude, longitude);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
		aMap.addMarker(markerOption);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// MapView is not told of lifecycle changes on its own, so each callback passes them on.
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
	 * 方法必须重写-销毁地图
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.TOP_BACK_BUTTON:
			// Only the back button is handled; it closes this screen.
			finish();
			break;
		default:
			break;
		}
	}

	//当地图加载完成后执行
	@Override
	public void onMapLoaded() {
		String data=getIntent().getStringExtra("data");
		double latitude= JSON.parseObject(data).getDoubleValue("latitude");
		double longitude=JSON.parseObject(data).getDoubleValue("longitude");
		LatLng latLng=new LatLng(latitude, longitude);
		// A bounds built from one point has zero size, so the move centres on that point with 10
		// pixels of padding; waiting for map load lets it use the map's laid-out size.
		LatLngBounds bounds = new LatLngBounds.Builder().include(latLng).build();  
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,10)); 
	}
}

/*
 * Shows a publish screen for trip and local articles in a ViewPager. With the "ME" extra set to
 * "Y" both fragments are paged, with a sliding cursor under two titles; otherwise only the
 * fragment chosen by the "index" extra is shown. onCreate reads the extras, sizes the cursor and
 * starts a network location request, then wires the clicks and builds the pager, in that order.
 * Save validates the visible fragment, merges its parameters with the last location fix into the
 * shared article, and hands the article to the requester. On a success code the article is stored
 * locally and returned to the caller with a result code for its type.
 */
package com.peltara.wx.microtrip.publish;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.Page;
import com.peltara.wx.microtrip.ArticlePublishRequester;
import com.peltara.wx.microtrip.manager.ArticleDBManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripArticleActivity extends BaseFragmentActivity implements View.OnClickListener, HttpAPIResponser,AMapLocationListener {
	
	private ImageView imageView;
	private TextView title_publish_trip, title_publish_local;
	private List<TextView> titleList;
	
	private int offset = 0;
	private int currIndex = 0;
	/**
	 * Width of the cursor image, set to half the screen width in initViews; the page-change
	 * listener uses it as the step between tabs.
	 */
	private int bmpW;
	private ViewPager viewPager;
	private FragmentManager fmManager;
	private TripArticlePublishFragment tripArticlePublishFragment;
	private LocalArticlePublishFragment localArticlePublishFragment;
	private ArrayList<Fragment> tabs;
	private LocationManagerProxy mLocationManagerProxy;
	ArticlePublishRequester requester;
	/**
	 * A single Article reused across publish attempts; getRequestParams overwrites most of its
	 * fields each time.
	 */
	Article article = new Article();
	
	int tab;
	/**
	 * Reassigned to the fragment's own map in getRequestParams, so clear() there only empties
	 * whatever map the previous attempt left here.
	 */
	public Map<String, Object> apiParams = new HashMap<String, Object>();
	/**
	 * Filled only by the AMapLocation callback; stays empty until a successful fix arrives.
	 */
	public Map<String, Object> locationParams = new HashMap<String, Object>();
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * "Y" selects two-tab mode, and empty or null selects single-tab mode by tab; any other value
	 * matches neither branch in initViews, init, publishArticle or onSuccess.
	 */
	String me="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_article);
		initViews();
		initEvents();
		init();
		
	}

	
	@Override
	protected void initViews() {
		// getExtras() is dereferenced directly, so the starting intent must carry extras; index 1
		// selects the trip fragment and 0 the local one.
		tab = this.getIntent().getExtras().getInt("index");
		me = this.getIntent().getExtras().getString("ME");
		if (TextUtils.isEmpty(me)) {
			if(tab == 1){
				((TextView)findViewById(R.id.publish_title)).setText("异地发布");
			}else if(tab == 0){
				((TextView)findViewById(R.id.publish_title)).setText("本地发布");
			}
		} else if ("Y".equals(me)) {
			((TextView) findViewById(R.id.publish_title)).setText("微行发布");
		}
		
		imageView = (ImageView) findViewById(R.id.publish_cursor);
		if (TextUtils.isEmpty(me)) {
			imageView.setVisibility(View.GONE);
			findViewById(R.id.publish_linearLayout1).setVisibility(View.GONE);
		} else if ("Y".equals(me)) {
			imageView.setVisibility(View.VISIBLE);
			findViewById(R.id.publish_linearLayout1).setVisibility(View.VISIBLE);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Height is 4 pixels, and the width is half the screen so each of the two titles gets one
		// cursor-width.
		bmpW = screenW/2;
		params.width = bmpW;
		params.height = 4;
        imageView.setLayoutParams(params);
        imageView.setMaxWidth(params.width);
        imageView.setMaxHeight(params.height);
        
        // Because bmpW is exactly screenW/2, this is always 0; for example, a 1080-pixel screen
        // gives bmpW 540 and offset (540-540)/2 = 0.
        offset = (screenW/2 - bmpW)/2;
        Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
        
        title_publish_trip = (TextView) findViewById(R.id.title_publish_trip);
        title_publish_local = (TextView) findViewById(R.id.title_publish_local);
        titleList = new ArrayList<TextView>();
        titleList.add(title_publish_trip);
        titleList.add(title_publish_local);
        viewPager = (ViewPager) findViewById(R.id.publish_vPager);
        
		// Asks the network provider for updates every 60 seconds or 15 metres; the first
		// AMapLocation callback removes them, so at most one fix is normally used.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, 60 * 1000, 15, this);
	}

	@Override
	protected void initEvents() {
		// Only two-tab mode tracks page changes, so currIndex stays 0 in single-tab mode, and the
		// publish logic switches on tab there instead.
		if ("Y".equals(me)) {
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
		title_publish_trip.setOnClickListener(new MyOnClickListener(0));
		title_publish_local.setOnClickListener(new MyOnClickListener(1));
		
		((LinearLayout)findViewById(R.id.layout_publish_back)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_publish_save)).setOnClickListener(this);
		
		mLocationManagerProxy.setGpsEnable(false);
	}
	
	/**
	 * Must run after initViews, because it reads me, tab and viewPager set there.
	 */
	protected void init(){
		tabs = new ArrayList<Fragment>();
		fmManager = getSupportFragmentManager();
		tripArticlePublishFragment = new TripArticlePublishFragment();
		localArticlePublishFragment = new LocalArticlePublishFragment();
		 if (TextUtils.isEmpty(me)) {
			if (tab == 1) {
				tabs.add(tripArticlePublishFragment);
			} else if (tab == 0) {
				tabs.add(localArticlePublishFragment);
			}
		} else if ("Y".equals(me)) {
			tabs.add(tripArticlePublishFragment);
			tabs.add(localArticlePublishFragment);
		}
		viewPager.setAdapter(new MyFragmentPageAadpter(fmManager, tabs));
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Exactly one title is made bold and teal; every other title is reset to normal black, so
	 * calling it repeatedly is harmless.
	 */
	private void setTitleBold(int index) {
		for (int i = 0; i < titleList.size(); i++) {
			if(i == index){
				titleList.get(index).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			    titleList.get(i).setTextColor(Color.parseColor("#15bbc9"));
			}else{
				titleList.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		        titleList.get(i).setTextColor(Color.BLACK);
			}
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		 /**
		  * Distance the cursor moves per page; with offset 0 it equals bmpW, so on a 1080-pixel
		  * screen moving from page 0 to page 1 slides it from x=0 to x=540.
		  */
		 int one = offset * 2 + bmpW;
		 int two = one * 2;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			// The start position uses currIndex before it is updated on the next line; swapping
			// the two lines would make every animation start at its destination.
			Animation animation = new TranslateAnimation(one * currIndex, one*arg0, 0, 0);
			currIndex = arg0;
			// fillAfter keeps the cursor at its end position, since the animation does not move
			// the view itself.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			setTitleBold(currIndex);
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		/**
		 * In two-tab mode setCurrentItem also fires onPageSelected, which updates currIndex and
		 * the cursor; the direct setTitleBold call covers a tap on the tab already shown.
		 */
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			setTitleBold(index);
		}
	};
	
	/**
	 * Serves fragments straight from the list built in init; the one-argument constructor leaves
	 * the list null, so only the two-argument form can back a pager.
	 */
	public class MyFragmentPageAadpter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;
		public MyFragmentPageAadpter(FragmentManager fm) {
			super(fm);
		}
		public MyFragmentPageAadpter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}
		@Override
		public int getCount() {
			return fragmentsList.size();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_publish_back:

			defaultFinish();
			break;
		case R.id.layout_publish_save:
			publishArticle();
			break;
	}
	}
	
	/**
	 * Validates the fragment that is on screen, chosen by tab in single-tab mode or by currIndex
	 * in two-tab mode, and stops on failure. A new requester is created per attempt, and
	 * getRequestParams must fill article before publish sends it.
	 */
	public void publishArticle() {
		if (TextUtils.isEmpty(me)) {
			if (tab == 1) {
				if (tripArticlePublishFragment.validate()) {
				} else {
					return;
				}
			} else if (tab == 0) {
				if (localArticlePublishFragment.validate()) {
				} else {
					return;
				}
			}
		} else if ("Y".equals(me)) {
			if (currIndex == 0) {
				if (tripArticlePublishFragment.validate()) {
				} else {
					return;
				}
			} else if (currIndex == 1) {
				if (localArticlePublishFragment.validate()) {
				} else {
					return;
				}
			}
		}
		requester = new ArticlePublishRequester(this);
		getRequestParams();
		requester.publish(article);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		this.dismissLoadingDialog();
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			ArticleDBManager.getManager().save(article);
			this.showCustomToast(R.string.tip_publish_complete);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("article", article);
			intent.putExtras(bundle);
			if(TextUtils.isEmpty(me)){
				if (tab == 1) {
					// The result code is the numeric value of the article type constant, so the
					// caller can tell trip from local.
					setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP), intent);
				} else if(tab == 0){
					setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL), intent);
				}
			}else if("Y".equals(me)){
				if (currIndex == 0) {
					setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP), intent);
				} else if(currIndex == 1){
					setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL), intent);
				}
			}
			defaultFinish();
			if(list != null){
				list.clear();
			}
		}
	}

	@Override
	public void onFailed(Exception error) {
		this.dismissLoadingDialog();
	}

	/**
	 * Removes location updates here as well, in case the screen closes before any fix arrived.
	 */
	@Override
	protected void onDestroy() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
		}
		super.onDestroy();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.clear();

		if (TextUtils.isEmpty(me)) {
			if (tab == 1) {
				apiParams = tripArticlePublishFragment.getRequestParams();
			} else if (tab == 0) {
				apiParams = localArticlePublishFragment.getRequestParams();
			}
		} else if ("Y".equals(me)) {
			if (currIndex == 0) {
				apiParams = tripArticlePublishFragment.getRequestParams();
			} else if (currIndex == 1) {
				apiParams = localArticlePublishFragment.getRequestParams();
			}
		}
		
		// Location entries are added after the fragment's, so longitude, latitude and location
		// from the fix override any same-named fragment values.
		apiParams.putAll(locationParams);
		
		// Thumbnail and file keys are explicitly reset to null when absent, so a media key from an
		// earlier attempt is not carried over.
		if (apiParams.get("thumbnailkey") != null) {
			article.setThumbnailkey(String.valueOf(apiParams.get("thumbnailkey")));
		} else {
			article.setThumbnailkey(null);
		}
		if (apiParams.get("filekey") != null) {
			article.setFilekey(String.valueOf(apiParams.get("filekey")));
		} else {
			article.setFilekey(null);
		}
		if (apiParams.get("hotel") != null) {
			article.setHotel(String.valueOf(apiParams.get("hotel")));
		}
		// String.valueOf on a missing key yields the text "null", which is what gets stored for
		// any absent field below.
		article.setActiveproject(String.valueOf(apiParams.get("activeproject")));
		article.setActivepoint(String.valueOf(apiParams.get("activepoint")));
		article.setArticleId(String.valueOf(apiParams.get("articleId")));
		article.setCreateAccount(String.valueOf(apiParams.get("createAccount")));
		article.setContent(String.valueOf(apiParams.get("content")));
		article.setArticleType(String.valueOf(apiParams.get("articleType")));
		article.setFileType(String.valueOf(apiParams.get("fileType")));
		article.setVisitTime(String.valueOf(apiParams.get("visitTime")));
		article.setDeparture(String.valueOf(apiParams.get("departure")));
		article.setDestination(String.valueOf(apiParams.get("destination")));
		article.setTrafficType(String.valueOf(apiParams.get("trafficType")));
		// trafficNo is only set when non-empty. Because article is one field reused across
		// attempts, a blank entry keeps any earlier value. The same applies to hotel.
		String tmp = (apiParams.get("trafficNo") == null ? "" : apiParams.get("trafficNo").toString());
		if(!TextUtils.isEmpty(tmp)){
			article.setTrafficNo(String.valueOf(apiParams.get("trafficNo")));
		}
		// Creation time is the local time of this publish attempt, not of the server response.
		article.setCreatetime(sdf.format(new Date()));
		// Without a location fix, these are "null" text unless the fragment map supplied the keys
		// itself.
		article.setLongitude(String.valueOf(apiParams.get("longitude")));
		article.setLatitude(String.valueOf(apiParams.get("latitude")));
		article.setLocation(String.valueOf(apiParams.get("location")));
		article.setUser(MobileApplication.self);
		// The current user is kept both as an object and as a JSON string.
		article.setUserString(JSON.toJSONString(MobileApplication.self));
		return apiParams;
	}

	@Override
	public void onRequest() {
		this.showLoadingDialog("正在发布……");
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * These android.location callbacks do nothing; only the AMapLocation overload records a
	 * position.
	 */
	public void onLocationChanged(Location location) {
		
	}
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	public void onProviderEnabled(String provider) {

	}
	public void onProviderDisabled(String provider) {

	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Stops updates before reading the result, so even a failed fix ends the request and
		// locationParams keeps its earlier contents.
		mLocationManagerProxy.removeUpdates(this);
		// Error code 0 marks a successful fix; the city has spaces removed before it is used as
		// the location text.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			Double geoLng = location.getLongitude();
			Double geoLat = location.getLatitude();
			String address = location.getCity();
			
			locationParams.put("longitude", String.valueOf(geoLng));
			locationParams.put("latitude", String.valueOf(geoLat));
			locationParams.put("location", address != null ? address.replaceAll(" ", "") : "");
		}
	}
}

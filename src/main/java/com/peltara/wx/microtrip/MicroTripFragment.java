/*
 * Hosts a two-page pager, with a local article list at position 0 and a trip article list at
 * position 1. Two header titles and a thin cursor image sit above the pages, and the cursor slides
 * to the selected page. initViews sizes the cursor and gathers the titles, initEvents wires the
 * listeners, and init builds the adapter. The page listener reads offset and bmpW in its field
 * initializers, so initViews must run before initEvents creates it. The header buttons open a
 * publish or query screen with currIndex, and onActivityResult either prepends the new article to
 * a static list or applies returned query params to the matching list and refreshes it.
 */
package com.peltara.wx.microtrip;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragment;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Article;
import com.peltara.wx.microtrip.local.LocalListActivity;
import com.peltara.wx.microtrip.manager.SerializableMap;
import com.peltara.wx.microtrip.publish.TripArticleActivity;
import com.peltara.wx.microtrip.query.QueryArticleActivity;
import com.peltara.wx.microtrip.trip.TripListActivity;

import java.util.ArrayList;
import java.util.List;

public class MicroTripFragment extends BaseFragment implements View.OnClickListener {
	
	private static String tag = "MicroTripFragment";
	/**
	 * Left margin of the cursor inside one tab, computed in initViews.
	 */
	private int offset = 0;
	private ViewPager viewPager;
	private ImageView imageView;
	/**
	 * Selected page index, updated only in onPageSelected and sent to the publish and query
	 * screens.
	 */
	private int currIndex = 0;
	/**
	 * Cursor width in pixels, half the screen width.
	 */
	private int bmpW;
	private FragmentManager fmManager;
	private ArrayList<Fragment> tabs;
	private TextView title_trip;
	private TextView title_gossipy;
	private List<TextView> titleList;
	private LinearLayout layout_header_microtrip;
	private LinearLayout layout_header_search;
	/**
	 * References kept so onActivityResult can reach each list's adapter and refresh controls.
	 */
	private TripListActivity tripFragment;
	private LocalListActivity localFragment;
	/**
	 * 微点集合对象
     */
	public static List<Article> microTipList = new ArrayList<Article>();
	/**
	 * 本地集合对象
	 */
	public static List<Article> localList = new ArrayList<Article>();
	/**
	 * 微叨集合对象
	 */
	public static List<Article> microgossipyList = new ArrayList<Article>();
	
	/**
	 * Distinguishes a publish result (200) from a query result (201) in onActivityResult.
	 */
	private int requestCode=200;
	private int requestQueryCode=201;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView is set before the super call, since initViews looks views up in it.
		mView = inflater.inflate(R.layout.fragment_microtrip, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initViews() {
		imageView = (ImageView) findViewById(R.id.cursor);
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// One tab's width: a 1080-pixel screen gives bmpW 540 and a cursor 4 pixels high.
		bmpW = screenW / 2;
		params.width = bmpW;
		params.height = 4;
		imageView.setLayoutParams(params);
		imageView.setMaxWidth(params.width);
		imageView.setMaxHeight(params.height);
		// With bmpW set to half the screen this always yields 0, e.g. (540 - 540) / 2 = 0.
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
		// 根据不同的ID获取布局的头，并进行显示
		title_trip = (TextView) findViewById(R.id.title_trip);
		title_gossipy = (TextView) findViewById(R.id.title_gossipy);
		// List order matches the indices given to setTitleBold and to the title click listeners.
		titleList = new ArrayList<TextView>();
		titleList.add(title_trip);
		titleList.add(title_gossipy);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		
		layout_header_microtrip=(LinearLayout)mView.findViewById(R.id.layout_header_microtrip);
		layout_header_search=(LinearLayout)mView.findViewById(R.id.layout_header_search);
	}

	@Override
	protected void initEvents() {
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Moving the pager from a title click also fires onPageSelected, which animates the
		// cursor.
		title_trip.setOnClickListener(new MyOnClickListener(0));
		title_gossipy.setOnClickListener(new MyOnClickListener(1));
		
		layout_header_microtrip.setOnClickListener(this);
		layout_header_search.setOnClickListener(this);
	}

	@Override
	protected void init() {
		tabs = new ArrayList<Fragment>();
		fmManager = getChildFragmentManager();
		// 将LocalListActivity和TripListActivity加进列表
		tripFragment = (TripListActivity) fmManager.findFragmentByTag("android:switcher:" + R.id.vPager + ":1");
		if (tripFragment == null) tripFragment = new TripListActivity();
		localFragment = (LocalListActivity) fmManager.findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
		if (localFragment == null) localFragment = new LocalListActivity();
		// The order added sets positions 0 and 1, matching the tags looked up above.
		tabs.add(localFragment);
		tabs.add(tripFragment);
		viewPager.setAdapter(new MyFragmentPageAadpter(fmManager, tabs));
		viewPager.setCurrentItem(0);
		// The first title highlight is set directly rather than left to the page listener.
		setTitleBold(0);
	}
	
	/**
	 * 设置title的样式
	 * @param index 索引
	 */
	private void setTitleBold(int index) {
		// The selected title turns bold in the accent color, and the rest turn normal and black.
		for (int i = 0; i < titleList.size(); i++) {
			if (i == index) {
				titleList.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				titleList.get(i).setTextColor(Color.parseColor("#15bbc9"));
			} else {
				titleList.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				titleList.get(i).setTextColor(Color.BLACK);
			}
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between tab positions, offset*2 + bmpW, fixed when the listener is built; with
		 * offset 0 on a 1080 screen it is 540.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		public void onPageSelected(int arg0) {
			// Slides from the old page's x to the new one, e.g. from 0 to 540 for page 0 to 1;
			// currIndex is updated next so the following slide starts here.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			// The animation does not move the view itself, so fill-after keeps the cursor drawn at
			// its end position.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			setTitleBold(arg0);
		}
		
		public void onPageScrollStateChanged(int arg0) {
		}
		
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index=0;
		
		public MyOnClickListener(int position) {
			// Each title gets its own listener holding a fixed page index.
			this.index = position;
		}
		
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			setTitleBold(index);
		}

	}
	
	public class MyFragmentPageAadpter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPageAadpter(FragmentManager fm) {
			super(fm);
		}
		
		public MyFragmentPageAadpter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		/**
		 * 得到item
		 */
		@Override
		public Fragment getItem(int index) {
			// The pager calls this only when the manager has no fragment tagged for the position;
			// it returns the prebuilt instance.
			return fragmentsList.get(index);
		}

		/**
		 * 得到item个数
		 */
		@Override
		public int getCount() {
			return fragmentsList.size();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_header_microtrip:
			Intent intentPublish = new Intent(getActivity(), TripArticleActivity.class);
			// Tells the publish screen which tab is active.
			intentPublish.putExtra("index", currIndex);
			startActivityForResult(intentPublish, requestCode);
			break;
		case R.id.layout_header_search:
			Intent intentQuery = new Intent(getActivity(), QueryArticleActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("index",currIndex);
			// The active tab's filter params are wrapped so the map can travel in a Bundle; for an
			// index other than 0 or 1 no map is set.
			SerializableMap serializableMap=new SerializableMap();
			if(currIndex==1){
				serializableMap.setMap(this.tripFragment.getParamsMap());
			}else if(currIndex==0){
				serializableMap.setMap(this.localFragment.getParamsMap());
			}
			bundle.putSerializable("map",serializableMap);
			intentQuery.putExtras(bundle);
			startActivityForResult(intentQuery,requestQueryCode);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Results are matched by request code, then by resultCode compared as a string to the
	 * article-type constants, so the child screen reports the article type as its result code; a
	 * null data intent is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(data!=null){
    		if(requestCode==this.requestCode){
    			if(String.valueOf(resultCode).equals(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP)){
	    			Article article = (Article) data.getExtras().getSerializable("article");
	    			// Prepending puts the newest article first; notifying the adapter redraws the
	    			// list.
	    			microTipList.add(0,article);
			    	tripFragment.mAdapter.notifyDataSetChanged();
    			}else if(String.valueOf(resultCode).equals(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL)){
    				Article article = (Article) data.getExtras().getSerializable("article");
	    			localList.add(0,article);
			    	localFragment.mAdapter.notifyDataSetChanged();
    			}
			}
    		if(requestCode==this.requestQueryCode){
    			if(String.valueOf(resultCode).equals(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP)){
    				SerializableMap serializableMap = (SerializableMap) data.getExtras().getSerializable("map");
    				// New filter params take effect from page 0 with filtering on; any refresh in
    				// progress is ended first, then a new refresh starts and reloads the list.
    				tripFragment.setParamsMap(serializableMap.getMap());
    				tripFragment.setPgNo(0);
    				tripFragment.setFilter(true);
    				tripFragment.getmMmrlvList().onRefreshComplete();
            		tripFragment.getmMmrlvList().setRefreshing(true);
    			}else if(String.valueOf(resultCode).equals(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL)){
    				SerializableMap serializableMap = (SerializableMap) data.getExtras().getSerializable("map");
    				// Same reset-and-refresh sequence, applied to the local list.
    				localFragment.setParamsMap(serializableMap.getMap());
    				localFragment.setPgNo(0);
    				localFragment.setFilter(true);
    				localFragment.getmMmrlvList().onRefreshComplete();
            		localFragment.getmMmrlvList().setRefreshing(true);
    			}else if(String.valueOf(resultCode).equals(CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY)){
    				SerializableMap serializableMap = (SerializableMap) data.getExtras().getSerializable("map");
    			}
			}
    	}
    	
	}

}

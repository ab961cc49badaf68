/*
 * Hosts a one-page article search form, either the trip form (index extra 1) or the local form
 * (index extra 0), and returns the entered criteria to the caller. onCreate runs initViews,
 * initEvents and init in that order. initViews reads the tab choice and sizes the hidden cursor.
 * init builds the one-page pager and hands any earlier criteria from the "map" extra to the
 * matching fragment. On submit, queryAction or the layout_query click stores that fragment's
 * getParams result in a SerializableMap under "map", sets a result code parsed from the
 * article-type constant, and finishes.
 */
package com.peltara.wx.microtrip.query;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.User;
import com.peltara.wx.microtrip.manager.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询动弹
 */
public class QueryArticleActivity extends BaseFragmentActivity implements View.OnClickListener{

	/**游标图片的宽（屏幕宽的一半）*/
	private int bmpW;
	private ImageView imageView;
	
	/**
	 * Current user from MobileApplication; TripArticleQueryFragment.validateData reads its label.
	 */
	public User self;
	/**
	 * Which form to show: 1 for trip, 0 for local; any other value leaves the pager empty and sets
	 * no result.
	 */
	int tab;
	
	/**导航标题*/
	private TextView title_query_trip,
					 title_query_local;
	private ArrayList<Fragment> tabs;
	private FragmentManager fmManager;
	private ViewPager viewPager;
	private TripArticleQueryFragment tripArticleQueryFragment;
	private LocalArticleQueryFragment localArticleQueryFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_article);
		
		// Order matters: init reads tab, which initViews sets, and initEvents needs the title
		// views found in initViews.
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		self = MobileApplication.self;
		// getExtras() is not null-checked, so the starting intent must carry an "index" extra.
		tab = getIntent().getExtras().getInt("index");
		if (tab == 1) {
			((TextView) findViewById(R.id.query_title)).setText("异地检索");
		} else if (tab == 0) {
			((TextView) findViewById(R.id.query_title)).setText("本地检索");
		}
		findViewById(R.id.query_linearLayout1).setVisibility(View.GONE);
		imageView = (ImageView) findViewById(R.id.query_cursor);
		imageView.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		bmpW = screenW/2;
		params.width = bmpW;
	    params.height = 4;
	    imageView.setLayoutParams(params);
	    imageView.setMaxWidth(params.width);
	    imageView.setMaxHeight(params.height);
		// bmpW is exactly half the screen, so this is always 0; with a 1080-pixel screen, bmpW is
		// 540 and offset is (540 - 540)/2 = 0, giving a zero matrix translate.
		offset = (screenW/2 - bmpW)/2 ;//计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
		
		title_query_trip = (TextView) findViewById(R.id.title_query_trip);
		title_query_local = (TextView) findViewById(R.id.title_query_local);
		
		/**内容区域*/
		viewPager = (ViewPager) findViewById(R.id.query_vPager);
		
		/**隐藏掉检索按钮布局*/
		((LinearLayout)findViewById(R.id.layout_query)).setVisibility(View.GONE);
	}

	@Override
	protected void initEvents() {
		title_query_trip.setOnClickListener(new MyOnClickListener(0));
		title_query_local.setOnClickListener(new MyOnClickListener(1));
		((LinearLayout)findViewById(R.id.layout_query_back)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_query)).setOnClickListener(this);
	}

	private int offset = 0 ;//动画图片偏移量
	private int currIndex = 0 ;//当前页卡编号
	Map map = new HashMap();
	protected void init() {
		tabs = new ArrayList<Fragment>();
		fmManager = getSupportFragmentManager();
		
		tripArticleQueryFragment = new TripArticleQueryFragment();
		localArticleQueryFragment = new LocalArticleQueryFragment();
		
		// Only one fragment joins the pager, but both are created so onClick and queryAction can
		// reach either one by tab.
		if (tab == 1) {
			tabs.add(tripArticleQueryFragment);
		} else if (tab == 0) {
			tabs.add(localArticleQueryFragment);
		}
		
		viewPager.setAdapter(new MyFragmentPageAadpter(fmManager, tabs));
		
		// The "map" extra is required, since smap is used without a null check. Its articleType
		// entry decides which fragment receives the earlier criteria. The fragment reads them
		// while building its views, so setMap must run before those views exist.
		SerializableMap smap = (SerializableMap) getIntent().getExtras().get("map");  
        map = smap.getMap();  
        if (map != null) {
        	if (map.get("articleType") != null && CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP.equals(map.get("articleType").toString())) {
        		tripArticleQueryFragment.setMap(map);
				viewPager.setCurrentItem(0);
			} else if (map.get("articleType") != null && CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL.equals(map.get("articleType").toString())) {
				localArticleQueryFragment.setMap(map);
				viewPager.setCurrentItem(1);
			}
        }
	}
	
	/**
	 * Serves fragments from the list given to the two-argument constructor, one page per entry.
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
	
	private class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		public MyOnClickListener(int pageIndex){
			index = pageIndex;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Both distances are fixed when the listener is built, so it must be created after
		 * initViews sets offset and bmpW; bmpW 540 with offset 0 gives one = 540 and two = 1080.
		 */
		int one = offset *2 + bmpW;//页卡1 -> 页卡2偏移量
		int two = one*2;//页卡1 -> 页卡3偏移量
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
	
		@Override
		public void onPageSelected(int position) {
			// Slides the cursor from the old page's x (one*currIndex) to the new page's; going
			// from page 0 to 1 with one = 540 moves it from 0 to 540 over 300 ms. setFillAfter
			// keeps it there, and currIndex is updated so the next move starts from this spot.
			Animation animation = new TranslateAnimation(one*currIndex, one*position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_query_back:
			defaultFinish();
			break;
		case R.id.layout_query:
			SerializableMap mymap = new SerializableMap();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (tab == 1) {
				mymap.setMap(tripArticleQueryFragment.getParams());
				bundle.putSerializable("map", mymap); 
				intent.putExtras(bundle);
				// The result code is the parsed article-type constant, so the caller tells trip
				// from local criteria by code; parseInt throws unless the constant is a numeric
				// string.
				setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP), intent);
			} else if (tab == 0) {
				mymap.setMap(localArticleQueryFragment.getParams());
				bundle.putSerializable("map", mymap); 
				intent.putExtras(bundle);
				setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL), intent);
			}
			defaultFinish();
			break;
		}
	}
	
	/**
	 * Called by the fragment's query button after validateData passes; yields the same result as
	 * the layout_query click.
	 */
	public void queryAction(){
		SerializableMap mymap = new SerializableMap();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (tab == 1) {
			mymap.setMap(tripArticleQueryFragment.getParams());
			bundle.putSerializable("map", mymap); 
			intent.putExtras(bundle);
			setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP), intent);
		} else if (tab == 0) {
			mymap.setMap(localArticleQueryFragment.getParams());
			bundle.putSerializable("map", mymap); 
			intent.putExtras(bundle);
			setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL), intent);
		}
		defaultFinish();
	}
}

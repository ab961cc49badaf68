/*
 * Hosts the micro-gossip list as the only page of a ViewPager, under a header that opens a publish
 * screen and a search screen for results. onCreate runs initViews, initEvents and init in that
 * order, because init needs the pager and title list that initViews sets up. Results from the two
 * launched screens come back through onActivityResult. That method either puts a new article at
 * the front of the shared list or applies new query parameters and restarts the list's refresh.
 */
package com.peltara.wx.find;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.entity.Article;
import com.peltara.wx.microtrip.MicroTripFragment;
import com.peltara.wx.microtrip.manager.SerializableMap;
import com.peltara.wx.microtrip.microgossipy.MicrogossipyListActivity;
import com.peltara.wx.microtrip.publish.MicroTripArticlePublishActivity;
import com.peltara.wx.microtrip.query.MicrotripQueryActivity;

import java.util.ArrayList;
import java.util.List;

public class MicroGossipyActivity extends BaseFragmentActivity implements View.OnClickListener{

    private static String tag = "MicroTripFragment";
	
	private ArrayList<Fragment> tabs;
	private ViewPager viewPager;
	private MicrogossipyListActivity microgossipyFragment;
	private FragmentManager fmManager;
	private ImageView imageView;// 滑动图片
	private TextView title_trip,title_gossipy;// 顶部栏
	private List<TextView> titleList;// 存放顶部栏标题
	private int offset = 0;// 图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 图片宽度
	private LinearLayout layout_header_microtrip, layout_header_search;// 顶部栏
	/**
	 * These request codes tell onActivityResult which screen returned: 200 for publish, 201 for
	 * search.
	 */
	private int requestCode = 200;
	private int requestQueryCode = 201;
	private String ARTICLE_TYPE_TRIP = "2";
	private String ARTICLE_TYPE_LOCAL = "0";
	/**
	 * onActivityResult compares the result code as text against this value, so only result code 1
	 * is acted on.
	 */
	private String ARTICLE_TYPE_GOSSIPY = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_microtrip);
		initViews();
		initEvents();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.message_title)).setText("微八卦");
		findViewById(R.id.linearLayout1).setVisibility(View.GONE);
		imageView = (ImageView) findViewById(R.id.cursor);
		// The sliding cursor is hidden, yet it is still sized below from the screen width.
		imageView.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// With bmpW at half the screen, offset below always comes to 0. For example, screenW 1080
		// gives bmpW 540 and offset (540 - 540) / 2 = 0.
		bmpW = screenW / 2;// 滑动块宽度为屏幕宽度的一半
		params.width = bmpW;
		params.height = 4;
		imageView.setLayoutParams(params);
		imageView.setMaxWidth(params.width);
		imageView.setMaxHeight(params.height);
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);

		title_trip = (TextView) findViewById(R.id.title_trip);
		title_gossipy = (TextView) findViewById(R.id.title_gossipy);

		titleList = new ArrayList<TextView>();
		titleList.add(title_trip);
		titleList.add(title_gossipy);

		viewPager = (ViewPager) findViewById(R.id.vPager);
		layout_header_microtrip = (LinearLayout) findViewById(R.id.layout_header_microtrip);
		layout_header_search = (LinearLayout) findViewById(R.id.layout_header_search);
	}

	@Override
	protected void initEvents() {
		title_trip.setOnClickListener(new MyOnClickListener(0));
		title_gossipy.setOnClickListener(new MyOnClickListener(1));
		layout_header_microtrip.setOnClickListener(this);
		layout_header_search.setOnClickListener(this);
	}

	protected void init() {
		tabs = new ArrayList<Fragment>();
		fmManager = this.getSupportFragmentManager();
		// After a restart the pager shows the restored fragment, which is looked up by the adapter's tag.
		microgossipyFragment = (MicrogossipyListActivity) fmManager.findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
		// A fragment restored by the FragmentManager is reused, so the field and the pager refer
		// to the same instance.
		if (microgossipyFragment == null) {
			microgossipyFragment = new MicrogossipyListActivity();
		}
		// The pager gets a single page, at index 0, matching the tag looked up above.
		tabs.add(microgossipyFragment);
		viewPager.setAdapter(new MyFragmentPageAadpter(fmManager, tabs));
		viewPager.setCurrentItem(0);
		setTitleBold(0);
	}

	// 设置标题字体加粗,选中下划线
	private void setTitleBold(int index) {
		// Only the title at index gets bold text and the highlight colour, and every other title
		// is reset to normal black. Calling this again therefore moves the highlight.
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
		public Fragment getItem(int index) {
			return fragmentsList.get(index);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}
	}

	/**
	 * Each title click carries the fixed index it was built with, 0 or 1. It moves the pager there
	 * and then re-highlights the titles.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			setTitleBold(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
			setTitleBold(arg0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_header_microtrip:
			// The publish screen receives index 1. The request code routes its result to the first
			// branch of onActivityResult.
			Intent intentPublish = new Intent(this,MicroTripArticlePublishActivity.class);
			intentPublish.putExtra("index", 1);
			startActivityForResult(intentPublish, requestCode);
			break;
		case R.id.layout_header_search:
			Intent intentQuery = new Intent(this,MicrotripQueryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("index", 1);
			// The fragment's current query parameters are wrapped in a SerializableMap so they fit
			// in the bundle, letting the search screen start from them.
			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(microgossipyFragment.getParamsMap());
			bundle.putSerializable("map",serializableMap);
			intentQuery.putExtras(bundle);
			startActivityForResult(intentQuery, requestQueryCode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that arrives with no intent is ignored, whatever its codes.
		if(null != data){	
			// The requestCode parameter hides the field, hence this.requestCode here. The second
			// check compares the parameter with requestQueryCode.
			if (requestCode == this.requestCode && String.valueOf(resultCode).equals(ARTICLE_TYPE_GOSSIPY)) {
				Article article = (Article)data.getExtras().getSerializable("article");
				// The new article goes to index 0 of the static list in MicroTripFragment, then
				// the fragment's adapter is told the data changed.
				MicroTripFragment.microgossipyList.add(0, article);//将发的动态添加到集合中
				microgossipyFragment.mAdapter.notifyDataSetChanged();
			}
			
			if (requestCode == requestQueryCode && String.valueOf(resultCode).equals(ARTICLE_TYPE_GOSSIPY)) {
				SerializableMap map = (SerializableMap) data.getExtras().getSerializable("map");
				// The returned parameters replace the old ones, paging restarts at 0 and filtering
				// is switched on before the list is refreshed.
				microgossipyFragment.setParamsMap(map.getMap());
				microgossipyFragment.setPgNo(0);
				microgossipyFragment.setFilter(true);
				// onRefreshComplete is called before setRefreshing(true), ending any earlier
				// refresh state before a new refresh is requested.
				microgossipyFragment.getmMmrlvList().onRefreshComplete();
				microgossipyFragment.getmMmrlvList().setRefreshing(true);
			}
		}
	}

}

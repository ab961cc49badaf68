/*
 * A two-tab screen: page 0 is the friends' circle and page 1 is the nearby circle, both
 * FriendCircleFragment instances in a ViewPager. Tapping a title or swiping changes the page;
 * MyOnPageChangeListener slides the underline cursor and setTitleBold highlights the current
 * title. onClick also handles avatar taps from the child views, the return button, and the publish
 * header, which starts publishing from the friend-circle fragment.
 */
package com.peltara.wx.find.friendcircle;

import android.content.Context;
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
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragmentActivity;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈(与村友的朋友圈和附近的圈子)
 * 
 */
public class FriendCircleActivity extends MessageListenerFragmentActivity
		implements View.OnClickListener {
	private ViewPager viewPager;

	private FragmentManager fmManager;

	private ArrayList<Fragment> tabs;

	/**
	 * Starting x of the cursor; with the half-screen cursor width it works out to 0.
	 */
	private int offset = 0;// 动画图片偏移量

	/**
	 * Page the cursor currently sits under; onPageSelected animates from here.
	 */
	private int currIndex = 0;// 当前页卡编号

	private int bmpW;// 动画图片宽度

	private List<TextView> titleList;

	/**
	 * Reassigned in instantiateItem so they point at the fragments the FragmentManager actually
	 * holds, not only the ones created in init.
	 */
	FriendCircleFragment friendCircle;
	FriendCircleFragment nearCircle;

	private LinearLayout layout_friendcircle_return;
	private LinearLayout layout_header_friendcircle;
	private ImageView imageView;

	/**
	 * Helper that opens this screen from any Context.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, FriendCircleActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendcircle);
		// initViews must set bmpW and offset before initEvents builds MyOnPageChangeListener,
		// whose fields read them; init runs last because setTitleBold needs the titleList that
		// initEvents fills.
		initViews();
		initEvents();
		init();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		// 获取滚动条(滚动条不是按钮，故使用ImageView)
		imageView = (ImageView) findViewById(R.id.cursor);
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// 滚动条宽度为屏幕宽度的一半
		bmpW = screenW / 2;
		params.width = bmpW;
		params.height = 4;
		imageView.setLayoutParams(params);
		imageView.setMaxWidth(params.width);
		imageView.setMaxHeight(params.height);
		// 偏移量为半屏宽度减滚动条宽度后的一半
		offset = ((screenW / 2) - bmpW) / 2;
		// imgageview设置平移，使下划线平移到初始位置（平移一个offset）
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);

		imageView.setImageMatrix(matrix);
		viewPager = (ViewPager) findViewById(R.id.vPager);

		layout_friendcircle_return = (LinearLayout) findViewById(R.id.layout_friendcircle_return);
		layout_header_friendcircle = (LinearLayout) findViewById(R.id.layout_header_friendcircle);
	}

	/**
	 * 初始化控件事件
	 */
	@Override
	protected void initEvents() {
		// The listener works out its step size once, here, from the bmpW and offset already set.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		TextView title_myfriend_circle = (TextView) findViewById(R.id.title_myfriend_circle);
		TextView title_near_circle = (TextView) findViewById(R.id.title_near_circle);

		// Indexes 0 and 1 must match the tab order added in init.
		title_myfriend_circle.setOnClickListener(new MyOnClickListener(0,
				title_myfriend_circle));
		title_near_circle.setOnClickListener(new MyOnClickListener(1,
				title_near_circle));
		titleList = new ArrayList<TextView>();
		titleList.add(title_myfriend_circle);
		titleList.add(title_near_circle);

		layout_friendcircle_return.setOnClickListener(this);
		layout_header_friendcircle.setOnClickListener(this);
	}

	/**
	 * 初始化
	 */
	protected void init() {
		tabs = new ArrayList<Fragment>();
		fmManager = this.getSupportFragmentManager();
		friendCircle = new FriendCircleFragment(
				FriendCircleFragment.type_friend);
		nearCircle = new FriendCircleFragment(FriendCircleFragment.type_near);
		tabs.add(friendCircle);
		tabs.add(nearCircle);
		viewPager.setAdapter(new MyFragmentPageAadpter(fmManager, tabs));
		viewPager.setCurrentItem(0);
		// Highlights the first title directly so the starting state matches page 0.
		setTitleBold(0);
	}

	/**
	 * 从子响应过来的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon:// 打开用户头像
			// The avatar's tag holds an account string; your own account opens your circle home,
			// and any other opens that friend's detail with the account as "other".
			if (v.getTag().toString().equals(MobileApplication.self.account)) {
				this.startActivity(new Intent(this, MyCircleHomeActivity.class));
			} else {
				Intent detailIntent = new Intent(this,
						FriendDetailActivity.class);
				detailIntent.putExtra("other", v.getTag().toString());
				startActivity(detailIntent);
			}
			break;
		case R.id.layout_friendcircle_return:
			this.defaultFinish();
			break;
		case R.id.layout_header_friendcircle:// 发表
			Intent intent = new Intent(this,
					FriendCirclePublishActivity.class);
			// Started from the fragment, so the result with request code 8 goes to the
			// friend-circle fragment, not to this activity.
			friendCircle.startActivityForResult(intent, 8);
			break;
		}
	}

	/**
	 * 参数fragments的数据源集合
	 * 
	 */
	public class MyFragmentPageAadpter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPageAadpter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPageAadpter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentsList.get(index);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem may return a fragment the FragmentManager already holds, so
			// the fields are updated from its result.
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			if (position == 0) {
				friendCircle = (FriendCircleFragment) fragment;
			} else if (position == 1) {
				nearCircle = (FriendCircleFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}
	}

	/**
	 * 标题点击事件
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		private TextView title;

		public MyOnClickListener(int position, TextView title) {
			this.index = position;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			setTitleBold(index);
		}
	}

	/**
	 * 设置标题高亮
	 * 
	 * @param index
	 */
	private void setTitleBold(int index) {
		for (int i = 0; i < titleList.size(); i++) {
			if (i == index) {
				// Style 1 is bold and style 0 is normal; the chosen title is bold and colored, and
				// the others are black.
				titleList.get(i).setTypeface(Typeface.defaultFromStyle(1));
				titleList.get(i).setTextColor(Color.parseColor("#15bbc9"));
			} else {
				titleList.get(i).setTypeface(Typeface.defaultFromStyle(0));
				titleList.get(i).setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * 为选项卡绑定监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between adjacent tab positions: with offset 0 and bmpW 540 it is 540 pixels.
		 */
		int one = offset * 2 + bmpW;// 两条相邻两个页卡的偏移量
		int two = one * 2;// 两条先隔两个页卡的偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves the cursor from one * currIndex to one * arg0, for example from 0 to 540
			// pixels going from page 0 to 1; currIndex is updated afterward so the next move
			// starts where this one ends.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			// 滚动条滑动的方式为前后,长宽不变
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
			setTitleBold(arg0);
		}
	}
}

/*
 * Shows four swipeable contact lists (friends, attention, fans and groups) in a ViewPager, with
 * clickable titles and a sliding cursor image under them. onCreate sizes the cursor first, then
 * builds the titles, then the pager. The page listener reads the cursor sizes when it is created,
 * and the title highlighting reads the title list. Page changes from a swipe or a title tap move
 * the cursor and recolor the titles, and the current page decides which menu the top-right add
 * button shows.
 */
package com.peltara.wx.find.contact;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.component.messagelistener.MessageListenerFragmentActivity;
import com.peltara.wx.find.contact.friends.FriendsListFragment;
import com.peltara.wx.find.contact.friends.FriendsListWithCatalogFragment;
import com.peltara.wx.find.contact.groups.GroupListFragment;
import com.peltara.wx.find.contact.groups.SelectGroupMemberActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的联系人
 */
public class ContactTabsActivity extends MessageListenerFragmentActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	
    private TextView friendTitle, attentionTitle, fansTitle, groupsTitle;
    private ViewPager viewPager;
    private ImageView imageView;
	/**
	 * offset is the cursor's left inset inside its tab slot, bmpW is the cursor width, and
	 * currIndex is the selected page, updated only in onPageSelected.
	 */
	private int offset = 0,currIndex = 0,bmpW;
	private Fragment friend, attention, fans, groups;
	private ArrayList<Fragment> tabs;
	private FragmentManager fmManager;
	private List<TextView> titleList;
	private int tabCount = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_contact);
        
        initImageView();
        initTextView();
        initViewPager();
    }
    
    protected void initViews() {
		
	}
	
	@Override
	protected void initEvents() {
		
	}
    
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        tabs = new ArrayList<Fragment>();
        fmManager = getSupportFragmentManager();
        
        /** 实例化4个fragment */
        friend = fmManager.findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
        // The friends tab uses the catalog variant, which onMenuItemClick relies on when it casts
        // this field.
        if (friend == null) friend = new FriendsListWithCatalogFragment("0");
        attention = new FriendsListFragment("2");
        fans = new FriendsListFragment("1");
        groups = new GroupListFragment();
        
        tabs.add(friend);
        tabs.add(attention);
        tabs.add(fans);
        tabs.add(groups);
        
        // Pager positions follow the order of tabs, which matches the indices given to the title
        // listeners and to titleList.
        viewPager.setAdapter(new MyFragmentPageAadpter(fmManager, tabs));
        viewPager.setCurrentItem(0);
        // The listener copies offset and bmpW into its fields when it is constructed, which is why
        // initImageView runs before this method.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        setTitleBold(0);
    }
    
    private void initTextView() {
        friendTitle = (TextView) findViewById(R.id.title_friend);
        attentionTitle = (TextView) findViewById(R.id.title_attention);
        fansTitle = (TextView) findViewById(R.id.title_fans);
        groupsTitle = (TextView) findViewById(R.id.title_groups);
        
        friendTitle.setOnClickListener(new MyOnClickListener(0));
        attentionTitle.setOnClickListener(new MyOnClickListener(1));
        fansTitle.setOnClickListener(new MyOnClickListener(2));
        groupsTitle.setOnClickListener(new MyOnClickListener(3));
        
        titleList = new ArrayList<TextView>();
        titleList.add(friendTitle);
        titleList.add(attentionTitle);
        titleList.add(fansTitle);
        titleList.add(groupsTitle);
        
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        findViewById(R.id.TOP_RIGHT_BUTTON_ADD).setOnClickListener(this);
    }
    
    private void initImageView() {
        imageView = (ImageView) findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // On a screen 1080 pixels wide, bmpW = 270 and offset = (270 - 270) / 2 = 0, so the cursor
        // fills exactly one slot.
        bmpW = screenW / tabCount;  
        params.width = bmpW;
        imageView.setLayoutParams(params);
        imageView.setMaxWidth(params.width);
        offset = (screenW / tabCount - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);
    }
    
    /**
     * Gives the title at index the highlight color and every other title grey; only the color
     * changes, not the weight.
     */
    private void setTitleBold(int index) {
    	for (int i = 0; i < titleList.size(); i++) {
    		if (i == index) {
    			titleList.get(i).setTextColor(Color.parseColor("#15bbc9"));
    		} else {
    			titleList.get(i).setTextColor(Color.parseColor("#989898"));
    		}
    	}
    }
    
    /**
     * Serves fragments by position from the shared tabs list, and takes the page count from the
     * same list.
     */
    public class MyFragmentPageAadpter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragmentsList;

		public MyFragmentPageAadpter(FragmentManager fm) {
			super(fm);
		}

		public MyFragmentPageAadpter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			fragmentsList = fragments;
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
    
    private class MyOnClickListener implements View.OnClickListener {
    	private int index = 0;

    	public MyOnClickListener(int paramInt) {
    		index = paramInt;
    	}

    	/**
    	 * Only selects the page; when the page actually changes, onPageSelected animates the
    	 * cursor and recolors the titles again.
    	 */
    	public void onClick(View paramView) {
    		viewPager.setCurrentItem(index);
    		setTitleBold(index);
    	}
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    	/**
    	 * one is the distance between neighboring tab slots; in the 1080-pixel example, one = 0 *
    	 * 2 + 270 = 270.
    	 */
    	int one = offset * 2 + bmpW;
    	int two = one * 2;

		public void onPageScrollStateChanged(int paramInt) {
			
		}
		public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
			
		}
		public void onPageSelected(int paramInt) {
    		// Slides the cursor from the old slot to the new one, so moving from page 0 to page 2
    		// animates x from 0 to 540. currIndex is read before it is updated, and setFillAfter
    		// keeps the cursor at its end position.
    		Animation animation = new TranslateAnimation(one * currIndex, one * paramInt, 0.0F, 0.0F);
    		currIndex = paramInt;
    		animation.setFillAfter(true);
    		animation.setDuration(300L);
    		imageView.startAnimation(animation);
    		setTitleBold(paramInt);
    	}
    }
    
    public void onClick(View v) {
    	switch(v.getId()){
    		case R.id.TOP_BACK_BUTTON:
    			defaultFinish();
    			break;
    		case R.id.TOP_RIGHT_BUTTON_ADD:
    			showPopupMenu(v);
    			break;
    	}
    }
    
    public void showPopupMenu(View popView) {
    	try {
    		PopupMenu popMenu = new PopupMenu(this, popView);
			// The friends tab gets its own menu; every other tab shares the second menu.
			if(currIndex == 0){
				popMenu.getMenuInflater().inflate(R.menu.contact_topbar_menu, popMenu.getMenu());
			} else{
				popMenu.getMenuInflater().inflate(R.menu.contact_topbar_menu2, popMenu.getMenu());
			}
			
			popMenu.setOnMenuItemClickListener(this);
			popMenu.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_friend:
				Intent i=new Intent();
				i.setClass(this, AddCenterActivity.class);
				startActivity(i);
				break;
			case R.id.action_friend_group:
				((FriendsListWithCatalogFragment) friend).onGroupItemLongClick(0);
				break;
			case R.id.action_create_group:
				Intent gi = new Intent(this, SelectGroupMemberActivity.class);
    			gi.putExtra("action", SelectGroupMemberActivity.ACTION_CREATE);
    			startActivity(gi);
				break;
		}
		return false;
	}
    
}

/*
 * Shows the Find tab, a page of tappable rows whose clicks this fragment handles itself. The
 * layout is inflated into the inherited mView before the base onCreateView runs. initViews hides
 * the top bar's back and right buttons, sets the title and looks up the rows. initEvents then
 * attaches listeners to those rows, so it depends on initViews having run first. onClick routes
 * three rows to their screens and answers five others with a coming-soon toast.
 */
package com.peltara.wx.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragment;
import com.peltara.wx.find.contact.ContactTabsActivity;
import com.peltara.wx.find.friendcircle.FriendCircleActivity;

public class FindFragment extends BaseFragment implements View.OnClickListener{
	
	private LinearLayout layout_find_frinds_circle,layout_find_near_article,layout_find_contact,layout_find_neargroup,layout_find_near_party
						,layout_find_wavewave,layout_find_scanscan,layout_find_fixed_cruise,layout_find_micro_gossipy;
	
	public FindFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is assigned before the super call, and the view returned is whatever that call
		// gives back.
		mView = inflater.inflate(R.layout.fragment_find, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		// The back button still gets this listener, but it is hidden straight away and onClick has
		// no case for it.
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.GONE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.main_btn_find);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
		
		layout_find_frinds_circle = (LinearLayout) findViewById(R.id.layout_find_frinds_circle);
		layout_find_near_article = (LinearLayout) findViewById(R.id.layout_find_near_article);
		layout_find_contact = (LinearLayout) findViewById(R.id.layout_find_contact);
		layout_find_neargroup = (LinearLayout) findViewById(R.id.layout_find_neargroup);
		layout_find_near_party = (LinearLayout) findViewById(R.id.layout_find_near_party);
		layout_find_wavewave = (LinearLayout) findViewById(R.id.layout_find_wavewave);
		layout_find_scanscan = (LinearLayout) findViewById(R.id.layout_find_scanscan);
		layout_find_fixed_cruise = (LinearLayout) findViewById(R.id.layout_find_fixed_cruise);
		layout_find_micro_gossipy = (LinearLayout) findViewById(R.id.layout_find_micro_gossipy);
		
	}

	@Override
	protected void initEvents() {
		// Each row looked up in initViews must be non-null here, or this line throws.
		layout_find_frinds_circle.setOnClickListener(this);
		layout_find_near_article.setOnClickListener(this);
		layout_find_contact.setOnClickListener(this);
		layout_find_neargroup.setOnClickListener(this);
		layout_find_near_party.setOnClickListener(this);
		layout_find_wavewave.setOnClickListener(this);
		layout_find_scanscan.setOnClickListener(this);
		layout_find_fixed_cruise.setOnClickListener(this);
		layout_find_micro_gossipy.setOnClickListener(this);
	}

	@Override
	protected void init() {
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The friend circle opens through its own static starter, and the
		// gossip and contacts screens open through plain intents.
		switch (v.getId()) {
		case R.id.layout_find_frinds_circle:
			FriendCircleActivity.startActivity(getActivity());
			break;
		case R.id.layout_find_micro_gossipy:
			Intent intent = new Intent(getActivity(),MicroGossipyActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_find_contact:
			Intent intent1 = new Intent(getActivity(),ContactTabsActivity.class);
			startActivity(intent1);
			break;
		// These five rows share one response, a toast with the coming-soon string.
		case R.id.layout_find_neargroup:
			showCustomToast(getString(R.string.common_come_soon));
			break;
		case R.id.layout_find_near_party:
			showCustomToast(getString(R.string.common_come_soon));
			break;
		case R.id.layout_find_wavewave:
			showCustomToast(getString(R.string.common_come_soon));
			break;
		case R.id.layout_find_scanscan:
			showCustomToast(getString(R.string.common_come_soon));
			break;
		case R.id.layout_find_fixed_cruise:
			showCustomToast(getString(R.string.common_come_soon));
			break;
		
		// The nearby-article row has a listener but no case, so its clicks land here and do
		// nothing.
		default:
			break;
		}
		
	}
}

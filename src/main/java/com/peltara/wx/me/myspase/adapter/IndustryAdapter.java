/*
 * Lists industries from three parallel resource arrays (name, icon name and count), all indexed by
 * row position, with single-choice radio buttons. selectedRadio holds the chosen position, and
 * getView sets each row's check from it. A click on either the row or its radio button unchecks
 * the visible tagged buttons, checks the clicked one, stores its position and notifies
 * OnSelectedItemChanged.
 */
package com.peltara.wx.me.myspase.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.util.BitmapUtil;

public class IndustryAdapter extends BaseAdapter{
	private String TAG = IndustryAdapter.class.getSimpleName();
	private Resources res;
	private String [] arrayIndustryName;
	private String [] arrayIndustryrPic;
	private String [] arrayIndustryNum;
	
    protected LayoutInflater mInflater;
    private Context context;
    private OnSelectedItemChanged listener;
    /**
     * -1 means nothing is chosen yet; while it stays -1, setRadioDisChecked does nothing.
     */
    private int selectedRadio = -1;
	
	public IndustryAdapter(Context context, OnSelectedItemChanged listener) {
		this.res = context.getResources();
		this.arrayIndustryName = res.getStringArray(R.array.industry_name);
		this.arrayIndustryrPic = res.getStringArray(R.array.industry_pic);
		this.arrayIndustryNum = res.getStringArray(R.array.industry_num);
		this.mInflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The icon and count arrays must have at least as many entries as this one, since getView
		// indexes all three by the same position.
		return arrayIndustryName.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_industry, null);
			viewHolder = new ViewHolder();
			viewHolder.setting_layout_online = (RelativeLayout) convertView.findViewById(R.id.setting_layout_online);
			viewHolder.icon_container = (RelativeLayout) convertView.findViewById(R.id.icon_container);
			viewHolder.imageview_icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			viewHolder.rb_check = (RadioButton) convertView.findViewById(R.id.rb_check);
			viewHolder.tv_industry = (HandyTextView) convertView.findViewById(R.id.tv_industry);
			viewHolder.tv_industry_num = (HandyTextView) convertView.findViewById(R.id.tv_industry_num);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_industry.setText(arrayIndustryName[position]);
		viewHolder.tv_industry_num.setText(arrayIndustryNum[position]);
		// A null or empty icon name hides the icon container with INVISIBLE rather than GONE, so
		// it keeps its space and the row's text stays aligned with rows that do have icons.
		if (arrayIndustryrPic[position] == null || "".equals(arrayIndustryrPic[position])) {
			viewHolder.icon_container.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon_container.setVisibility(View.VISIBLE);
			viewHolder.imageview_icon.setImageResource(BitmapUtil.getBigIconResourceId(arrayIndustryrPic[position]));
		}
		// The check is reset from selectedRadio on every bind, so a recycled row never carries
		// over the check of the row it used to show.
		if (position != selectedRadio) {
			viewHolder.rb_check.setChecked(false);
		}else{
			viewHolder.rb_check.setChecked(true);
		}
		
		final int pos = position;
		final ViewGroup parantView = parent;
		viewHolder.setting_layout_online.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This relies on the row layout: the clicked group's child at index 1 must be the
				// RadioButton.
				setRadioDisChecked(parantView);
				((RadioButton)((ViewGroup) v).getChildAt(1)).setChecked(true);
				((RadioButton)((ViewGroup) v).getChildAt(1)).setTag(true);
				selectedRadio = pos;
				listener.selectedItemChange(pos);
			}
		});
		
		// Clicking the button itself runs the same steps as clicking the row.
		viewHolder.rb_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setRadioDisChecked(parantView);
				((RadioButton) v).setChecked(true);
				((RadioButton) v).setTag(true);
				selectedRadio = pos;
				listener.selectedItemChange(pos);
			}
		});

		return convertView;
	}
	
	// unchecks every visible row's radio button that was tagged as checked
	private void setRadioDisChecked(ViewGroup showViews){
		if (selectedRadio >= 0) {
			if (showViews != null && showViews.getChildCount() >= 1) {
				for (int i = 0; i < showViews.getChildCount(); i++) {
					RadioButton checedBtn = (RadioButton) ((ViewGroup)((ViewGroup) showViews.getChildAt(i)).getChildAt(0)).getChildAt(1);
					// Only buttons tagged true by a click handler are unchecked; buttons never
					// clicked have a null tag and are left alone.
					if (checedBtn.getTag() != null && (Boolean) checedBtn.getTag()) {
						checedBtn.setChecked(false);
					}
				}
			}
		}
	}
	
	public interface OnSelectedItemChanged{
		void selectedItemChange(int pos);
	}

	class ViewHolder {
		private RadioButton rb_check;
		private RelativeLayout icon_container;
		private HandyTextView tv_industry;
		private HandyTextView tv_industry_num;
		private RelativeLayout setting_layout_online;
		private ImageView imageview_icon;
	}
}

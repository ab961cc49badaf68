/*
 * Binds a list of collected Article objects to list rows, inflating listitem_mycollection only
 * when no recycled row is passed in and caching its child views in a ViewHolder kept as the row's
 * tag. Each getView call fills the avatar, name, time and content, then shows one group of fields
 * chosen by article type: trip, local or gossipy. Thumbnails come from a JSON list in the
 * article's thumbnail key and are laid out in a grid of at most three rows of three. Tapping a row
 * opens ReplyProfileActivity with that article. The list in mDatas is the one handed to the
 * constructor, so getCount and getItem read it directly.
 */
package com.peltara.wx.me.mycollection.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.SNSImageView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.microtrip.ReplyProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionListAdapter extends BaseAdapter {
	/**
	 * Holds the row's child views, looked up once when the row is inflated, so a recycled row can
	 * skip the findViewById calls.
	 */
	class ViewHolder {
		RelativeLayout root;
		/** 用户头像 */
		WebImageView avatar;

		/** 昵称 */
		HandyTextView name;

		/** 时间 */
		HandyTextView time;

		/** 微来 */
		EmoticonsTextView content;
        
		LinearLayout timeLayout ;
		
		/** 出发时间 */
		HandyTextView tripTime;

		/** 出发地 */
		HandyTextView tripDeparture;

		/** 目的地 */
		HandyTextView tripDestimention;

		/** 交通类型 */
		HandyTextView tripTraffictype;

		/** 公共交通的班次 */
		HandyTextView tripTrafficno;

		/** 本地活动 */
		HandyTextView localActiveproject;

		/** 活动时间 */
		HandyTextView localTime;

		/** 活动地点 */
		HandyTextView localActivepoint;
		/** 图片 */
		LinearLayout rootImageViewPanel;
		
		LinearLayout trafficLayout ;

        LinearLayout layoutActive;
        
        LinearLayout layoutActiveTime;
        /** 按交通类型显示的类型标识 */
        HandyTextView micro_type;

	}

	/**
	 * Starts as an empty list so getCount returns 0 when the constructor gets null; otherwise it
	 * holds the caller's list object itself.
	 */
	protected List mDatas = new ArrayList();

	protected LayoutInflater mInflater;

	protected MobileApplication mApplication;

    protected Context mContext;
    
    /** 交通类型 */
  	protected String[] traffic;
  	
  	private String mArticleId;
  	
  	/**
  	 * Set by the row click listener to the tapped row's position just before that item is read.
  	 */
  	private int mPosition;
  	
  	/** 120dp 对应的像素 */
	private int mWidthAndHeight ;

	public MyCollectionListAdapter(MobileApplication application,
			Context context, List datas) {
		// Converts 120 dp to pixels for the current screen density, e.g. 240 px at density 2.0.
		mWidthAndHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
		mInflater = LayoutInflater.from(context);
		mApplication = application;
		if (datas != null) {
			mDatas = datas;
		}
		mContext = context;
        // Loads the traffic label array once, so each bind only indexes into it.
        traffic = mContext.getResources().getStringArray(R.array.traffic_type);
	}

	/**
	 * Reuses convertView when given, otherwise inflates a new row and builds its holder, then
	 * rebinds every field from the article at this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the row gets no layout params from the list at
			// inflation.
			convertView = mInflater.inflate(R.layout.listitem_mycollection,
					null);
			holder = new ViewHolder();
			holder.root = (RelativeLayout) convertView
					.findViewById(R.id.mycollection_layout_root);
			holder.avatar = (WebImageView) convertView
					.findViewById(R.id.mycollection_iv_avatar);

			holder.time = (HandyTextView) convertView
					.findViewById(R.id.mycollection_htv_time);
			holder.name = (HandyTextView) convertView
					.findViewById(R.id.mycollection_htv_name);
			holder.content = (EmoticonsTextView) convertView
					.findViewById(R.id.mycollection_etv_content);


			holder.rootImageViewPanel = (LinearLayout) convertView
					.findViewById(R.id.rootImageViewPanel);
			holder.tripTime = (HandyTextView) convertView
					.findViewById(R.id.trip_time);
			holder.tripDeparture = (HandyTextView) convertView
					.findViewById(R.id.trip_departure);
			holder.tripDestimention = (HandyTextView) convertView
					.findViewById(R.id.trip_destimention);
			holder.tripTraffictype = (HandyTextView) convertView
					.findViewById(R.id.trip_traffictype);
			holder.tripTrafficno = (HandyTextView) convertView
					.findViewById(R.id.trip_trafficno);
			holder.trafficLayout = (LinearLayout) convertView.findViewById(R.id.trafficLayout);
			holder.localActiveproject = (HandyTextView)convertView.findViewById(R.id.mycollection_activeproject);
			holder.localTime = (HandyTextView)convertView.findViewById(R.id.mycollection_time);
			holder.layoutActive = (LinearLayout) convertView.findViewById(R.id.layoutActive);
			holder.layoutActiveTime = (LinearLayout)convertView.findViewById(R.id.layoutActiveTime);
			holder.localActivepoint = (HandyTextView)convertView.findViewById(R.id.mycollection_activepoint);
			holder.micro_type = (HandyTextView) convertView.findViewById(R.id.micro_type);
			// The holder is stored as the tag so the else branch can get it back from a recycled
			// row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar key below is the user's icon, or "UI_" plus the creator account when the icon
		// is null, with a default drawable shown until it loads.
		Article article = (Article) getItem(position);
		// 加载头像用户id
		holder.avatar
				.load(Constant.BuildIconUrl.geIconUrl(article.getUser().getIcon() == null ? "UI_"
                        + article.getCreateAccount()
                        : article.getUser().getIcon()), R.drawable.icon_head_default);

		// Falls back to the creator account when the nickname is null or empty.
		holder.name.setText(TextUtils.isEmpty(article.getUser().getNick()) ? article
				.getCreateAccount() : article.getUser().getNick());
		holder.time.setText(article.getCreatetime());

		// 根据微来类型控制itemview显示
		if(article.getArticleType().equals(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP)) {
			((LinearLayout) convertView
					.findViewById(R.id.timeAndDesLayout)).setVisibility(View.VISIBLE);
			((LinearLayout) convertView
					.findViewById(R.id.timeLayout)).setVisibility(View.VISIBLE);
			((LinearLayout) convertView
					.findViewById(R.id.trafficLayout)).setVisibility(View.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.layoutActive)).setVisibility(View.GONE);
			((LinearLayout) convertView.findViewById(R.id.layoutActiveTime)).setVisibility(View.GONE);
			((LinearLayout) convertView.findViewById(R.id.layoutActivePoint)).setVisibility(View.GONE);
			// Trip rows show visit time, departure, destination and traffic details, and hide the
			// local activity groups.
			holder.tripTime.setText(article.getVisitTime());
			holder.tripDeparture.setText(article.getDeparture());
			holder.tripDestimention.setText(article.getDestination());
			if( !TextUtils.isEmpty(article.getTrafficType())){
				// The type string must parse as an int and index into traffic, e.g. "2" shows
				// traffic[2] and the micro_type_2 background. Values 0 to 6 each pick a matching
				// drawable.
				int trafficInt = Integer.parseInt(article.getTrafficType());
			   	holder.tripTraffictype.setText(traffic[trafficInt]);
			   	if(trafficInt == 0) {
			   		holder.micro_type.setBackgroundResource(R.drawable.micro_type_0);
			   	}else if(trafficInt == 1){
			   		holder.micro_type.setBackgroundResource(R.drawable.micro_type_1);
			   	}else if(trafficInt == 2){
			   		holder.micro_type.setBackgroundResource(R.drawable.micro_type_2);
			   	}else if(trafficInt == 3){
			   		holder.micro_type.setBackgroundResource(R.drawable.micro_type_3);
			   	}else if(trafficInt == 4){
			   		holder.micro_type.setBackgroundResource(R.drawable.micro_type_4);
			   	}else if(trafficInt == 5){
			   		holder.micro_type.setBackgroundResource(R.drawable.micro_type_5);
			   	}else if(trafficInt == 6){
			   		holder.micro_type.setBackgroundResource(R.drawable.micro_type_6);
			   	}
			    // The traffic row is shown only when a traffic type is present and hidden
			    // otherwise, so recycled rows don't keep old values.
			    holder.trafficLayout.setVisibility(View.VISIBLE);
			    holder.tripTraffictype.setVisibility(View.VISIBLE);
			} else {
				holder.trafficLayout.setVisibility(View.GONE);
				holder.tripTraffictype.setVisibility(View.GONE);
			}
		   	
			// The trip number is hidden when empty, independent of the traffic type.
			if (!TextUtils.isEmpty(article.getTrafficNo())) {
				holder.tripTrafficno.setText(article.getTrafficNo());
			    holder.tripTrafficno.setVisibility(View.VISIBLE);
			}else {
				holder.tripTrafficno.setVisibility(View.GONE);
			}
			
		} else if(article.getArticleType().equals(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL)) {
			((LinearLayout) convertView
					.findViewById(R.id.timeAndDesLayout)).setVisibility(View.GONE);
			((LinearLayout) convertView
					.findViewById(R.id.timeLayout)).setVisibility(View.GONE);
			((LinearLayout) convertView
					.findViewById(R.id.trafficLayout)).setVisibility(View.GONE);
			((LinearLayout) convertView.findViewById(R.id.layoutActive)).setVisibility(View.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.layoutActiveTime)).setVisibility(View.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.layoutActivePoint)).setVisibility(View.VISIBLE);
			
			// In local rows, each of the activity name, time and place groups is hidden when its
			// value is empty.
			if (TextUtils.isEmpty(article.getActiveproject())) {
                holder.layoutActive.setVisibility(View.GONE);
			} else {
				holder.localActiveproject.setText(article.getActiveproject());
                holder.layoutActive.setVisibility(View.VISIBLE);
			}
			
		   	if(TextUtils.isEmpty(article.getVisitTime())) {
		   		holder.layoutActiveTime.setVisibility(View.GONE);
		   	}else{
		   		holder.localTime.setText(article.getVisitTime());
		   		holder.layoutActiveTime.setVisibility(View.VISIBLE);
		   	}
			
		   	// When the place is empty, its group is hidden even though it was made visible above.
		   	if(!TextUtils.isEmpty(article.getActivepoint())) {
		   		holder.localActivepoint.setText(article.getActivepoint());
		   	} else {
		   		((LinearLayout) convertView.findViewById(R.id.layoutActivePoint)).setVisibility(View.GONE);
		   	}
			
		} else if (article.getArticleType().equals(
				CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY)) {
			((LinearLayout) convertView
					.findViewById(R.id.timeAndDesLayout)).setVisibility(View.GONE);
			((LinearLayout) convertView
					.findViewById(R.id.trafficLayout)).setVisibility(View.GONE);
			((LinearLayout) convertView.findViewById(R.id.layoutActive)).setVisibility(View.GONE);
			((LinearLayout) convertView.findViewById(R.id.layoutActiveTime)).setVisibility(View.GONE);
			((LinearLayout) convertView.findViewById(R.id.layoutActivePoint)).setVisibility(View.GONE);
		}
		
		// Hidden when the content is empty, so no blank gap is left in the row.
		if (TextUtils.isEmpty(article.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(article.getContent());
		}

		// The thumbnail key holds a JSON array that fastjson parses into SNSImage objects.
		if(! TextUtils.isEmpty(article.getThumbnailkey()))
		{
			List<SNSImage> snsImageList = JSON.parseObject(article.getThumbnailkey(), new TypeReference<List<SNSImage>>()
                    {});
			if (snsImageList.size() > 0) {
				holder.rootImageViewPanel.setVisibility(View.VISIBLE);
				// Hides all three rows and all nine cells first, so a recycled row shows none of
				// the previous article's images.
				for (int i = 0; i < 3; i++) {
					holder.rootImageViewPanel.getChildAt(i).setVisibility(View.GONE);
					for (int j = i * 3; j < (i + 1) * 3; j++) {
						((LinearLayout) holder.rootImageViewPanel.getChildAt(i))
								.getChildAt(j - i * 3).setVisibility(View.GONE);
					}
				}
				// Row count is (n-1)/3+1, capped at 3. For n=5 that is 2 rows: row 0 shows images
				// 0 to 2, and row 1 shows images 3 and 4 in cells 0 and 1. Only the first nine
				// images are shown.
				for (int i = 0; i < (snsImageList.size() - 1) / 3 + 1 && i < 3; i++) {
					holder.rootImageViewPanel.getChildAt(i).setVisibility(
							View.VISIBLE);
					// j is the image index and j - i*3 is the cell within row i.
					for (int j = i * 3; j < snsImageList.size()
							&& j < (i + 1) * 3; j++) {
						((LinearLayout) holder.rootImageViewPanel.getChildAt(i))
								.getChildAt(j - i * 3).setVisibility(
										View.VISIBLE);
						((SNSImageView) ((LinearLayout) holder.rootImageViewPanel
								.getChildAt(i)).getChildAt(j - i * 3))
								.display(article, snsImageList.get(j));
					}
				}
			} else {
				// An empty parsed list hides the panel, just as a missing key does.
				holder.rootImageViewPanel.setVisibility(View.GONE);
			}
		}else
		{
			holder.rootImageViewPanel.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind and captures this call's position, so a recycled row
		// opens its current article.
		holder.root.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPosition = position;
				Intent intent = new Intent(mContext, ReplyProfileActivity.class);
				intent.putExtra("article", (Article)getItem(mPosition));
				// Passes the article and a flag of "1" to ReplyProfileActivity.
				intent.putExtra("flag", "1");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Returns the size of the shared list, so rows appear or vanish as that list changes and the
	 * adapter is notified.
	 */
	public int getCount() {
		return mDatas.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for positions outside the list.
	 */
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * The position doubles as the row id.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the same list the adapter reads from, not a copy, so callers' changes show in the
	 * rows.
	 */
	public List getDatas() {
		return mDatas;
	}

	/**
	 * Shows the text in the common_toast layout, centered on screen for a short duration.
	 */
	protected void showCustomToast(String text) {
		final View toastRoot = LayoutInflater.from(mContext).inflate(
				R.layout.common_toast, null);
		((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}
}

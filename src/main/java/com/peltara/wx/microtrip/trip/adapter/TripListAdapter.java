/*
 * Binds a list of Article objects to feed rows, inflating one listitem_trip layout per row and
 * reusing it through a ViewHolder kept in the view tag. getView decodes the author from JSON when
 * needed and splits the article's comments by type into comments, likes and replies. It then shows
 * either the trip block or the local block by article type, plus hotel, content, an image grid of
 * up to nine images, counts and the signed-in user's like and collect state. Row clicks open
 * ReplyProfileActivity or FriendDetailActivity directly, or go to the like, collect and delete
 * listeners that the owning screen sets. The handlers call those listeners directly, so they must
 * be set before those controls are tapped.
 */
package com.peltara.wx.microtrip.trip.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.peltara.wx.entity.ArticleComment;
import com.peltara.wx.entity.Collection;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.microtrip.ReplyProfileActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Items in mDatas are cast to Article in getView and in each click handler, so every element of
 * the list must be an Article.
 */
public class TripListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	/**
	 * Starts as an empty list so getCount returns 0 when the constructor gets null data.
	 */
	protected List mDatas = new ArrayList();

	protected Context mContext;
	
	/**
	 * The same object as mContext, cast to Activity in the constructor.
	 */
	protected Activity activity;

	/**
	 * Written by each click handler just before it reads the clicked item back, and shared by all
	 * rows, so it holds the position of the last row clicked.
	 */
	private int mPosition;

	/**
	 * 120 dip converted to pixels for the device display, for example 120 × 2.0 = 240 px at a
	 * density of 2.0.
	 */
	private int mWidthAndHeight;

	protected String mArticleId;

	/**
	 * Points to the holder of the row most recently bound in getView, not to any particular
	 * position.
	 */
	protected ViewHolder mHolder;
	//微游旅行方式
	protected String[] traffic;
	//交通工具图标
	protected int tools[];
	
	/**
	 * Called from the like control with the row position and the article id.
	 */
	protected OnLikeClickListener onLikeClickListener;

	protected OnCollectClickListener onCollectClickListener;
	
	protected OnDeleteClickListener onDeleteClickListener;
	
	/**
	 * When empty or null, the comment, like and collect controls react to clicks. Any other value
	 * turns them off, while the row itself still opens the reply screen with flag attached.
	 */
	protected String flag;
	
	/**
	 * Only passed on as the type extra when a row is opened.
	 */
	protected String type;

	public OnLikeClickListener getOnLikeClickListener() {
		return onLikeClickListener;
	}

	public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener) {
		this.onLikeClickListener = onLikeClickListener;
	}
	
	public OnCollectClickListener getOnCollectClickListener() {
		return onCollectClickListener;
	}

	public void setOnCollectClickListener(OnCollectClickListener onCollectClickListener) {
		this.onCollectClickListener = onCollectClickListener;
	}
	
	public OnDeleteClickListener getOnDeleteClickListener() {
		return onDeleteClickListener;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
	}

	/**
	 * The context must be an Activity because it is cast to one. The application argument is not
	 * stored.
	 */
	public TripListAdapter(MobileApplication application, Context context, List datas,
			String flag,String type) {
		mWidthAndHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
		mInflater = LayoutInflater.from(context);
		// A null list keeps the empty ArrayList. A non-null list is kept by reference, so later
		// edits by the caller show up once the adapter is refreshed.
		if (datas != null) {
			mDatas = datas;
		}
		mContext = context;
		activity = (Activity)context;
		// traffic and tools are read with the same index in getView, so the traffic_type array
		// must list its entries in the same order as the seven icons.
		traffic = mContext.getResources().getStringArray(R.array.traffic_type);
		tools = new int[] { R.drawable.micro_type_0,
											R.drawable.micro_type_1,
											R.drawable.micro_type_2,
											R.drawable.micro_type_3,
											R.drawable.micro_type_4,
											R.drawable.micro_type_5,
											R.drawable.micro_type_6
		};
		this.flag = flag;
		this.type = type;
	}

	/**
	 * Rebinds every part of the row for the article at position. Parts whose visibility or icon
	 * varies are set in both branches, because a recycled row still shows the previous article's
	 * state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and
		// each child is looked up once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_trip, null);
			holder = new ViewHolder();
			//根布局
			holder.root = (RelativeLayout) convertView.findViewById(R.id.feed_item_layout_root);

			// 用户头像
			holder.avatar = (WebImageView) convertView
					.findViewById(R.id.feed_item_iv_avatar);
			// 发布时间
			holder.time = (HandyTextView) convertView
					.findViewById(R.id.feed_item_htv_time);
			// 用户名称
			holder.name = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_name);
			// 内容
			holder.content = (EmoticonsTextView) convertView
					.findViewById(R.id.feed_item_etv_content);

			//图片区域
			holder.rootImageViewPanel = (LinearLayout) convertView.findViewById(R.id.rootImageViewPanel);
			
			
			
			
			
			//----------------------------收藏-----------------------------------
			//收藏外围
			holder.collection = (LinearLayout)convertView.findViewById(R.id.feed_item_layout_collection_out);
			// 收藏图标
			holder.collectionImg = (ImageView) convertView.findViewById(R.id.feed_item_iv_collection);
			// 收藏状态
			holder.collectionstate = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_collectionstate);

			
			
			//----------------------------------点赞--------------------------------------
			//点赞外围
			holder.like = (LinearLayout) convertView
					.findViewById(R.id.feed_item_layout_like_out);
			// 点赞统计
			holder.likeCount = (HandyTextView) convertView
					.findViewById(R.id.feed_item_htv_likecount);
			// 点赞图标
			holder.likeImg = (ImageView) convertView.findViewById(R.id.feed_item_iv_like);
			//------------------------------------点赞end------------------------------------------
			
			//---------------------------------评论------------------------------------------
			//评论外围
			holder.comment = (LinearLayout) convertView
					.findViewById(R.id.feed_item_layout_comment);
			// 评论次数
			holder.commentCount = (HandyTextView) convertView
					.findViewById(R.id.feed_item_htv_commentcount);
			
			
			
			holder.site = (HandyTextView)convertView.findViewById(R.id.feed_item_htv_site);
			
			//三个类型共同的布局
			holder.timeAndDesLayout = (LinearLayout)convertView.findViewById(R.id.timeAndDesLayout);
			
			//时间轴，旅行类型，本地游，交友游
			holder.timeLayout = (LinearLayout)convertView.findViewById(R.id.timeLayout); 
			holder.tripTime = (HandyTextView)convertView.findViewById(R.id.trip_time);

			//出发地
			holder.tripDeparture = (HandyTextView)convertView.findViewById(R.id.trip_departure);

			
			holder.micro_type = (ImageView)convertView.findViewById(R.id.micro_type);
			holder.tripDestimention = (HandyTextView)convertView.findViewById(R.id.trip_destimention);

			holder.tripTraffictype = (HandyTextView)convertView.findViewById(R.id.trip_traffictype);
			holder.tripTrafficno = (HandyTextView)convertView.findViewById(R.id.trip_trafficno);
			holder.trafficLayout = (LinearLayout)convertView.findViewById(R.id.trafficLayout);
			
			//本地游
			holder.localActiveproject = (HandyTextView)convertView.findViewById(R.id.local_activeproject);
			holder.localTime = (HandyTextView)convertView.findViewById(R.id.local_time);
			
			
			//线下交友
			holder.layoutActive = (LinearLayout)convertView.findViewById(R.id.layoutActive);
			holder.layoutActiveTime = (LinearLayout)convertView.findViewById(R.id.layoutActiveTime);
			holder.layoutActivePoint = (LinearLayout)convertView.findViewById(R.id.layoutActivePoint);
			holder.localActivepoint = (HandyTextView)convertView.findViewById(R.id.local_activepoint);
			
			
			//----------------------------删除--------------------------------------------
			holder.feedItemLayoutDelete = (LinearLayout)convertView.findViewById(R.id.feed_item_layout_delete_out);
			
			holder.sexImg = (ImageView)convertView.findViewById(R.id.feed_item_iv_sex);
			
			//用户选择的酒店
			holder.feed_item_layout_hotel = (LinearLayout)convertView.findViewById(R.id.feed_item_layout_hotel);
			holder.feed_item_htv_hotel = (HandyTextView)convertView.findViewById(R.id.feed_item_htv_hotel);
			
			// Storing the holder in the tag lets the else branch skip the findViewById lookups
			// when a row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mHolder = holder;
		final Article article = (Article) getItem(position);
		
		// The author may arrive only as a JSON string. It is parsed once and cached on the
		// article, so later binds skip the parse. The non-anonymous branches below read getUser().
		if(article.getUser() == null && article.getUserString() != null){
			article.setUser(JSON.parseObject(article.getUserString(),User.class));
		}
		
		// The lists are rebuilt on each bind from the article's mixed list by type code: "0" goes
		// to comments, "1" to likes, "2" to replies, and other codes are dropped. For example,
		// types 0, 1, 1, 2 give 1 comment and 2 likes.
		List<ArticleComment> mComment = new ArrayList<ArticleComment>();
		List<ArticleComment> mLike = new ArrayList<ArticleComment>();
		List<ArticleComment> mReply = new ArrayList<ArticleComment>();
		if(article.getComments() != null && article.getComments().size() > 0){
			for (int i = 0; i < article.getComments().size(); i++) {
				ArticleComment c = article.getComments().get(i);
				if(c.getType().equals("0")){
					mComment.add(c);
				}else if(c.getType().equals("1")){
					mLike.add(c);
				}else if(c.getType().equals("2")){
					mReply.add(c);
				}
			}
		}
		
		
		//判断是否显示删除图标
		if(!article.getCreateAccount().equals(MobileApplication.self.account)){
			// The delete control appears only when the article's creator account equals the
			// signed-in account.
			holder.feedItemLayoutDelete.setVisibility(View.GONE);
		}else{
			holder.feedItemLayoutDelete.setVisibility(View.VISIBLE);
		}
		

		
		
		
		//头像
		//判断是否匿名
		if(article.getIsanonymous() != null && article.getIsanonymous().equals("Y")){
			// Anonymous posts ("Y") get only the default head drawable.
			holder.avatar.load(null, R.drawable.icon_head_default);
		}else{
			// Without a stored icon key, the key is built as "UI_" plus the creator account and
			// then passed to the URL builder.
			holder.avatar.load(Constant.BuildIconUrl.geIconUrl(article.getUser().getIcon()==null?"UI_"+article.getCreateAccount():article.getUser().getIcon()),
					R.drawable.icon_head_default);
		}
		
		//判断是否匿名
		if(article.getIsanonymous() != null && article.getIsanonymous().equals("Y")){
			// Anonymous posts show a fixed label instead of a name and hide the sex icon.
			holder.name.setText("匿名");
			holder.sexImg.setVisibility(View.GONE);
		}else{
			// An empty nick falls back to the creator account.
			holder.name.setText(TextUtils.isEmpty(article.getUser().getNick())?article.getCreateAccount():article.getUser().getNick());
			// Sex code "1" picks the male icon and "2" the female icon. Any other value, null
			// included, hides the icon again.
			holder.sexImg.setVisibility(View.VISIBLE);
			//判断性别
			if("1".equals(article.getUser().getSex())){
				holder.sexImg.setBackgroundResource(R.drawable.icon_user_male);
			}else if("2".equals(article.getUser().getSex())){
				holder.sexImg.setBackgroundResource(R.drawable.icon_user_female);
			}else{
				holder.sexImg.setVisibility(View.GONE);
			}
		}
		holder.time.setText(article.getCreatetime());
		
		// Trip articles show the time, departure and destination block and hide the three active
		// rows, and the local branch does the reverse. An article of any other type leaves these
		// views as the recycled row had them.
		if(article.getArticleType().equals(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP)){
			holder.timeAndDesLayout.setVisibility(View.VISIBLE);
			holder.timeLayout.setVisibility(View.VISIBLE);
			holder.trafficLayout.setVisibility(View.VISIBLE);
			
			holder.layoutActive.setVisibility(View.GONE);
			holder.layoutActiveTime.setVisibility(View.GONE);
			holder.layoutActivePoint.setVisibility(View.GONE);
			try {
				// An empty visit time is set as it is. A value longer than 11 characters is parsed
				// with dateFormatCNHM and re-formatted with dateFormatMDHM, while a shorter one
				// goes through dateFormatCN and dateFormatMD.
				if(TextUtils.isEmpty(article.getVisitTime())){
					holder.tripTime.setText(article.getVisitTime());
				}else if(article.getVisitTime().length()>11){
					holder.tripTime.setText(CodeConstant.format.dateFormatMDHM.format(
									CodeConstant.format.dateFormatCNHM.parse(article.getVisitTime())));
				}else{
					holder.tripTime.setText(CodeConstant.format.dateFormatMD.format(
									CodeConstant.format.dateFormatCN.parse(article.getVisitTime())));
				}
			} catch (ParseException e) {
				// If parsing fails, the raw visit time is shown instead.
				holder.tripTime.setText(article.getVisitTime());
				e.printStackTrace();
			}

			holder.tripDestimention.setText(article.getDestination());
			holder.tripDeparture.setText(article.getDeparture());
			// The traffic type string is a decimal index into both traffic and tools; for "2" the
			// label is traffic[2] and the icon is micro_type_2. With no type, the whole traffic
			// row is hidden.
			if(!TextUtils.isEmpty(article.getTrafficType())){
				int p = Integer.parseInt(article.getTrafficType());
				holder.tripTraffictype.setText(traffic[p]);
				holder.micro_type.setBackgroundResource(tools[p]);
				holder.trafficLayout.setVisibility(View.VISIBLE);
				holder.tripTraffictype.setVisibility(View.VISIBLE);
			}else{
				holder.trafficLayout.setVisibility(View.GONE);
				holder.tripTraffictype.setVisibility(View.GONE);
			}
			// The traffic number is shown only when present, whatever the traffic type.
			if(!TextUtils.isEmpty(article.getTrafficNo())){
				holder.tripTrafficno.setText(article.getTrafficNo());
				holder.tripTrafficno.setVisibility(View.VISIBLE);
			}else{
				holder.tripTrafficno.setVisibility(View.GONE);
			}
			
		}else if(article.getArticleType().equals(CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL)){
			holder.timeAndDesLayout.setVisibility(View.GONE);
			holder.timeLayout.setVisibility(View.GONE);
			holder.trafficLayout.setVisibility(View.GONE);
			
			holder.layoutActive.setVisibility(View.VISIBLE);
			holder.layoutActiveTime.setVisibility(View.VISIBLE);
			holder.layoutActivePoint.setVisibility(View.VISIBLE);
			
			// Empty project and point values are set to empty text, so a recycled row does not
			// keep an older article's text.
			if(!TextUtils.isEmpty(article.getActiveproject())){
				holder.localActiveproject.setText(article.getActiveproject());
			}else{
				holder.localActiveproject.setText("");
			}
			// Unlike the trip branch, an empty visit time is not parsed here, so the time text is
			// cleared.
			if(!TextUtils.isEmpty(article.getVisitTime())){
				// This uses the same length rule as the trip branch: more than 11 characters
				// selects dateFormatCNHM and dateFormatMDHM.
				try {
					if(article.getVisitTime().length()>11){
						holder.localTime.setText(CodeConstant.format.dateFormatMDHM.format(
								CodeConstant.format.dateFormatCNHM.parse(article.getVisitTime())));
					}else{
						holder.localTime.setText(CodeConstant.format.dateFormatMD.format(
								CodeConstant.format.dateFormatCN.parse(article.getVisitTime())));
					}
				} catch (ParseException e) {
					holder.localTime.setText(article.getVisitTime());
					e.printStackTrace();
				}
			}else{
				holder.localTime.setText("");
			}
			if(!TextUtils.isEmpty(article.getActivepoint())){
				holder.localActivepoint.setText(article.getActivepoint());
			}else{
				holder.localActivepoint.setText("");
			}
		}
		
		//用户选择的酒店
		if(TextUtils.isEmpty(article.getHotel())){
			// The hotel row appears only when the article names a hotel.
			holder.feed_item_layout_hotel.setVisibility(View.GONE);
		}else{
			holder.feed_item_layout_hotel.setVisibility(View.VISIBLE);
			holder.feed_item_htv_hotel.setText(article.getHotel());
		}
		
		
		//内容
		if(TextUtils.isEmpty(article.getContent())){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(article.getContent());
		}

		
		//图片区域
		//判断是否有图片
		
		if(!TextUtils.isEmpty(article.getThumbnailkey())){
			// The thumbnail key holds a JSON array of SNSImage entries and is parsed again on each
			// bind.
			List<SNSImage> snsImageList = JSON.parseObject(article.getThumbnailkey()
										, new TypeReference<List<SNSImage>>(){}.getType());
			//判断是否有图片
			if(snsImageList.size()>0){
				// If the parsed list is empty, the panel is hidden.
				holder.rootImageViewPanel.setVisibility(View.VISIBLE);
				// First hides all three rows and the three image views in each, so a recycled row
				// shows none of the previous article's images. j runs over the flat indexes i*3 to
				// i*3+2, and j - i*3 maps each back to child 0 to 2.
				for(int i=0;i<3;i++){
					holder.rootImageViewPanel.getChildAt(i).setVisibility(View.GONE);
					for(int j=i * 3;j<(i+1) * 3;j++){
						((LinearLayout)holder.rootImageViewPanel.getChildAt(i)).getChildAt(j - i *3).setVisibility(View.GONE);
					}
				}
				//每行三张，最多三行
				out:for(int i=0;i< ((snsImageList.size() - 1)/3 + 1);i++){
					// The rows needed are (n - 1) / 3 + 1, capped at three by the i > 2 test. For
					// n = 5 that gives 2 rows. For n = 10 it gives 4, so the cap keeps 3 rows and
					// 9 images.
					if(i>= (snsImageList.size() - 1) / 3 + 1 || i>2) break out;
					holder.rootImageViewPanel.getChildAt(i).setVisibility(View.VISIBLE);
					// Image j goes to row i at column j - i*3. With n = 5, row 1 shows images 3
					// and 4 in columns 0 and 1 and leaves column 2 hidden.
					inner:for(int j=i * 3;j<snsImageList.size();j++){
						if(j >= (i + 1) * 3||j>=snsImageList.size()) break inner;
						
						((LinearLayout)holder.rootImageViewPanel.getChildAt(i)).getChildAt(j - i *3).setVisibility(View.VISIBLE);
						((SNSImageView)((LinearLayout)holder.rootImageViewPanel.getChildAt(i)).getChildAt(j - i *3)).display(article,snsImageList.get(j));
					}
				}
			}else{
				holder.rootImageViewPanel.setVisibility(View.GONE);
			}
		}else{
			holder.rootImageViewPanel.setVisibility(View.GONE);
		}
		
		
		
		
		holder.site.setText(article.getLocation());
		
		// Counts come from the type-split lists built above, so an article with no comments of a
		// type shows 0.
		if (mComment != null && mComment.size() > 0) {
			holder.commentCount.setText(mComment.size() + ""); // 评论
		} else {
			holder.commentCount.setText("0"); // 评论
		}
		if (mLike != null && mLike.size() > 0) {
			holder.likeCount.setText(mLike.size() + ""); // 点赞
		} else {
			holder.likeCount.setText("0"); // 点赞
		}
		
		// The icon is reset to the plain like drawable first, then turned red if any like was made
		// by the signed-in account.
		holder.likeImg.setBackgroundResource(R.drawable.icon_like);
		for (ArticleComment temp : mLike) {
			if(temp.getCreateAccount().equals(MobileApplication.self.account)){
				holder.likeImg.setBackgroundResource(R.drawable.icon_like_red);
				break;
			}
		}
		
		//收藏
		holder.collectionImg.setBackgroundResource(R.drawable.ic_user_level_disable);
		// The icon and label are reset to the not-collected state, then switched if any collection
		// entry belongs to the signed-in account.
		holder.collectionstate.setText("");
		if (article.getCollections() != null && article.getCollections().size() > 0) {
			for (Collection temp : article.getCollections()) {
				if(temp.getCreateAccount().equals(MobileApplication.self.account)){
					holder.collectionImg.setBackgroundResource(R.drawable.ic_user_level);
					holder.collectionstate.setText("已收藏");
					break;
				}
			}
		}
		
		

		// Listeners are set again on every bind, so each closure captures the position now in the
		// row, not the one the recycled view last showed.
		holder.comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the reply screen with tab "0", but only when flag is empty.
				if(TextUtils.isEmpty(flag)){
					mPosition = position;
					//点击回复
					Intent intent = new Intent(mContext, ReplyProfileActivity.class);
					intent.putExtra("article", (Article)getItem(mPosition));
					intent.putExtra("position", mPosition);
					intent.putExtra("tab", "0");
					mContext.startActivity(intent);
				}
			}
		});
		
		holder.like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(flag)){
					//点赞
					mPosition = position;
					
					// The like layout's second child must be a LinearLayout whose first child is
					// the icon. The current state is read from the icon's drawable, not from the
					// data.
					LinearLayout iconLayout = (LinearLayout)((LinearLayout)v).getChildAt(1);
					ImageView iv = (ImageView)iconLayout.getChildAt(0);
        			Drawable drawable = iv.getBackground();
        			// Matching constant states mean the icon is the plain like drawable, so this
        			// click likes; any other drawable means un-like. The icon changes at once,
        			// before the listener is called.
        			if(drawable.getConstantState().equals(mContext.getResources().getDrawable(R.drawable.icon_like).getConstantState())){
	        			//点亮图标
	                    iv.setBackgroundResource(R.drawable.icon_like_red);
	                    onLikeClickListener.onLike(position,((Article)getItem(mPosition)).getArticleId());
        			}else{
        				iv.setBackgroundResource(R.drawable.icon_like);
        				onLikeClickListener.onDisLike(position,((Article)getItem(mPosition)).getArticleId());
        			}
				}
			}
		});
		
		holder.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPosition = position;
				// Tapping your own avatar does nothing. Any other author opens the friend detail
				// screen with the creator account as the "other" extra.
				if(MobileApplication.self.getAccount().equals(((Article)getItem(mPosition)).getCreateAccount())){
					return;
				}else{
					//打开好友详细信息
					Intent intent = new Intent(mContext,FriendDetailActivity.class);
					intent.putExtra("other", ((Article)getItem(mPosition)).getCreateAccount());
					mContext.startActivity(intent);
				}
				
			}
		});

		holder.collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(flag)){
					//收藏
					mPosition = position;
					
					// Uses the same child layout as the like control, with the state label as the
					// second child of the inner layout.
					LinearLayout iconLayout = (LinearLayout)((LinearLayout)v).getChildAt(1);
					ImageView iv = (ImageView)iconLayout.getChildAt(0);
					HandyTextView htv = (HandyTextView)iconLayout.getChildAt(1);
        			Drawable drawable = iv.getBackground();
        			// The not-collected drawable means this click collects. Otherwise it
        			// un-collects and clears the label.
        			if(drawable.getConstantState().equals(
        					mContext.getResources().getDrawable(R.drawable.ic_user_level_disable).getConstantState())){
	        			//点亮图标
	                    iv.setBackgroundResource(R.drawable.ic_user_level);
	                    htv.setText("已收藏");
	                    onCollectClickListener.onCollect(position,((Article)getItem(mPosition)).getArticleId());
        			}else{
        				iv.setBackgroundResource(R.drawable.ic_user_level_disable);
        				htv.setText("");
        				onCollectClickListener.onDisCollect(position,((Article)getItem(mPosition)).getArticleId());
        			}
				}
			}
		});
		
		// The whole row always opens the reply screen, whatever flag is, and passes type and flag
		// on.
		holder.root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPosition = position;
				//根布局点击
				Intent intent = new Intent(mContext, ReplyProfileActivity.class);
				intent.putExtra("article", (Article)getItem(mPosition));
				intent.putExtra("position", mPosition);
				intent.putExtra("type", type);
				intent.putExtra("flag", flag);
				mContext.startActivity(intent);
			}
		});
		
		// Delete is only reported to the listener, and the adapter does not remove the item
		// itself. The boolean the listener returns is not read.
		holder.feedItemLayoutDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//删除功能
				mPosition = position;
				onDeleteClickListener.onDelete(position,
						((Article) getItem(mPosition)).getArticleId());
			}
		});
		return convertView;
	}
	

	@Override
	public int getCount() {
		// The count follows the current size of mDatas, which may be a list the caller still
		// holds.
		return mDatas.size();
	}

	@Override
	public Object getItem(int postion) {
		// A position outside mDatas makes List.get throw IndexOutOfBoundsException.
		return mDatas.get(postion);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an article when the list
		// changes.
		return position;
	}

	/**
	 * Caches a row's child views; one is created per inflated row and kept in that row's tag.
	 */
	class ViewHolder {
		WebImageView avatar;
		HandyTextView time;
		HandyTextView name;
		EmoticonsTextView content;
		LinearLayout rootImageViewPanel;

		LinearLayout like;
		HandyTextView 	likeCount;
		LinearLayout comment;
		HandyTextView commentCount;
		ImageView likeImg;
		
		HandyTextView site;
		LinearLayout timeAndDesLayout;
		LinearLayout timeLayout;
		HandyTextView tripTime;
		HandyTextView tripDeparture;
		ImageView micro_type;
		HandyTextView tripDestimention;
		HandyTextView tripTraffictype;
		HandyTextView tripTrafficno;
		LinearLayout trafficLayout;
		HandyTextView localActiveproject;
		HandyTextView localTime;
		LinearLayout layoutActive;
		LinearLayout layoutActiveTime;
		LinearLayout layoutActivePoint;
		HandyTextView localActivepoint;
		ImageView sexImg;
		LinearLayout feed_item_layout_hotel;
		HandyTextView feed_item_htv_hotel;
		//---------收藏--------start-----
		//collection
		LinearLayout collection;
		
		//collectionImg
		ImageView collectionImg;
		
		//collectionstate
		HandyTextView collectionstate;
		//---------收藏--------end-----
		//根布局
		RelativeLayout root;
		
		LinearLayout feedItemLayoutDelete;
	}

	/**
	 * 点赞监听的一个接口
	 */
	public interface OnLikeClickListener {
		/**
		 * sequnce receives the article id of the clicked row, here and in the other listener
		 * methods.
		 */
		public void onLike(int position,String sequnce);
		public void onDisLike(int position,String sequnce);
	}
	/**
	 * 收藏监听的一个接口
	 */
	public interface OnCollectClickListener {
		public void onCollect(int position,String sequnce);
		public void onDisCollect(int position,String sequnce);
	}
	
	/**
	 * 删除的一个接口
	 */
	public interface OnDeleteClickListener{
		/**
		 * Gets the row position and the article id of the row whose delete control was tapped.
		 */
		public boolean onDelete(int position,String sequnce);
	}
	
	
	/**
	 * Returns the same list the adapter reads, not a copy. After changing it, call
	 * notifyDataSetChanged so the list view rebinds its rows.
	 */
	public List getDatas() {
		return mDatas;
	}
	
	//提示
	protected void showCustomToast(String text) {
		// Shows the text in the common_toast layout, centred on screen, for the short duration.
		View toastRoot = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
		((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}
}

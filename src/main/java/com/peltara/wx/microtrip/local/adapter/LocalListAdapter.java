/*
 * Binds a list of Article objects to listitem_local rows, showing the author, text, optional
 * activity and visit time, up to nine thumbnails, location, comment and like counts, and whether
 * the current account has liked or collected each article. getView reuses rows through ViewHolder
 * tags, so each visible state it sets is reset for every position. Like and collect taps flip the
 * icon in place and pass the position and article id to listeners that must be set through the
 * setters before those taps. Comment and row taps open ReplyProfileActivity with the tapped
 * article.
 */
package com.peltara.wx.microtrip.local.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.ArticleComment;
import com.peltara.wx.entity.Collection;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.microtrip.ReplyProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalListAdapter extends BaseAdapter{
	/**
	 * Raw list of Article items, and the same instance getDatas hands out; getItem casts each
	 * entry to Article.
	 */
	protected List mDatas = new ArrayList();
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected MobileApplication mApplication;
	/**
	 * Shared by all click handlers: each handler writes its own captured position here and then
	 * reads the article back from it.
	 */
	private int mPosition;
	private OnLikeClickListener onLikeClickListener;
	private OnCollectClickListener onCollectClickListener;
	private int mWidthAndHeight;
	
	/**
	 * 点赞回调接口
	 */
	public interface OnLikeClickListener{
		/**
		 * position is the adapter index of the tapped row; id is that article's getArticleId
		 * value.
		 */
		void onLike(int position,String id);
		void onDisLike(int position,String id);
	}
	
	/**
	 * 收藏回调接口
	 * 
	 */
	public interface OnCollectClickListener{
		void onCollect(int position,String id);
		void onDisCollect(int position,String id);
	}

	/**
	 * A null datas keeps the empty ArrayList, so getCount returns 0 instead of failing.
	 */
	public LocalListAdapter(MobileApplication app, Context context, List datas) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
		this.mWidthAndHeight = (int)px;
		this.mInflater = LayoutInflater.from(context);
		this.mApplication = app;
		if (datas != null){
			this.mDatas = datas;
		}
		this.mContext = context;
	}

	public OnLikeClickListener getOnLikeClickListener() {
		return onLikeClickListener;
	}

	public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener) {
		this.onLikeClickListener = onLikeClickListener;
	}

	public OnCollectClickListener getOnCollectClickListener() {
		return onCollectClickListener;
	}

	public void setOnCollectClickListener(
			OnCollectClickListener onCollectClickListener) {
		this.onCollectClickListener = onCollectClickListener;
	}

	/**
	 * Builds or recycles a row, sorts the article's comments by type, fills every widget and
	 * attaches click handlers that capture this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups run once per inflated row; recycled rows get the cached holder from the view
		// tag.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.listitem_local, null);
			holder = new ViewHolder();
			holder.root = (RelativeLayout)convertView.findViewById(R.id.feed_item_layout_root);
			holder.avatar = (WebImageView)convertView.findViewById(R.id.feed_item_iv_avatar);
			holder.time = (HandyTextView)convertView.findViewById(R.id.feed_item_htv_time);
			holder.name = (HandyTextView)convertView.findViewById(R.id.feed_item_htv_name);
			holder.content = (EmoticonsTextView)convertView.findViewById(R.id.feed_item_etv_content);
			holder.rootImageViewPanel = (LinearLayout)convertView.findViewById(R.id.rootImageViewPanel);
			holder.collection = (LinearLayout)convertView.findViewById(R.id.feed_item_layout_collection_out);
			holder.collectionImg = (ImageView)convertView.findViewById(R.id.feed_item_iv_collection);
			holder.like = (LinearLayout)convertView.findViewById(R.id.feed_item_layout_like_out);
			holder.likeImg = (ImageView)convertView.findViewById(R.id.feed_item_iv_like);
			holder.likeCount = (HandyTextView)convertView.findViewById(R.id.feed_item_htv_likecount);
			holder.comment = (LinearLayout)convertView.findViewById(R.id.feed_item_layout_comment);
			holder.commentCount = (HandyTextView)convertView.findViewById(R.id.feed_item_htv_commentcount);
			holder.site = (HandyTextView)convertView.findViewById(R.id.feed_item_htv_site);
			holder.localActiveproject = (HandyTextView)convertView.findViewById(R.id.local_activeproject);
			holder.localTime = (HandyTextView)convertView.findViewById(R.id.local_time);
			holder.layoutActive = (LinearLayout)convertView.findViewById(R.id.layoutActive) ;
			holder.layoutActiveTime = (LinearLayout)convertView.findViewById(R.id.layoutActiveTime) ;
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Article article = (Article)getItem(position);
		// Entries of type "0" count as comments and "1" as likes; any other type value adds to
		// neither count.
		final List<ArticleComment> mComment =  new ArrayList<ArticleComment>();
		final List<ArticleComment> mLike =  new ArrayList<ArticleComment>();
		final List<ArticleComment> mReply =  new ArrayList<ArticleComment>();
		if(article.getComments()!=null&&article.getComments().size()>0){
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
		
		// The avatar URL is built from "UI_" plus the author's account, with icon_head_default
		// passed as the fallback drawable.
		holder.avatar.load(Constant.BuildIconUrl.geIconUrl("UI_"+article.getCreateAccount()), R.drawable.icon_head_default);
		holder.name.setText(article.getCreateAccount());
		holder.time.setText(article.getCreatetime());
		// Each optional block is shown or hidden on both branches, because a recycled row may
		// still carry the previous article's visibility.
		if(TextUtils.isEmpty(article.getContent())){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(article.getContent());
		}
		if(TextUtils.isEmpty(article.getActiveproject())){
			holder.layoutActive.setVisibility(View.GONE);
		}else{
			holder.localActiveproject.setText(article.getActiveproject());
			holder.layoutActive.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(article.getVisitTime())){
			holder.layoutActiveTime.setVisibility(View.GONE);
		}else{
			holder.localTime.setText(article.getVisitTime());
			holder.layoutActiveTime.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(article.getThumbnailkey())) {
			// The thumbnail key holds a JSON array of SNSImage objects.
			List<SNSImage> snsImageList = JSON.parseObject(article.getThumbnailkey(), new TypeReference<List<SNSImage>>() {});
			if (snsImageList.size() > 0) {
				holder.rootImageViewPanel.setVisibility(View.VISIBLE);
				// 3行
				for (int k = 0; k < 3; k++) {
					// Hides all three rows and their three cells first, so cells left over from a
					// recycled row with more images do not show.
					holder.rootImageViewPanel.getChildAt(k).setVisibility(View.GONE);
					for (int j = k * 3; j < 3 * (k + 1); j++) {
						((LinearLayout) holder.rootImageViewPanel.getChildAt(k)).getChildAt(j - k * 3).setVisibility(View.GONE);
					}
				}
				// 每行最少一张，最多三张图
				for (int k = 0; k < (snsImageList.size() - 1) / 3 + 1; k++) {
					// Row count is (size - 1) / 3 + 1: 5 images give 2 rows, and 10 give 4, where
					// this break keeps only the first three rows and so nine images at most.
					if (k >= 3) {
						break;
					}
					holder.rootImageViewPanel.getChildAt(k).setVisibility(View.VISIBLE);
					// Cell index is j - k*3; with 5 images, row 1 shows j = 3 and 4 in cells 0 and
					// 1, and cell 2 stays hidden.
					for (int j = k * 3; j < snsImageList.size(); j++) {
						if (j >= 3 * (k + 1)) {
							break;
						}
						((LinearLayout) holder.rootImageViewPanel.getChildAt(k)).getChildAt(j - k * 3).setVisibility(View.VISIBLE);
						((SNSImageView) ((LinearLayout) holder.rootImageViewPanel.getChildAt(k)).getChildAt(j - k * 3)).display(article, snsImageList.get(j));
					}
				}
			} else {
				holder.rootImageViewPanel.setVisibility(View.GONE);
			}
		} else {
			holder.rootImageViewPanel.setVisibility(View.GONE);
		}
		holder.site.setText(article.getLocation());
		
		// Counts come from the split lists, so an article with no comments shows "0" for both
		// counts.
		if(mComment!=null&&mComment.size()>0){
			holder.commentCount.setText(mComment.size()+"");
		}else{
			holder.commentCount.setText("0");
		}
		
		if(mLike!=null&&mLike.size()>0){
			holder.likeCount.setText(mLike.size()+"");
		}else{
			holder.likeCount.setText("0");
		}
		
		// Starts from the plain icon and turns red only if a type "1" entry was made by
		// MobileApplication.self.account.
		holder.likeImg.setBackgroundResource(R.drawable.icon_like);
		for (ArticleComment articleComment : mLike) {
			if(articleComment.getCreateAccount().equals(MobileApplication.self.account)){
				holder.likeImg.setBackgroundResource(R.drawable.icon_like_red);
				break;
			}
		}
		
		// Same reset-then-match pattern for collections, keyed on each Collection's creator
		// account.
		holder.collectionImg.setBackgroundResource(R.drawable.ic_user_level_disable);
		if(article.getCollections()!=null&&article.getCollections().size()>0){
			for (Collection collection : article.getCollections()) {
				if(collection.getCreateAccount().equals(MobileApplication.self.account)){
					holder.collectionImg.setBackgroundResource(R.drawable.ic_user_level);
					break;
				}
			}
		}
		
		// Opens ReplyProfileActivity with the tapped article as the "article" extra; the root row
		// click below does the same.
		holder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPosition = position;
				Intent intent = new Intent(mContext, ReplyProfileActivity.class);
				intent.putExtra("article", (Article)getItem(mPosition));
				mContext.startActivity(intent);
			}
		});
		
		holder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPosition = position;
				// Relies on the tapped layout's second child being a LinearLayout whose first
				// child is the like ImageView.
				ViewGroup vg = (ViewGroup)arg0;
				LinearLayout ll = (LinearLayout)vg.getChildAt(1);
				ImageView iv = (ImageView)ll.getChildAt(0);
				// The current state is read from the icon itself by comparing drawable constant
				// states: a plain icon means the tap is a like, anything else an unlike.
				if(iv.getBackground().getConstantState().equals(mContext.getResources().getDrawable(R.drawable.icon_like).getConstantState())){
					iv.setBackgroundResource(R.drawable.icon_like_red);
					onLikeClickListener.onLike(position,((Article)getItem(mPosition)).getArticleId());
				}else{
					iv.setBackgroundResource(R.drawable.icon_like);
					onLikeClickListener.onDisLike(position,((Article)getItem(mPosition)).getArticleId());
				}	
			}
		});
		
		// Mirrors the like handler: the disabled icon means the tap collects, anything else
		// uncollects, and the icon is swapped before the listener is told.
		holder.collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPosition = position;
				ViewGroup vg = (ViewGroup)arg0;
				LinearLayout ll = (LinearLayout)vg.getChildAt(1);
				ImageView iv = (ImageView)ll.getChildAt(0);
				if(iv.getBackground().getConstantState().equals(mContext.getResources().getDrawable(R.drawable.ic_user_level_disable).getConstantState())){
					iv.setBackgroundResource(R.drawable.ic_user_level);
					onCollectClickListener.onCollect(position, ((Article)getItem(mPosition)).getArticleId());
				}else{
					iv.setBackgroundResource(R.drawable.ic_user_level_disable);
					onCollectClickListener.onDisCollect(position, ((Article)getItem(mPosition)).getArticleId());
				}
			}
		});
		
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPosition = position;
				Intent intent = new Intent(mContext, ReplyProfileActivity.class);
				intent.putExtra("article", (Article)getItem(mPosition));
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * The row count is the size of the data list at the time of the call.
	 */
	public int getCount(){
		return this.mDatas.size();
	}
	
	public Object getItem(int position){
		return this.mDatas.get(position);
	}
	
	/**
	 * Ids are just positions, so they are not stable when items are inserted or removed.
	 */
	public long getItemId(int position){
		return (long)position;
	}
	
	/**
	 * Returns the live list, not a copy; callers that change it should then call
	 * notifyDataSetChanged so the rows match.
	 */
	public List getDatas(){
		return this.mDatas;
	}
	
	/**
	 * Caches the row's child views in the view tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder{
		RelativeLayout root;
		WebImageView avatar;
		HandyTextView time;
		HandyTextView name;
		EmoticonsTextView content;
		LinearLayout rootImageViewPanel;
		LinearLayout collection;
		ImageView collectionImg;
		LinearLayout like;
		ImageView likeImg;
		HandyTextView likeCount;
		LinearLayout comment;
		HandyTextView commentCount;
		HandyTextView site;
		HandyTextView localActiveproject;
		HandyTextView localTime;
		LinearLayout layoutActive;
		LinearLayout layoutActiveTime;
		
	}
	
	/**
	 * Shows text in the common_toast layout, centred on screen, for the short toast duration.
	 */
	protected void showCustomToast(String text)
	{
		View toastRoot = (LayoutInflater.from(mContext)).inflate(R.layout.common_toast, null);
		((HandyTextView)toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

}

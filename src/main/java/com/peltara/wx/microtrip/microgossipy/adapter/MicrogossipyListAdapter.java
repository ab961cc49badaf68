/*
 * Binds a list of Article objects to feed rows, each showing the author's avatar, name and sex
 * icon, the post time, the text, up to nine thumbnails in a three-by-three grid, and like, comment
 * and collect state. getView reuses row views through a ViewHolder kept as the view's tag. It
 * splits each article's comments by type code and marks like and collect state by matching the
 * signed-in account in MobileApplication.self. Click handlers flip the like and collect icons in
 * place and then report to listeners set through the setters. Comment and row clicks open
 * ReplyProfileActivity, and avatar clicks open FriendDetailActivity.
 */
package com.peltara.wx.microtrip.microgossipy.adapter;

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
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.microtrip.ReplyProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 心情日报适配器
 */
public class MicrogossipyListAdapter extends BaseAdapter  {
	
    protected Context mContext;
    /**得到一个LayoutInfalter对象用来导入布局*/
    protected LayoutInflater mInflater;
    /** * 列表数据源 */
    protected List mDatas = new ArrayList();
    
    /**
     * 120dp converted to pixels with the given context's display metrics; at a density of 2.0 this
     * is 240.
     */
    private int mWidthAndHeight;
    
    /**
     * Position of the most recently clicked row, written by every click handler just before it
     * calls getItem, and shared by all rows.
     */
    private int mPosition;
    
    protected MobileApplication mApplication;
    
    /**
     * When non-empty, the comment, like and collect clicks do nothing; it is also passed as the
     * "flag" extra when a row is clicked.
     */
    protected String flag;
    
    /**
     * Only passed on, as the "type" extra when a row is clicked.
     */
    protected String type;
    
	/**
	 * A null datas keeps the empty list; otherwise the caller's list itself is held and returned
	 * by getDatas, so changes the caller makes show after notifyDataSetChanged.
	 */
	public MicrogossipyListAdapter(MobileApplication mContext,Context c, List datas, String flag,String type) {
		mWidthAndHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, c.getResources().getDisplayMetrics());
		mInflater = LayoutInflater.from(c);
		mApplication = mContext;
		if (datas != null) {
            mDatas = datas;
        }
		this.mContext = c;
		this.flag = flag;
		this.type = type;
	}
	
	private OnLikeClickListener onLikeClickListener;
	
	public OnLikeClickListener getOnLikeClickListener() {
		return onLikeClickListener;
	}

	public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener) {
		this.onLikeClickListener = onLikeClickListener;
	}
	
	/**
	 * onLike is called when the icon was the plain one and onDisLike when it was red; the icon has
	 * already been switched when either is called.
	 */
	public interface OnLikeClickListener {
        public void onLike(int postion, String articleId);

        public void onDisLike(int postion,String articleId);
    }
	
	private OnCollectClickListener onCollectClickListener;
	
	public OnCollectClickListener getOnCollectClickListener() {
		return onCollectClickListener;
	}
	
	public void setOnCollectClickListener(OnCollectClickListener onCollectClickListener) {
		this.onCollectClickListener = onCollectClickListener;
	}
	
	/**
	 * onCollect is called when the icon was the disabled one and onDisCollect otherwise; icon and
	 * label are already switched when either is called.
	 */
	public interface OnCollectClickListener {
		public void onCollect(int postion, String articleId);

        public void onDisCollect(int postion,String articleId);
    }
	
	private OnDeleteClickListener onDeleteClickListener;

	public OnDeleteClickListener getOnDeleteClickListener() {
		return onDeleteClickListener;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
	}
	
	/**
	 * The boolean result of onDelete is not read by this adapter.
	 */
	public interface OnDeleteClickListener {
        public boolean onDelete(int postion, String articleId);
    }
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the holder is built once per new view and found again
            // through the tag.
            convertView = mInflater.inflate(R.layout.listitem_microgossipy, null);
            holder = new ViewHolder();
            
            holder.root = (RelativeLayout) convertView.findViewById(R.id.feed_item_layout_root);
            holder.avatar = (WebImageView) convertView.findViewById(R.id.feed_item_iv_avatar);
            holder.time = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_time);
            holder.name = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_name);
            holder.content = (EmoticonsTextView) convertView.findViewById(R.id.feed_item_etv_content);
            holder.rootImageViewPanel = (LinearLayout) convertView.findViewById(R.id.rootImageViewPanel);
            holder.collection = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_collection);
            holder.collectionImg = (ImageView) convertView.findViewById(R.id.feed_item_iv_collection);
            holder.collectionstate = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_collectionstate);
            holder.like = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_like);
            holder.likeImg = (ImageView) convertView.findViewById(R.id.feed_item_iv_like);
            holder.likeCount = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_likecount);
            holder.comment = (ImageView) convertView.findViewById(R.id.feed_item_iv_comment);
            holder.commentCount = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_commentcount);
            holder.feedItemLayoutDelete = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_delete_out);
            holder.sexImg = (ImageView) convertView.findViewById(R.id.feed_item_iv_sex);
            
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every entry in mDatas must be an Article, as the cast here and in every click handler
        // assumes.
        Article article = (Article) getItem(position);
        
        // The author is parsed from the JSON user string only the first time and stored on the
        // article, so later binds of the same item skip the parse.
        if(article.getUser() == null){
        	article.setUser(JSON.parseObject(article.getUserString(), User.class));
        }
        
        List<ArticleComment> mComment = new ArrayList<ArticleComment>();
        List<ArticleComment> mLike = new ArrayList<ArticleComment>();
        List<ArticleComment> mReply = new ArrayList<ArticleComment>();
        ArticleComment c;
        // Type "0" counts as a comment, "1" as a like and "2" as a reply; any other code is
        // dropped.
        if(article.getComments() != null && article.getComments().size() > 0){
        	for(int i = 0 ; i < article.getComments().size() ; i++){
        		c = article.getComments().get(i);
        		if(c.getType().equals("0")){
        			mComment.add(c);
        		}else if(c.getType().equals("1")){
        			mLike.add(c);
        		}else if(c.getType().equals("2")){
        			mReply.add(c);
        		}
        	}
        }
        
        // Visibility is set in both branches because a reused row keeps whatever the previous
        // article left.
        if(!article.getCreateAccount().equals(MobileApplication.self.account)){
        	holder.feedItemLayoutDelete.setVisibility(View.GONE);
        }else{
        	holder.feedItemLayoutDelete.setVisibility(View.VISIBLE);
        }
        
        // Anonymous posts get the default head; otherwise the user's icon key is used, falling
        // back to "UI_" plus the creator's account when the key is null.
        if(article.getIsanonymous() != null && article.getIsanonymous().equals("Y")){
        	holder.avatar.load(null, R.drawable.icon_head_default);
        }else{
        	holder.avatar.load(Constant.BuildIconUrl.geIconUrl(article.getUser().getIcon() == null ? "UI_"+article.getCreateAccount() : article.getUser().getIcon() ), R.drawable.icon_head_default);
        }
        
        if(article.getIsanonymous() != null && article.getIsanonymous().equals("Y")){
        	holder.name.setText("匿名");
        	holder.sexImg.setVisibility(View.GONE);
        }else{
        	holder.sexImg.setVisibility(View.VISIBLE);
        	holder.name.setText(TextUtils.isEmpty(article.getUser().getNick()) ? article.getCreateAccount() : article.getUser().getNick());
        	// Sex "1" shows the male icon, "2" the female icon, and any other value hides the
        	// icon.
        	if(article.getUser().getSex().equals("1")){
        		holder.sexImg.setBackgroundResource(R.drawable.icon_user_male);
        	}else if(article.getUser().getSex().equals("2")){
        		holder.sexImg.setBackgroundResource(R.drawable.icon_user_female);
        	}else{
        		holder.sexImg.setVisibility(View.GONE);
        	}
        }
        holder.time.setText(article.getCreatetime());
        
        if(TextUtils.isEmpty(article.getContent())){
        	holder.content.setVisibility(View.GONE);
        }else{
        	holder.content.setVisibility(View.VISIBLE);
        	holder.content.setText(article.getContent());
        }
        
        // The thumbnail key holds a JSON array of SNSImage entries.
        if(!TextUtils.isEmpty(article.getThumbnailkey())){
        	
        	List<SNSImage> snsImageList = JSON.parseObject(article.getThumbnailkey(), new TypeReference<List<SNSImage>>(){});
        	if(snsImageList.size() > 0){
        		holder.rootImageViewPanel.setVisibility(View.VISIBLE);
        		// All three grid rows and their nine cells are hidden first, clearing images shown
        		// by whatever article this reused view held before.
        		for (int L = 0; L < 3; L++) {
        			holder.rootImageViewPanel.getChildAt(L).setVisibility(View.GONE);
                    for (int i = L * 3; i < (L + 1) * 3; i++) {
                        ((LinearLayout) holder.rootImageViewPanel.getChildAt(L)).getChildAt(i - L * 3).setVisibility(View.GONE);
                    }
                }
                // Rows shown are (n - 1) / 3 + 1, capped at 3; for 5 images that is 2 rows, images
                // 0 to 2 in row 0 and images 3 and 4 in cells 0 and 1 of row 1, and images past
                // the ninth are not shown.
                for (int L = 0; L < (snsImageList.size() - 1) / 3 + 1 && L < 3; L++) {
                	holder.rootImageViewPanel.getChildAt(L).setVisibility(View.VISIBLE);
                    for (int i = L * 3; i < snsImageList.size() && i < (L + 1) * 3; i++) {
                    	((LinearLayout) holder.rootImageViewPanel.getChildAt(L)).getChildAt(i - L * 3).setVisibility(View.VISIBLE);
                    	((SNSImageView) ((LinearLayout) holder.rootImageViewPanel.getChildAt(L)).getChildAt(i - L * 3)).display(article, snsImageList.get(i));
                    }
                }
        	}else{
        		holder.rootImageViewPanel.setVisibility(View.GONE);
        	}
        }else{
        	holder.rootImageViewPanel.setVisibility(View.GONE);
        }
        
        // Counts come from the lists split above, so only type "0" entries count as comments and
        // only type "1" entries as likes.
        if(mComment != null && mComment.size() > 0){
        	holder.commentCount.setText(String.valueOf(mComment.size()));
        }else{
        	holder.commentCount.setText("0");
        }
        
        if(mLike != null && mLike.size() > 0){
        	holder.likeCount.setText(String.valueOf(mLike.size()));
        }else{
        	holder.likeCount.setText("0");
        }
        
        // Reset to the plain icon first, then turned red only if the signed-in account has a like
        // entry on this article.
        holder.likeImg.setBackgroundResource(R.drawable.icon_like);
        
        for(ArticleComment temp : mLike){
        	if(temp.getCreateAccount().equals(MobileApplication.self.account)){
        		holder.likeImg.setBackgroundResource(R.drawable.icon_like_red);
        		break;
        	}
        }
        
        // Reset icon and label first, so a reused row does not keep the collected state of another
        // article.
        holder.collectionImg.setBackgroundResource(R.drawable.ic_user_level_disable);
        holder.collectionstate.setText("");
        if(article.getCollections() != null && article.getCollections().size() > 0){
        	for(Collection c2 : article.getCollections()){
        		if(c2.getCreateAccount().equals(MobileApplication.self.account)){
        			holder.collectionImg.setBackgroundResource(R.drawable.ic_user_level);
        			holder.collectionstate.setText("已收藏");
        			break;
        		}
        	}
        }
        
        
        /**
         * Item评论
         */
        holder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the detail screen with tab "1", unlike a plain row click, which passes
				// type and flag instead.
				if(TextUtils.isEmpty(flag)){
					mPosition = position;
					Intent intent = new Intent(mContext, ReplyProfileActivity.class);
					intent.putExtra("article", (Article) getItem(mPosition));
					intent.putExtra("position", mPosition);
					intent.putExtra("tab", "1");
					mContext.startActivity(intent);
				}
			}
		});
        
        /**
         * Item点赞
         */
        holder.likeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(flag)){
					mPosition = position;
					ImageView iv = (ImageView)v;
					// The toggle direction is read from the icon now shown, by comparing its
					// drawable constant state with a fresh icon_like drawable, not from the
					// article's like entries.
					if(iv.getBackground().getConstantState().equals(mContext.getResources().getDrawable(R.drawable.icon_like).getConstantState())){
						iv.setBackgroundResource(R.drawable.icon_like_red);
						onLikeClickListener.onLike(position, ((Article) getItem(mPosition)).getArticleId());
					}else{
						iv.setBackgroundResource(R.drawable.icon_like);
						onLikeClickListener.onDisLike(position, ((Article) getItem(mPosition)).getArticleId());
					}
				}
			}
		});
        
        /**
         * Item收藏
         */
        holder.collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(flag)){
					mPosition = position;
					// The collect layout is expected to hold the icon as child 0 and the label as
					// child 1.
					ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
					HandyTextView htv = (HandyTextView) ((LinearLayout) v).getChildAt(1);
					// As with likes, the state is read from the current icon, here compared with
					// ic_user_level_disable.
					if(iv.getBackground().getConstantState().equals(mContext.getResources().getDrawable(R.drawable.ic_user_level_disable).getConstantState())){
						iv.setBackgroundResource(R.drawable.ic_user_level);
						htv.setText("已收藏");
						onCollectClickListener.onCollect(position, ((Article) getItem(mPosition)).getArticleId());
					}else{
						iv.setBackgroundResource(R.drawable.ic_user_level_disable);
						htv.setText("");
						onCollectClickListener.onDisCollect(position, ((Article) getItem(mPosition)).getArticleId());
					}
				}
			}
		});
        
        /**
         * 跳转到好友详情界面
         */
        holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPosition = position;
				// Tapping an avatar on one's own post does nothing, and neither does tapping one
				// on an anonymous post.
				if(!MobileApplication.self.getAccount().equals(((Article) getItem(mPosition)).getCreateAccount())){
					Article tempArticle = (Article) getItem(mPosition);
					//判断是否是匿名发布
					if(tempArticle.getIsanonymous() == null || !tempArticle.getIsanonymous().equals("Y")){
						Intent intent = new Intent(mContext, FriendDetailActivity.class);
						intent.putExtra("other", tempArticle.getCreateAccount());
						mContext.startActivity(intent);
					}
				}
			}
		});
        /**
         * item点击跳转到详情界面
         */
        holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPosition = position;
				// The whole article is put in the intent, so Article must be storable as an intent
				// extra.
				Intent intent = new Intent(mContext, ReplyProfileActivity.class);
				intent.putExtra("article", (Article) getItem(mPosition));
				intent.putExtra("position", mPosition);
				intent.putExtra("type", type);
				intent.putExtra("flag", flag);
				mContext.startActivity(intent);
			}
		});
        
        /**
         * 删除按钮
         */
        holder.feedItemLayoutDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPosition = position;
				// The delete layout is only visible on the signed-in account's own posts, so only
				// those can reach this call.
				onDeleteClickListener.onDelete(position, ((Article) getItem(mPosition)).getArticleId());
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// Row count is the size of the list held, which the caller may change between
		// notifications.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an article when the list changes.
		return position;
	}
	
	public List getDatas() {
        return mDatas;
    }
	
	/**
	 * Holds the views looked up once per inflated row, so rebinding avoids further findViewById
	 * calls.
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
		HandyTextView collectionstate;
		/**
		 * Looked up but given no listener here; like clicks are handled on likeImg.
		 */
		LinearLayout like;
		ImageView likeImg;
		HandyTextView likeCount;
		ImageView comment;
		HandyTextView commentCount;
		LinearLayout feedItemLayoutDelete;
		ImageView sexImg;
	}
	
	/**
	 * Shows a short toast, centred on screen, that uses the common_toast layout instead of the
	 * default toast view.
	 */
	protected void showCustomToast(String text) {
        View toastRoot = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
        HandyTextView content = (HandyTextView) toastRoot.findViewById(R.id.toast_text);
        content.setText(text);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }	
}

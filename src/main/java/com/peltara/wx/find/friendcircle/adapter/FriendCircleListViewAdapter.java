/*
 * Binds friend-circle articles to rows of sns_article_item, each showing the author's avatar,
 * name, text and time, an optional distance, an image area, a likes line and a nested comment
 * list. The author's name and text come from JSON in the article's content, and image data comes
 * from JSON in its thumbnail. Comment, like and delete taps go to listeners set through the
 * setters, and each listener must be set before its tap. Likes are also applied at once to the
 * article's good list through addComment and removeComment, which use isExit to check whether the
 * current user has already liked. Row positions passed to the comment and like listeners are index
 * + 1, while the delete listener gets the plain index.
 */
package com.peltara.wx.find.friendcircle.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.FriendCircleSNSImageView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.layout.CommentListView;
import com.peltara.wx.common.component.style.RevoPubAccess;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.FriendCircleComment;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.friendcircle.FriendCircleActivity;
import com.peltara.wx.me.manager.UserDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendCircleListViewAdapter extends BaseAdapter {
    protected Context context;
    protected List<FriendCircleArticle> list;
    /**
     * Receives both top-level comments (type "0") from the comment button and replies (type "1")
     * from taps on an entry in the nested comment list.
     */
    OnCommentClickListener commentClickListener;
    protected OnGoodClickListener onGoodClickListener;
    protected OnDeleteClickListener onDeleteClickListener;

    public OnGoodClickListener getOnGoodClickListener() {
        return onGoodClickListener;
    }

    public void setOnGoodClickListener(OnGoodClickListener onGoodClickListener) {
        this.onGoodClickListener = onGoodClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener){
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * The list is kept as given, with no null check, so a null list fails in getCount.
     */
    public FriendCircleListViewAdapter(Context context, List<FriendCircleArticle> list) {
        this.context = context;
        this.list = list;
        self = UserDBManager.getManager().getCurrentUser();
    }

    public int getCount() {
        return list.size();
    }

    public FriendCircleArticle getItem(int arg0) {
        return list.get(arg0);
    }

    public void setCommentClickListener(OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Current user, read once when the adapter is built; the code below compares against
     * MobileApplication.self.account instead.
     */
    User self;
    private static class ViewHolder {
        WebImageView icon;
        TextView name;
        TextView time;
        TextView text;
        LinearLayout rootImageViewPanel;
        CommentListView commentListView;
        View commentButton;
        View likeButton;
        View deleteButton;
        FriendCircleSNSImageView singleImageView;
        public TextView device;//显示设备
        public TextView distance;//距离
        public RelativeLayout layoutDolikepeople;//点赞的用户
        public EmoticonsTextView etvDolikepeople;//显示点赞的信息
        public HandyTextView likeNum;
    }

    public View getView(final int index, View view, ViewGroup arg2) {
        final FriendCircleArticle target = getItem(index);

        // Only the comment list is checked here; when it is null, both it and the list shown in
        // the nested comment view are replaced by new empty lists.
        if (target.getCommentList() == null) {
            target.setCommentList(new ArrayList<FriendCircleComment>());
            target.setList(new ArrayList<FriendCircleComment>());
        }
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sns_article_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.icon = (WebImageView) view.findViewById(R.id.icon);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.commentButton = view.findViewById(R.id.commentButton);
            holder.likeButton = view.findViewById(R.id.likeButton);
            holder.deleteButton = view.findViewById(R.id.deleteButton);
            holder.commentListView = (CommentListView) view.findViewById(R.id.commentListView);
            holder.singleImageView = (FriendCircleSNSImageView) view.findViewById(R.id.singleImageView);
            holder.rootImageViewPanel = (LinearLayout) view.findViewById(R.id.rootImageViewPanel);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.layoutDolikepeople = (RelativeLayout) view.findViewById(R.id.layout_dolikepeople);
            holder.etvDolikepeople = (EmoticonsTextView) view.findViewById(R.id.etv_dolikepeople);
            holder.likeNum = (HandyTextView) view.findViewById(R.id.likeNum);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Avatar key: the attached user's icon when that user and icon are non-null, otherwise
        // "UI_" followed by the article account, so a null getUser() gives "UI_" + account.
        holder.icon.load(Constant.BuildIconUrl.geIconUrl(target.getUser()!=null?(target.getUser().getIcon() == null?"UI_" + target.getAccount():target.getUser().getIcon()):"UI_" + target.getAccount()), R.drawable.icon_head_default);
        // The account is stored as the avatar's tag, and the context itself is cast to
        // FriendCircleActivity to act as click listener, so this adapter only works when built
        // with that activity as its context.
        holder.icon.setTag(target.getAccount());
        holder.icon.setOnClickListener((FriendCircleActivity)context);
        //解析content
        final JSONObject json = JSON.parseObject(target.getContent());
        // The delete button shows only when the article account equals the signed-in user's
        // account, and it is reset on every bind.
        if(!target.getAccount().equals(MobileApplication.self.account)){
            //隐藏
            holder.deleteButton.setVisibility(View.GONE);
        }else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        if(!StringUtils.isEmpty(json.getString("content"))) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(json.getString("content"));
        } else {
            holder.text.setVisibility(View.GONE);
        }
        // An empty likeNum stands for zero likes; the click handler below relies on this by
        // treating empty as zero and otherwise parsing the number.
        holder.likeNum.setText("");
        if(target.getGoodList() != null) {
            if(target.getGoodList().size()>0){
                holder.likeNum.setText(""+target.getGoodList().size());
                holder.layoutDolikepeople.setVisibility(View.VISIBLE);
                // Each liker becomes an "<at>" tag carrying their JSON name as username and name,
                // their account as id and "、" as its body, and the fixed suffix follows the last
                // tag. For likers A and B this gives A's tag, B's tag, then the suffix. The markup
                // then goes through RevoPubAccess to produce the display text and its links.
                String str = "";
                for (FriendCircleComment temp : target.getGoodList()) {
                    JSONObject temp_json = JSON.parseObject(temp.getContent());
                    String temp_str = "<at username=\"" + temp_json.get("name").toString() + "\" name=\""
                            + temp_json.get("name").toString()
                            + "\" id=\"" + temp.getAccount()
                            + "\">、</at>";
                    str += temp_str;
                }
                String allString = RevoPubAccess.getUsefulText(str + "觉得很赞");

                String beforeString = RevoPubAccess.getDisplayText(allString);
                SpannableString spanStr = new SpannableString(beforeString);
                RevoPubAccess.setTextLink(context, allString, spanStr);
                holder.etvDolikepeople.setText(spanStr);
                holder.etvDolikepeople.setMovementMethod(LinkMovementMethod.getInstance());
            }else {
                holder.layoutDolikepeople.setVisibility(View.GONE);
            }
        } else {
            holder.layoutDolikepeople.setVisibility(View.GONE);
        }
        holder.name.getPaint().setFakeBoldText(true);
        holder.name.setText(json.getString("name"));
        // createtime must parse as a long; unlike the comment adapter, there is no null check
        // here.
        holder.time.setText(AppTools.howTimeAgo(context, Long.valueOf(target.getCreatetime())));
        //如果有图片,先验证
        if(!StringUtils.isEmpty(target.getThumbnail())){
            // The thumbnail is parsed as a JSON array of SNSImage; an empty or null thumbnail
            // string skips parsing and hides both image areas.
            List<SNSImage> snsImageList = JSON.parseObject(target.getThumbnail(), new TypeReference<List<SNSImage>>(){});
            // Any image count other than one uses the 3x3 grid. Exactly one image uses the single
            // image view with its ow and oh size. An empty list "[]" shows neither image area.
            if(snsImageList.isEmpty()){
                holder.singleImageView.setVisibility(View.GONE);
                holder.rootImageViewPanel.setVisibility(View.GONE);
            }else if(snsImageList.size() != 1){
                //加载多张
                holder.singleImageView.setVisibility(View.GONE);
                holder.rootImageViewPanel.setVisibility(View.VISIBLE);
                // A recycled row may still show cells from an earlier article, so all three rows
                // and their three cells each are hidden before the needed ones are shown.
                for(int i = 0; i < 3; i++){
                    holder.rootImageViewPanel.getChildAt(i).setVisibility(View.GONE);
                    for(int j = i * 3; j < (i + 1) * 3; j++){
                        ((LinearLayout) holder.rootImageViewPanel.getChildAt(i)).getChildAt(j - i * 3).setVisibility(View.GONE);
                    }
                }
                // Rows needed = (n - 1) / 3 + 1 for n images. For 5 images that gives 2 rows:
                // cells 0-2 in row 0 and cells 0-1 in row 1 (child index j - i * 3).
                for(int i = 0; i < (snsImageList.size() - 1) / 3 + 1; i++){
                    holder.rootImageViewPanel.getChildAt(i).setVisibility(View.VISIBLE);
                    // Cell j sits in row i at child j - i * 3 and receives image j; the j < size
                    // bound leaves trailing cells of the last row hidden.
                    for(int j = i * 3; j < snsImageList.size() && j < (i + 1) * 3; j ++){
                        ((LinearLayout) holder.rootImageViewPanel.getChildAt(i)).getChildAt(j - i * 3).setVisibility(View.VISIBLE);
                        ((FriendCircleSNSImageView) ((LinearLayout) holder.rootImageViewPanel.getChildAt(i)).getChildAt(j - i * 3)).displayForFriendCircle(target,snsImageList.get(j));
                    }
                }

            } else {
                //加载一张
                holder.singleImageView.setVisibility(View.VISIBLE);
                // The single image gets its ow and oh values, which grid cells are not given.
                holder.singleImageView.displayForFriendCircle(target,snsImageList.get(0), snsImageList.get(0).ow, snsImageList.get(0).oh);
                holder.rootImageViewPanel.setVisibility(View.GONE);
            }
        }else {
            holder.rootImageViewPanel.setVisibility(View.GONE);
            holder.singleImageView.setVisibility(View.GONE);
        }

        // A top-level comment is type "0" and is aimed at the article author, whose account fills
        // both the author and target arguments, along with the author's JSON name; no comment id
        // is sent.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                commentClickListener.onComment(index + 1, holder.commentListView, target.getGid(), null, target.getAccount(), target.getAccount(), json.getString("name"), "0");
            }
        });
        // The background is reset to the plain icon first because a recycled row may still show
        // red from another article; it turns red only if the good list holds a type "2" entry by
        // the current user.
        holder.likeButton.setBackgroundResource(R.drawable.icon_like);
        if(target.getGoodList() != null && target.getGoodList().size()>0){
            for (FriendCircleComment temp : target.getGoodList()) {
                if(temp.getAccount().equals(MobileApplication.self.account) && temp.getType().equals("2")){
                    holder.likeButton.setBackgroundResource(R.drawable.icon_like_red);
                    break;
                }
            }
        }
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ImageView iv = (ImageView)view;
                // The like state is read back from the button's background by comparing drawable
                // constant states with icon_like, so the toggle is right only while the background
                // is set as above. A plain icon means not yet liked: the button turns red, the
                // like is added locally, the likes line is redrawn, the count goes up and then
                // onGood is called.
                if(iv.getBackground().getConstantState().equals(context.getResources().getDrawable(R.drawable.icon_like).getConstantState())){
                    iv.setBackgroundResource(R.drawable.icon_like_red);
                    // addComment returns the same article it was given, so b is target, now
                    // holding the current user's like.
                    FriendCircleArticle b = addComment(target, holder.commentListView,target.getGid(),null,target.getAccount(),target.getAccount(),json.getString("name"),"2"); //"很赞"
                    if(b.getGoodList() != null) {
                        if(b.getGoodList().size()>0){
                            holder.layoutDolikepeople.setVisibility(View.VISIBLE);
                            String str = "";
                            for (FriendCircleComment temp : b.getGoodList()) {
                                JSONObject temp_json = JSON.parseObject(temp.getContent());
                                String temp_str = "<at username=\"" + temp_json.get("name").toString() + "\" name=\""
                                        + temp_json.get("name").toString()
                                        + "\" id=\"" + temp.getAccount()
                                        + "\">、</at>";
                                str += temp_str;
                            }
                            String allString = RevoPubAccess.getUsefulText(str + "觉得很赞");

                            String beforeString = RevoPubAccess.getDisplayText(allString);
                            SpannableString spanStr = new SpannableString(beforeString);
                            RevoPubAccess.setTextLink(context, allString, spanStr);
                            holder.etvDolikepeople.setText(spanStr);
                            holder.etvDolikepeople.setMovementMethod(LinkMovementMethod.getInstance());
                        }else {
                            holder.layoutDolikepeople.setVisibility(View.GONE);
                        }
                    } else {
                        holder.layoutDolikepeople.setVisibility(View.GONE);
                    }
                    // An empty count means zero, so the first like shows "1"; otherwise, for
                    // example, "4" becomes "5".
                    if(TextUtils.isEmpty(holder.likeNum.getText())){
                        holder.likeNum.setText("1");
                    }else {
                        int likeNum_old = Integer.parseInt(holder.likeNum.getText().toString());
                        holder.likeNum.setText(""+(likeNum_old+1));
                    }
                    onGoodClickListener.onGood(index + 1, holder.commentListView, target.getGid(), null, target.getAccount(), target.getAccount(), json.getString("name"), "2");//"很赞"
                }else {
                    iv.setBackgroundResource(R.drawable.icon_like);
                    // Unliking removes every entry by the current user from the good list,
                    // whatever its type, before the likes line is redrawn from what remains.
                    FriendCircleArticle c = removeComment(target, holder.commentListView, target.getGid(), null, target.getAccount(), target.getAccount(), json.getString("name"), "2");//"很赞"
                    if(c.getGoodList() != null) {
                        if(c.getGoodList().size()>0){
                            holder.layoutDolikepeople.setVisibility(View.VISIBLE);
                            String str = "";
                            for (FriendCircleComment temp : c.getGoodList()) {
                                JSONObject temp_json = JSON.parseObject(temp.getContent());
                                String temp_str = "<at username=\"" + temp_json.get("name").toString() + "\" name=\""
                                        + temp_json.get("name").toString()
                                        + "\" id=\"" + temp.getAccount()
                                        + "\">、</at>";
                                str += temp_str;
                            }
                            String allString = RevoPubAccess.getUsefulText(str + "觉得很赞");

                            String beforeString = RevoPubAccess.getDisplayText(allString);
                            SpannableString spanStr = new SpannableString(beforeString);
                            RevoPubAccess.setTextLink(context, allString, spanStr);
                            holder.etvDolikepeople.setText(spanStr);
                            holder.etvDolikepeople.setMovementMethod(LinkMovementMethod.getInstance());
                        }else {
                            holder.layoutDolikepeople.setVisibility(View.GONE);
                        }
                    } else {
                        holder.layoutDolikepeople.setVisibility(View.GONE);
                    }
                    // The count drops by one but shows as empty instead of "0": "1" becomes "" and
                    // "5" becomes "4", while empty text stays empty.
                    if(TextUtils.isEmpty(holder.likeNum.getText())){
                        holder.likeNum.setText("");
                    }else {
                        int likeNum_old = Integer.parseInt(holder.likeNum.getText().toString());
                        if(likeNum_old > 0){
                            if(likeNum_old == 1){
                                holder.likeNum.setText("");
                            }else {
                                holder.likeNum.setText(""+(likeNum_old-1));
                            }
                        }
                    }
                    onGoodClickListener.onDisGood(index + 1, holder.commentListView, target.getGid(), null, target.getAccount(), target.getAccount(), json.getString("name"), "2");//"很赞"
                }
            }
        });

        // A null shown list is replaced by a fresh empty list, so the comment view is always given
        // a list.
        if(target.getList() == null){
            holder.commentListView.setCommentList(new ArrayList<FriendCircleComment>());
        }else {
            holder.commentListView.setCommentList(target.getList());
        }
        // Tapping a nested comment starts a reply of type "1" aimed at that comment's author,
        // using the comment's gid as comment id and the name from its JSON.
        holder.commentListView.setOnItemClickListener(new CommentListView.OnCommentItemClickListener() {
            public void onCommentClick(CommentListView commentListView, FriendCircleComment comment) {
                String objName = JSON.parseObject(comment.getContent()).getString("name");
                commentClickListener.onComment(index + 1, commentListView, target.getGid(), comment.getGid(), target.getAccount(), comment.getAccount(), objName, "1");
            }
        });

        // The distance is cleared on each bind and filled only when source is "1", from the
        // article's geo pair and the current user's geo pair, each read at index 0 and index 1.
        holder.distance.setText("");
        if("1".equals(target.getSource())){
            holder.distance.setText(AppTools.transformDistance(target.getGeo()[0],target.getGeo()[1],
                    MobileApplication.self.getGeo()[0],MobileApplication.self.getGeo()[1]));
        }
        // Unlike the other listeners, delete receives the raw row index, not index + 1.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onDeleteClickListener.onDelete(index,target.getGid());
            }
        });
        return view;
    }

    /**
     * type is "0" for comments on the article and "1" for replies, as sent by this adapter.
     */
    public interface OnCommentClickListener {
        public void onComment(int index, CommentListView commentListView, String articleId, String commentId, String authorAccount,
                              String account, String name, String type);
    }

    /**
     * Called with type "2" after the local good list and the like count have already been updated;
     * onGood follows a like and onDisGood an unlike.
     */
    public interface OnGoodClickListener {
        public void onGood(int index, CommentListView commentListView, String articleId, String commentId, String authorAccount,
                           String account, String name, String type);
        public void onDisGood(int index, CommentListView commentListView, String articleId, String commentId, String authorAccount,
                              String account, String name, String type);
    }

    public interface OnDeleteClickListener{
        public void onDelete(int index,String articleId);
    }

    /**
     * 评论
     * @param article
     * @param commentListView
     * @param articleId
     * @param commentId
     * @param authorAccount
     * @param account
     * @param name
     */
    public FriendCircleArticle addComment(FriendCircleArticle article, CommentListView commentListView, String articleId, String commentId, String authorAccount,
                             String account, String name, String type) {
        // Builds a like entry stamped with the current time in milliseconds, used as both its gid
        // and its creation time. Its content JSON holds the target account and name, the current
        // user's show name, empty text and the type, and commentId is added only for type "1". The
        // entry is added only when isExit finds no entry by the current user, so a second like
        // leaves the list unchanged, and a null good list is replaced by a new list holding just
        // this entry. The same article object is returned.
        List<FriendCircleComment> tempgooList = article.getGoodList();
        long replyTime = System.currentTimeMillis();
        Map<String,String> map = new HashMap<String, String>();
        map.put("replyAccount",account);
        map.put("replyName",name);
        map.put("name", MobileApplication.self.getShowName());
        map.put("content","");
        map.put("type", type);
        if("1".equals(type)){
            map.put("commentId", String.valueOf(commentId));
        }
        FriendCircleComment comment = new FriendCircleComment();
        comment.setAccount(MobileApplication.self.account);
        comment.setGid(String.valueOf(replyTime));
        comment.setArticleId(articleId);
        comment.setContent(JSON.toJSONString(map));
        comment.setType(type);
        comment.setCreateTime(String.valueOf(replyTime));
        if (!isExit(tempgooList, MobileApplication.self.account)) {
            if (tempgooList == null) {
                List<FriendCircleComment> tt = new ArrayList<FriendCircleComment>();
                tt.add(comment);
                article.setGoodList(tt);
            } else {
                tempgooList.add(comment);
                article.setGoodList(tempgooList);
            }
        }
        return article;
    }

    /**
     * 取消评论
     * @param article
     * @param commentListView
     * @param articleId
     * @param commentId
     * @param authorAccount
     * @param account
     * @param name
     */
    public FriendCircleArticle removeComment(FriendCircleArticle article, CommentListView commentListView, String articleId, String commentId, String authorAccount,
                                String account, String name, String type) {
        // Every entry whose account is the current user's is removed through the iterator, which
        // allows removal during the walk; with no such entry or a null list, the article comes
        // back unchanged.
        List<FriendCircleComment> tempgooList = article.getGoodList();
        long replyTime = System.currentTimeMillis();
        Map<String,String> map = new HashMap<String, String>();
        map.put("replyAccount",account);
        map.put("replyName",name);
        map.put("name", MobileApplication.self.getShowName());
        map.put("content","");
        map.put("type", type);
        if("1".equals(type)){
            map.put("commentId", String.valueOf(commentId));
        }
        FriendCircleComment comment = new FriendCircleComment();
        comment.setAccount(MobileApplication.self.account);
        comment.setGid(String.valueOf(replyTime));
        comment.setArticleId(articleId);
        comment.setContent(JSON.toJSONString(map));
        comment.setType(type);
        comment.setCreateTime(String.valueOf(replyTime));
        if (isExit(tempgooList,MobileApplication.self.account)) {
            if (tempgooList != null) {
                Iterator iterator = tempgooList.iterator();
                while (iterator.hasNext()) {
                    FriendCircleComment c = (FriendCircleComment) iterator.next();
                    if (c.getAccount().equals(MobileApplication.self.account)) {
                        iterator.remove();
                    }
                }
                article.setGoodList(tempgooList);
            }
        }
        return article;
    }

    /**
     * Returns true as soon as one entry's account equals MobileApplication.self.account; a null or
     * empty list gives false.
     */
    public boolean isExit(List<FriendCircleComment> list, String account) {
        boolean isExit = false;
        if(list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                FriendCircleComment c = (FriendCircleComment) iterator.next();
                if(c.getAccount().equals(MobileApplication.self.account)){
                    isExit = true;
                    break;
                }
            }
        }
        return isExit;
    }
}

/*
 * Implements a search screen that queries a local database for friends, groups and chat messages
 * as the user types, then opens the matching chat when a row is tapped. Callers launch it through
 * startActivity with a search mode and target id, which initViews reads back from the intent. Each
 * text edit posts the eChanged runnable, which reruns searchData and refills mResultList, the same
 * list instance SearchListAdapter was built with. An empty or unmatched query hides the list and
 * shows the no-result label. A tap picks FriendChatActivity, GroupChatActivity or
 * SystemMessageActivity from the result's type and subtype, then closes this screen.
 */
package com.peltara.wx.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.SearchResult;
import com.peltara.wx.message.adapter.SearchListAdapter;
import com.peltara.wx.message.chat.FriendChatActivity;
import com.peltara.wx.message.chat.GroupChatActivity;
import com.peltara.wx.message.chat.SystemMessageActivity;
import com.peltara.wx.message.manager.SearchDBManager;

import java.util.ArrayList;
import java.util.List;

public class SearchFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    SearchListAdapter adapter;
    ListView mListView;
    /**
     * Backing list owned by the adapter; it is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged sees the new rows.
     */
    ArrayList<SearchResult> mResultList;
    EditText eSearch;
    ImageView ivDeleteText;
    /**
     * Created with the activity on the main thread, so posted searches run on the main thread
     * after the current text-change callback returns.
     */
    Handler myhandler = new Handler();
    //查询模式
    String searchMode;
    //查询目标id
    String seractTargetId;
    TextView tv_no_result;

    /**
     * Extras keys here must match those read in initViews; seractTargetId is only used by the two
     * chat-message modes.
     */
    public static void startActivity(Context context, String searchMode, String seractTargetId) {
        Intent reportIntent = new Intent();
        reportIntent.setClass(context, SearchFragmentActivity.class);
        reportIntent.putExtra("searchMode", searchMode);
        reportIntent.putExtra("search_target_id",seractTargetId);
        context.startActivity(reportIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_search);
        // initViews must run first so searchMode and seractTargetId are set before any text change
        // can trigger a search.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        searchMode = getIntent().getStringExtra("searchMode");
        seractTargetId = getIntent().getStringExtra("search_target_id");
    }

    @Override
    protected void initEvents() {
        setSearchTextChangedListener();
        setClearSearchTextListener();
        // Must precede setSearchResultClickListener, because mListView is only assigned inside
        // this method.
        setSearchResultListViewAdapter();

        setSearchResultClickListener();
    }

    private void setSearchResultClickListener() {
        mListView.setOnItemClickListener(this);
    }

    private void setSearchResultListViewAdapter() {
        mResultList = new ArrayList<SearchResult>();
        adapter = new SearchListAdapter(this,mResultList);
        mListView = (ListView)findViewById(R.id.mListView);
        mListView.setAdapter(adapter);
        tv_no_result = (TextView)findViewById(R.id.tv_no_result);
    }

    /**
     * 搜索框中的内容变化
     */
    private void setSearchTextChangedListener() {
        eSearch = (EditText) this.findViewById(R.id.etSearch);
        eSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence text,
                                      int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence text,
                                          int start, int count, int after) {
            }

            // Shows the clear icon only while there is text, then queues a search instead of
            // running it inside the watcher callback.
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
                myhandler.post(eChanged);// 执行搜索
            }
        });
    }
    //获取搜索框中的信息
    Runnable eChanged = new Runnable() {
        public void run() {
            // Reads the box when the runnable runs, so it searches the latest text rather than the
            // text at posting time.
            String data=eSearch.getText().toString();
            searchData(data);
        }
    };

    /**
     * Builds one merged list ordered friends, then groups, then messages; for example 2 friends, 0
     * groups and 3 messages give 5 rows with friends on top.
     */
    private void searchData(String data) {
        List<SearchResult> friendResult = null, groupResult = null, resultMeaasge = null, searchResult = null;
        if(!StringUtils.isEmpty(data)) {
            //全部查询
            if ("all".equals(searchMode)){
                // In "all" mode every query passes 1 as the last argument and searches across all
                // conversations, not one target.
                friendResult = SearchDBManager.getManager().queryFriendsByKeyWord(data, 1);
                groupResult = SearchDBManager.getManager().queryGroupByKeyWord(data, 1);
                resultMeaasge = SearchDBManager.getManager().queryFriendMessageByKeyWord(data, 1);
                List<SearchResult> temp = SearchDBManager.getManager().queryGroupMessageByKeyWord(data, 1);
                // Appends group messages to friend messages, or takes the group list alone when
                // the friend query returned null.
                if (resultMeaasge != null)
                    resultMeaasge.addAll(temp);
                else resultMeaasge = temp;
            }
            //查询好友聊天消息
            if ("friend_chat_message".equals(searchMode)){
                // Restricts the message search to the conversation with seractTargetId for the
                // signed-in account.
                resultMeaasge = SearchDBManager.getManager().queryFriendMessageByKeyWord(seractTargetId,MobileApplication.self.account,data, 1);
            }
            //群组聊天消息
            if ("group_chat_message".equals(searchMode)){
                resultMeaasge = SearchDBManager.getManager().queryGroupMessageByKeyWord(seractTargetId,MobileApplication.self.account,data, 1);
            }
            // The friend list itself becomes the base and is extended below; an unknown mode
            // leaves every source null and yields an empty list.
            if (friendResult != null && friendResult.size() != 0) {
                searchResult = friendResult;
            } else
                searchResult = new ArrayList<SearchResult>();

            if (groupResult != null && groupResult.size() > 0 ) {
                searchResult.addAll(groupResult);
            }
            if (resultMeaasge != null && resultMeaasge.size() > 0 ) {
                searchResult.addAll(resultMeaasge);
            }
        }
        // Runs even for empty input, where searchResult stays null, so clearing the box also
        // clears old rows and shows the no-result label.
        mResultList.clear();
        if(searchResult !=null && searchResult.size()>0){
            mListView.setVisibility(View.VISIBLE);
            tv_no_result.setVisibility(View.GONE);
            mResultList.addAll(searchResult);
        }else{
            mListView.setVisibility(View.GONE);
            tv_no_result.setVisibility(View.VISIBLE);


        }
        // Needed after the in-place edits to mResultList so the ListView redraws.
        adapter.notifyDataSetChanged();
    }

    /**
     * 清除搜索框文本
     */
    private void setClearSearchTextListener() {
        ivDeleteText = (ImageView) this.findViewById(R.id.ivDeleteText);
        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon and triggers a
                // search that empties the list.
                eSearch.setText("");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.TOP_BACK_BUTTON:
                defaultFinish();
                break;
        }
    }

    //点击搜索结果打开对应的聊天界面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mResultList directly since the adapter shows that list unchanged.
        SearchResult result = mResultList.get(position);
        Intent intent;
        if(CodeConstant.SearchResultType.CONTACT.equals(result.type)){
            intent = new Intent(this,FriendChatActivity.class);
            intent.putExtra("otherId",result.account);
            intent.putExtra("otherName",result.nick);
            startActivity(intent);
        }if(CodeConstant.SearchResultType.GROUP.equals(result.type)){
            intent = new Intent(this, GroupChatActivity.class);
            intent.putExtra("otherId", result.account);
            intent.putExtra("otherName", result.nick);
            startActivity(intent);
        }if(CodeConstant.SearchResultType.MESSAGE_HISTORY.equals(result.type)){
            // Message-history rows choose the target screen from subType: friend message, group
            // message (matched when subType is contained in the group constant) or system message.
            intent = null;
            if(CodeConstant.SearchResultType.SUBTYPE_FRIEND_MESSAGE.equals(result.subType)){
                intent = new Intent(this, FriendChatActivity.class);
            }else if(CodeConstant.SearchResultType.SUBTYPE_GROUP_MESSAGE.contains(result.subType)){
                intent = new Intent(this, GroupChatActivity.class);
            }else if(CodeConstant.SearchResultType.SUBTYPE_SYSTEM_MESSAGE.equals(result.subType)){
                intent = new Intent(this, SystemMessageActivity.class);
            }
            //设置群组id
            intent.putExtra("gid",result.gid);
            // When the signed-in user sent the message, the peer is otheraccount; otherwise the
            // sender account is the peer.
            if(result.account.equals(MobileApplication.self.account)){
                intent.putExtra("otherId", result.otheraccount);
            }else {
                intent.putExtra("otherId", result.account);
            }
            intent.putExtra("otherName", result.nick);
            startActivity(intent);
        }
        //关闭当前页面
        defaultFinish();
    }
}

/*
 * Shows the account's visitor history, one page at a time, in a pull-to-refresh list. currentPage
 * is sent as pageNo, and each non-empty response replaces the whole list and advances the page.
 * Pulling down first steps the page back by one, never below 1, and then reloads, while pulling up
 * reloads the current page; so after page 2 is shown (currentPage 3), a pull down asks for page 2
 * again. Tapping a visitor turns the User into a Friends record, takes its friend type from the
 * local friend database or "3" when the visitor is not stored there, and opens
 * FriendDetailActivity.
 */
package com.peltara.wx.me.visitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.BeanHandle;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.me.visitor.adapter.VisitorHistoryListAdapter;
import com.peltara.wx.message.manager.FriendDBManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorHistoryListActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpAPIResponser {

    protected Context context;
    HttpAPIRequester requester;
    public PullToRefreshListView visitorListView;
    private VisitorHistoryListAdapter visitorHistoryListAdapter;
    private List<User> visitorList = new ArrayList();
    /**
     * Page sent in the next request; it starts at 1 and only grows after a response that is not
     * empty.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, which is why this call
        // comes before super.onCreate and setContentView.
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_visitor_list);
        initViews();
        initEvents();
    }

    /**
     * 初始化页面View
     */
    public void initViews() {
        findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
        findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
        ((HandyTextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.tip_me_visitor_title);
    }

    /**
     * 初始化事件监听器
     */
    @Override
    protected void initEvents() {
        visitorListView = (PullToRefreshListView) findViewById(R.id.visitor_list);
        // BOTH enables pulling down and pulling up, and each gesture goes to its own callback
        // below.
        visitorListView.setMode(PullToRefreshBase.Mode.BOTH);
        visitorHistoryListAdapter = new VisitorHistoryListAdapter(this, visitorList);
        visitorListView.setAdapter(visitorHistoryListAdapter);
        visitorListView.setOnItemClickListener(this);
        findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
        visitorListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stops at 1, so on the first page a pull down reloads page 1.
                if (currentPage > 1) {
                    currentPage -= 1;
                }
                loadVisitorList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadVisitorList();
            }
        });

        requester = new HttpAPIRequester(this);
        visitorListView.onRefreshComplete();
        visitorListView.setRefreshing(true);

    }

    private void loadVisitorList() {
        // The anonymous TypeReference keeps the generic List<User> type, so the response can be
        // parsed into a list of users.
        Type type = new TypeReference<List<User>>() {
        }.getType();
        requester.execute(null, type, URLConstant.ME_VISITOR_GET_VISITOR_HISTORY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.TOP_BACK_BUTTON:
            defaultFinish();
            break;
        default:
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View atView, int position, long id) {
        // The row id, not the position, is used as the index into visitorList.
        User user = visitorList.get((int) id);
        Friends friend = new Friends();
        BeanHandle.coverBean2Bean(user, friend);
        Friends myFriend = FriendDBManager.getManager().queryFriend(user.account);
        if(myFriend ==null){
            // A visitor missing from the local friend database is passed on with type "3".
            friend.setFriendType("3");   
        }else{
            friend.setFriendType(myFriend.getFriendType());   
        }
        Intent intent = new Intent(this, FriendDetailActivity.class);
        intent.putExtra("other", friend);
        startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object responseData, List<?> data, Page page, String code, String url) {
        List<User> _data = (List<User>) data;
        // An empty or null page leaves the shown list and currentPage unchanged, but the refresh
        // indicator is still stopped below.
        if (_data != null && _data.size() > 0) {
            visitorList.clear();
            visitorList.addAll(_data);
            visitorHistoryListAdapter.notifyDataSetChanged();
            // Advancing only after real data means the next pull up asks for the page after the
            // one now shown.
            currentPage++;
        }
        visitorListView.onRefreshComplete();
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onFailed(Exception error) {
        showCustomToast(R.string.load_faild_label);
        // Ends the refresh animation on failure too, so the list does not stay in its loading
        // state.
        visitorListView.onRefreshComplete();
    }

    @Override
    public Map<String, Object> getRequestParams() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("account", MobileApplication.self.account);
        param.put("pageNo", currentPage);
        return param;
    }
}

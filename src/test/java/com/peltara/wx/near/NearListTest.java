/*
 * Tests the nearby tab against positions written straight into the server store, and reads the
 * list rows through the pull-to-refresh view's adapter. Each test logs in, opens the tab and waits
 * for a row count. Some then go through NearByFilterActivity, whose city row opens CitySelActivity
 * and returns the chosen district. The JVM-wide server keeps accounts from earlier tests, so the
 * @Before method clears every stored position before a test runs. The checks cover nearest-first
 * ordering, the caching of the unfiltered first page only, paging and the way a filter restarts at
 * page one.
 */
package com.peltara.wx.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.entity.NearPeople;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.me.myspase.CitySelActivity;
import com.peltara.wx.near.manage.NearDBManager;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The people near me (the 附近 tab, from the positions the server holds) and filtering them
 * (NearByFilterActivity, with the city from CitySelActivity over the area table).
 */
public class NearListTest extends AppTestBase {

	/** The server is one for the whole JVM: each test starts with no account located. */
	@Before
	public void forgetPositions() {
		for (JSONObject u : server.store.profiles()) {
			// Without this, accounts located in earlier tests would appear in the list and change
			// the row counts being waited for.
			server.store.updateUser(u.getString("account"), Collections.singletonMap("geo", null));
		}
	}

	@Test
	public void theTabListsTheLocatedPeopleNearestFirst() {
		// Two accounts are located here, one roughly 9.5 km away and one 0.0008° of latitude away.
		// The third has no position and must not be listed, and the logged-in account does not
		// list itself, so two rows are expected.
		located(newAccount("远方", "pw"), 39.99, 116.40);
		String near = located(newAccount("邻居", "pw"), 39.9050, 116.4074);
		newAccount("没定位", "pw");
		String me = located(newAccount("小李", "pw"), 39.9042, 116.4074);
		login(me, "pw");
		host.click("btn_nearby");
		final PullToRefreshListView list = (PullToRefreshListView) host.view("nearby_people_mmrlv_list");
		waitForRows(list, 2);
		View first = row(list, 0);
		assertEquals("邻居", text(first, "near_item_htv_name"));
		// 0.0008° of latitude at about 111.2 km per degree comes to about 89 m, which is shown
		// rounded to whole metres.
		assertEquals("89m", text(first, "near_item_htv_distance"));
		assertEquals("远方", text(row(list, 1), "near_item_htv_name"));
		// the unfiltered first page is the cache the tab shows on its next start
		List<NearPeople> cached = NearDBManager.getManager().queryList();
		assertEquals(2, cached.size());

		// Index 1 is the first person, because the list's header view takes position 0.
		host.item("nearby_people_mmrlv_list", 1);
		assertTrue(host.current() instanceof FriendDetailActivity);
		assertEquals(near, host.current().getIntent().getStringExtra("other"));
	}

	@Test
	public void filterBySexAgeAndCity() {
		String her = located(newAccount("小红", "pw"), 39.9050, 116.4074);
		Map<String, Object> fields = new HashMap<String, Object>();
		// She is female ("0"), has a birthday that must fall in the age range chosen below, and
		// lives in 北京市 东城区. The other account has none of these fields, so only she can pass all
		// three filters.
		fields.put("sex", "0");
		fields.put("birthday", "1998-01-01");
		fields.put("city", "北京市 东城区");
		server.store.updateUser(her, fields);
		located(newAccount("小明", "pw"), 39.9060, 116.4074);
		String me = located(newAccount("小李", "pw"), 39.9042, 116.4074);
		login(me, "pw");
		host.click("btn_nearby");
		final PullToRefreshListView list = (PullToRefreshListView) host.view("nearby_people_mmrlv_list");
		waitForRows(list, 2);

		host.click("layout_nearby_filter");
		assertTrue(host.current() instanceof NearByFilterActivity);
		host.click("filter_radiobutton_gender_femal");
		host.click("filter_ll_age");
		// Entry 3 of the age dialog is "27-35岁", as the assertion confirms; entry 1, used further
		// down, is 18-22.
		host.item("dialog_simplelist_list", 3);
		assertEquals("27-35岁", text(host.current().getWindow().getDecorView(), "filter_htv_age"));
		host.click("filter_ll_city");
		assertTrue(host.current() instanceof CitySelActivity);
		View areas = host.view("categorylist");
		// The category list holds two list columns, the province first and then its districts.
		// Picking a district returns to the filter screen.
		pick((ListView) ((android.view.ViewGroup) areas).getChildAt(0), "北京市");
		pick((ListView) ((android.view.ViewGroup) areas).getChildAt(1), "东城区");
		assertTrue(host.current() instanceof NearByFilterActivity);
		assertEquals("东城区", text(host.current().getWindow().getDecorView(), "filter_htv_city"));
		host.click("btn_query");
		waitForRows(list, 1);
		assertEquals("小红", text(row(list, 0), "near_item_htv_name"));
		// a filtered page does not replace the cache
		assertEquals(2, NearDBManager.getManager().queryList().size());

		// nobody of 18-22: the list empties and says so
		host.click("layout_nearby_filter");
		// The filter screen reopens with the city it last used.
		assertEquals("东城区", text(host.current().getWindow().getDecorView(), "filter_htv_city"));
		host.click("filter_ll_age");
		host.item("dialog_simplelist_list", 1);
		host.click("btn_query");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 0 && "无符合检索条件的记录".equals(host.latestToast());
			}
		});
	}

	@Test
	public void pagingBackReplacesThePageAndAFilterStartsAtItsFirstPage() {
		for (int i = 0; i < 12; i++) {
			// Each account sits 0.0001° (about 11 m) further north, so 近0 is the nearest and 近11
			// the farthest. Only these two get sex "0".
			String other = located(newAccount("近" + i, "pw"), 39.9043 + i * 0.0001, 116.4074);
			if (i == 0 || i == 11) {
				server.store.updateUser(other, Collections.singletonMap("sex", (Object) "0"));
			}
		}
		login(located(newAccount("小李", "pw"), 39.9042, 116.4074), "pw");
		host.click("btn_nearby");
		final PullToRefreshListView list = (PullToRefreshListView) host.view("nearby_people_mmrlv_list");
		// A page holds 10 rows. Pulling with true loads the remaining 2, and pulling with false
		// reloads the first page in place of the whole list.
		waitForRows(list, 10);
		host.pull(list, true);
		waitForRows(list, 12);
		// back to the first page: it replaces the list, nobody shows twice
		host.pull(list, false);
		waitForRows(list, 10);
		assertEquals("近0", text(row(list, 0), "near_item_htv_name"));

		host.pull(list, true);
		waitForRows(list, 12);
		host.click("layout_nearby_filter");
		host.click("filter_radiobutton_gender_femal");
		host.click("btn_query");
		// The filtered result holds 近0 from the first unfiltered page and 近11 from the second. The
		// filter therefore queried from page one and replaced the 12 loaded rows.
		waitForRows(list, 2);
		assertEquals("近0", text(row(list, 0), "near_item_htv_name"));
		assertEquals("近11", text(row(list, 1), "near_item_htv_name"));
	}

	@Test
	public void aFilterOnMyOwnFieldsNeedsThemInMyProfile() {
		login(newAccount("小李", "pw"), "pw");
		host.click("btn_nearby");
		host.click("layout_nearby_filter");
		// Filtering by work area or school is refused while the searcher's own profile lacks that
		// field, and the screen stays open.
		host.type("filter_et_workarea", "中关村");
		host.click("btn_query");
		assertEquals("请先完善工作区域才能检索别人的信息", host.latestToast());
		// The work area is emptied first so that only the school check can fail.
		host.type("filter_et_workarea", "");
		host.type("filter_et_school", "北大");
		host.click("btn_query");
		assertEquals("请先完善学校才能检索别人的信息", host.latestToast());
		assertTrue(host.current() instanceof NearByFilterActivity);
	}

	/** The position the account's client reported (client_cycle_location). */
	private static String located(String account, double latitude, double longitude) {
		// Every account is put in 北京市, and the account is returned so that creation and location
		// chain in one expression.
		server.store.setLocation(account, latitude, longitude, "北京市");
		return account;
	}

	private void pick(ListView list, String name) {
		// Matches the adapter's items against the visible name and clicks the first that matches,
		// using a freshly built row view. Pump lets the click's effects run before the caller
		// asserts.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				host.pump();
				return;
			}
		}
		throw new AssertionError("no " + name + " in the area list");
	}

	private static int rows(PullToRefreshListView list) {
		// The wrapped adapter counts one header and one footer view besides the people, hence the
		// 2.
		return list.getRefreshableView().getAdapter().getCount() - 2;
	}

	private static View row(PullToRefreshListView list, int position) {
		ListView listView = list.getRefreshableView();
		// Position + 1 skips the header view, and the row is built afresh from the adapter rather
		// than taken from the screen.
		return listView.getAdapter().getView(position + 1, null, listView);
	}

	private static String text(View in, String idName) {
		// The id is looked up by name in the app's package, so this works on rows built outside
		// any activity as well as on a window's decor view.
		int id = in.getResources().getIdentifier(idName, "id", "com.peltara.wx");
		return String.valueOf(((TextView) in.findViewById(id)).getText());
	}

	private void waitForRows(final PullToRefreshListView list, final int count) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == count;
			}
		});
	}

	private void waitUntil(Callable<Boolean> condition) {
		waitFor(10, condition);
	}
}

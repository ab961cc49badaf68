/*
 * Seeds two visits through visit, logs in, opens the visitor list from the Me tab, and checks both
 * the row order and the FriendDetailActivity each row opens. The Friends object passed as the
 * "other" extra carries the friendType that the test compares.
 */
package com.peltara.wx.me.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.me.MeTestBase;

import org.junit.Test;

/**
 * The visitor history: who looked at my profile, the latest first; a visitor opens as a friend or a
 * stranger.
 */
public class VisitorHistoryListActivityTest extends MeTestBase {

	private static final String LIST = "visitor_list";

	@Test
	public void theVisitorsShowTheLatestFirstAndOpenAsStrangers() {
		String me = newAccount("主人", "secret1");
		String first = newAccount("早来的", "secret1");
		String second = newAccount("晚来的", "secret1");
		// The visits are made in this order, so the later visitor must be row 0 when the list
		// shows the latest first.
		visit(me, first);
		visit(me, second);

		login(me, "secret1");
		host.click("btn_me");
		host.click("layout_me_lookvisitor");
		waitForRows(LIST, 2);
		assertEquals("晚来的", ((TextView) row(LIST, 0).findViewById(R.id.visitor_item_htv_name)).getText().toString());
		assertEquals("早来的", ((TextView) row(LIST, 1).findViewById(R.id.visitor_item_htv_name)).getText().toString());

		// Position 1 opens second, the visitor shown in row 0, so host.item counts one position
		// ahead of the rows that row reads.
		host.item(LIST, 1);
		assertTrue(host.current() instanceof FriendDetailActivity);
		Friends shown = (Friends) host.current().getIntent().getSerializableExtra("other");
		assertEquals(second, shown.account);
		assertEquals("3", shown.friendType);
	}

	@Test
	public void aVisitorWhoIsMyFriendOpensAsAFriend() {
		String me = newAccount("主人", "secret1");
		String friend = newAccount("老朋友", "secret1");
		// The relation "0" is set in both directions, and the opened profile is expected to carry
		// that same friendType.
		server.store.setRelation(me, friend, "0");
		server.store.setRelation(friend, me, "0");
		visit(me, friend);

		login(me, "secret1");
		host.click("btn_me");
		host.click("layout_me_lookvisitor");
		waitForRows(LIST, 1);
		host.item(LIST, 1);
		assertEquals("0", ((Friends) host.current().getIntent().getSerializableExtra("other")).friendType);
	}
}

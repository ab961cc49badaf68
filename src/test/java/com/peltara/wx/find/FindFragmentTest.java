/*
 * Walks the find tab as a newly registered account. Three rows must open their activities, each
 * left again with back. Five others must only raise the 敬请期待 toast while MainActivity stays in
 * front.
 */
package com.peltara.wx.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltara.wx.MainActivity;
import com.peltara.wx.find.contact.ContactTabsActivity;
import com.peltara.wx.find.friendcircle.FriendCircleActivity;
import com.peltara.wx.host.AppTestBase;

import org.junit.Test;

/**
 * The 发现 tab: its rows open the friend circle, the gossip and the contacts; the others are to come.
 */
public class FindFragmentTest extends AppTestBase {

	@Test
	public void itsRowsOpenTheirScreensOrSayTheyAreToCome() throws Exception {
		login(newAccount("小发", "pw-find"), "pw-find");
		host.click("btn_find");

		host.click("layout_find_frinds_circle");
		assertTrue(host.current() instanceof FriendCircleActivity);
		settle(); // its articles loaded
		host.back();
		host.click("layout_find_micro_gossipy");
		assertTrue(host.current() instanceof MicroGossipyActivity);
		settle();
		host.back();
		host.click("layout_find_contact");
		assertTrue(host.current() instanceof ContactTabsActivity);
		host.back();

		// The loop clicks each unfinished row in turn and checks both the toast and that no screen
		// opened.
		for (String row : new String[] { "layout_find_neargroup", "layout_find_near_party", "layout_find_wavewave",
				"layout_find_scanscan", "layout_find_fixed_cruise" }) {
			host.click(row);
			assertEquals("敬请期待", host.latestToast());
			assertTrue(host.current() instanceof MainActivity);
		}
	}
}

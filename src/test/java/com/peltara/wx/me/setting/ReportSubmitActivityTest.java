/*
 * Drives the report screen through the test host and checks the records the server store keeps.
 * Each test signs in, reaches ReportSubmitActivity (from a group's details, or started directly
 * with intent extras), picks a reason in the report_type spinner, submits with TOP_RIGHT_BUTTON
 * and waits for the screen to close. It then reads the reporter's record back through reportsOf
 * and compares its reportType, objectType, objectId and content.
 */
package com.peltara.wx.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.find.contact.ContactTestBase;
import com.peltara.wx.find.contact.groups.GroupDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reporting a user, group or article (ReportSubmitActivity): the reason chosen, the text, the report the
 * server keeps. Reached from a group's details (and from a profile's 举报并拉黑, see FriendDetailActivityTest).
 */
public class ReportSubmitActivityTest extends ContactTestBase {

	/**
	 * Filters every report in the server store by its reporter field and keeps store order.
	 * Callers take get(0), so a test with no matching report fails there with an index error
	 * rather than an assertion.
	 */
	private List<JSONObject> reportsOf(String reporter) {
		List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (JSONObject r : server.store.reports()) {
			if (reporter.equals(r.getString("reporter"))) {
				list.add(r);
			}
		}
		return list;
	}

	@Test
	public void reportsAGroupWithAReasonAndText() {
		final String me = account("热心群众");
		String owner = account("可疑群主");
		// The group id comes from the JSON that createGroup returns, so it can later be compared
		// with the report's objectId; "me" is passed as a member.
		String groupId = server.store.createGroup(owner, "理财高手群", Arrays.asList(me)).getString("groupId");
		enter(me);
		openContacts();
		host.item(tab(3), 1);
		assertTrue(host.current() instanceof GroupDetailActivity);

		host.click("layout_chat_report");
		assertTrue(host.current() instanceof ReportSubmitActivity);
		Spinner reasons = (Spinner) host.view("report_type");
		assertEquals("色情低俗", reasons.getAdapter().getItem(0));
		host.item("report_type", 3); // 欺诈骗钱
		host.type("report_content_view", "  拉人投资，骗钱  ");
		host.click("TOP_RIGHT_BUTTON");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof GroupDetailActivity;
			}
		});
		assertEquals("举报成功，我们会尽快处理", host.latestToast());
		JSONObject report = reportsOf(me).get(0);
		// The spinner position chosen, 3, comes back as reportType "3", so the stored type follows
		// the position in the reason list.
		assertEquals("3", report.getString("reportType"));
		assertEquals("1", report.getString("objectType"));
		assertEquals(groupId, report.getString("objectId"));
		// The text was typed with spaces at both ends and is stored without them, so it is trimmed
		// before it is sent.
		assertEquals("拉人投资，骗钱", report.getString("content"));
	}

	@Test
	public void anArticleIsReportedWithTheArticleReasons() {
		String me = account("读者");
		enter(me);
		// no screen starts a report of an article ("2"); its entry point does
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportSubmitActivity.class);
		intent.putExtra("object_type", "2");
		intent.putExtra("object_id", "article-1");
		host.start(ReportSubmitActivity.class, intent);

		Spinner reasons = (Spinner) host.view("report_type");
		assertEquals("谣言", reasons.getAdapter().getItem(2));
		host.item("report_type", 2);
		host.click("TOP_RIGHT_BUTTON");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !(host.current() instanceof ReportSubmitActivity);
			}
		});
		JSONObject report = reportsOf(me).get(0);
		assertEquals("2", report.getString("objectType"));
		assertEquals("2", report.getString("reportType"));
		// Nothing was typed, so the content is stored as an empty string rather than left out.
		assertEquals("", report.getString("content"));
	}
}

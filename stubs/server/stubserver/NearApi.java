/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the nearby-people endpoints.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.common.util.AppTools;
import com.peltara.wx.constant.CodeConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Nearby endpoints of the stand-in server: near/getNearUserList, and me/getMeInfo (the profile that
 * NearDataResolve.resolveNearProfile reads, e.g. for an article's author). The nearby people are the other
 * accounts whose position the server holds (from client_cycle_location), nearest to the caller's own
 * position first, filtered by the fields of their profiles; pages of {@link #PAGE_SIZE}.
 */
public class NearApi extends Api {

	static final int PAGE_SIZE = 10;

	/** the fields of a NearPeople row */
	private static final String[] NEAR_FIELDS = { "account", "nick", "icon", "sex", "birthday", "motto", "userLevel",
			"location", "locationTime", "geo" };

	/** filters matched as parts of the profile field of the same name */
	private static final String[] TEXT_FILTERS = { "workarea", "officebuilding", "community", "zone", "school",
			"city", "label" };

	public NearApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		if ("near/getNearUserList.do".equals(path)) {
			return nearUsers(p);
		}
		if ("me/getMeInfo.do".equals(path)) {
			JSONObject profile = store.profile(p.get("account"));
			return profile == null ? reply(CodeConstant.ReturnCode.ret_account_not_existed, null) : ok(profile);
		}
		return null;
	}

	private JSONObject nearUsers(Map<String, String> p) {
		JSONObject me = store.profile(p.get("account"));
		if (me == null) {
			return reply(CodeConstant.ReturnCode.ret_account_not_existed, null);
		}
		final JSONArray here = me.getJSONArray("geo");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject u : store.profiles()) {
			if (!u.getString("account").equals(me.getString("account")) && u.getJSONArray("geo") != null
					&& matches(u, p)) {
				found.add(u);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (here == null) {
					return Long.compare(b.getLongValue("locationTime"), a.getLongValue("locationTime"));
				}
				return Double.compare(distance(here, a.getJSONArray("geo")), distance(here, b.getJSONArray("geo")));
			}
		});
		int pgNo = empty(p.get("pgNo")) ? 0 : Integer.parseInt(p.get("pgNo"));
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = pgNo * PAGE_SIZE; i >= 0 && i < found.size() && i < (pgNo + 1) * PAGE_SIZE; i++) {
			JSONObject people = new JSONObject(true);
			for (String field : NEAR_FIELDS) {
				people.put(field, found.get(i).get(field));
			}
			page.add(people);
		}
		return ok(page);
	}

	/** the filters of NearByFilterActivity against a profile */
	private boolean matches(JSONObject u, Map<String, String> p) {
		if (!empty(p.get("sex")) && !p.get("sex").equals(u.getString("sex"))) {
			return false;
		}
		if (!empty(p.get("lastUpTime"))
				&& System.currentTimeMillis() - u.getLongValue("locationTime") > Long.parseLong(p.get("lastUpTime")) * 60000L) {
			return false;
		}
		if (!empty(p.get("agerange")) && !MicrotripApi.inAgeRange(u.getString("birthday"), p.get("agerange"))) {
			return false;
		}
		// the profession is kept as "<industry code>|<job>"
		if (!empty(p.get("profession"))
				&& (u.getString("profession") == null || !u.getString("profession").split("\\|")[0].equals(p.get("profession")))) {
			return false;
		}
		// the person labels are kept as a JSON array of texts
		if (!empty(p.get("personlabel")) && (empty(u.getString("personlabel"))
				|| !JSONArray.parseArray(u.getString("personlabel")).contains(p.get("personlabel")))) {
			return false;
		}
		for (String field : TEXT_FILTERS) {
			if (!empty(p.get(field)) && !MicrotripApi.contains(u.getString(field), p.get(field))) {
				return false;
			}
		}
		return true;
	}

	/** metres between two [longitude, latitude] positions, as the client measures them */
	static double distance(JSONArray a, JSONArray b) {
		return AppTools.getDistance(a.getDoubleValue(0), a.getDoubleValue(1), b.getDoubleValue(0), b.getDoubleValue(1));
	}
}

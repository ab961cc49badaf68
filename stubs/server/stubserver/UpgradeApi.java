/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the app-update check.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * me/setting/update/hasNewAppVersion: data {versionName, description, downloadUrl} when a newer version than
 * the caller's versionCode was configured with {@link StubServer#setNewAppVersion}, else no data.
 */
public class UpgradeApi extends Api {

	public UpgradeApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		if (!"me/setting/update/hasNewAppVersion.do".equals(path)) {
			return null;
		}
		JSONObject version = server.newAppVersion();
		int versionCode = empty(p.get("versionCode")) ? 0 : Integer.parseInt(p.get("versionCode"));
		if (version != null && version.getIntValue("versionCode") > versionCode) {
			return ok(version);
		}
		return ok(null);
	}
}

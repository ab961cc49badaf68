/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the base of its areas of endpoints.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;

import java.util.Map;

/**
 * One area of HTTP endpoints of the stand-in server (one file per area). {@link #call} answers the paths of
 * its area and returns null for the others.
 */
public abstract class Api {

	protected final StubServer server;
	protected final Store store;

	protected Api(StubServer server) {
		this.server = server;
		this.store = server.store;
	}

	/**
	 * @param path the part after /imwx-api/api/, e.g. "account/login.do"
	 * @param p the form parameters
	 * @return the reply {ret, msg, data}, or null when the path is not of this area
	 */
	protected abstract JSONObject call(String path, Map<String, String> p) throws Exception;

	/** {ret, msg, data}: ret a string, msg the app's own text for the code */
	public static JSONObject reply(String ret, Object data) {
		JSONObject reply = new JSONObject(true);
		reply.put("ret", ret);
		reply.put("msg", CodeConstant.ReturnCode.getMsgByRetCode(ret));
		reply.put("data", data);
		return reply;
	}

	public static JSONObject ok(Object data) {
		return reply(CodeConstant.ReturnCode.ret_ok, data);
	}

	protected static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}

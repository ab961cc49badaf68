/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the account endpoints.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Account endpoints of the stand-in server: account/register, isExistAccount, isExistMobile, login, find,
 * findAccount, findpasswordSendValidateCode, findpasswordValidateCode, modifyPwByMobile, and
 * me/modifyPassword.
 */
public class AccountApi extends Api {

	/** the fields register.do keeps as sent ("name" is kept as nick) */
	private static final String[] REGISTER_FIELDS = { "account", "password", "sex", "birthday", "mobile", "icon" };

	/** mobiles whose find-password code was validated, so that modifyPwByMobile may set a new password */
	private final Set<String> validatedMobiles = Collections.synchronizedSet(new HashSet<String>());

	public AccountApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		switch (path) {
		case "account/register.do":
			return register(p);
		case "account/isExistAccount.do":
			return isExistAccount(p.get("account"));
		case "account/isExistMobile.do":
			return isExistMobile(p.get("mobile"));
		case "account/login.do":
			return login(p.get("account"), p.get("password"));
		case "account/find.do":
			return ok(store.profile(accountOf(p.get("account") != null ? p.get("account") : p.get("mobile"))));
		case "account/findAccount.do":
			return findAccount(p.get("account"));
		case "account/findpasswordSendValidateCode.do":
			return sendFindPasswordCode(p.get("mobile"));
		case "account/findpasswordValidateCode.do":
			return validateFindPasswordCode(p.get("mobile"), p.get("verifyCode"));
		case "account/modifyPwByMobile.do":
			return modifyPasswordByMobile(p.get("mobile"), p.get("password"));
		case "me/modifyPassword.do":
			return modifyPassword(p.get("account"), p.get("oldPassword"), p.get("password"));
		default:
			return null;
		}
	}

	/**
	 * With a mobile (the phone registration) the SMS code sent by isExistMobile must match and the account
	 * number is assigned; without (RegisterActivity) the account is the one sent.
	 */
	private JSONObject register(Map<String, String> p) {
		String account = p.get("account");
		String mobile = p.get("mobile");
		if (empty(p.get("password"))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if (!empty(account) && store.user(account) != null) {
			return reply(CodeConstant.ReturnCode.ret_account_existed, null);
		}
		if (!empty(mobile)) {
			if (store.userByMobile(mobile) != null) {
				return reply(CodeConstant.ReturnCode.ret_mobile_error, null);
			}
			if (!server.checkSmsCode(mobile, CodeConstant.SMSType.SMSTYPE_REGISTER, p.get("verifyCode"))) {
				return reply(CodeConstant.ReturnCode.ret_verify_code_error, null);
			}
		}
		JSONObject user = new JSONObject(true);
		for (String field : REGISTER_FIELDS) {
			if (!empty(p.get(field))) {
				user.put(field, p.get(field));
			}
		}
		user.put("nick", p.get("name"));
		user = store.addUser(user);
		// both registrations upload the avatar as UI_<account> once the number is known
		if (empty(user.getString("icon"))) {
			store.updateUser(user.getString("account"), Collections.singletonMap("icon", "UI_" + user.getString("account")));
		}
		System.out.println("account " + user.getString("account") + " registered");
		return ok(store.profile(user.getString("account")));
	}

	/** "0" when the account number is free */
	private JSONObject isExistAccount(String account) {
		if (empty(account)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		return store.user(account) != null ? reply(CodeConstant.ReturnCode.ret_account_existed, null) : ok(null);
	}

	/** "0" when the mobile is free, and then the registration code is sent to it */
	private JSONObject isExistMobile(String mobile) {
		if (empty(mobile)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if (store.userByMobile(mobile) != null) {
			return reply(CodeConstant.ReturnCode.ret_mobile_error, null);
		}
		server.sendSmsCode(mobile, CodeConstant.SMSType.SMSTYPE_REGISTER);
		return ok(null);
	}

	/** by account number or mobile; data is the whole user, password included */
	private JSONObject login(String accountOrMobile, String password) {
		JSONObject user = store.userByAccountOrMobile(accountOrMobile);
		if (user == null) {
			return reply(CodeConstant.ReturnCode.ret_mobileormobile_not_existed, null);
		}
		if (password == null || !password.equals(user.getString("password"))) {
			return reply(CodeConstant.ReturnCode.ret_account_error, null);
		}
		return ok(user);
	}

	private String accountOf(String accountOrMobile) {
		JSONObject user = store.userByAccountOrMobile(accountOrMobile);
		return user == null ? null : user.getString("account");
	}

	private JSONObject findAccount(String account) {
		JSONObject profile = store.profile(account);
		return profile == null ? reply(CodeConstant.ReturnCode.ret_account_not_existed, null) : ok(profile);
	}

	private JSONObject sendFindPasswordCode(String mobile) {
		if (store.userByMobile(mobile) == null) {
			return reply(CodeConstant.ReturnCode.ret_mobile_not_existed, null);
		}
		server.sendSmsCode(mobile, CodeConstant.SMSType.SMSTYPE_FINDPASSWORD);
		return ok(null);
	}

	private JSONObject validateFindPasswordCode(String mobile, String verifyCode) {
		if (!server.checkSmsCode(mobile, CodeConstant.SMSType.SMSTYPE_FINDPASSWORD, verifyCode)) {
			return reply(CodeConstant.ReturnCode.ret_verify_code_error, null);
		}
		validatedMobiles.add(mobile);
		return ok(null);
	}

	private JSONObject modifyPasswordByMobile(String mobile, String password) {
		JSONObject user = store.userByMobile(mobile);
		if (user == null) {
			return reply(CodeConstant.ReturnCode.ret_mobile_not_existed, null);
		}
		if (empty(password)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if (!validatedMobiles.remove(mobile)) {
			return reply(CodeConstant.ReturnCode.ret_verify_code_error, null);
		}
		store.updateUser(user.getString("account"), Collections.singletonMap("password", password));
		return ok(null);
	}

	private JSONObject modifyPassword(String account, String oldPassword, String password) {
		JSONObject user = store.user(account);
		if (user == null) {
			return reply(CodeConstant.ReturnCode.ret_account_not_existed, null);
		}
		if (oldPassword == null || !oldPassword.equals(user.getString("password"))) {
			return reply(CodeConstant.ReturnCode.ret_password_error, null);
		}
		if (empty(password)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		store.updateUser(account, Collections.singletonMap("password", password));
		return ok(null);
	}
}

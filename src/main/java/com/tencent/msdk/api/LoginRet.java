package com.tencent.msdk.api;

import java.util.HashMap;

/**
 * A login result that the game hands to the SDK: who logged in, on which platform, and the tokens
 * that platform gave, by token type.
 */
public class LoginRet {
	public String open_id = "";
	public int platform = 0;
	public final HashMap<Integer, String> token = new HashMap<Integer, String>();

	/**
	 * The token of that type, or "" when the login gave none.
	 */
	public String getTokenByType(int type) {
		String value = token.get(type);
		return value == null ? "" : value;
	}
}

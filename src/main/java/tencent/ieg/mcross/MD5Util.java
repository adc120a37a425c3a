/*
 * Hashes a string's UTF-8 bytes with MD5 and hexes the result through the SDK's HexUtil.
 */
package tencent.ieg.mcross;

import com.tencent.adsdk.tool.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Util {

	/**
	 * Lowercase hex MD5 of the string's UTF-8 bytes.
	 */
	public static String MD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] result = digest.digest(str.getBytes(StandardCharsets.UTF_8));
			// Locale.US keeps the lowercasing the same under any device locale.
			return HexUtil.bytes2HexStr(result).toLowerCase(Locale.US);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Gives "" rather than null when MD5 is unavailable.
			return "";
		}
	}
}

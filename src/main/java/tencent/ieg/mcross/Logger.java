package tencent.ieg.mcross;

/**
 * The report module's log; it writes through the SDK's log.
 */
public class Logger {

	public static void d(String msg) {
		com.tencent.adsdk.tool.Logger.d(msg);
	}

	public static void e(String msg) {
		com.tencent.adsdk.tool.Logger.e(msg);
	}
}

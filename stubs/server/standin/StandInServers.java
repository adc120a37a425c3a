/*
 * Stand-in servers for tests: the ad server, the report server and the picture/download/web file
 * server the SDK talks to, all in one small HTTP server on 127.0.0.1 port 80. The host names the
 * SDK uses are mapped to 127.0.0.1 by stubs/hosts (-Djdk.net.hosts.file). The ads come from
 * stubs/ads.json, the files from stubs/files/, both relative to the working directory.
 */
package standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tencent.ieg.mcross.McrossReport.Ack;
import tencent.ieg.mcross.McrossReport.AdContent;
import tencent.ieg.mcross.McrossReport.AdInfo;
import tencent.ieg.mcross.McrossReport.AdReport;
import tencent.ieg.mcross.McrossReport.AdReq;
import tencent.ieg.mcross.McrossReport.AdSpace;

/**
 * Stand-in for the ad, report and file servers, for tests only.
 *
 * Ad paths (POST, body AdReq, reply AdInfo): /adCrossServer/BinAdInfo (formal) and
 * /AdCrossServerTest/BinAdInfo (test). Report paths (POST, body AdReport, reply Ack):
 * /adCrossServer/Report (formal) and /adCrossServer2/Report (test). Any other GET path is a file
 * under stubs/files/.
 */
public class StandInServers {

	private static final String TAG = "[stand-in] ";

	public static final int PORT = 80;

	public static final String AD_PATH_FORMAL = "/adCrossServer/BinAdInfo";
	public static final String AD_PATH_TEST = "/AdCrossServerTest/BinAdInfo";
	public static final String REPORT_PATH_FORMAL = "/adCrossServer/Report";
	public static final String REPORT_PATH_TEST = "/adCrossServer2/Report";

	/** int_iret for an app id that is not in ads.json. */
	public static final int RET_UNKNOWN_APP = 1;
	/** int_iret for a str_sig that does not match the app key. */
	public static final int RET_BAD_SIG = 2;

	private static final File DATA_FILE = new File("stubs/ads.json");
	private static final File FILES_DIR = new File("stubs/files");

	private final Map<Long, App> mApps;
	private final File mFilesDir;
	private final List<AdReport> mReports = Collections.synchronizedList(new ArrayList<AdReport>());
	private final List<String> mAdPaths = Collections.synchronizedList(new ArrayList<String>());

	private HttpServer mServer;
	private ExecutorService mExecutor;

	/** One app of the data file, with its reply positions already built. */
	private static class App {
		long assistantId;
		String appKey;
		long loopTime;
		long interval;
		long lastUpdTime;
		String url;
		List<AdSpace> positions = new ArrayList<AdSpace>();
	}

	private StandInServers(Map<Long, App> apps, File filesDir) {
		mApps = apps;
		mFilesDir = filesDir;
	}

	/**
	 * Loads stubs/ads.json, binds 127.0.0.1:80 and starts serving. Throws IllegalStateException
	 * when the data cannot be read or the port cannot be bound.
	 */
	public static StandInServers start() {
		Map<Long, App> apps;
		try {
			apps = loadApps(DATA_FILE);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load " + DATA_FILE.getAbsolutePath(), e);
		}
		StandInServers servers = new StandInServers(apps, FILES_DIR.getAbsoluteFile());
		try {
			servers.bind();
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + PORT, e);
		}
		System.out.println(TAG + "listening on 127.0.0.1:" + PORT + ", apps " + apps.keySet()
				+ ", files " + servers.mFilesDir);
		return servers;
	}

	/** Stops serving and frees the port. */
	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
		System.out.println(TAG + "stopped");
	}

	/** A copy of the reports received so far, in arrival order. */
	public List<AdReport> reports() {
		synchronized (mReports) {
			return new ArrayList<AdReport>(mReports);
		}
	}

	/** A copy of the paths the ad endpoints were asked, in order (formal or test path). */
	public List<String> adPaths() {
		synchronized (mAdPaths) {
			return new ArrayList<String>(mAdPaths);
		}
	}

	private synchronized void bind() throws IOException {
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		mServer = HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
		mExecutor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stand-in-server");
			thread.setDaemon(true);
			return thread;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					dispatch(exchange);
				} catch (RuntimeException e) {
					System.out.println(TAG + "error on " + exchange.getRequestURI() + ": " + e);
					send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		});
		mServer.start();
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();

		if (AD_PATH_FORMAL.equals(path) || AD_PATH_TEST.equals(path)) {
			mAdPaths.add(path);
			if (!"POST".equals(method)) {
				System.out.println(TAG + method + " " + path + " -> 405");
				send(exchange, 405, null, null);
				return;
			}
			handleAd(exchange, path);
		} else if (REPORT_PATH_FORMAL.equals(path) || REPORT_PATH_TEST.equals(path)) {
			if (!"POST".equals(method)) {
				System.out.println(TAG + method + " " + path + " -> 405");
				send(exchange, 405, null, null);
				return;
			}
			handleReport(exchange, path);
		} else if ("GET".equals(method) || "HEAD".equals(method)) {
			handleFile(exchange, path, "HEAD".equals(method));
		} else {
			System.out.println(TAG + method + " " + path + " -> 405");
			send(exchange, 405, null, null);
		}
	}

	private void handleAd(HttpExchange exchange, String path) throws IOException {
		AdReq req;
		try {
			req = AdReq.parseFrom(readBody(exchange));
		} catch (InvalidProtocolBufferException e) {
			System.out.println(TAG + "POST " + path + " -> 400 (body is not an AdReq)");
			send(exchange, 400, null, null);
			return;
		}

		long appId = req.getUintAssistantid();
		App app = mApps.get(appId);
		AdInfo.Builder reply = AdInfo.newBuilder();
		String result;

		if (app == null) {
			reply.setIntIret(RET_UNKNOWN_APP);
			reply.setStrSmsg(ByteString.copyFromUtf8("unknown app " + appId));
			result = "iret=" + RET_UNKNOWN_APP + " unknown app";
		} else {
			// the client signs with md5(appkey + lastupdtime), the stamp written in decimal
			String expected = md5Hex(app.appKey + req.getUintSlastupdtime());
			String sig = req.getStrSig().toStringUtf8();
			if (!expected.equals(sig)) {
				reply.setIntIret(RET_BAD_SIG);
				reply.setStrSmsg(ByteString.copyFromUtf8("bad sig"));
				result = "iret=" + RET_BAD_SIG + " bad sig (got " + sig + ")";
			} else {
				reply.setIntIret(0);
				reply.setStrSmsg(ByteString.copyFromUtf8("ok"));
				reply.setUintAssistantid(app.assistantId);
				reply.setUintIlooptime(app.loopTime);
				reply.setUintIinterval(app.interval);
				reply.setUintSlastupdtime(app.lastUpdTime);
				reply.setStrUrl(ByteString.copyFromUtf8(app.url));
				reply.addAllMsgPoslist(app.positions);
				result = "iret=0 positions=" + app.positions.size();
			}
		}
		System.out.println(TAG + "POST " + path + " app=" + appId + " lastupdtime="
				+ req.getUintSlastupdtime() + " -> " + result);
		send(exchange, 200, "application/octet-stream", reply.build().toByteArray());
	}

	private void handleReport(HttpExchange exchange, String path) throws IOException {
		AdReport report;
		try {
			report = AdReport.parseFrom(readBody(exchange));
		} catch (InvalidProtocolBufferException e) {
			System.out.println(TAG + "POST " + path + " -> 400 (body is not an AdReport)");
			send(exchange, 400, null, null);
			return;
		}
		mReports.add(report);
		System.out.println(TAG + "POST " + path + " logtype=" + report.getUintLogtype() + " app="
				+ report.getUintAssistantid() + " contentid=" + report.getUintIcontentid()
				+ " spacetype=" + report.getUintIspacetype() + " -> ack 0");
		send(exchange, 200, "application/octet-stream",
				Ack.newBuilder().setUintResult(0).build().toByteArray());
	}

	private void handleFile(HttpExchange exchange, String path, boolean headOnly) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		File file = new File(mFilesDir, path).getCanonicalFile();
		boolean inside = file.getPath().startsWith(mFilesDir.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile()) {
			System.out.println(TAG + exchange.getRequestMethod() + " " + host + path + " -> 404");
			send(exchange, 404, null, null);
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		System.out.println(TAG + exchange.getRequestMethod() + " " + host + path + " -> 200 ("
				+ body.length + " bytes)");
		if (headOnly) {
			exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(200, -1);
		} else {
			send(exchange, 200, contentType(file.getName()), body);
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		return in.readAllBytes();
	}

	/** Sends status and body; a null or empty body is sent with no body at all. */
	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		if (body == null || body.length == 0) {
			// -1 means no body; 0 would mean chunked
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.flush();
	}

	static String md5Hex(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<Long, App> loadApps(File dataFile) throws IOException, JSONException {
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		JSONObject root = new JSONObject(text);
		JSONArray appsJson = root.getJSONArray("apps");
		Map<Long, App> apps = new HashMap<Long, App>();

		for (int i = 0; i < appsJson.length(); i++) {
			JSONObject appJson = appsJson.getJSONObject(i);
			App app = new App();
			app.assistantId = appJson.getLong("assistantid");
			app.appKey = appJson.getString("appkey");
			app.loopTime = appJson.getLong("looptime");
			app.interval = appJson.getLong("interval");
			app.lastUpdTime = appJson.getLong("lastupdtime");
			app.url = appJson.optString("url", "");

			JSONArray positionsJson = appJson.optJSONArray("positions");
			if (positionsJson != null) {
				for (int j = 0; j < positionsJson.length(); j++) {
					app.positions.add(toAdSpace(positionsJson.getJSONObject(j)));
				}
			}
			apps.put(app.assistantId, app);
		}
		return apps;
	}

	private static AdSpace toAdSpace(JSONObject posJson) throws JSONException {
		AdSpace.Builder space = AdSpace.newBuilder();
		space.setUintIspacetype(posJson.getLong("spacetype"));
		space.setUintIspaceid(posJson.getLong("spaceid"));

		JSONArray adsJson = posJson.optJSONArray("ads");
		if (adsJson != null) {
			for (int i = 0; i < adsJson.length(); i++) {
				space.addMsgAdinfolist(toAdContent(adsJson.getJSONObject(i)));
			}
		}
		return space.build();
	}

	private static AdContent toAdContent(JSONObject adJson) throws JSONException {
		AdContent.Builder ad = AdContent.newBuilder();
		ad.setUintIcontentid(adJson.getLong("contentid"));
		ad.setUintDtstart(adJson.getLong("dtstart"));
		ad.setUintDtend(adJson.getLong("dtend"));
		ad.setStrSname(ByteString.copyFromUtf8(adJson.getString("name")));
		ad.setStrScontent(ByteString.copyFromUtf8(adJson.getString("content")));
		ad.setUintIscheduleid(adJson.getLong("scheduleid"));
		ad.setUintIshowtype(adJson.getLong("showtype"));
		ad.setUintIpaytype(adJson.getLong("paytype"));
		ad.setUintIproviderid(adJson.getLong("providerid"));
		ad.setUintIcustomerid(adJson.getLong("customerid"));
		ad.setUintIurltype(adJson.getLong("urltype"));
		ad.setStrSurl(ByteString.copyFromUtf8(adJson.getString("url")));
		ad.setStrSpicurlH(ByteString.copyFromUtf8(adJson.optString("picurl_h", "")));
		ad.setStrShashvalueH(ByteString.copyFromUtf8(adJson.optString("hashvalue_h", "")));
		ad.setStrSpicurlV(ByteString.copyFromUtf8(adJson.optString("picurl_v", "")));
		ad.setStrShashvalueV(ByteString.copyFromUtf8(adJson.optString("hashvalue_v", "")));
		ad.setStrPkgname(ByteString.copyFromUtf8(adJson.optString("pkgname", "")));
		ad.setUintIplan(adJson.optLong("plan", 0));
		ad.setUintIframe(adJson.optLong("frame", 0));
		ad.setStrSextend(ByteString.copyFromUtf8(adJson.optString("extend", "")));
		return ad.build();
	}
}

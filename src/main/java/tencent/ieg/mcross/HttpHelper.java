/*
 * Sends one byte array as an application/octet-stream POST and returns the response body. The
 * target URL is chosen in the constructor from the app_env property. Callers construct the helper
 * with the data, call executeRequest, and then read isNetError to tell a network or status failure
 * from success.
 */
package tencent.ieg.mcross;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 数据访问Http请求辅助类
 * 
 */
public class HttpHelper {

	/**
	 * Reset to false at the start of each executeRequest. It becomes true on a non-200 status, a
	 * ClientProtocolException or an IOException.
	 */
	private boolean mNetError;// 是否网络错误

	private String mTestEnvironmentUrl = "http://report-server.example/adCrossServer2/Report";

	private String mFormalEnvironmentUrl = "http://report-server.example/adCrossServer/Report";
	
	private DefaultHttpClient mClient;// http client
	private HttpPost mRequest;// http post request
	private byte[] mData;//发送的数据
	/**
	 * 20 000 ms, applied to both the socket read timeout and the connection timeout.
	 */
	private final int TIMEOUT = 1000 * 20;

	public HttpHelper(Context context,byte[] data) {
		super();
        String environment = PropertyFileUtil.readProperties(context, "app_env");
        // Only the exact value "app_test_env" selects the test URL; any other value, including
        // null, selects the formal URL.
        if("app_test_env".equals(environment)) {
        	mRequest = new HttpPost(mTestEnvironmentUrl);
        	Logger.e("ENVIRONMENT environment is " + environment);
        } else {
        	Logger.e("ENVIRONMENT environment is " + environment);
        	mRequest = new HttpPost(mFormalEnvironmentUrl);
        }

		mClient = new DefaultHttpClient();

		mClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
				TIMEOUT);

		mClient.getParams().setIntParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		mData = data;
	}

	public boolean isNetError() {
		return mNetError;
	}

	/**
	 * Returns the body bytes on status 200 and null otherwise. An UnsupportedEncodingException
	 * returns null while leaving mNetError false.
	 */
	public byte[] executeRequest() {

		mNetError = false;
		try {
			mRequest.setEntity(new ByteArrayEntity(mData));
			mRequest.setHeader("Content-type", "application/octet-stream");

			HttpResponse httpResponse = mClient.execute(mRequest);

			// Only exactly 200 counts as success, so any other 2xx status sets mNetError.
			if (httpResponse.getStatusLine().getStatusCode() == 200)// 数据访问成功
			{
				Logger.e("HttpHelper send http request success");
				return  EntityUtils.toByteArray(httpResponse.getEntity());
			} else {
				Logger.e("HttpHelper send http request fail");
				mNetError = true;

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			mNetError = true;
			e.printStackTrace();
		} catch (IOException e) {
			mNetError = true;
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Dialog that shows the first ad with a jump link in a WebView. Special json: links clicked inside
 * that page become click reports and downloads. The constructor wires the dismiss callback,
 * configures the WebView and fills adItemList; showScoreDialog then opens item 0's link, adding
 * cookie parameters for qq.com hosts. A failure during construction is only printed, which can
 * leave adItemList empty so that showScoreDialog does nothing.
 */
package com.tencent.adsdk.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.download.ADDownLoadManager;
import com.tencent.adsdk.stat.ReportEvent;
import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.UrlUtils;
import com.tencent.adsdk.view.ADShowResID;
import com.tencent.adsdk.view.GiftcenterObserver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreADDialog extends Dialog implements View.OnClickListener{

	/**
	 * Holds only ads with a non-empty jump link; item 0 is the one the page and the json: clicks
	 * act on.
	 */
	protected ArrayList<ADItem> adItemList = new ArrayList<ADItem>();

	private WebView mWebView;
	
	private Context mContext;

	public ScoreADDialog(Context context,int theme,ArrayList<ADParcelable> adParcelables,int loopTime,final GiftcenterObserver mObserver) {
		super(context, ADShowResID.getStyleScoreDlgTheme(context));
		try{
			setContentView(ADShowResID.getLayoutScoreView(context));
			mContext = context;
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mObserver != null) {
						mObserver.ADCloseCallback();
					}
				}
			});
			mWebView = (WebView)findViewById(ADShowResID.getIdScoreWebView(context));
			
			// JavaScript is enabled only on API levels 11 through 18, and on those levels the
			// three named interfaces are removed before any page loads.
			if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 19) {
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.removeJavascriptInterface("accessibility");
				mWebView.removeJavascriptInterface("accessibilityTraversal");
				mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			mWebView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean handled = false;
					// Handles json: links whose first domain match from getTopUrl, searched
					// anywhere in the string, is qq.com. For every other link it returns false and
					// the WebView loads it as usual.
					if (url.startsWith("json:") && getTopUrl(url).equals("qq.com")) {
						String proUrl = url.replace("json:", "");
						try {
							JSONObject jo = new JSONObject(proUrl);
							String jumpUrl = jo.optString("url");
							// A missing name makes getString throw JSONException, while a missing
							// url comes back from optString as an empty string.
							String name = URLDecoder.decode(jo.getString("name"));
							if(adItemList.size() > 0){
								reportADClickEvent(adItemList.get(0));
								ADItem adItem = adItemList.get(0);
								adItem.jumpUrl = jumpUrl;
								adItem.title = name;
								// A jump link of "-" means no download; any other link starts a
								// download only when it is http or https on a qq.com host.
								if(!jumpUrl.equals("-") && isQqHost(jumpUrl)){
									Toast.makeText(context, "开始下载" + name, Toast.LENGTH_SHORT).show();
									ADDownLoadManager.getInstance().downLoadAD(adItem);
								}
							}
							// True is returned here and in the catch, so the WebView never
							// navigates to the json: link itself, even when its JSON is malformed.
							handled = true;
						
						} catch (JSONException e) {
							e.printStackTrace();
							handled = true;
						}
					}
					return handled;
				}

			});
			dealData(adParcelables);
			
		}catch(Exception e){
			e.printStackTrace();

		}
	}
	
	/**
	 * Keeps the input order, drops entries with an empty jump link and builds each item with a
	 * null bitmap.
	 */
	private void dealData(ArrayList<ADParcelable> adParcelables){

		for(int i=0;i<adParcelables.size();i++){
			
			ADItem tmpItem = null;
			ADParcelable tmp = adParcelables.get(i);
			String url = tmp.getJumpUrl();

			if(!CommonUtil.ckIsEmpty(url)){
				 tmpItem = new ADItem(tmp.getContentId(),tmp.getSpaceId(),tmp.getJumpUrl(),tmp.getPayType(),
						   tmp.getShowType(), tmp.getiSpaceType(), null,
						   tmp.getProviderId(), tmp.getCustomerId(), tmp.getAppId(), tmp.getTitle(),
						   tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(), tmp.getSExtend());
			}
			
            if(tmpItem != null){
            	adItemList.add(tmpItem);
            }
		}
	}
	

	@Override
	public void onClick(View v) {
	}

	/**
	 * Sends one record with the item under "aditem" and the click type under "logType".
	 */
	private void reportADClickEvent(ADItem aditem){
		
		HashMap<String, Object> params =new HashMap<String,Object>();
		params.put("aditem",aditem);
		params.put("logType", ReportEvent.TYPE_AD_CLICK);
		
		ReportEvent.upload(mContext, params);
	}
	
	public void showScoreDialog(){
		// No ad with a jump link: there is no page to open.
		if(adItemList.isEmpty()){
			return;
		}
		show();
		String jumpUrl = adItemList.get(0).jumpUrl;
		if(!jumpUrl.equals("-")){
			HashMap<String, String> mCookie = ADManager.getInstance().getUserCookie();
			// The player's parameters go to qq.com pages alone.
			if(mCookie != null && isQqHost(jumpUrl)){
				jumpUrl += UrlUtils.getParams(mCookie);
			}
			mWebView.loadUrl(jumpUrl);
		}

	}
	
	private static boolean isQqHost(String link){
		Uri uri = Uri.parse(link);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if(scheme == null || host == null){
			return false;
		}
		if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)){
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("qq.com") || host.endsWith(".qq.com");
	}

	public static String getTopUrl(String url){

		Pattern p = Pattern.compile("(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)", 
		Pattern. CASE_INSENSITIVE);
		//正则表达式规则
		Matcher matcher = p.matcher(url);

		if(!matcher.find()){ //是否存在匹配的子字符串
			return "";
		}
		return matcher.group();
	}


}

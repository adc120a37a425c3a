/*
 * Shows a full-screen splash ad pager and closes itself after a delay, when the skip view is
 * tapped, or when a close broadcast arrives. onCreate inflates the layout, registers the close
 * receiver, and reads the screen orientation and pixel size. It then loads the home-page ad
 * position from ADManager. fillItemList keeps the entries that have a picture for the current
 * orientation, and initPagerView turns them into ADItems with bitmaps, taken from a soft-reference
 * cache or decoded from local files and scaled to the screen. onDestroy cancels the pending close,
 * stops auto-scroll, clears the lists and cache, and unregisters the receiver; the back key is
 * ignored.
 */
package com.tencent.adsdk.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.Logger;
import com.tencent.adsdk.view.ADPagerAdapter;
import com.tencent.adsdk.view.ADShowResID;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 开屏广告Activity
 * 
 */
public class ADActivity extends Activity {

	/**
	 * Pager that shows adItemList; onDestroy stops its auto-scroll and detaches its adapter.
	 */
	protected ADViewPager viewPager;
	
	private ImageView mSkipView;
	
	/**
	 * 广告图片在屏幕左边的相对距离
	 */
	private int	mMarginLeft = 0;

	/**
	 * 广告图片在屏幕上边的相对距离
	 */
	private int	mMarginTop = 0;

	/**
	 * 广告图片的宽度
	 */
	private int mBitmapWidth = 0;

	/**
	 * 广告图片的高度
	 */
	private int mBitmapHeight = 0;

	/**
	 * Screen size in pixels and orientation are captured in onCreate before initStartADList,
	 * because fillItemList and getScaledBitmap read them.
	 */
	private int			screenWidth;
	private int			screenHeight;
	private int			screenOrientation;
	private Handler	mHandler;

	/**
	 * Milliseconds before the handler closes the activity, taken from the intent.
	 */
	private long		mIntervalTime;

	private static final String TAG = "ADActivity";

	// 广播接收器
	private BroadCastADActivityReceiver adActivityReceiver;

	/**
	 * Entries built by fillItemList for the current orientation; they are the input of
	 * initPagerView.
	 */
	private ArrayList< ADParcelable > adParcelables = new ArrayList< ADParcelable >();

	/**
	 * Keyed by picture path; soft references let the garbage collector reclaim bitmaps under
	 * memory pressure, and getBitmapByPath drops entries whose bitmap is gone.
	 */
	public Map< String, SoftReference< Bitmap > > imageCache = new HashMap< String, SoftReference< Bitmap > >();

	protected ArrayList< ADItem > adItemList = new ArrayList< ADItem >();

	/**
	 * Auto-scroll interval copied from the ad position; zero or less leaves auto-scroll off.
	 */
	protected int mLoopTime					= 0;

	/**
	 * When true, fillItemList treats the ad list as empty.
	 */
	private boolean test						= false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化广播机制
		initBroadCastReceiver();

		// Resource IDs are looked up at runtime, and 0 means not found; a missing layout or pager
		// ID ends the activity before any content is set.
		int mainLayout = ADShowResID.getLayoutAdHomePage(this);
		int pagerLayoutId = ADShowResID.getIdAdHomepageViewPager(this);
		int skipViewId = ADShowResID.getIdAdHomepageViewText(this);
		if ((mainLayout == 0) || (pagerLayoutId == 0)) {
            finish();
            return;
        }
		setContentView(mainLayout);
		// The cast requires the layout's pager view to be an ADViewPager.
		viewPager = (ADViewPager) this.findViewById(pagerLayoutId);
		mSkipView = (ImageView) findViewById(skipViewId);

		try
		{
			// Applies a constant 0.8 alpha: zero duration plus fillAfter keeps the end state. Any
			// exception is only printed, so the screen still opens.
			AlphaAnimation animation = new AlphaAnimation(0.8f, 0.8f);
			animation.setDuration(0);
			animation.setFillAfter(true);
			mSkipView.startAnimation(animation);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (mSkipView != null)
		mSkipView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The pager ID can resolve while the inflated layout lacks that view, so the lookup result
		// is checked as well.
		if (viewPager == null) {
			Logger.e("ADActivity--onCreate():fail to findViewById viewPager...");
			this.finish();
			return;
		}

		screenOrientation = this.getResources().getConfiguration().orientation;

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// Must run after orientation and metrics are set, since picture choice and scaling depend
		// on them.
		initStartADList();

		// Defaults to 6000 ms when the intent has no interval_time extra.
		mIntervalTime = getIntent().getLongExtra("interval_time", 6000);
		Logger.d("ADActivity--mIntervalTime:" + mIntervalTime);
		
		// Any message closes the activity; onDestroy removes what 0 so a close cannot fire after
		// destruction.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				finish();
				return false;
			}
		});
		mHandler.sendEmptyMessageDelayed(0, mIntervalTime);
	}

	/**
	 * 创建"点击跳转"TextView
	 */
	@SuppressLint("NewApi")
	private void addTextView() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Places the label 400 px left of the bitmap's right edge. Example: margin 0 and width
		// 1080 give leftMargin 680; top margin 420 gives topMargin 540.
		layoutParams.leftMargin = mMarginLeft + mBitmapWidth - 400;
		layoutParams.topMargin = mMarginTop + 120;

		TextView view = new TextView(this);
		view.setText("点击跳转了");
		view.setTextSize(20);
		view.setBackgroundColor(Color.GRAY);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.addContentView(view, layoutParams);
		Logger.d("ADActivity--view width:" + view.getWidth() + ", view height:"
				+ view.getHeight() + ",marginleft:" + layoutParams.leftMargin
				+ ", marginTop:" + layoutParams.topMargin);
	}

	/**
	 * 广告数据初始化
	 */
	private void initStartADList() {
		try {
			// The manager is given this activity before the ad data is read.
			ADManager.getInstance().setADActivity(this);
			// A null result leaves the pager without an adapter, while the delayed close still
			// ends the activity.
			ADPosInfo adPosInfo = ADManager.getInstance().getADPosInfoListFromDBByTpe(ADType.HomePageAD);
			if (adPosInfo != null) {
				mLoopTime = adPosInfo.mPLoopTime;
				ArrayList<ADContentInfo> adInfoList = adPosInfo.mADList;
				fillItemList(adInfoList);
				// 把ADParcelable列表转换成ADItem列表
				initPagerView(adParcelables);
			}
		} catch (Exception e) {
			// Failures are only printed; the timer still closes the screen.
			e.printStackTrace();
		}
	}

	/**
	 * 将ADContentInfo列表转换成ADParcelable列表
	 * 
	 * @param adInfoList
	 */
	private void fillItemList(ArrayList<ADContentInfo> adInfoList) {
		// Cleared first so repeated calls do not duplicate entries.
		adParcelables.clear();
		if ((adInfoList.isEmpty()) || (test)) {
			Logger.e("ADActivity--ADInfoList is empty");
		} else {
			for (ADContentInfo adinfo : adInfoList) {
				ADParcelable tmp = new ADParcelable();
				// Only entries that got a picture for this orientation are kept.
				if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (adinfo.mPicUrl_H != null) {
						tmp.setiSpaceType(adinfo.mISpaceType);
						tmp.setContentId(adinfo.mcontentId);
						tmp.setPicPath(adinfo.mPicUrl_H);
						tmp.setJumpUrl(adinfo.mJumpUrl);
						tmp.setSpaceId(adinfo.mSpaceid);
						tmp.setSExtend(adinfo.mSExtend);
						tmp.setIFrame(adinfo.mIFrame);
						tmp.setIPlan(adinfo.mIPlan);
						tmp.setPayType(adinfo.mPayType);
						tmp.setShowType(adinfo.mShowType);
						tmp.setProviderId(adinfo.mProviderId);
						tmp.setCustomerId(adinfo.mCustomerId);
						tmp.setAppId(adinfo.mAppId);
						tmp.setTitle(adinfo.mTitle);
						tmp.setSchedualId(adinfo.miScheduleId);
					} else {
						Logger.e("ADActivity--pic url is null");
					}
				} else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
					if (adinfo.mPicUrl_V != null) {
						tmp.setiSpaceType(adinfo.mISpaceType);
						tmp.setContentId(adinfo.mcontentId);
						tmp.setPicPath(adinfo.mPicUrl_V);
						tmp.setJumpUrl(adinfo.mJumpUrl);
						tmp.setSpaceId(adinfo.mSpaceid);
						tmp.setSExtend(adinfo.mSExtend);
						tmp.setIFrame(adinfo.mIFrame);
						tmp.setIPlan(adinfo.mIPlan);
						tmp.setPayType(adinfo.mPayType);
						tmp.setShowType(adinfo.mShowType);
						tmp.setProviderId(adinfo.mProviderId);
						tmp.setCustomerId(adinfo.mCustomerId);
						tmp.setAppId(adinfo.mAppId);
						tmp.setTitle(adinfo.mTitle);
						tmp.setSchedualId(adinfo.miScheduleId);
					} else {
						Logger.e("ADActivity--pic url is null");
					}
				}
				// An entry is added only when its picture path passes CommonUtil.ckIsEmpty. When
				// no path was set, for example because the orientation was neither landscape nor
				// portrait, the entry is dropped.
				if (!CommonUtil.ckIsEmpty(tmp.getPicPath())) {
					adParcelables.add(tmp);
				}
			}
		}
	}

	/**
	 * 创建一个默认的ADParcelable
	 * 
	 * @return 广告信息Parcelable结构
	 */
	private ADParcelable blankADParcelable() {
		// Placeholder whose "blank.jpg" path initPagerView recognizes and maps to blankADItem.
		ADParcelable tmpParcelable = new ADParcelable();
		tmpParcelable.setiSpaceType(ADType.HomePageAD);
		tmpParcelable.setContentId(0);
		tmpParcelable.setPicPath("blank.jpg");
		tmpParcelable.setJumpUrl("http://download.example/upload/connAssitantDownload/upload/MobileAssistant_1.apk");
		tmpParcelable.setSpaceId(0);
		tmpParcelable.setSExtend("默认装配");
		tmpParcelable.setIFrame(0);
		tmpParcelable.setIPlan(0);

		tmpParcelable.setPayType(0);
		tmpParcelable.setShowType(0);
		tmpParcelable.setProviderId(0);
		tmpParcelable.setCustomerId(0);
		// Stays -1 when the manager's appid string is not a number.
		int appid = -1;
		try
		{
			appid = Integer.parseInt(ADManager.getInstance().appid);
		}
		catch(NumberFormatException e) {
		}
		tmpParcelable.setAppId(appid);
		tmpParcelable.setTitle("开屏广告");
		tmpParcelable.setSchedualId(0);
		return tmpParcelable;
	}
	
	/**
	 * 根据地址从图片缓存中获取图片
	 * 
	 * @param path
	 * @return 图片
	 */
	protected Bitmap getBitmapByPath(String path) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> softBitmap = imageCache.get(path);
		// Null means the path was never cached.
		if (softBitmap == null) {
			return null;
		}
		bitmap = softBitmap.get();
		// The bitmap was reclaimed, so the stale entry is removed and the next lookup for this
		// path returns null at once.
		if (bitmap == null) {
			imageCache.remove(path);
		}
		return bitmap;
	}

	/**
	 * 创建一个默认的ADItem
	 * 
	 * @return 广告信息结构
	 */
	private ADItem blankADItem() {
		Resources res = getResources();
		// Picks the default picture for the current orientation; a 0 ID is logged.
		int blankImage = ADShowResID.getAdHomePageDefaultPic(this, screenOrientation);
		if (blankImage == 0) {
			Logger.d("ADActivity--blankADItem():can not find resource");
		}
		Bitmap bitmap = BitmapFactory.decodeResource(res, blankImage);
		// Scaling also updates the size and margin fields.
		bitmap = getScaledBitmap(bitmap);
		return new ADItem(0, 0, "http://download.example/upload/connAssitantDownload/upload/MobileAssistant_1.apk", 0, 0, ADType.HomePageAD,
											bitmap, 0, 0, Integer.parseInt(ADManager.getInstance().appid), "开屏广告", 0, 0, 0, "默认装配");
	}

	/**
	 * 根据屏幕尺寸缩放图片
	 * 
	 * @param bitmap
	 *            原始bitmap
	 * @return 缩放后的bitmap
	 */
	private Bitmap getScaledBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int screenWidth = this.screenWidth;
			int screenHeight = this.screenHeight;
			// Compares aspect ratios. An image wider than the screen is fitted to the screen
			// width, otherwise to its height. Example: on a 1080x1920 screen (0.5625), a 1000x1000
			// image (1.0) becomes 1080x1080.
			float imageRate = (float) width / (float) height;
			float screenRate = (float) screenWidth / (float) screenHeight;
			if (imageRate > screenRate) {
				// The integer product is formed before dividing, so the result truncates toward
				// zero.
				bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth,
						(height * screenWidth / width), true);
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap,
						(width * screenHeight / height), screenHeight, true);
			}
			Logger.d("ADActivity--bitmap width:" + bitmap.getWidth()
					+ ", height:" + bitmap.getHeight());
			// Records the size and centering offsets of the latest scaled bitmap. In the example,
			// left margin 0 and top margin (1920-1080)/2 = 420; each call overwrites the previous
			// values.
			mBitmapWidth = bitmap.getWidth();
			mBitmapHeight = bitmap.getHeight();
			mMarginLeft = (screenWidth - mBitmapWidth) / 2;
			mMarginTop = (screenHeight - mBitmapHeight) / 2;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 将bitmap添加到图片cache
	 * 
	 * @param path
	 *            bitmap地址
	 * @param bitmap
	 */
	protected void addBitmapToCache(String path, Bitmap bitmap) {
		SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
		// Putting the same path again replaces the earlier entry.
		imageCache.put(path, softBitmap);
	}
	
	/**
	 * 根据地址从本地文件中获取bitmap
	 * 
	 * @param url
	 *            地址
	 * @return bitmap
	 */
	protected Bitmap getLoacalBitmap(String url) {
		try {
			// The url is a local file path opened directly.
			FileInputStream fis = new FileInputStream(url);
			// decodeStream returns null for undecodable data, and getScaledBitmap passes null
			// through.
			Bitmap bitmap = getScaledBitmap(BitmapFactory.decodeStream(fis));
			if (fis != null) {
				fis.close();
				fis = null;
			}
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file yields null, and initPagerView then skips that entry.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 传入的是本地的广告资源地址列表
	 * 
	 * @param list
	 */
	protected void initPagerView(ArrayList<ADParcelable> list) {
		adItemList.clear();

		// With an empty list the activity finishes; the loop runs no iterations and an empty
		// adapter is still set.
		if ((list == null) || (list.size() == 0)) {
			finish();
		}

		for (int i = 0; i < list.size(); i++) {
			ADParcelable tmp = list.get(i);
			String picPath = tmp.getPicPath();
			// 先查看图片缓存（内存缓存）
			ADItem tmpItem = null;
			if(CommonUtil.ckIsEmpty(picPath)){
				continue;
			}
			if (null != getBitmapByPath(picPath)) {
				tmpItem = new ADItem(tmp.getContentId(), tmp.getSpaceId(),
						tmp.getJumpUrl(), tmp.getPayType(),tmp.getShowType(),tmp.getiSpaceType(),getBitmapByPath(picPath), tmp.getProviderId(), tmp.getCustomerId(), tmp.getAppId(), tmp.getTitle(),tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(), tmp.getSExtend());
			} else if(picPath.equals("blank.jpg")) {
				tmpItem = blankADItem();
				addBitmapToCache(picPath,tmpItem.bitMap);
			} else {
				// 如果在cache中没有图片，则查看本地资源
				Bitmap bitmap = getLoacalBitmap(picPath);
				// Unreadable pictures are skipped, so adItemList can be shorter than the input
				// list.
				if(bitmap == null)continue;
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				
				addBitmapToCache(picPath, bitmap);
				tmpItem = new ADItem(tmp.getContentId(), tmp.getSpaceId(),
						tmp.getJumpUrl(), tmp.getPayType(),tmp.getShowType(),tmp.getiSpaceType(),bitmap, tmp.getProviderId(), tmp.getCustomerId(),
						tmp.getAppId(), tmp.getTitle(),tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(), tmp.getSExtend());
				// Uses the same ratio test as getScaledBitmap's width-fit branch; only freshly
				// decoded items get isWidthFill, while cache hits and the placeholder keep the
				// default.
				float imageRate = (float) imageWidth / imageHeight;
				float screenRate = (float) screenWidth / screenHeight;
				
				if (imageRate > screenRate) {
					// 图片宽度占满屏幕
					tmpItem.isWidthFill = true;
				}
			}
			adItemList.add(tmpItem);
		}

		ADPagerAdapter adapter = new ADPagerAdapter(this, adItemList,screenOrientation);
		// Looping is enabled only when there are at least two items.
		if (adItemList.size() > 1) {
			adapter.setLoopMode(true);
		} else {
			adapter.setLoopMode(false);
		}

		viewPager.setAdapter(adapter);
		
		// Auto-scroll starts only for a positive interval from the ad position.
		if (mLoopTime > 0)
		{
			viewPager.setInterval(mLoopTime);
			viewPager.startAutoScroll();
		}

		// Reports a show event for the initially visible page, and only when there is an item.
		if (adItemList.size() != 0) {
			adapter.reportADShowEvent(viewPager.getCurrentItem());
		}
	}

	/**
	 * The action string must match the one used by whoever broadcasts the close request. Each
	 * activity registers its own receiver and unRegisterReceiver removes that one.
	 */
	private void RegisterBroadCastReceiver() {
		IntentFilter ipfilter = new IntentFilter();
		ipfilter.addAction("com.adsdk.FinishADActivityReceiver");
		// Registered with the manager's broadcast manager; the receiver field must already be set.
		ADManager.getInstance().getBroadcastManager().registerReceiver(adActivityReceiver, ipfilter);
	}

	private void unRegisterReceiver() {
		// Removes the receiver registered by RegisterBroadCastReceiver.
		ADManager.getInstance().getBroadcastManager().unregisterReceiver(adActivityReceiver);
	}

	/**
	 * 初始化广播机制
	 */
	private void initBroadCastReceiver() {
		// Created and registered at the start of onCreate, before any early finish, so onDestroy
		// always has a registered receiver to remove.
		adActivityReceiver = new BroadCastADActivityReceiver();
		RegisterBroadCastReceiver();
	}

	/**
	 * 关闭开屏广告Activity广播接收器
	 * 
	 *
	 */
	public class BroadCastADActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the call when the timer or skip view has already started finishing.
			if (!getADActivity().isFinishing()) {
				getADActivity().finish();
			}
		}
	}

	// 获取当前Activity
	private Activity getADActivity() {
		// Gives the inner receiver the outer activity instance.
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销handler消息队列
		if (null != mHandler) {
			// Drops the pending close message so finish is not called after destruction.
			mHandler.removeMessages(0);
		}

		// 1.释放图片管理器，并停止轮询消息
		if (null != viewPager) {
			// Stops auto-scroll before detaching the adapter that holds adItemList.
			viewPager.stopAutoScroll();
			viewPager.setAdapter(null);
		}

		// 2.释放ArrayList
		if (null != adItemList) {
			adItemList.clear();
		}

		// 3.释放图片缓存数据
		if (null != imageCache) {
			// Only clears the map entries; the bitmaps themselves are not recycled here.
			imageCache.clear();
		}

		// 4.注销广播接收器
		unRegisterReceiver();
	}

	/**
	 * 屏蔽返回键
	 * 
	 */
	@Override
	public void onBackPressed() {
	}

}

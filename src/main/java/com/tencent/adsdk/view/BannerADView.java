/*
 * Builds a banner ad carousel from banner ad records in the ADManager database and attaches it to
 * the activity at the top or bottom. Each record becomes an ADItem holding the local picture for
 * the current orientation, scaled to the ADManager width, and the items feed an ADPagerAdapter on
 * an ADViewPager. The constructor's order matters: init creates the pager and reads the
 * orientation, getADdata builds the items and sets pic_height, assembleViewPager binds the
 * adapter, and addView uses pic_height as the layout height. A registered receiver reloads the
 * items on each refresh broadcast, and decoded bitmaps are shared through a soft-reference cache
 * keyed by file path.
 */
package com.tencent.adsdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.ad.ADContentInfo;
import com.tencent.adsdk.ad.ADItem;
import com.tencent.adsdk.ad.ADPosInfo;
import com.tencent.adsdk.ad.ADType;
import com.tencent.adsdk.ad.ADViewPager;
import com.tencent.adsdk.tool.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BannerADView {

	public static final int BannerTOP = 0;
	public static final int BannerBottom = 1;
	private Activity mActivity;
	/**
	 * Static, so it is shared by every instance: any constructor sets it and nothing here clears
	 * it, so onDestroy and the receiver check a flag that stays true once any banner was built.
	 */
	private static boolean is_init = false;
	private ADViewPager mviewpager;
	
	private ArrayList<ADContentInfo> adInfoList;
	private ArrayList<ADItem> adItemList;
	/**
	 * Configuration orientation value, read once in init; fillItemList builds items only for
	 * ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT.
	 */
	private int screenDir = 0;
	private double Wrate = 0;
	/**
	 * Auto-scroll interval from the position record; a value of zero or less leaves the pager
	 * without auto-scroll.
	 */
	private int mLoopTime;
	
	ADPagerAdapter adAdapter=null;
	/**
	 * Keyed by picture file path; soft references let the garbage collector reclaim bitmaps under
	 * memory pressure, after which getBitmapByPath drops the stale entry.
	 */
	public Map<String,SoftReference<Bitmap>> bannerImageCache=new HashMap<String,SoftReference<Bitmap>>();
	private int position;
	private boolean isNewestInfor = false;// 是否有最新资讯
	/**
	 * Each banner's own receiver, which its onDestroy unregisters.
	 */
	private BroadCastADViewReceiver adViewReceiver;
	
	/**
	 * Pixel height of the last scaled bitmap added to an item, used by addView as the pager
	 * height, so it stays 0 if no item was built first.
	 */
	private int pic_height = 0;

	public BannerADView(Context context,int position) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		this.mActivity = (Activity) context;
		this.position = position;
		init();
		is_init = true;
		getADdata();
		assembleViewPager();
		addView();
		// The pager is attached hidden; only show() makes it visible, and only when real items
		// exist.
		mviewpager.setVisibility(View.GONE);
		// 设置添加广告的广告位位置标志
		ADManager.getInstance().setBannerPosition(this.position);
	}
	
	private void init(){
		initViewPager();
		initBroadCastReceiver();
		screenDir = this.mActivity.getResources().getConfiguration().orientation;
	}
	
	private void RegisterBroadCastReceiver() {
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.adsdk.ADViewReceiver");

		ADManager.getInstance().getBroadcastManager().registerReceiver( adViewReceiver, filter1);
	}
	
	private void unRegisterReceiver(){
		ADManager.getInstance().getBroadcastManager().unregisterReceiver(adViewReceiver);
	}
	

	private void initBroadCastReceiver() {
		adViewReceiver = new BroadCastADViewReceiver();
		RegisterBroadCastReceiver();
	}
	
	/**
	 * On a null record or any exception the lists keep the empty instances from initViewPager, so
	 * assembleViewPager still gets a non-null list.
	 */
	private void getADdata(){
		try {
			// 读取banner类型的广告位信息
			ADPosInfo postADInfo = ADManager.getInstance().getADPosInfoListFromDBByTpe(ADType.BannerAD);
			if (postADInfo != null) {
				mLoopTime = postADInfo.mPLoopTime;
				//此处开始组装对应的广告数据
				adInfoList = postADInfo.mADList;
				adItemList =fillItemList(adInfoList);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initViewPager() {
		//创建viewpager
		mviewpager = new ADViewPager(this.mActivity);
		adInfoList = new ArrayList<ADContentInfo>();
		adItemList =new ArrayList<ADItem>();
	}
	
	/**
	 * Returns a new list and leaves adItemList untouched. Records whose picture cannot be decoded
	 * are skipped, and isNewestInfor ends false if the list comes out empty.
	 */
	private ArrayList<ADItem> fillItemList( ArrayList<ADContentInfo> ADInfoList){
		// 此处开始组装对应的广告数据
		ArrayList<ADItem> currentList = new ArrayList<ADItem>();
		if(!ADInfoList.isEmpty()){
			for (ADContentInfo adinfo : ADInfoList) {
				ADItem tmpItem = null;
				if (screenDir == Configuration.ORIENTATION_LANDSCAPE) {
					// A cache hit reuses a bitmap that was already scaled, so it is not scaled
					// again.
					if (getBitmapByPath(adinfo.mPicUrl_H )!= null) {//如果内存中有缓存
						tmpItem = new ADItem(adinfo.mcontentId, adinfo.mSpaceid,
								adinfo.mJumpUrl, adinfo.mPayType, adinfo.mShowType,
								adinfo.mISpaceType, getBitmapByPath(adinfo.mPicUrl_H),
								adinfo.mProviderId,adinfo.mCustomerId,adinfo.mAppId,adinfo.mTitle,adinfo.miScheduleId,adinfo.mIPlan,adinfo.mIFrame,adinfo.mSExtend);

						isNewestInfor = true;
					} else {
						// 在此处查看该图片有没有存在. 如果有该地址的内容, 则直接使用
						Bitmap bitmap = getLoacalBitmap(adinfo.mPicUrl_H);
						if (bitmap == null) {
							Logger.d("BannerADView bitmap is null");// 如果本地不存在，则跳过该广告项
							continue;
						}
						//为了适配,图片做伸缩
						double rate = (double) ADManager.getInstance().getWidth()
								/ (double) bitmap.getWidth();
						// Scales to the full ADManager width and keeps the aspect ratio, e.g.
						// width 1080 with a 540x200 picture gives rate 2.0 and a 1080x400 bitmap;
						// the int cast truncates the height.
						bitmap = Bitmap.createScaledBitmap(bitmap, ADManager
								.getInstance().getWidth(), (int) (bitmap
								.getHeight() * rate), true);
						// Cached under the unscaled path, so later calls with the same record,
						// such as a receiver refresh, hit the cache.
						addBitmapToCache(adinfo.mPicUrl_H, bitmap);
						isNewestInfor = true;
						tmpItem = new ADItem(adinfo.mcontentId, adinfo.mSpaceid,
								adinfo.mJumpUrl, adinfo.mPayType, adinfo.mShowType,
								adinfo.mISpaceType, bitmap, adinfo.mProviderId,adinfo.mCustomerId,adinfo.mAppId,adinfo.mTitle,adinfo.miScheduleId,adinfo.mIPlan,adinfo.mIFrame,adinfo.mSExtend);
					}
				} else if (screenDir == Configuration.ORIENTATION_PORTRAIT) {
					if (getBitmapByPath(adinfo.mPicUrl_V) != null) {// 如果内存中有缓存
						tmpItem = new ADItem(adinfo.mcontentId, adinfo.mSpaceid,
								adinfo.mJumpUrl, adinfo.mPayType, adinfo.mShowType,
								adinfo.mISpaceType, getBitmapByPath(adinfo.mPicUrl_V),
								adinfo.mProviderId,adinfo.mCustomerId,adinfo.mAppId,adinfo.mTitle,adinfo.miScheduleId,adinfo.mIPlan,adinfo.mIFrame,adinfo.mSExtend);

						isNewestInfor = true;
					} else {
						// 在此处查看该图片有没有存在. 如果有该地址的内容, 则直接使用
						Bitmap bitmap = getLoacalBitmap(adinfo.mPicUrl_V);
						if (bitmap == null) {
							Logger.d("BannerADView bitmap is null");// 如果本地不存在，则跳过该广告项
							continue;
						}
						//图片也需要一个伸缩
						double rate = (double) ADManager.getInstance().getWidth()
								/ (double) bitmap.getWidth();
						bitmap = Bitmap.createScaledBitmap(bitmap, ADManager
								.getInstance().getWidth(), (int) (bitmap
								.getHeight() * rate), true);
						addBitmapToCache(adinfo.mPicUrl_V, bitmap);
						tmpItem = new ADItem(adinfo.mcontentId, adinfo.mSpaceid,
								adinfo.mJumpUrl, adinfo.mPayType, adinfo.mShowType,
								adinfo.mISpaceType, bitmap, adinfo.mProviderId,adinfo.mCustomerId,adinfo.mAppId,adinfo.mTitle,adinfo.miScheduleId,adinfo.mIPlan,adinfo.mIFrame,adinfo.mSExtend);
						isNewestInfor = true;
					}
				}
				currentList.add(tmpItem);
				// 记录图片高度，用于布局
				pic_height = tmpItem.bitMap.getHeight();
				Logger.d("BannerADView fillItemList pic_height =" + pic_height);
			}
		}
		if (currentList.isEmpty()) {
			Logger.d("BannerADView blankADItem");
			isNewestInfor = false;
		}
		return currentList;
	}
	public void onDestroy(){
		if(is_init){
			unRegisterReceiver();
		}
		// 中止自动轮播并解除adapter
		if (mviewpager != null) {
			mviewpager.stopAutoScroll();
			mviewpager.setAdapter(null);
		}
		if (adItemList != null) {
			adItemList.clear();
		}
	}
	/**
	 * Fallback item built from the default resource picture for the orientation, scaled like the
	 * real ones. Its title is the value that show() and the receiver test to recognise this
	 * placeholder. It also hides the banner and updates pic_height.
	 */
	private ADItem blankADItem() {
		// 返回一个默认的空白广告数据，用于取代相关的广告图片
		hide();
		Resources res = this.mActivity.getResources();
		int id = ADShowResID.getAdBannerDefaultPic(this.mActivity, screenDir);
		// A zero id means the lookup found nothing; that case is only logged here.
		if (id == 0) {
			Logger.d("BannerADView can not find resource");
		}
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		if (bitmap == null) {
			Logger.d("BannerADView bitmap is null");
		}
		double rate = (double) ADManager.getInstance().getWidth()
				/ (double) bitmap.getWidth();
		bitmap = Bitmap.createScaledBitmap(bitmap, ADManager
				.getInstance().getWidth(), (int) (bitmap
				.getHeight() * rate), true);
		ADItem tmpItem = new ADItem(
				0,
				0,
				// 点击进入的默认路径
				"http://download.example/upload/assistant_1.apk",
				0, 0, ADType.BannerAD, bitmap, 0,0, Integer.parseInt(ADManager.getInstance().appid),"应用宝",
				0, 0, 0,"默认装配");
		
		Logger.d("BannerADView blankADItem tmpItem =" + tmpItem);
		
		// 记录图片高度，用于布局
		pic_height = tmpItem.bitMap.getHeight();
		Logger.d("BannerADView blankADItem pic_height =" + pic_height);
		
		return tmpItem;
	}

	/**
	 * Returns null both for a path never cached and for one whose bitmap was reclaimed; in the
	 * second case the empty reference is removed from the map.
	 */
	public Bitmap getBitmapByPath(String path) {
		SoftReference<Bitmap> softBitmap = bannerImageCache.get(path);
		Bitmap bitmap = null;
		if (softBitmap == null) {
			return bitmap;
		} else {
			bitmap = softBitmap.get();
			if (bitmap == null) {
				bannerImageCache.remove(path);
			}
		}
		return bitmap;
	}

	public void addBitmapToCache(String path, Bitmap bitmap) {
			SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
					bitmap);
			// Replaces any earlier entry for the same path.
			bannerImageCache.put(path, softBitmap);
	}

	private void assembleViewPager() {
		adAdapter= new ADPagerAdapter(this.mActivity, adItemList,
				screenDir);
		adAdapter.setLoopMode(false);
		mviewpager.setAdapter(adAdapter);
		// With no items the pager gets no interval, auto-scroll or page listener.
		if (adItemList.size() != 0) {
			if (mLoopTime > 0) {
				mviewpager.setInterval(mLoopTime);
				mviewpager.startAutoScroll();
			}
			// Starts far from index 0 on a multiple of the item count, e.g. 4 items give
			// 1073741823 - 3 = 1073741820, which is 0 modulo 4, so paging works in both
			// directions.
			mviewpager.setCurrentItem(1073741823
					- 1073741823 % adItemList.size());
			
			// The first page is reported here because the listener is set after setCurrentItem and
			// so never sees this selection.
			adAdapter.reportADShowEvent(mviewpager.getCurrentItem());
			mviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				// 选中新页面时上报展示事件
				@Override
				public void onPageSelected(int pos) {
					adAdapter.reportADShowEvent(pos);
				}
			});
		}
	}

	private void addView(){
		// Only BannerTOP and BannerBottom set a gravity; any other position keeps the default.
		LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,pic_height);
		if(position == BannerBottom)
			layoutParams.gravity = Gravity.BOTTOM;
		if(position == BannerTOP)
			layoutParams.gravity = Gravity.TOP;
		if(mviewpager!= null){
			// addContentView throws IllegalStateException for a view that already has a parent, so
			// the pager is detached first.
			ViewGroup pr = (ViewGroup) mviewpager.getParent();
			if (pr != null) {
				pr.removeView(mviewpager);
			}
		}
		Logger.d("BannerADView addView");
		mActivity.addContentView(mviewpager, layoutParams);
	}
	public void show() {
		mviewpager.setVisibility(View.GONE);
		// Visible only when items were built and the first adapter item is not the blankADItem
		// placeholder title.
		if(isNewestInfor&&   !"应用宝".equals( adAdapter.getData().get(0).title  ) ){
			mviewpager.setVisibility(View.VISIBLE);
		}else{
			mviewpager.setVisibility(View.GONE);
		}
		
	}

	public void hide() {
		mviewpager.setVisibility(View.GONE);
	}
	 /** 
     * 加载本地图片 
     * @param url 
     * @return bitmap 
     */  
    private Bitmap getLoacalBitmap(String url) {  
        // The argument is a file path; a missing file raises FileNotFoundException, which is
        // logged and yields null, and undecodable data also leaves null.
        Bitmap bitmap=null;
        try {  
            FileInputStream fis = new FileInputStream(url);  
            bitmap= BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
		return bitmap;  
    }
	/**
	 * On each refresh broadcast it rebuilds the items from the database and replaces the adapter's
	 * data in place. An empty result also clears the adapter. A new positive interval that differs
	 * from mLoopTime restarts auto-scroll with it.
	 */
	public class BroadCastADViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (is_init) {
				ADPosInfo postADInfo = ADManager
						.getInstance()
						.getADPosInfoListFromDBByTpe(ADType.BannerAD);
				if (postADInfo != null) {
					//此处开始组装对应的广告数据
					ArrayList<ADItem> currentADItemList = fillItemList(postADInfo.mADList);
					// Skips the update when the only item is the placeholder title from
					// blankADItem.
					if (!(currentADItemList.size() == 1 &&  "应用宝".equals( currentADItemList.get(0).title  ) )) {// 非默认的空白广告
						if (adAdapter != null) {
							adAdapter.getData().clear();
							adAdapter.getData().addAll(currentADItemList);
							adAdapter.notifyDataSetChanged();
						}
						int loopTime = postADInfo.mPLoopTime;
						//此处视条件是否更新展示时间。
						if (mviewpager != null && loopTime > 0
								&& loopTime != mLoopTime) {
							mviewpager.setInterval(loopTime);
							mviewpager.startAutoScroll();
						}
					}
				}
			}
		}
	}
	//暴露接口给外部进行调用,刷新banner的展示数据
	public void updateBannerADView(){
		// Only redraws from the adapter's current data; it does not reload from the database.
		adAdapter.notifyDataSetChanged();
	}
}

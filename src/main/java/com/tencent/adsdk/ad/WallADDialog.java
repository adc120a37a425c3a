/*
 * Builds the ad wall dialog, which lists ad images in a ListView with a close button. initDialog
 * loads the layout and sets the window width to 80% of one screen dimension. It then makes the
 * close button partly transparent and fills the list through initPagerView when there are ads.
 * initPagerView builds ADItems from cached bitmaps, from a built-in blank picture, or from newly
 * loaded bitmaps scaled to the orientation. It binds them to an ADWallAdapter and reports one show
 * event for the whole list.
 */
package com.tencent.adsdk.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.Logger;
import com.tencent.adsdk.view.ADShowResID;
import com.tencent.adsdk.view.ADWallAdapter;
import com.tencent.adsdk.view.WallObserver;

import java.util.ArrayList;

/**
 * 广告墙插屏
 *
 */
public class WallADDialog extends ADDialog implements View.OnClickListener {

	/**
	 * Set only when there are ads to show.
	 */
	private ListView mListView;
	private ImageView close_button;
	private WallObserver mObserver;
	/**
	 * Fraction of the screen height each image takes in landscape.
	 */
	public static final double spotRateH = 0.2;
	/**
	 * Fraction of the screen width for the window and for images in portrait; landscape also uses
	 * it to size the window.
	 */
	public static final double spotRateV = 0.8;

	public WallADDialog(Context context, int theme,
			ArrayList<ADParcelable> adParcelables, int nTime,
			WallObserver observer) {
		super(context, theme, adParcelables, nTime);
		mObserver = observer;
	}

	@SuppressLint("NewApi")
	@Override
	protected boolean initDialog() {
		// Read once; the window size, bitmap scaling and the adapter all depend on it.
		screenDir = mActivity.getResources().getConfiguration().orientation;
		//获取自己布局中的资源
		int layoutId = ADShowResID.getLayoutAdWallInsertShow(mActivity);
		int close_buttonId = ADShowResID.getIdAdCloseBtn(mActivity);
		int lisViewID = ADShowResID.getIdAdWallListView(mActivity);
		// Missing layout or close button ids stop setup before any content is set.
		if(layoutId == 0 || close_buttonId == 0){
			Logger.e("cloud.wall,fail to find adShowDialog resource layout,close_button...");
			return false;
		}
		//设置自定义dialog的布局
		setContentView(layoutId);
		//窗口屏幕适配
		Window dialogWindow = getWindow();
		// In landscape the window width is based on the screen height; in portrait it is based on
		// the screen width.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		if(screenDir == Configuration.ORIENTATION_LANDSCAPE){
			lp.width = (int)(ADManager.getInstance().getHeight()*spotRateV);
		}else if(screenDir == Configuration.ORIENTATION_PORTRAIT){
			lp.width = (int)(ADManager.getInstance().getWidth()*spotRateV);
		}
		dialogWindow.setAttributes(lp);
		//初始化关闭按钮
		close_button = (ImageView) findViewById(close_buttonId);
		//设置透明度为70%
		try {
			// A zero-length animation with fillAfter leaves the button drawn at 0.7 alpha. A
			// failure here is caught so that setup goes on.
			AlphaAnimation animation = new AlphaAnimation(0.7f, 0.7f);
			animation.setDuration(0);
			animation.setFillAfter(true);
			close_button.startAnimation(animation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Closing notifies the observer, when there is one, before the dialog is dismissed.
		close_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mObserver!=null){
					mObserver.WallADCloseCallback();
				}
				dismiss();
			}
		});
		//初始化listview
		if(mSize > 0){
			// A missing list view fails setup only when there are ads to list; with none, the
			// dialog still shows with its close button.
			if(lisViewID == 0){
				Logger.e("cloud.wall,fail to find listview resource lisViewID...");
				return false;
			}
			mListView = (ListView)findViewById(lisViewID);
			if(mListView == null){
				Logger.e("cloud.wall,fail to findViewById lisViewID...");
				return false;
			}
			initPagerView(mSize, adParcelables);
		}
		return true;
	}

	/**
	 * 将图片列表添加到ListView
	 * @param size 列表中图片个数 
	 * @param adParcelables 图片信息
	 */
	@Override
	protected void initPagerView(int size, ArrayList<ADParcelable> adParcelables) {
		// A null list or a non-positive size leaves the list view with no adapter.
		if(adParcelables == null || size <= 0){
			return;
		}
		// Any exception skips just that ad, so the remaining ads are still listed.
		for(int i=0; i<size; i++){
			try{
				ADParcelable tmp = adParcelables.get(i);
				String picPath = tmp.getPicPath();
				//判断图片路径是否为空
				if(CommonUtil.ckIsEmpty(picPath)){
					continue;
				}
				//判断bitmap缓存中是否存在，存在的话不需要重新绘制bitmap
				if(getBitmapByPath(picPath) != null){ 
					// A cached bitmap is reused as is, because only scaled bitmaps go into the
					// cache.
					ADItem tmpItem = new  ADItem(tmp.getContentId(), tmp.getSpaceId(),
							tmp.getJumpUrl(), tmp.getPayType(),
							tmp.getShowType(), tmp.getiSpaceType(), getBitmapByPath(picPath), tmp.getProviderId(), tmp.getCustomerId(),
							tmp.getAppId(), tmp.getTitle(), tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(),tmp.getSExtend());
					adItemList.add(tmpItem);
					continue;
					//路径为blank.jpg时使用默认的本地资源
				}else if(picPath.equals("blank.jpg")){
					// The name "blank.jpg" uses the built-in blank picture in place of a loaded
					// image.
					ADItem tmpItem = blankADItem();
					addBitmapToCache(picPath, tmpItem.bitMap);
					adItemList.add(tmpItem);
					continue;
				}
				// A bitmap that fails to load is logged and its ad is left out.
				Bitmap bitmap = getLoacalBitmap(picPath);
				if(bitmap == null){ 
					Logger.e("WallADDdialog bitmap is null");
					continue;
				}
				//根据屏幕方向进行缩放，缓存以图片路径为key，bitmap为value的键值；
				if(screenDir == Configuration.ORIENTATION_LANDSCAPE){
					// In landscape each image is scaled to 20% of the screen height, with the
					// width following. For example, a 1000-pixel height and a 500x100 bitmap give
					// a rate of 2.0, so the result is 1000x200.
					double Wrate = (ADManager.getInstance().getHeight() * spotRateH) / (double) bitmap.getHeight();
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * Wrate), (int)(ADManager.getInstance().getHeight()*spotRateH), true);
					addBitmapToCache(picPath, bitmap);
				}else if(screenDir == Configuration.ORIENTATION_PORTRAIT){
					// In portrait each image is scaled to 80% of the screen width, with the height
					// following at the same ratio.
					double Hrate = (ADManager.getInstance().getWidth() * spotRateV) / (double) bitmap.getWidth();
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)(ADManager.getInstance().getWidth()*spotRateV), (int) (bitmap.getHeight() * Hrate), true);
					addBitmapToCache(picPath, bitmap);
				}
				//把创建好的bitmap创建为itemView的数据
				ADItem tmpItem = new  ADItem(tmp.getContentId(), tmp.getSpaceId(),
						tmp.getJumpUrl(), tmp.getPayType(),
						tmp.getShowType(), tmp.getiSpaceType(), bitmap, tmp.getProviderId(), tmp.getCustomerId(),
						tmp.getAppId(), tmp.getTitle(), tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(), tmp.getSExtend());
				// In any other orientation the bitmap is added unscaled and is not cached.
				adItemList.add(tmpItem);
			}catch(Exception e){
				// Skips only the failing ad.
				e.printStackTrace();
				continue;
			}
		}
		try{
			//内容都有了，开始绑定布局
			final ADWallAdapter adapter = new ADWallAdapter(mActivity, adItemList, screenDir);
			// The adapter is set even when no items survived, so the list appears empty.
			mListView.setAdapter(adapter);
			//曝光上报调用
			if(adItemList.size() != 0){
				// A single show event covers the whole list and is sent only when there are items.
				adapter.reportADShowEvent();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 空白填充广告条
	 */
	private ADItem blankADItem(){
		Resources res = mActivity.getResources();
		Bitmap bitmap = null;
		int id = 0;
		if(screenDir == Configuration.ORIENTATION_LANDSCAPE){
			// Both orientations use the same resource lookup; only the scaling that follows
			// differs.
			id = ADShowResID.getWallBlankPicV(mActivity);
			if(id == 0){
				Logger.d("WallADDialog can not find blankSpotPic resource");
			}
			bitmap = BitmapFactory.decodeResource(res, id);
			if(bitmap==null){
				Logger.d("WallADDialog blankSpot bitmap is null");
			}
			// Scaled by the same landscape rule as loaded images, so the blank picture matches the
			// other rows.
			double Wrate = (ADManager.getInstance().getHeight() * spotRateH) / (double) bitmap.getHeight();
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * Wrate), (int)(ADManager.getInstance().getHeight()*spotRateH), true);
		}else if(screenDir == Configuration.ORIENTATION_PORTRAIT){
			id = ADShowResID.getWallBlankPicV(mActivity);
			if(id == 0){
				Logger.d("WallADDialog can not find blankSpotPic resource");
			}
			bitmap = BitmapFactory.decodeResource(res, id);
			if(bitmap==null){
				Logger.d("WallADDialog blankSpot bitmap is null");
			}
			
			// Scaled by the same portrait rule as loaded images.
			double Hrate = (ADManager.getInstance().getWidth() * spotRateV) / (double) bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(ADManager.getInstance().getWidth()*spotRateV), (int) (bitmap.getHeight() * Hrate), true);
		}
		// parseInt throws on a non-numeric appid, and the caller's catch skips this item.
		return new ADItem(0, 0,"http://download.sj.qq.com/upload/connAssitantDownload/upload/MobileAssistant_1.apk", 0,0,ADType.Wall_InsertAD, bitmap,0,0,Integer.parseInt(ADManager.getInstance().appid),"应用宝", 0, 0, 0,"默认装配");
	}
}

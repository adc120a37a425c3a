/*
 * Pause-screen ad dialog. initDialog loads the layout and hooks the close button to the observer,
 * then hands off to initPagerView when there are ads and a pager view. initPagerView turns each
 * parcelable with a picture path into an ADItem with a bitmap and feeds the items to an
 * ADPagerAdapter. It starts auto-scrolling when mLoopTime is positive and reports a show event for
 * the first page and for each page selected later. getScaledBitmap fits each picture inside 80% of
 * the screen size given by ADManager, keeping its aspect ratio.
 */
package com.tencent.adsdk.ad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.Logger;
import com.tencent.adsdk.view.ADPagerAdapter;
import com.tencent.adsdk.view.ADShowResID;
import com.tencent.adsdk.view.SpotObserver;

import java.util.ArrayList;

public class SpotADDialog extends ADDialog implements View.OnClickListener {

	private ImageView close_button;

	private SpotObserver mObserver;

	private final static double spotRate = 0.8;


	public SpotADDialog(Context context,int theme,ArrayList<ADParcelable> adParcelables,int loopTime,SpotObserver mObserver){
		super(context,theme,adParcelables,loopTime);
		this.mObserver = mObserver;
	}


	@Override
	protected boolean initDialog(){

        // Read first because both picture scaling and the default picture depend on the
        // orientation.
        screenDir               = mActivity.getResources().getConfiguration().orientation;
		int layoutId            = ADShowResID.getLayoutAdPauseInsertShow(mActivity);
		int close_buttonId      = ADShowResID.getIdAdCloseBtn(mActivity);
		int viewPagerId         = ADShowResID.getIdAdViewPager(mActivity);

		// A zero id is taken as a missing resource and fails the dialog; a zero pager id only
		// skips the pages.
		if(layoutId == 0 || close_buttonId == 0){
			Logger.e("SpotADDialog,"+ "fail to find adShowDialog resource layout,close_button...");
			return false;
		} else{
            setContentView(layoutId);
			close_button = (ImageView)findViewById(close_buttonId);
			close_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mObserver!=null){
						mObserver.PauseADCloseCallback();
					}
					dismiss();
				}
			});
        }

		// With no ads or no pager id the dialog still reports success, just without pages.
		if(mSize > 0 && viewPagerId != 0){
			viewPager = (ADViewPager)findViewById(viewPagerId);
			if(viewPager == null){
				Logger.e("SpotADDialog,fail to findViewById viewPager...");
				return false;
			}

			if(viewPager != null){
				initPagerView(mSize,adParcelables);
			}
		}
		return true;
	}

	/**
     *
     * @param mSize
     * @param adParcelables
     */
	@Override
	protected void initPagerView(int mSize,ArrayList<ADParcelable> adParcelables){

		Bitmap	 bmp    = null;
        final ADPagerAdapter adapter;

		try{
            if(adParcelables == null || mSize <= 0){ return;}

			// mSize must not exceed adParcelables.size(), or get throws and the catch ends setup
			// with no adapter set.
			for(int i = 0;i < mSize;i++){
				ADItem tmpItem = null;

				ADParcelable tmp = adParcelables.get(i);
				String path = tmp.getPicPath();
				
				// Entries without a picture path are dropped, so the pager may hold fewer items
				// than mSize.
				if(CommonUtil.ckIsEmpty(path)){
					continue;
				}

				// A bitmap that getBitmapByPath already returns is used as is, without further
				// scaling; the lookup runs a second time for the constructor.
				if(null != getBitmapByPath(path)){
					tmpItem = new ADItem(tmp.getContentId(),tmp.getSpaceId(),tmp.getJumpUrl(),tmp.getPayType(),
							   tmp.getShowType(), tmp.getiSpaceType(), getBitmapByPath(path),
							   tmp.getProviderId(), tmp.getCustomerId(), tmp.getAppId(), tmp.getTitle(),
							   tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(), tmp.getSExtend());
					 
					adItemList.add(tmpItem);
					continue;
				}

                /**
                 * 默认广告
                 */
				if(path.equals("pause_blank.jpg")){
					tmpItem = blankADItem();

					addBitmapToCache(path, tmpItem.bitMap);
					adItemList.add(tmpItem);
					continue;
				}

                bmp = getLoacalBitmap(path);
				if(bmp == null){
					Logger.e("SpotADDialog,bitmap is null");
					continue;
				}

				bmp = getScaledBitmap(bmp,screenDir);
				
				addBitmapToCache(path, bmp);

				tmpItem = new ADItem(tmp.getContentId(),tmp.getSpaceId(),tmp.getJumpUrl(),tmp.getPayType(),
						   tmp.getShowType(), tmp.getiSpaceType(), bmp,
						   tmp.getProviderId(), tmp.getCustomerId(), tmp.getAppId(), tmp.getTitle(),
						   tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(), tmp.getSExtend());
				
				adItemList.add(tmpItem);

			}

			adapter = new ADPagerAdapter(mActivity,adItemList,screenDir);
			
			// Loop mode is turned on only with two or more items, so a single ad does not wrap.
			if(adItemList.size() > 1){
				adapter.setLoopMode(true);
			}else{
				adapter.setLoopMode(false);
			}

			viewPager.setAdapter(adapter);
			// mLoopTime becomes the pager's interval in milliseconds; zero or less leaves the
			// pager still.
			if(mLoopTime > 0){
				viewPager.setInterval(mLoopTime);
				viewPager.startAutoScroll();
			}

			if(adItemList.size() != 0){
				// The page already on screen is reported here, because the listener set next only
				// sees later page changes.
				adapter.reportADShowEvent(viewPager.getCurrentItem());
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int pos) {
						adapter.reportADShowEvent(pos);	
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}


    /**
     * 缩放比例图片
     * @param bitmap
     * @param screenDir
     * @return
     */
	private Bitmap getScaledBitmap(Bitmap bitmap,int screenDir){

		// Example with a 1080x1920 screen (ratio 0.5625): a 600x400 picture (1.5) is wider, so
		// Vrate = 0.8*1080/600 = 1.44 and it becomes 864x576. A 400x800 picture (0.5) is narrower,
		// so Hrate = 0.8*1920/800 = 1.92 and it becomes 768x1536. Either way it fits within 80% of
		// both screen sides.
		float bitmapRat = (float)bitmap.getWidth()/(float)bitmap.getHeight();
		float screenRat = (float)ADManager.getInstance().getWidth()/(float)ADManager.getInstance().getHeight();

        Logger.d("SpotADDialog,bitmapRat：" + bitmapRat + "screenRat:" + screenRat);

        if (bitmapRat < screenRat){
            Logger.d("SpotADDialog," + "往竖向拉，竖向先先充满80%");
            double Hrate   = spotRate*ADManager.getInstance().getHeight()/bitmap.getHeight();
            bitmap         = Bitmap.createScaledBitmap(bitmap,
                                (int)(bitmap.getWidth()*Hrate),
                                (int)((double)ADManager.getInstance().getHeight()*spotRate),
                                true
                            );
        }else if(bitmapRat >= screenRat){
            Logger.d("SpotADDialog," + "往横向拉，横向先先充满80%");
            Logger.d("SpotADDialog," + "bitmapWidth：" + bitmap.getWidth() + "bitmapHeight:" + bitmap.getHeight());
            double Vrate   = spotRate*ADManager.getInstance().getWidth()/bitmap.getWidth();
            bitmap         = Bitmap.createScaledBitmap(bitmap,
                                            (int)((double)ADManager.getInstance().getWidth()*spotRate),
                                            (int)(bitmap.getHeight()*Vrate),
                                            true
                                        );
            Logger.d("SpotADDialog,"+ "bitmapWidthnow：" + bitmap.getWidth() + "bitmapHeightnow:" + bitmap.getHeight());
        }
		return bitmap;
	}
	
	/**
	 * Builds the fallback ad from the orientation's default picture, scaled like the others, with
	 * zero ids, a fixed link and title, and the app id from ADManager. A non-numeric appid makes
	 * parseInt throw, which ends setup through initPagerView's catch.
	 */
	private ADItem blankADItem(){
		Resources res               = mActivity.getResources();
		int id                      = ADShowResID.getAdSpotDefaultPic(mActivity, screenDir);
		// Missing resources are only logged; the steps below still run with what was found.
		if(id == 0){
			Logger.d("can not find blankSpotPic resource");
		}
		Bitmap bitmap               = BitmapFactory.decodeResource(res, id);
		if(bitmap == null){
			Logger.d("Logger.kSpot bitmap is null");
		}
		bitmap                      = getScaledBitmap(bitmap,screenDir);
		return new ADItem(0,0,"http://download.sj.qq.com/upload/connAssitantDownload/upload/MobileAssistant_1.apk",0,
											  0,ADType.Pause_InsertAD,bitmap,0,0,Integer.parseInt(ADManager.getInstance().appid),
											  "应用宝",0,0,0,"默认装配");
	}

}

/*
 * Builds the exit dialog, which shows ad images in a paging view above a cancel button and an exit
 * button. initDialog loads the layout and calls scaleDialog, which sizes the window and rescales
 * the image area, bottom bar and button margins by scaleRate. Once the window gains focus,
 * scaleWidget applies the same scaleRate to the stroke view, the pager and the gap view.
 * initPagerView turns each ad into an ADItem, using the bitmap cache or scaling a newly loaded
 * bitmap with getScaledBitmap. It then binds the items to the pager and reports a show event for
 * each page displayed.
 */
package com.tencent.adsdk.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.tool.CommonUtil;
import com.tencent.adsdk.tool.DensityUtil;
import com.tencent.adsdk.tool.Logger;
import com.tencent.adsdk.view.ADPagerAdapter;
import com.tencent.adsdk.view.ADShowResID;
import com.tencent.adsdk.view.StopObserver;

import java.util.ArrayList;

/**
 * 退出插屏
 *
 */
public class StopADDialog extends ADDialog{
	//自定义插屏广告图片的缩放比例
	private double scaleRate;
	/**
	 * Fraction of the screen that the dialog and ad bitmaps fill: the height in landscape and the
	 * width in portrait. getScaledBitmap uses the same value, so scaled images match the window
	 * size.
	 */
	public static final double stopRate = 0.80;
	private FrameLayout imgLayout;
	private LinearLayout dlgBottom;
	private LinearLayout buttonLayout;
	private View gapView;
	private Button cancel;
	private Button exit;

	/**
	 * Sized in scaleWidget to cover the scaled image area.
	 */
	private View strokeView;
	/**
	 * Set once scaleWidget has run: it scales the sizes it reads, so it runs only once.
	 */
	private boolean widgetScaled;
	/**
	 * May be null; both button handlers check it before calling back.
	 */
	private StopObserver mObserver;

	public StopADDialog(Context context, int theme,
						ArrayList<ADParcelable> adParcelables, int nTime,
						StopObserver observer) {
		super(context, theme, adParcelables, nTime);
		mObserver = observer;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected boolean initDialog() {
		// Read once here; scaleDialog, initPagerView and the adapter all branch on this value.
		screenDir = mActivity.getResources().getConfiguration().orientation;
		//获取自己布局中的资源
		int layoutId = ADShowResID.getLayoutAdStopTwoShow(mActivity);
		int imgDlgId = ADShowResID.getDlgImgLayout(mActivity);
		int dlgbottomId = ADShowResID.getDialogBottomLayout(mActivity);
		int buttonLayoutId = ADShowResID.getButtonLayout(mActivity);
		int gapViewId = ADShowResID.getDlgView(mActivity);
		int strokeViewId = ADShowResID.getDlgStrokeView(mActivity);
		int viewPagerId = ADShowResID.getIdAdViewPager(mActivity);
		int cancelId = ADShowResID.getIdAdViewBtnCancel(mActivity);
		int exitId = ADShowResID.getIdAdViewBtnExit(mActivity);
		// Only these three ids are required; the view pager is optional and is checked further
		// down.
		if (layoutId == 0 || cancelId == 0 || exitId == 0) {
			return false;
		}
		//设置自定义dialog的布局
		setContentView(layoutId);
		// These three views must be found before scaleDialog, because it reads and rewrites their
		// layout params.
		imgLayout = (FrameLayout) findViewById(imgDlgId);
		dlgBottom = (LinearLayout) findViewById(dlgbottomId);
		buttonLayout = (LinearLayout) findViewById(buttonLayoutId);
		//窗口屏幕适配
		scaleDialog();
		// gapView and strokeView are only resized later, in scaleWidget, so finding them after
		// scaleDialog is enough.
		gapView = findViewById(gapViewId);
		strokeView = findViewById(strokeViewId);
		//初始化按钮
		cancel = (Button)findViewById(cancelId);
		exit = (Button)findViewById(exitId);
		
		//注册按钮的点击事件
		cancel.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mObserver != null){
					mObserver.ExitADCancelCallback();
				}
				dismiss();
			}
		});
		// The observer is notified first, then the dialog is dismissed, and then the process is
		// killed; code placed after killProcess would not run.
		exit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mObserver!=null){
					mObserver.ExitADCallback();
				}
				dismiss();
				//杀死进程
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		//初始化view
		if(mSize > 0 && viewPagerId != 0){
			// With no ads, or no pager id in the layout, viewPager stays null, and scaleWidget
			// skips it.
			viewPager = (ADViewPager) findViewById(viewPagerId);
			if(viewPager != null){
				initPagerView(mSize, adParcelables);
			}
		}
		return true;
	}
	
	/**
	 * 根据屏幕方向，设置弹出的对话框窗口的大小
	 * */
	private void scaleDialog(){
		// In any other orientation value neither branch runs, so scaleRate keeps its default of 0.
		if(screenDir == Configuration.ORIENTATION_LANDSCAPE){
			scaleDialogL();
		}else if(screenDir == Configuration.ORIENTATION_PORTRAIT){
			scaleDialogP();
		}
	}
	
	
	/**
	 * 屏幕适配（横版） 
	 */
	@SuppressLint("NewApi")
	private void scaleDialogL() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// In landscape the window height is fixed to 80% of the screen height. For example, a
		// 1000-pixel screen height gives a 800-pixel window.
		lp.height = (int)(ADManager.getInstance().getHeight()*stopRate);
		dialogWindow.setAttributes(lp);
		
		//对图片区域根据屏幕合理适配
		LinearLayout.LayoutParams frame = (LinearLayout.LayoutParams)imgLayout.getLayoutParams();

		// The scale rate makes the raw image height plus the bottom bar height fit the window
		// height. For example, 300 + 100 = 400 raw pixels in an 800-pixel window gives a scaleRate
		// of 2.0.
		int rawImgHeight = frame.height;
        int dlgBottomHeight = dlgBottom.getLayoutParams().height;
		//获得缩放比例
		scaleRate = lp.height / (double)(rawImgHeight + dlgBottomHeight);
		//设置图片区域的宽高
		frame.width = (int)(frame.width*scaleRate);
		// Width and height are multiplied by the same rate, which keeps the layout's aspect ratio.
		frame.height = (int)(frame.height*scaleRate);
		imgLayout.setLayoutParams(frame);
		
		//对下方选择框根据横竖屏合理适配
		// The bottom bar takes the scaled image width so both line up.
		LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams(frame.width, (int)(dlgBottom.getLayoutParams().height * scaleRate));
		dlgBottom.setLayoutParams(lv);

		//设置左右边距，自适应分辨率。
		LinearLayout.LayoutParams lv1 = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
		// The button margins grow by the same rate, so the buttons keep their place relative to
		// the scaled image.
		int leftMargin = (int) ((lv1.leftMargin ) * scaleRate);
        int rightMargin = (int) ((lv1.rightMargin ) * scaleRate);

        int topMargin = (int) ((lv1.topMargin ) * scaleRate);
        int bottomMargin = (int) ((lv1.bottomMargin ) * scaleRate);
        Logger.d("StopADDialog,scaleRate:" + scaleRate + ",leftMargin:" + leftMargin + ", right:" + rightMargin + ", top:" + topMargin + ", bottom:" + bottomMargin);

        lv1.setMargins(leftMargin,topMargin, rightMargin, bottomMargin);
		buttonLayout.setLayoutParams(lv1);
	}
	
	/**
	 * 屏幕适配（竖版） 
	 */
	@SuppressLint("NewApi")
	private void scaleDialogP() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// In portrait the width drives the scale, unlike landscape where the height does.
		lp.width = (int)(ADManager.getInstance().getWidth()*stopRate);
		dialogWindow.setAttributes(lp);
		
		//对图片区域根据屏幕合理适配
		LinearLayout.LayoutParams frame = (LinearLayout.LayoutParams)imgLayout.getLayoutParams();
		// The raw width must be saved before it is overwritten, because the rate depends on it.
		// For example, a 1080-pixel screen gives 864; with a raw width of 432, scaleRate is 2.0.
		int rawWidth = frame.width;
		frame.width = (int)(ADManager.getInstance().getWidth()*stopRate);
		//获得缩放比例
		scaleRate = frame.width/(double)(rawWidth);
		// The height is scaled by the width ratio, which keeps the image area's aspect ratio.
		frame.height = (int)(imgLayout.getLayoutParams().height*scaleRate);
		imgLayout.setLayoutParams(frame);

		//对下方选择框根据横竖屏合理适配
		LinearLayout.LayoutParams lv = new LinearLayout.LayoutParams((int)(ADManager.getInstance().getWidth()*stopRate), (int)(dlgBottom.getLayoutParams().height * scaleRate));
		// The bottom bar gets the same 80% screen width as the image area.
		dlgBottom.setLayoutParams(lv);

		//设置左右边距，自适应分辨率。
		LinearLayout.LayoutParams lv1 = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
        int leftMargin = (int) ((lv1.leftMargin ) * scaleRate);
        int rightMargin = (int) ((lv1.rightMargin ) * scaleRate);

        int topMargin = (int)((lv1.topMargin ) * scaleRate);
        int bottomMargin = (int) ((lv1.bottomMargin ) * scaleRate);
        Logger.d("StopADDialog,scaleRate:" + scaleRate + ",leftMargin:" + leftMargin + ", right:" + rightMargin + ", top:" + topMargin + ", bottom:" + bottomMargin);

        lv1.setMargins(leftMargin,topMargin, rightMargin, bottomMargin);
		buttonLayout.setLayoutParams(lv1);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * scaleWidget runs here rather than in initDialog because it needs gapView's measured width,
	 * and views report a width of 0 before layout.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);
        // Nothing to fit without the layout, nor a second time.
        if (cancel == null || widgetScaled) {
            return;
        }
        // The flag is set before scaling, so focus events that follow do not apply scaleRate
        // again.
        widgetScaled = true;
        //按照图片现在的宽和高对所有按钮自适应
        scaleWidget();
        Logger.d("StopADDialog,cancel.Width:" + cancel.getWidth() + "&&cancel.Height:" + cancel.getHeight());
    }  
	
	/**
	 * 按照图片现在的宽和高对所有按钮自适应
	 */
	@SuppressLint("NewApi")
	private void scaleWidget(){
		// The stroke view takes the image area's already scaled size.
		FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams)strokeView.getLayoutParams();
		frame.width = imgLayout.getLayoutParams().width;
		frame.height = imgLayout.getLayoutParams().height;
		// All four margins are set from the scaled left margin, so the stroke sits evenly inside
		// the frame.
		int margin = (int)(frame.leftMargin * scaleRate);
		frame.setMargins(margin, margin, margin, margin);
		strokeView.setLayoutParams(frame);

		// An empty ad list leaves the pager unset.
		if (viewPager != null) {
			FrameLayout.LayoutParams frame1 = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
			frame1.width = imgLayout.getLayoutParams().width;
			frame1.height = imgLayout.getLayoutParams().height;
			viewPager.setLayoutParams(frame1);
		}

		//设置View的宽的缩放比
		int gapWidth = gapView.getWidth();
		//默认情况下，高度100%
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(gapWidth * scaleRate),  LinearLayout.LayoutParams.MATCH_PARENT);
		// The gap keeps the full parent height; only its width follows scaleRate.
		gapView.setLayoutParams(params);
	}
	
	/**
	 * 将图片列表添加到viewpager
	 * @param size 列表中图片个数 
	 * @param adParcelables 图片信息
	 */
	@Override
	protected void initPagerView(int size, ArrayList<ADParcelable> adParcelables) {
		// A null list or a non-positive size leaves adItemList empty and sets no adapter.
		if(adParcelables == null || size <= 0){
			return;
		}
		// Each entry is handled on its own, so a bad entry is skipped without stopping the others.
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
					// A cached bitmap was already scaled when it was cached, so it is reused as
					// is.
					ADItem tmpItem = new  ADItem(tmp.getContentId(), tmp.getSpaceId(),
							tmp.getJumpUrl(), tmp.getPayType(),
							tmp.getShowType(), tmp.getiSpaceType(), getBitmapByPath(picPath), tmp.getProviderId(), tmp.getCustomerId(),
							tmp.getAppId(), tmp.getTitle(), tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(),tmp.getSExtend());
					adItemList.add(tmpItem);
					continue;
					//路径为exit_blank.jpg时展示默认的空白填充背景
				}else if(picPath.equals("exit_blank.jpg")){
					// The special name "exit_blank.jpg" puts the built-in filler picture in place
					// of a downloaded image, and caches it under that name.
					ADItem tmpItem = blankADItem();
					addBitmapToCache(picPath, tmpItem.bitMap);
					adItemList.add(tmpItem);
					continue;
				}
				// A bitmap that fails to load is logged and its ad is dropped.
				Bitmap bitmap = getLoacalBitmap(picPath);
				if(bitmap == null){ 
					Logger.e("StopADDialog,bitmap is null");
					continue;
				}
				//根据屏幕方向进行缩放，缓存以图片路径为key，bitmap为value的键值；
				bitmap = getScaledBitmap(bitmap, screenDir);
				// The bitmap is cached only after scaling, so later cache hits are already the
				// right size.
				addBitmapToCache(picPath, bitmap);
				ADItem tmpItem = new  ADItem(tmp.getContentId(), tmp.getSpaceId(),
						tmp.getJumpUrl(), tmp.getPayType(),
						tmp.getShowType(), tmp.getiSpaceType(), bitmap, tmp.getProviderId(), tmp.getCustomerId(),
						tmp.getAppId(), tmp.getTitle(), tmp.getSchedualId(), tmp.getIPlan(), tmp.getIFrame(), tmp.getSExtend());
				adItemList.add(tmpItem);
			}catch(OutOfMemoryError e){
				// Running out of memory ends the whole method, so no adapter is set and the pager
				// stays empty.
				e.printStackTrace();
				return;
			}catch(Exception e){
				// Any other failure skips only the current ad.
				e.printStackTrace();
				continue;
			}
		}
		try{
			//内容都有了，开始绑定布局
			final ADPagerAdapter adapter =new ADPagerAdapter(mActivity, adItemList, screenDir);
			// Looping is turned on only when there is more than one page to cycle through.
			if(adItemList.size() > 1){
				adapter.setLoopMode(true);
			}else{
				adapter.setLoopMode(false);
			}
			viewPager.setAdapter(adapter);
			//判断间隔时间，大于0时说明需要循环切换图片，当时间间隔设置为小于1时表示不需要循环切换
			if(mLoopTime > 0){
				// Auto-scroll starts only when the loop time is positive.
				viewPager.setInterval(mLoopTime);
				viewPager.startAutoScroll();
			}
			//曝光上报调用
			adapter.reportADShowEvent(viewPager.getCurrentItem());

			// The first page is reported just above; this listener reports each page selected
			// after it.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据分辨率动态调整缩放比例
	 * @param bitmap  传入的bitmap
	 * @param screen  屏幕方向横板和竖版
	 * @return 按照规定条件缩放过的bitmap
	 */
	private Bitmap getScaledBitmap(Bitmap bitmap, int screen) {
		// Other orientation values return the bitmap unchanged.
		if (screen == Configuration.ORIENTATION_LANDSCAPE) {
			// The landscape target height is 80% of the screen height, and the width follows at
			// the same ratio. For example, a 1000-pixel screen and a 600x400 bitmap give a rate of
			// 2.0, so the result is 1200x800.
			double Hrate = (ADManager.getInstance().getHeight() * stopRate) / (double) bitmap.getHeight();
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * Hrate), (int)(ADManager.getInstance().getHeight()*stopRate), true);
		} else if (screen == Configuration.ORIENTATION_PORTRAIT) {
			// The portrait target width is 80% of the screen width. For example, a 1080-pixel
			// screen and a 432x288 bitmap give a rate of 2.0, so the result is 864x576.
			double Vrate = (ADManager.getInstance().getWidth() * stopRate) / (double) bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(ADManager.getInstance().getWidth()*stopRate), (int) (bitmap.getHeight() * Vrate), true);
		}
		return bitmap;
	}
	
	
	/**
	 * 空白填充广告条
	 */
	private ADItem blankADItem(){
		Resources res = mActivity.getResources();
		int id = ADShowResID.getAdExitPic(mActivity);
		Logger.d("StopADDialog,pic id is" + id);
		if(id==0){
			Logger.d("StopADDialog,can not find resource");
		}
		// The filler picture comes from the app's resources, not from a download.
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		// The filler is scaled to a fixed 300x200 dp, whatever the orientation.
		int pic_width = DensityUtil.dip2px(mActivity, 300);
		int pic_height = DensityUtil.dip2px(mActivity, 200);
		
		bitmap = Bitmap.createScaledBitmap(bitmap,pic_width, pic_height, true);

		if(bitmap==null){
			Logger.d("StopADDialog,bitmap is null");
		}
		// parseInt throws on a non-numeric appid, and initPagerView's catch then skips this item.
		return new ADItem(0, 0,"http://download.sj.qq.com/upload/connAssitantDownload/upload/MobileAssistant_1.apk", 0,0,ADType.Exit_InsertAD,bitmap,0,0,Integer.parseInt(ADManager.getInstance().appid),"应用宝", 0, 0, 0,"默认装配");
	}

}

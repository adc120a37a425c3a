/*
 * Abstract base for pop-up ad dialogs that page through a list of ADParcelable ads in an
 * ADViewPager. onCreate requests a title-less window and then calls the subclass's initDialog.
 * Bitmaps are shared through a soft-reference cache held by the ADManager singleton. onStop stops
 * auto-scrolling, detaches the adapter and clears the item list.
 */
package com.tencent.adsdk.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.tencent.adsdk.ADManager;
import com.tencent.adsdk.tool.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 界面弹出广告抽象类
 */
public abstract class ADDialog extends Dialog implements OnClickListener {
	protected int mSize; // 广告数量
	protected Activity mActivity;
	protected ADViewPager viewPager;
	protected int screenDir = 0;
	protected ArrayList<ADParcelable> adParcelables;
	protected int mLoopTime = 0;
	protected ArrayList<ADItem> adItemList = new ArrayList<ADItem>();

	public ADDialog(Context context, int theme,
			ArrayList<ADParcelable> adParcelables, int loopTime) {
		super(context, theme);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		mActivity = (Activity) context;
		this.adParcelables = adParcelables;
		mLoopTime = loopTime;
		mSize = this.adParcelables != null ? this.adParcelables.size() : 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before initDialog, since window features must be requested before content is
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		initDialog();
	}

	/**
	 * Returns the cached bitmap for path, or null on a miss. An entry whose bitmap was collected
	 * is removed, so the next lookup is a plain miss.
	 */
	protected Bitmap getBitmapByPath(String path) {
		SoftReference<Bitmap> softBitmap = ADManager.getInstance()
				.getImageCache().get(path);
		if (softBitmap == null) {
			return null;
		} else {
			Bitmap bitmap = softBitmap.get();
			if (bitmap == null) {
				ADManager.getInstance().getImageCache().remove(path);
			}
			return bitmap;
		}
	}

	protected void addBitmapToCache(String path, Bitmap bitmap) {
		SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
		ADManager.getInstance().getImageCache().put(path, softBitmap);
	}

	protected Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			Logger.d("ADDialogpic url:" + url);
			// Used only for logging: the path minus its last four characters, such as a .png
			// suffix. A path shorter than four characters throws StringIndexOutOfBoundsException,
			// which is not caught here.
			String myurl = url.substring(0, url.length() - 4);
			Logger.d("ADDialogpic myurl:" + myurl);

			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (viewPager != null) {
			viewPager.stopAutoScroll();
			viewPager.setAdapter(null);
		}
		if (adItemList != null) {
			adItemList.clear();
		}
	}

	@Override
	public void onClick(View view) {
		Logger.d("ADDialogonClick");
	}

	protected abstract boolean initDialog();

	protected abstract void initPagerView(int screenDir,
			ArrayList<ADParcelable> adParcelables);

}

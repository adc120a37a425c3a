/*
 * Auto-advancing ViewPager for ad pages. startAutoScroll posts a delayed message to ScrollHandler;
 * each delivery moves one page through scrollNext and posts the next message, so pages change
 * every mInterval milliseconds until stopAutoScroll removes the pending message. sendScrollMessage
 * clears any queued message before posting, so at most one is ever waiting. A press on the pager
 * pauses a running cycle, and the matching release resumes it only when that press caused the
 * pause.
 */
package com.tencent.adsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.adsdk.tool.Logger;

public class ADViewPager extends ViewPager implements View.OnClickListener {

	private static final long DEFAULT_INTERVAL = 5000;

	private Activity mactivity;
	
	private long mInterval = DEFAULT_INTERVAL;
	
	private Handler mHandler;

	/** 向右 向下 */
	public static final int RIGHT = 1;

	/** 向左 向上 */
	public static final int LEFT = 0;

	/**
	 * 翻页间隔消息
	 */
	public static final int MSG_SCROLL_NEXT = 0;

	/**
	 * 轮播的方向
	 */
	private int mDirection = RIGHT;

	/**
	 * 是否循环
	 */
	private boolean mIsCycle = true;

	private int LoopType = 1;

	/**
	 * 触摸时是否停止轮播
	 */
	private boolean mStopScrollWhenTouch = true;

	/**
	 * 定时循环是否启动
	 */
	private boolean mIsAutoScroll = false;

	/**
	 * 是否因触摸而停止轮播
	 */
	private boolean mIsStopByTouch = false;
	
	private final Context mContext;

	public ADViewPager(Context context) {
		super(context);
		this.mContext = context;
		// The cast throws ClassCastException when the context is not an Activity; the XML
		// constructor below does no cast and leaves mactivity null.
		mactivity = (Activity)context;
		init();
	}

	public ADViewPager(Context context,int ad_type,String appid,String appkey) {
		super(context);
		this.mContext = context;
		
		mactivity = (Activity)context;
		
		init();
	}

	public ADViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		init();
	}

	/**
	 * @Title: init
	 * @Description: 初始化handler
	 * @return void
	 * @throws
	 */
	private void init() {
		// A Handler built without a Looper binds to the looper of the thread running the
		// constructor, so scroll messages are handled on that thread.
		mHandler = new ScrollHandler();
	}

	private ADContentInfo getADInfoById(){
		ADContentInfo test=new ADContentInfo();
		
		return test;
		
	}

	

	/**
	 * @Title: setInterval
	 * @Description: 设置轮播间隔
	 * @param: @param interval 间隔毫秒数
	 * @return void
	 * @throws
	 */
	public void setInterval(long interval) {
		// Read only when the next message is posted, so a message already queued keeps its old
		// delay.
		mInterval = interval;
	}

	
	
	/**
	 * @Title: startAutoScroll
	 * @Description: 开始轮播
	 * @return void
	 * @throws
	 */
	public void startAutoScroll() {
		mIsAutoScroll = true;
		// The first page change comes one full interval after this call, not at once.
		sendScrollMessage(mInterval);
	}
	
	/**
	 * @Title: stopAutoScroll
	 * @Description: 停止轮播
	 * @return void
	 * @throws
	 */
	public void stopAutoScroll() {
		mIsAutoScroll = false;
		mHandler.removeMessages(MSG_SCROLL_NEXT);
	}

	private class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SCROLL_NEXT:
				scrollNext();
				// Reposting after each move keeps the chain alive; removing the queued message is
				// the only way it ends.
				sendScrollMessage(mInterval);
				break;
			}
		}
	}

	/**
	 * @Title: scrollNext
	 * @Description: 滚至下一项
	 * @return void
	 * @throws
	 */
	public void scrollNext() {
		try {
			PagerAdapter adapter = getAdapter();
			int currentItem = getCurrentItem();
			int totalCount = adapter.getCount();

			// With fewer than two pages there is nothing to rotate to, so the method returns
			// without moving.
			if (adapter != null && totalCount > 1) {
			} else {
				return;
			}

			if (mDirection == LEFT) {
				currentItem--;
			} else {
				currentItem++;
			}

			// Wrap-around: with 3 pages, moving right from item 2 gives 3, which equals
			// totalCount, so item 0 is shown; moving left from 0 gives -1 and jumps to item 2.
			// Without mIsCycle the pager stays put at either end.
			if (currentItem < 0) {
				if (mIsCycle) {
					setCurrentItem(totalCount - 1, false);
				}
			} else if (currentItem == totalCount) {
				if (mIsCycle) {
					setCurrentItem(0, false);
				}
			} else {
				setCurrentItem(currentItem, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: sendScrollMessage
	 * @Description: 发送定时消息
	 * @param: @param delayTimeInMills
	 * @return void
	 * @throws
	 */
	private void sendScrollMessage(long delayTimeInMills) {
		/** 如果调用此函数，先移除之前的消息 **/
		mHandler.removeMessages(MSG_SCROLL_NEXT);
		mHandler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, delayTimeInMills);
	}

	/**
	 * @Title: isStopScrollWhenTouch
	 * @Description: 触碰时是否停止轮播
	 * @return boolean
	 * @throws
	 */
	public boolean isStopScrollWhenTouch() {
		return mStopScrollWhenTouch;
	}

	/**
	 * @Title: setStopScrollWhenTouch
	 * @Description: 设置触摸时是否停止轮播
	 * @param: @param stopScrollWhenTouch
	 * @return void
	 * @throws
	 */
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		mStopScrollWhenTouch = stopScrollWhenTouch;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager#onTouchEvent(android.view.MotionEvent
	 * )
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mStopScrollWhenTouch) {
			// Only a running cycle is paused, and the flag records that this touch did it. An
			// explicit stopAutoScroll is therefore not undone by a later release.
			if ((ev.getAction() == MotionEvent.ACTION_DOWN) && mIsAutoScroll) {
				/** 开始触摸，则去停止轮播 **/
				mIsStopByTouch = true;
				stopAutoScroll();
			} else if (ev.getAction() == MotionEvent.ACTION_UP
					&& mIsStopByTouch) {
				mIsStopByTouch = false;
				startAutoScroll();
			}
		}
		
		/*
		 *  通知上层不要拦截ViewPager的消息，
		 *  因为ViewPager判断是否应该scroll根据的是两个消息之间的距离，而不是总距离，
		 *  所以通知上层不要拦截ViewPager的消息。
		 */
		getParent().requestDisallowInterceptTouchEvent(true);
		
		return super.onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// The click is only logged; no page action is taken here.
		Logger.d("ADViewPager,onClick");
	}
}

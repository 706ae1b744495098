/*
 * Wraps one Pullable child to add pull-down refresh and pull-up loading. dispatchTouchEvent turns
 * finger movement into pullDownY (positive) or pullUpY (negative) and drives the state through
 * changeState. requestLayout then makes onLayout shift the header, content and footer by that
 * offset. Releasing past the header or footer height pins it open and calls the listener.
 * Afterwards refreshFinish or loadmoreFinish shows the result, and hideLater closes it one second
 * later.
 */
package com.pelvinix.um.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvinix.umserver.R;

/**
 * 下拉刷新、上拉加载的布局：唯一的子控件须实现 Pullable。头部 refresh_head 在内容上方，
 * 尾部 load_more 在内容下方，拉出并越过它们的高度后松手即触发 onRefresh / onLoadMore，
 * 调用方完成后须调用 refreshFinish / loadmoreFinish（0 成功，其他失败）。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	/**
	 * One state serves both header and footer. Only hideLater sets DONE, which marks a finished
	 * result that is still on screen.
	 */
	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2,
			RELEASE_TO_LOAD = 3, LOADING = 4, DONE = 5;
	// 手指移动距离与拉出距离之比
	private static final float RATIO = 2;

	private int state = INIT;
	private OnRefreshListener mListener;
	private float lastY;
	/**
	 * At most one of these is non-zero. Pulling down needs pullUpY == 0 unless pullDownY is
	 * already above 0, and the pull-up branch is reached only when pullDownY is 0.
	 */
	private float pullDownY, pullUpY;

	private View refreshView, loadmoreView, pullableView;
	private View pullView, refreshingView, stateImage;
	private TextView stateText;
	private View pullUpView, loadingView, loadStateImage;
	private TextView loadStateText;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the first child from XML and must implement Pullable, or the cast in
		// dispatchTouchEvent fails.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		refreshView = inflater.inflate(R.layout.refresh_head, this, false);
		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		// Header and footer are added after the content, so child 0 stays the content.
		addView(refreshView);
		addView(loadmoreView);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		stateText = (TextView) refreshView.findViewById(R.id.state_tv);
		stateImage = refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateText = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImage = loadmoreView.findViewById(R.id.loadstate_iv);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// With offset 0 the header sits just above the top edge and the footer just below the
		// content, so both are out of view. For example, pullDownY 40 moves all three views down
		// 40 px and reveals the lower 40 px of the header.
		int offset = (int) (pullDownY + pullUpY);
		int width = getMeasuredWidth();
		int height = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + height);
		loadmoreView.layout(0, offset + height, width, offset + height + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger movement is divided by RATIO, so a 100 px move pulls 50 px.
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			// Pull down when the view is already pulled down, or when moving down with no pull-up,
			// no load running and the content at its top.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && pullable.canPullDown())) {
				// Clamped at 0, so pushing back up closes the header without turning into a
				// pull-up in the same gesture.
				pullDownY = Math.max(0, pullDownY + dy);
				if (state != REFRESHING) {
					// Example: with a 60 px header, dragging 130 px gives pullDownY 65, so the
					// state becomes RELEASE_TO_REFRESH; dragging back under 60 returns it to INIT.
					// While REFRESHING, the offset still moves but the state stays.
					changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
				}
			} else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable.canPullUp())) {
				// Clamped at 0 from above, so pulling back down closes the footer.
				pullUpY = Math.min(0, pullUpY + dy);
				if (state != LOADING) {
					changeState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
				}
			} else {
				// Neither pull applies, so the event is left unchanged and the content scrolls
				// normally.
				break;
			}
			requestLayout();
			// 正在拉动时列表不再响应这次触摸
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				// Snap so that the header shows exactly its full height while the refresh runs,
				// however far it was pulled.
				pullDownY = refreshView.getMeasuredHeight();
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				// Same snap for the footer, which needs a negative offset.
				pullUpY = -loadmoreView.getMeasuredHeight();
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state != REFRESHING && state != LOADING) {
				// Below the threshold, or in DONE, releasing closes the pull at once. During
				// REFRESHING or LOADING the header or footer stays pinned.
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			break;
		}
		// The event, possibly turned into a cancel, still reaches the children. Returning true
		// keeps this layout receiving the whole gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/** 刷新完毕，0 成功，其他失败 */
	public void refreshFinish(int refreshResult) {
		// Stops the spinner started in changeState(REFRESHING) and shows the result icon and text.
		// Any value other than SUCCEED counts as failure.
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		stateImage.setVisibility(View.VISIBLE);
		stateImage.setBackgroundResource(refreshResult == SUCCEED ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		stateText.setText(refreshResult == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
		hideLater();
	}

	/** 加载完毕，0 成功，其他失败 */
	public void loadmoreFinish(int loadResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImage.setVisibility(View.VISIBLE);
		loadStateImage.setBackgroundResource(loadResult == SUCCEED ? R.drawable.load_succeed : R.drawable.load_failed);
		loadStateText.setText(loadResult == SUCCEED ? R.string.load_succeed : R.string.load_fail);
		hideLater();
	}

	// 结果显示一秒后收起
	private void hideLater() {
		// State is set directly instead of through changeState, so the result text and icon are
		// not reset to the INIT look while they are shown.
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// After 1000 ms both offsets return to 0, and INIT restores both header and footer
				// to their idle text and arrows.
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	private void changeState(int to) {
		// Move events repeat the same state many times, and returning here keeps the reverse
		// animation from restarting on each one.
		if (state == to) {
			return;
		}
		state = to;
		switch (state) {
		case INIT:
			stateImage.setVisibility(View.GONE);
			stateText.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImage.setVisibility(View.GONE);
			loadStateText.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			stateText.setText(R.string.release_to_refresh);
			pullView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			stateText.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateText.setText(R.string.release_to_load);
			pullUpView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			loadStateText.setText(R.string.loading);
			break;
		}
	}
}

/*
 * A ListView with a pull-down header and a tappable footer. A long enough pull starts a refresh,
 * and a footer tap asks for more rows. Each bar is a TextView inside a LinearLayout, and setting
 * its height to 0 hides it. onTouchEvent grows the header on moves while the list is at its top.
 * On release it either holds the header at mHeaderHeight and calls onRefresh, or collapses it.
 * mPullRefreshing and mPullLoading block new triggers until the caller calls stopRefresh or
 * stopLoadMore. The footer stays at height 0 until setPullLoadEnable(true).
 */
package com.brameria.oldmanstore.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.oldmanstore.util.DensityUtil;

/**
 * 下拉超过头部高度松开即刷新，点击底部加载更多的ListView
 */
public class XListView extends ListView {

	/** 下拉距离与头部高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;
	private TextView mHeaderView;
	private TextView mFooterView;
	/** 松开即刷新所需的头部高度 */
	private int mHeaderHeight;
	/**
	 * -1 means no reference point yet. It is reset on any release, so the next gesture starts
	 * fresh even if its down event went to a child.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a qualifying release until stopRefresh. While it is set, moves don't resize the
	 * header and releases don't collapse it.
	 */
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	/**
	 * Set by a footer tap and cleared only by stopLoadMore, so repeated taps call onLoadMore once.
	 */
	private boolean mPullLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One height serves three purposes: the release threshold, the header height while
		// refreshing, and the footer height when loading is enabled.
		mHeaderHeight = DensityUtil.dip2px(context, 60);
		mHeaderView = newBar(context, "下拉刷新");
		// The wrapping LinearLayout is what gets added, and it is passed as not selectable.
		addHeaderView((View) mHeaderView.getParent(), null, false);
		mFooterView = newBar(context, "查看更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					mPullLoading = true;
					mFooterView.setText("正在加载...");
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
			}
		});
		addFooterView((View) mFooterView.getParent(), null, false);
	}

	/** 头部和底部：高度为0时不显示，所以文字放在一个LinearLayout里 */
	private TextView newBar(Context context, String text) {
		LinearLayout layout = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(20);
		tv.setText(text);
		layout.addView(tv);
		setHeight(tv, 0);
		return tv;
	}

	private void setHeight(View view, int height) {
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按下可能被子项接收，这时从第一次移动算起
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used, so a downward finger move gives a positive delta.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderView.getLayoutParams().height;
			// A hidden header starts growing only on a downward move. Once it shows, upward moves
			// shrink it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// The drag is damped by 1.8 and truncated. A 40 px move adds 22 px, and Math.max
				// stops upward moves below 0.
				height = Math.max(0, height + (int) (deltaY / OFFSET_RADIO));
				setHeight(mHeaderView, height);
				mHeaderView.setText(height > mHeaderHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		// Every action other than down or move lands here, for example up or cancel.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getLayoutParams().height > mHeaderHeight) {
				mPullRefreshing = true;
				mHeaderView.setText("正在刷新...");
				setHeight(mHeaderView, mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeight(mHeaderView, 0);
			}
			break;
		}
		// super still gets every event, so ordinary scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 关闭时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		setHeight(mFooterView, enable ? mHeaderHeight : 0);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setText("下拉刷新");
		// The header collapses whatever height it had.
		setHeight(mHeaderView, 0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		// The footer height is left unchanged here.
		mFooterView.setText("查看更多");
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

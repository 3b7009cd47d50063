/*
 * Builds a reusable header bar from a layout and switches its centre between a title and one of
 * two search areas, with an optional back button on the left. The constructor inflates the layout,
 * injects the annotated view fields and wires the three clickable areas to onClick, which forwards
 * each tap to whichever listener was registered. Callers pick the bar's mode by calling setTitle,
 * setSearchListener, setSearchClickListener or setIsBack. Both progress indicators share one
 * isShowProgress flag: passing false to either dismiss overload stops both show methods from
 * displaying anything until true is passed again.
 */
package com.brameria.oldmanstore.widget.mine;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.oldmanstore.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CommonTopBar extends FrameLayout implements View.OnClickListener {
	@ViewInject(R.id.ll_left_img)
	private LinearLayout ll_left_img;
	@ViewInject(R.id.txt_header_title)
	private TextView txt_header_title;
	@ViewInject(R.id.rl_center)
	private RelativeLayout rl_center;
	@ViewInject(R.id.tv_search)
	private TextView tv_search;
	@ViewInject(R.id.rl_center_search)
	private RelativeLayout rl_center_search;
	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.head_progressbar)
	private ProgressBar head_progressbar;

	@ViewInject(R.id.ll_title_progressbar)
	private RelativeLayout ll_title_progressbar;

	private Activity mContext;
	private OnSearchListener searchListener;
	private OnSearchClickListener searchClickListener;
	private boolean isBack = false;
	private boolean isHeadShowProgress = true;
	private boolean isShowProgress = true;

	public CommonTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, because the back button calls onBackPressed and finish
		// on it; any other context type fails this cast.
		mContext = (Activity) context;
		mContext.getLayoutInflater().inflate(R.layout.header_common_bar, this,
				true);
		// Injection has to run after inflation and before the listeners below, since it fills the
		// @ViewInject fields from the inflated views; before it, those fields are still null.
		ViewUtils.inject(this);
		ll_left_img.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		rl_center_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// The query is read from the edit box at click time and trimmed, so an untouched box
			// reports an empty string.
			String searchStr = et_search.getText().toString().trim();
			if (searchClickListener != null) {
				searchClickListener.onSearchResult(searchStr);
			}
			break;
		case R.id.rl_center_search:
			if (searchListener != null) {
				searchListener.onSearchClick();
			}
			break;
		case R.id.ll_left_img:
			// Taps on the left area do nothing until setIsBack(true) has been called; after that
			// both onBackPressed and finish run on the hosting Activity.
			if (isBack) {
				mContext.onBackPressed();
				mContext.finish();
			}
			break;
		default:
			break;
		}
	}

	public void setTitle(String title) {
		txt_header_title.setVisibility(View.VISIBLE);
		// Showing a title hides the tap-to-search area, so a later setSearchListener call is
		// needed to bring it back.
		rl_center_search.setVisibility(View.GONE);
		txt_header_title.setText(title);
	}

	public void setTitle(int resId) {
		txt_header_title.setVisibility(View.VISIBLE);
		rl_center_search.setVisibility(View.GONE);
		txt_header_title.setText(getResources().getString(resId));
	}

	public void setSearchListener(OnSearchListener l) {
		rl_center_search.setVisibility(View.VISIBLE);
		searchListener = l;
	}

	public void setSearchClickListener(OnSearchClickListener l) {
		rl_center.setVisibility(View.VISIBLE);
		// This hides the back area, so setIsBack(true) must be called after this method for the
		// back button to show.
		ll_left_img.setVisibility(View.GONE);
		searchClickListener = l;
	}

	public void setIsBack(boolean isBack) {
		this.isBack = isBack;
		if (isBack) {
			ll_left_img.setVisibility(View.VISIBLE);
		} else {
			ll_left_img.setVisibility(View.GONE);
		}
	}

	public interface OnSearchListener {
		void onSearchClick();
	}

	public interface OnSearchClickListener {
		void onSearchResult(String content);
	}

	/**
	 * 显示在数据未加载完成以前加载progress框
	 */
	public void showHeadProgressBar() {
		if (isShowProgress)
			head_progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏在数据加载完成以后加载progress框
	 */
	public void dismissHeadProgressBar() {
		head_progressbar.setVisibility(View.GONE);
	}

	/**
	 * 隐藏在数据加载完成以后加载progress框 当不与其他请求相对应时使用,当数据一次加载完全部显示时使用 参数
	 * isHeadShowProgress 控制showHeadProgressBar() 是否显示进度条
	 */
	public void dismissHeadProgressBar(boolean isHeadShowProgress) {
		this.isShowProgress = isHeadShowProgress;
		head_progressbar.setVisibility(View.GONE);
	}

	/**
	 * 显示上传数据progressBar
	 */
	public void showProgressBar() {
		if (isShowProgress)
			ll_title_progressbar.setVisibility(View.VISIBLE);
	}

	public void dismissProgressBar() {
		ll_title_progressbar.setVisibility(View.GONE);
	}

	public void dismissProgressBar(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
		ll_title_progressbar.setVisibility(View.GONE);
	}
}

/*
 * Builds an endlessly swipeable image carousel with indicator dots. The adapter reports
 * Integer.MAX_VALUE pages and maps each position onto the shared list of image views with a
 * modulo, so setData fills that list with at least three views, repeating images when fewer are
 * given; views are moved between parents on reuse and never destroyed. setImgData turns an
 * ItemBean's picture fields into the address list, the page-change listener recolours the dots,
 * and taps on a page reach OnClickItemListener as an image index. A Handler-driven runnable can
 * advance the pager every two seconds.
 */
package com.brameria.oldmanstore.widget.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.util.DensityUtil;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends RelativeLayout {
	@ViewInject(R.id.subViewPager)
	private CustomViewPager subViewPager;
	@ViewInject(R.id.ll_points)
	private LinearLayout ll_points;
	private List<NetWorkImageView> list = new ArrayList<NetWorkImageView>();
	private Activity mContext;
	private List<String> img_list;
	private MyPagerAdapter pagerAdapter;
	private LayoutParams img_param;
	private int mHeight;// 控件高度
	private int type = 0;
	private OnClickItemListener onClickItemListener;
	private ItemBean bean;

	public MyViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public MyViewPager(Context context) {
		this(context, null, -1);
	}

	private void init(Context context) {
		mContext = (Activity) context;
		View view = View.inflate(mContext, R.layout.home_haeder_view, this);
		ViewUtils.inject(this, view);
		pagerAdapter = new MyPagerAdapter();
		img_param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		int width = DensityUtil.getScreenWidth(mContext);
		if (mHeight == 0) {
			mHeight = (int) (width / 1.7);
		}
		// The pager is screen-wide and mHeight tall, e.g. 1080 x 635 on a 1080-pixel screen (1080
		// / 1.7, truncated).
		LayoutParams param = new LayoutParams(width, mHeight);
		subViewPager.setLayoutParams(param);
		subViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int poistion) {
				if (img_list != null && !img_list.isEmpty()) {
					// Reduces the endless page index to an image index: with two images, page 7
					// lights dot 1.
					poistion = poistion % img_list.size();
				}
				ll_points.removeAllViews();
				for (int x = 0; img_list != null && x < img_list.size(); x++) {
					View view = View.inflate(mContext, R.layout.point, null);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_point);
					if (poistion == x) {
						iv.setImageResource(R.drawable.point_red);
					} else {
						iv.setImageResource(R.drawable.point_white);
					}
					ll_points.addView(view);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 根据传进来的图片信息的长度加载图片和图标
	 * 
	 * @param img_list
	 */
	public void setData(List<String> img_list) {
		// Null or empty input adds one nopic placeholder view and leaves img_list and the dots
		// untouched.
		if (img_list == null || img_list.size() <= 0) {
			NetWorkImageView iv = new NetWorkImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			if (mHeight == 0) {
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(img_param);
			}
			iv.setImageResource(R.drawable.nopic);
			list.add(iv);
		} else {
			this.img_list = img_list;
			for (int x = 0; x < img_list.size(); x++) {
				View view = View.inflate(mContext, R.layout.point, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_point);
				if (x == 0) {
					iv.setImageResource(R.drawable.point_red);
				} else {
					iv.setImageResource(R.drawable.point_white);
				}
				ll_points.addView(view);
			}
			// 少于三张时图片重复放入，相邻的三页各有自己的视图
			int count = img_list.size();
			// count grows in whole multiples of the image count: one image gives 3, two give 4,
			// three or more stay as they are. Since count is a multiple of the size, a view's
			// index modulo the image count always equals the image it shows.
			while (count < 3) {
				count += img_list.size();
			}
			for (int x = 0; x < count; x++) {
				NetWorkImageView iv = new NetWorkImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				if (mHeight == 0) {
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(img_param);
				}
				// x % size repeats the addresses in order, e.g. two images fill four views with 0,
				// 1, 0, 1.
				iv.loadBitmap(img_list.get(x % img_list.size()), R.drawable.nopic, true);
				list.add(iv);
			}
		}
		// After either branch the list holds at least one view, so the modulo in instantiateItem
		// never divides by zero.
		subViewPager.setAdapter(pagerAdapter);
	}

	/**
	 * 根据传进来的图片信息的长度加载图片和图标
	 * 
	 * @param img_list
	 * @param what
	 */
	public void setData(List<String> img_list, int what) {
		this.type = what;
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		subViewPager.setLayoutParams(param);
		// A null or empty list returns before setAdapter, leaving the pager without pages, though
		// its layout was already changed above.
		if (img_list == null || img_list.isEmpty()) {
			return;
		} else {
			this.img_list = img_list;
			for (int x = 0; x < img_list.size(); x++) {
				View view = View.inflate(mContext, R.layout.point, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_point);
				if (x == 0) {
					iv.setImageResource(R.drawable.point_red);
				} else {
					iv.setImageResource(R.drawable.point_white);
				}
				ll_points.addView(view);
			}
			// 少于三张时图片重复放入，相邻的三页各有自己的视图
			int count = img_list.size();
			while (count < 3) {
				count += img_list.size();
			}
			for (int x = 0; x < count; x++) {
				NetWorkImageView iv = new NetWorkImageView(mContext);
				AbsListView.LayoutParams p = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// These list-style params stay on the view unless mHeight is zero, in which case
				// img_param replaces them below.
				iv.setLayoutParams(p);
				if (mHeight == 0) {
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(img_param);
				}
				try {
					// Each string must be a numeric drawable resource id; a parse failure is
					// swallowed and leaves that view without an image.
					iv.setImageResource(Integer.valueOf(img_list.get(x % img_list.size())));
				} catch (Exception e) {
				}
				list.add(iv);
			}
			subViewPager.setAdapter(pagerAdapter);
		}
	}
	public void setImgData(ItemBean bean) {
		// A null bean is ignored; picture fields that StringUtil reports as null or empty are
		// skipped, so up to five addresses reach setData in Picture1 to Picture5 order, and none
		// at all yields the placeholder page.
		if (bean != null) {
			this.bean = bean;
			List<String> images  = new ArrayList<String>();
			if(!StringUtil.isNullOrEmpty(bean.Picture1)){
				images.add(bean.Picture1);
			}
			if(!StringUtil.isNullOrEmpty(bean.Picture2)){
				images.add(bean.Picture2);
			}
			if(!StringUtil.isNullOrEmpty(bean.Picture3)){
				images.add(bean.Picture3);
			}
			if(!StringUtil.isNullOrEmpty(bean.Picture4)){
				images.add(bean.Picture4);
			}
			if(!StringUtil.isNullOrEmpty(bean.Picture5)){
				images.add(bean.Picture5);
			}
			
			setData(images);
		}
	}

	/**
	 * 自定义适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// The largest int lets the user keep swiping forward; every position is mapped back
			// onto list by modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 图片视图缓存在list中复用，这里不移除
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LogUtil.log("instantiate_position::"+position);
			NetWorkImageView iv;
			// A negative position counts back from the end of list, e.g. -1 picks the last view.
			if(position < 0){
				 iv = list.get(list.size()+position);
			}else{
				 // setData keeps at least three image views, so neighbouring positions never share one.
				 iv = list.get(position % list.size());
			}
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickItemListener != null) {
						// The reported index is reduced by the image count, so with two images
						// position 5 reports 1; when img_list is null it falls back to the view
						// count.
						onClickItemListener.onClickItem(position % (img_list == null ? list.size() : img_list.size()));
					}
				}
			});
			// 先从原父布局移除，防止addView时抛出IllegalStateException
			ViewGroup parent = (ViewGroup) iv.getParent();
			if (parent != null) {
				parent.removeView(iv);
			}
			container.addView(iv);
			return iv;
		}
	}

	/**
	 * Starts true; only stopChangeImg clears it, which ends the reposting in the runnable.
	 */
	private boolean isRunning = true;
	private int currentItem;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (img_list != null) {
				// currentItem cycles 0 to size - 1 and then resets to 0, so the pager jumps back
				// to the first page; with three images it goes 0, 1, 2, 0.
				if (currentItem == img_list.size() - 1) {
					currentItem = 0;
				} else {
					currentItem++;
				}
			}
			subViewPager.setCurrentItem(currentItem);
			// Reposts itself every 2000 ms while isRunning is set.
			if (isRunning)
				handler.postDelayed(this, 2000);
		}
	};

	public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
		this.onClickItemListener = onClickItemListener;
	}

	public interface OnClickItemListener {
		void onClickItem(int position);
	}

	public void startChangeImg() {
		isRunning = true;
		handler.postDelayed(runnable, 2000);
	}

	public void stopChangeImg() {
		isRunning = false;
		handler.removeCallbacks(runnable);
	}

}

/*
 * Shows a row of images in a paged carousel with one indicator dot per image, the selected page's
 * dot drawn red and the others white. setData fills the shared list of image views, either from
 * network addresses or from resource ids given as numeric strings, and then attaches the adapter,
 * which serves pages straight from that list. The page-change listener rebuilds the dots on every
 * selection. startChangeImg and stopChangeImg drive an auto-advance loop on a Handler that steps
 * cItem and moves the pager every two seconds.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.util.DensityUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPager extends RelativeLayout {
	@ViewInject(R.id.subViewPager)
	private CustomViewPager subViewPager;
	@ViewInject(R.id.ll_points)
	private LinearLayout ll_points;
	private Activity mContext;
	/**
	 * Holds one image view per page; the adapter reads it directly and neither setData overload
	 * clears it, so each call appends further pages.
	 */
	private List<NetWorkImageView> list = new ArrayList<NetWorkImageView>();
	private List<String> img_list;
	private MyPagerAdapter pagerAdapter;
	private LayoutParams img_param;
	private int mHeight;// 控件高度
	private int type = 0;

	public ImageViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ImageViewPager(Context context) {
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
			// Example: a 1080-pixel-wide screen gives 1080 / 1.7 = 635.29, truncated to 635;
			// mHeight is still zero at this point, so the check always passes during init.
			mHeight = (int) (width / 1.7);
		}
		// The pager takes the full screen width and its parent's height; mHeight is not applied to
		// its layout here.
		LayoutParams param = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		subViewPager.setLayoutParams(param);
		subViewPager.setCurrentItem(getcItem());
		subViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int poistion) {
				if (img_list != null && !img_list.isEmpty()) {
					// The modulo maps the page index onto an image index, e.g. with three images
					// page 4 selects dot 1.
					poistion = poistion % img_list.size();
				}
				ll_points.removeAllViews();
				// The null check lets page changes arrive while only placeholder pages are set.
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
		// With no images a single nopic placeholder page is added, while img_list keeps its
		// previous value and no dots are created.
		if (img_list == null || img_list.isEmpty()) {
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
			for (int x = 0; x < img_list.size(); x++) {
				NetWorkImageView iv = new NetWorkImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				if (mHeight == 0) {
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(img_param);
				}
				// Each address goes to loadBitmap with nopic as the fallback drawable.
				iv.loadBitmap(img_list.get(x), R.drawable.nopic, true);
				list.add(iv);
			}
		}
		subViewPager.setAdapter(pagerAdapter);
		// Positions the pager on cItem, which the auto-advance runnable may already have changed
		// before data arrived.
		subViewPager.setCurrentItem(getcItem());
	}

	/**
	 * 根据传进来的图片信息的长度加载图片和图标
	 * 
	 * @param img_list
	 * @param what
	 */
	public void setData(List<String> img_list, int what) {
		// The pager is switched to fill its parent in both directions before the list is checked,
		// so this layout change applies even for empty input.
		this.type = what;
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		subViewPager.setLayoutParams(param);
		// A null or empty list returns before setAdapter, so no pages and no dots are added.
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
			for (int x = 0; x < img_list.size(); x++) {
				NetWorkImageView iv = new NetWorkImageView(mContext);
				if (mHeight == 0) {
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(img_param);
				}
				try {
					// Each string must be a numeric drawable resource id; a string that fails to
					// parse is skipped silently and its page stays without an image.
					iv.setImageResource(Integer.valueOf(img_list.get(x)));
				} catch (Exception e) {
				}
				list.add(iv);
			}
			subViewPager.setAdapter(pagerAdapter);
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
			return list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Because getCount equals list.size(), position is always below the size and this
			// modulo leaves it unchanged.
			NetWorkImageView iv = list.get(position % list.size());
			container.addView(iv);
			return iv;
		}
	}

	private boolean isRunning = false;
	private int cItem;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// While img_list is null, cItem is not advanced and the pager is just set to the same
			// page again.
			if (img_list != null) {
				// cItem steps through 0 to size - 1 and then wraps, e.g. with three images it goes
				// 0, 1, 2, 0.
				if (getcItem() == img_list.size() - 1) {
					setcItem(0);
				} else {
					setcItem(getcItem() + 1);
				}
			}
			subViewPager.setCurrentItem(getcItem());
			// Reposting only while isRunning keeps the loop going at 2000 ms intervals until
			// stopChangeImg clears the flag.
			if (isRunning)
				handler.postDelayed(this, 2000);
		}
	};

	public void startChangeImg() {
		isRunning = true;
		handler.postDelayed(runnable, 2000);
	}

	public void stopChangeImg() {
		isRunning = false;
		// removeCallbacks drops any post still pending, so the loop stops even when a run is
		// already queued.
		handler.removeCallbacks(runnable);
	}

	public int getcItem() {
		return cItem;
	}

	public void setcItem(int cItem) {
		this.cItem = cItem;
	}

}

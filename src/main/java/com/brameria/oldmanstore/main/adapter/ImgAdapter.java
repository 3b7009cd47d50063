/*
 * Shows an app's screenshots as image cells sized from the screen width, and opens a gallery
 * activity when one is tapped. The constructor collects the non-null Picture1 to Picture5 URLs
 * from the AppDetailBean in that order. That list drives getCount, each cell's image and the data
 * handed to the gallery.
 */
package com.brameria.oldmanstore.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.main.activity.ImageGalleryActivity;
import com.brameria.oldmanstore.main.bean.AppDetailBean;
import com.brameria.oldmanstore.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends BaseAdapter {
	private static class ViewHolder {
		NetWorkImageView imageView;
	}

	private int width = 240;
	private Display display;
	private LinearLayout.LayoutParams params;
	AppDetailBean bean;
	List<String> urls = new ArrayList<String>();

	public ImgAdapter(Activity context, int height, AppDetailBean bean) {
		display = context.getWindowManager().getDefaultDisplay();
		// Cell width is half the screen width less 35 dp, using integer division; e.g. a
		// 1080-pixel display with dip2px giving 105 yields (1080-105)/2 = 487.
		width = (display.getWidth() - DensityUtil.dip2px(context, 35)) / 2;
		params = new LinearLayout.LayoutParams(width, height);
		this.bean = bean;
		// Null pictures are skipped, so positions are compacted: with Picture2 null, position 1
		// shows Picture3.
		if (bean.Picture1 != null) {
			urls.add(bean.Picture1);
		}
		if (bean.Picture2 != null) {
			urls.add(bean.Picture2);
		}
		if (bean.Picture3 != null) {
			urls.add(bean.Picture3);
		}
		if (bean.Picture4 != null) {
			urls.add(bean.Picture4);
		}
		if (bean.Picture5 != null) {
			urls.add(bean.Picture5);
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.image_item, null);
			holder = new ViewHolder();
			holder.imageView = (NetWorkImageView) convertView.findViewById(R.id.item_icon_iv);
			// Every cell shares the single params object built in the constructor.
			holder.imageView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的视图也换成这一位置的图片和点击
		holder.imageView.loadBitmap(urls.get(position), R.drawable.default_cutpic);
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The gallery receives the whole URL list as a JSON array string plus the tapped
				// index, so it can open at that picture.
				data.putString("bean", JSON.toJSONString(urls));
				data.putInt("select", position);
				Intent intent = new Intent(parent.getContext(), ImageGalleryActivity.class);
				intent.putExtras(data);
				// The parent's context must be an Activity, because the following line casts it to
				// one to set the fade transition.
				parent.getContext().startActivity(intent);
				((Activity) parent.getContext()).overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
}

/*
 * Shows a full-screen pager of image URLs passed as a JSON array string in the "bean" extra,
 * starting at the "select" index (0 by default). A touch that lifts at exactly the point where it
 * went down closes the screen with a fade.
 */
package com.brameria.oldmanstore.main.activity;

import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.activity.BaseActivity;
import com.brameria.oldmanstore.widget.mine.ImageViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity{
	
	private ImageViewPager image_viewpager;
	private int select;
	private List<String> urls = new ArrayList<String>();
	private String jsonBean;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_imagegallery);
	}

	@Override
	public void dealLogicBeforeInitView() {
		select = getIntent().getIntExtra("select", 0);
		jsonBean = getIntent().getStringExtra("bean");
		// Each array element is added as its toString form, in order, so index "select" refers to
		// this order.
		JSONArray parseArray = JSONArray.parseArray(jsonBean);
		for (int i = 0; i < parseArray.size(); i++) {
			urls.add(parseArray.get(i).toString());
		}
	}

	@Override
	public void initView() {
		image_viewpager = (ImageViewPager) findViewById(R.id.image_viewpager);
		image_viewpager.setcItem(select);
		image_viewpager.setData(urls);
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}

	@Override
	public void onClickEvent(View view) {
		
	}
	private float x,y;
	
	// a tap without movement closes the gallery
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The down position is kept so the matching up event can be compared with it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			x = event.getX();
			y = event.getY();
		}
		// The float coordinates must match exactly, so any movement at all, such as a swipe, keeps
		// the gallery open.
		if(event.getAction() == MotionEvent.ACTION_UP && x == event.getX() && y == event.getY()){
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
			
		// Every event, including the closing tap, still goes to super, so the pager keeps
		// receiving its swipes.
		return super.dispatchTouchEvent(event);
	}
	
}

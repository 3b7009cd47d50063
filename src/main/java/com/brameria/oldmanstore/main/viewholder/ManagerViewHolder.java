/*
 * Hosts three tabs inside rl_manager, chosen by the radio group rg_manager. The first time a tab
 * is chosen, switchView creates its holder (TaskHolder, UpdateHolder or InstalledHolder) from its
 * layout and keeps it, so later switches reuse the same views and the same receiver listeners.
 * showView swaps in the chosen holder's root view as the single child of rl_manager. The buttons
 * line1 to line3 act as markers: only the one under the selected tab is visible. initViews opens
 * on the first tab.
 */
package com.brameria.oldmanstore.main.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.receiver.CommonReceiver;

/**
 * 管理页面
 * 
 * @ClassName: ManagerViewHolder
 */
public class ManagerViewHolder extends BaseViewHolder {
	public static final String TAG = "oldmanstore.ManagerViewHolder";
	/*** 管理标签页 */
	private RadioGroup rg_manager;
	private RelativeLayout rl_manager;
	private Button line1;
	private Button line2;
	private Button line3;
	/**
	 * These stay null until their tab is first selected, and each is created at most once.
	 */
	private BaseViewHolder taskHolder;
	private BaseViewHolder updateHolder;
	private BaseViewHolder installedHolder;

	public ManagerViewHolder(Activity context) {
		super(context);
	}

	@Override
	protected void initViews() {
		rg_manager = (RadioGroup) findViewById(R.id.rg_manager);
		rl_manager = (RelativeLayout) findViewById(R.id.rl_manager);
		line1 = (Button) findViewById(R.id.btn_line1);
		line2 = (Button) findViewById(R.id.btn_line2);
		line3 = (Button) findViewById(R.id.btn_line3);
		// Opening the first tab here means a view is shown before any radio change happens.
		switchView(R.id.rb1);
	}

	@Override
	protected void setListener() {
		// 选择不同tab
		rg_manager.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchView(checkedId);
			}
		});
	}

	private void switchView(int checkedId) {

		// A checkedId that is not rb1, rb2 or rb3 matches no case and leaves the view as it is.
		switch (checkedId) {
		case R.id.rb1:
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.INVISIBLE);
			if (taskHolder == null) {
				taskHolder = new TaskHolder(mAct);
				taskHolder.createView(R.layout.layout_task, null);
			}
			showView(taskHolder);
			break;
		case R.id.rb2:
			line2.setVisibility(View.VISIBLE);
			line1.setVisibility(View.INVISIBLE);
			line3.setVisibility(View.INVISIBLE);
			if (updateHolder == null) {
				updateHolder = new UpdateHolder(mAct);
				updateHolder.createView(R.layout.layout_update, null);
			}
			showView(updateHolder);
			break;
		case R.id.rb3:
			line3.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
			line1.setVisibility(View.INVISIBLE);
			if (installedHolder == null) {
				installedHolder = new InstalledHolder(mAct);
				installedHolder.createView(R.layout.layout_installed, null);
			}
			showView(installedHolder);
			break;
		}
	}

	private void showView(BaseViewHolder holder) {
		// The previous tab's view is detached, not destroyed, so its holder keeps its state for
		// the next switch.
		rl_manager.removeAllViews();
		if (holder != null) {
			rl_manager.addView(holder.getRootView());
		}
	}

	

	@Override
	public void onDestory() {
		CommonReceiver.getInstance().removeListener(CommonReceiver.PROCESS);
		super.onDestory();
	}


}

/*
 * Hosts the store's four bottom tabs and shows one tab's view holder at a time in a single
 * FrameLayout, building each holder on the first visit and reusing it after that.
 * dealLogicBeforeInitView registers the shared CommonReceiver and the network, install and
 * uninstall receivers. It then starts a worker thread that resets stored downloads to paused,
 * reads the installed apps and asks the server which of them can be upgraded. The answer is split
 * into update and no-update lists, stored on the application object and announced with a
 * GET_UPDATES broadcast. The back key must be pressed twice to exit, and onDestroy unregisters the
 * receivers and stops the worker's Looper.
 */
package com.brameria.oldmanstore.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.framework.activity.BaseActivity;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.framework.network.RequestMaker;
import com.brameria.oldmanstore.main.UIManager.MyPackageInfo;
import com.brameria.oldmanstore.main.UIManager.UIManager;
import com.brameria.oldmanstore.main.UIManager.UpdateHelper;
import com.brameria.oldmanstore.main.bean.AppBean;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.bean.UpdateBean;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.main.viewholder.BaseViewHolder;
import com.brameria.oldmanstore.main.viewholder.CategoryViewHolder;
import com.brameria.oldmanstore.main.viewholder.ManagerViewHolder;
import com.brameria.oldmanstore.main.viewholder.RankViewHolder;
import com.brameria.oldmanstore.main.viewholder.RecommendViewHolder;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.receiver.InstallReceiver;
import com.brameria.oldmanstore.receiver.NetReceiver;
import com.brameria.oldmanstore.receiver.UnInstallReceiver;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.widget.mine.CommonTopBar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	/** 推荐标识  */
	static final int TAB_RECOMMEND = -100;
	/** 排行标识 */
	static final int TAB_RANK = -101;
	/** 分类标识 */
	static final int TAB_CATEGORY = -102;
	/** 管理标识 */
	static final int TAB_MINE = -103;
	public static final String TAG = "oldmanstore.MianActivity";
	/** 页面切换的底部按钮 */
	private RadioGroup rg_tabs;
	/** 管理界面 */
	private BaseViewHolder mManagerHolder;
	/** 排行界面 */
	private BaseViewHolder mRankHolder;
	/** 推荐界面 */
	private BaseViewHolder mRecommendHolder;
	/** 分类界面 */
	private BaseViewHolder mCategoryHolder;
	/** 内容区域 */
	public FrameLayout fl_container;
	/** 软件有更新的集合 */
	private List<ItemBean> updateInfos;
	/** 没有软件更新的集合 */
	private List<ItemBean> notUpdateInfos = new ArrayList<ItemBean>();
	
	/** 监听网络变化的广播 */
	private NetReceiver nr;
	/** 软件安装的广播接收者 */
	private InstallReceiver installReciver;
	/** 软件卸载的广播接收者 */
	private UnInstallReceiver unInstallReciver;
	/** 读取已安装应用的后台线程的Looper，页面销毁时退出 */
	private volatile Looper updateLooper;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_main);
	}

	@Override
	public void dealLogicBeforeInitView() {
		findViews();
		
		// onDestroy calls the matching unRegisterMyReceiver, so each registration here has a
		// release there.
		CommonReceiver.getInstance().registerMyReceiver(this);
		
		//注册监听网络变化的广播
		nr = new NetReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(nr,filter);
		
		//注册监听软件安装的广播
		installReciver = new InstallReceiver();
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED); 
		// Package-added and package-removed broadcasts carry a package: URI as their data, so
		// without this scheme the filter would match none of them.
		filter1.addDataScheme("package");  
		registerReceiver(installReciver, filter1); 
		
		//注册监听软件卸载的广播
		unInstallReciver = new UnInstallReceiver();
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED); 
		filter2.addDataScheme("package");
		registerReceiver(unInstallReciver, filter2); 
		
		
		//获取手机存在的应用的信息
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//修改所有的下载状态为1
				DownLoadDB.getInstance(MainActivity.this).updataState(DownLoadManager.TASK_STATE_PAUSE);
				//1.获取客户端已安装应用的信息列表
				softApplication.clientAppList = MyPackageInfo.getAppInfos(MainActivity.this);
				//2.把客户端程序列表集合转成json字符串，用于客户端服务器更新交互
				softApplication.formAppList2JsonString = MyPackageInfo.formAppList2JsonString(MainActivity.this, softApplication.clientAppList);
				//3.向服务端请求可以升级的应用列表
				Looper.prepare();
				updateLooper = Looper.myLooper();
				getUpdateInfos();
				Looper.loop();
			}
		}).start();
		
		//检查更新
		checkUpdate();
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The title bar's top y position on screen is stored as screen_titleHeight, together with
		// the screen size. This runs on every focus change, whether focus is gained or lost.
		int[] location = new int[2] ;
		title_bar.getLocationOnScreen( location);
		System.out.println(location[0] + "---------->" + location[1]);
		System.out.println("screen_titleHeight---->"+location[1]);
		
		softApplication.screen_titleHeight = location[1];
		softApplication.screen_width = getScreenWidth();
		softApplication.screen_height = getScreenHeight();
		super.onWindowFocusChanged(hasFocus);
	}
	
	/** 向服务端请求可以升级的应用列表 */
	private void getUpdateInfos() {
		// The worker thread has normally set the cached JSON by now; if it is null, the list is
		// built again here.
		String appArray = SoftApplication.softApplication.formAppList2JsonString;
		if(appArray == null){
			appArray = MyPackageInfo.formAppList2JsonString(this);
		}
		
		Request request = RequestMaker.getInstance().getUpdateApp(appArray);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<AppBean>() {

			@Override
			public void onComplete(AppBean result, String resultString) {
				if(result != null){
					//有需要更新应用的集合
					updateInfos = result.infos;
					if(updateInfos != null){
						// Copies Identification from an installed app onto the update entry whose
						// Name matches; installed apps with no such entry have no update. Every
						// installed app needs a non-null Name, or equals throws.
						for (ItemBean ib : SoftApplication.softApplication.clientAppList) {
							boolean hasUpdate = false;
							for (ItemBean uIb : updateInfos) {
								if (ib.Name.equals(uIb.Name)) {
									uIb.Identification = ib.Identification;
									hasUpdate = true;
								}
							}
							// Example: installed apps A and B with an update entry only for A. A's
							// Identification is copied onto that entry, and B is added to
							// notUpdateInfos.
							if (!hasUpdate) {
								notUpdateInfos.add(ib);
							}
						}
					}
					// This runs only when the response is non-null. If its infos is null, null is
					// stored as the update list and the broadcast is still sent.
					softApplication.updateInfos = updateInfos;
					softApplication.notUpdateInfos = notUpdateInfos;
					CommonReceiver.getInstance().sendBroadCast(MainActivity.this, CommonReceiver.GET_UPDATES);
				}
			}
		});
	}
	
	/** 检查更新 */
	private void checkUpdate() {
		Request request = RequestMaker.getInstance().getUpdate();
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<UpdateBean>() {

			@Override
			public void onComplete(UpdateBean result, String resultString) {
				if(result != null){
					// The update dialog appears only when AppUpdated is true, but CategoryUpdated
					// is stored either way.
					if(result.AppUpdated){
						//软件有更新，弹出对话框提示
						UpdateHelper helper = new UpdateHelper(MainActivity.this);
						helper.showUpdateUI(result);
					}
					SoftApplication.softApplication.CategoryUpdated = result.CategoryUpdated;
				}
			}
		});
		
	}
	
	@Override
	public void initView() {
		title_bar.setSearchListener(new CommonTopBar.OnSearchListener() {
			
			@Override
			public void onSearchClick() {
				//移动到搜索界面
				UIManager.turnToAct(MainActivity.this, SearchActivity.class);
			}
		}); 
		
		// The recommend tab is built at start-up. showView clears the container before adding, so
		// the addView just before it does not leave a second copy.
		mRecommendHolder = new RecommendViewHolder(this);  
		mRecommendHolder.createView(R.layout.layout_recommend, null);
		
		fl_container.addView(mRecommendHolder.getRootView());
		showView(mRecommendHolder);
	}

	/** 
	 * 切换RadioButton的回调方法
	 * @param checkedId 
	 * @return void
	 */
	private void switchView(int checkedId) {
		// Each holder is created on first selection and kept in its field, so returning to a tab
		// reuses the same view. Only the recommend tab sets the search listener again; the other
		// tabs set a title instead.
		title_bar.dismissHeadProgressBar();
		switch (checkedId) {
		case R.id.rb1:
			title_bar.setSearchListener(new CommonTopBar.OnSearchListener() {
				
				@Override
				public void onSearchClick() {
					//移动到搜索界面
					UIManager.turnToAct(MainActivity.this, SearchActivity.class);
				}
			});
			if (mRecommendHolder == null) {
				mRecommendHolder = new RecommendViewHolder(this);
				mRecommendHolder.createView(R.layout.layout_recommend, null);
			}
			
			showView(mRecommendHolder);
			
			break;
		case R.id.rb2:
			title_bar.setTitle(R.string.list);
			if (mRankHolder == null) {
				mRankHolder = new RankViewHolder(this);
				mRankHolder.createView(R.layout.layout_rank, null);
			}
			
			showView(mRankHolder);
			break;
		case R.id.rb3:
			title_bar.setTitle(R.string.category);
			
			if (mCategoryHolder == null) {
				mCategoryHolder = new CategoryViewHolder(this);
				mCategoryHolder.createView(R.layout.layout_category, null);
			}
			
			showView(mCategoryHolder);
			break;
		case R.id.rb4:
			title_bar.setTitle(R.string.manager);
			
			if (mManagerHolder == null) {
				mManagerHolder = new ManagerViewHolder(this);
				mManagerHolder.createView(R.layout.layout_manager, null);
			}
			
			showView(mManagerHolder);
			break;
		default:
			break;
		}
	}


	/** 
	 * 显示内容
	 * @param firstViewHolder 
	 * @return void
	 */
	void showView(BaseViewHolder firstViewHolder) {
		// Clearing first keeps at most one tab's root view in the container. A null holder leaves
		// it empty.
		fl_container.removeAllViews();
		if (firstViewHolder != null) {
			fl_container.addView(firstViewHolder.getRootView());
		}
	}
	@Override
	public void dealLogicAfterInitView() {
		//切换RadioButton的事件监听
		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogUtil.log(" checkedId = "  + checkedId);
				switchView(checkedId);
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
	
	}

	/** 初始化控件 */
	private void findViews() {
		title_bar = (CommonTopBar) findViewById(R.id.title_bar);
		rg_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		fl_container = (FrameLayout) findViewById(R.id.fl_container);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 监听两次退出 */
	private long exitTime = 0;
	
	/** 
	 * 退出应用
	 * @return void
	 */
	public void ExitApp() {
		// exitTime starts at 0, so the first press always shows the toast. Example: a press at
		// 10000 ms stores 10000; a second press at 11500 ms gives a gap of 1500, which is not
		// above 2000, so isDowning runs.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			//查询数据库，正在下载的有多少
			isDowning();
		}
	}
	
	/** 
	 * 有正在下载的任务时弹出对话框，否则直接退出
	 * @return void
	 */
	private void isDowning() {
		// A count above zero asks for confirmation before exiting; zero exits at once through
		// destoryTask.
		int downLoadingSize = DownLoadDB.getInstance(this).getDownLoadingSize();
		if(downLoadingSize>0){
			String content = getResources().getString(R.string.isDowning);
			dialogExit(content);
		}else{
			destoryTask();
		}
	}

	/** 
	 * 弹出退出确认对话框
	 * @param content 
	 * @return void
	 */
	private void dialogExit(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Confirming pauses every task and finishes the activity. Cancelling only closes
				// the dialog.
				destoryTask();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}


	@Override
	protected void onDestroy() {
		// Each receiver is unregistered only if it was created. mCategoryHolder is the only holder
		// that gets onDestory.
		CommonReceiver.getInstance().unRegisterMyReceiver(this);
		if(nr!=null){
			unregisterReceiver(nr);
		}
		if(installReciver!=null){
			unregisterReceiver(installReciver);
		}
		if(unInstallReciver!=null){
			unregisterReceiver(unInstallReciver);
		}
		if(mCategoryHolder!=null){
			mCategoryHolder.onDestory();
		}
		if(updateLooper!=null){
			// Quitting ends Looper.loop on the worker thread, so its run method can return.
			updateLooper.quit();
		}
		super.onDestroy();
	}
	
	/** 
	 * 修改下载状态并关闭页面
	 * @return void
	 */
	private void destoryTask() {
		LogUtil.log("更新状态为1");
		//修改所有的下载状态为1
		DownLoadDB.getInstance(this).updataState(DownLoadManager.TASK_STATE_PAUSE);
		finish();
	}
	
	
}

/*
 * Shows a two-button dialog for a newer store version; accepting opens bean.AppUpdatePath with an
 * ACTION_VIEW intent, and declining just closes the dialog.
 */
package com.brameria.oldmanstore.main.UIManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brameria.oldmanstore.main.bean.UpdateBean;

/**
 * 应用市场自身有新版本时提示更新
 */
public class UpdateHelper {

	private Activity mAct;

	public UpdateHelper(Activity act) {
		mAct = act;
	}

	public void showUpdateUI(final UpdateBean bean) {
		new AlertDialog.Builder(mAct).setTitle("发现新版本").setMessage("最新版本：" + bean.AppVersion + "，是否现在更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the address to whatever app handles that URI instead of
						// downloading it here.
						mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.AppUpdatePath)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}

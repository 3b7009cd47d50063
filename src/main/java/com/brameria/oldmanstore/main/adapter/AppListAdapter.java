/*
 * Binds ItemBean rows into recommend_list_item views. Tapping a row opens AppDetailActivity for
 * the item's Id. Tapping the download area pauses, ignores or starts a download through
 * DownLoadManager. On each bind, the holder first merges the saved state from DownLoadDB into the
 * bean, then checks the install state with ApkUtil, then chooses the button label. Labels from the
 * download status are set first, and install-state labels then override them. Views are reused
 * through the holder tag, so each bind has to reset every label and background it touches.
 */
package com.brameria.oldmanstore.main.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.adapter.MyBaseAdapter;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.main.UIManager.UIManager;
import com.brameria.oldmanstore.main.activity.AppDetailActivity;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.util.ApkUtil;
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.util.StringUtil;

import java.io.File;

/**
 * The item list, the context ct and getContext() all come from MyBaseAdapter; the holder reads
 * rows by position through getItemList().
 */
public class AppListAdapter extends MyBaseAdapter<ItemBean> {
    /**
     * Read on every getView call; when false, that call attaches no row click listener.
     */
    public boolean clickAble = true;

    public AppListAdapter(Context ct) {
        super(ct);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A newly inflated view gets a holder stored as its tag, and a recycled view hands back
        // that same holder, so the findViewById lookups run once per inflated row.
        APPListViewholder holder = null;
        if (convertView == null) {
            convertView = View.inflate(ct, R.layout.recommend_list_item, null);
            holder = new APPListViewholder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (APPListViewholder) convertView.getTag();
        }
        holder.fillData(position);
        if (clickAble) {
            // The listener is rebuilt on each bind because it captures position; the Id is read
            // from getItemList() at click time, so the list must still hold that index then.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The item's Id travels under the key "Id" in the bundle handed to
                    // UIManager.turnToAct.
                    bundle.putString("Id", getItemList().get(position).Id);
                    UIManager.turnToAct(getContext(), AppDetailActivity.class, bundle);
                }
            });
        }


        return convertView;
    }

    /**
     * Non-static so it can reach the adapter's getItemList() and ct.
     */
    public class APPListViewholder {
        public ProgressBar down_progress;
        public NetWorkImageView iv_app_logo;
        public TextView tv_app_name;
        public TextView tv_download_number;
        public TextView bt_download;
        public RelativeLayout rl_recommend_download;
        public APPListViewholder(View convertView) {
            iv_app_logo = (NetWorkImageView) convertView.findViewById(R.id.iv_app_logo);
            tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
            tv_download_number = (TextView) convertView.findViewById(R.id.tv_download_number);
            bt_download = (TextView) convertView.findViewById(R.id.btn_recommend_download);
            down_progress = (ProgressBar) convertView.findViewById(R.id.down_progress);
            rl_recommend_download = (RelativeLayout) convertView.findViewById(R.id.rl_recommend_download);
        }
        /**
         * A null entry skips both steps, so a reused view keeps whatever its last bind drew.
         */
        public void fillData(int position) {
            ItemBean itemBean = getItemList().get(position);
            // 初始化控件
            if (itemBean != null) {
                initView(itemBean);
                clickDownLoadBtn(itemBean);
            }
        }

        /**
         * The handler is replaced on every bind and works on the captured bean instance. A
         * downloading item is paused and then cancelled, a waiting item is only logged, and any
         * other status starts the download through downLoadClick.
         */
        private void clickDownLoadBtn(final ItemBean itemBean) {
            rl_recommend_download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
                        bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                        bt_download.setText("暂停");
                        // The DB row, keyed by Url, and the in-memory Status are both set to
                        // paused, so a later initView, which reloads from DownLoadDB, also shows
                        // 暂停.
                        DownLoadDB.getInstance(ct).updataState(DownLoadManager.TASK_STATE_PAUSE, itemBean.Url);
                        itemBean.Status = DownLoadManager.TASK_STATE_PAUSE;
                        DownLoadManager.cancle(itemBean, ct);
                    } else if (itemBean.Status == DownLoadManager.TASK_STATE_WAITING) {
                        LogUtil.log("等待下载中..........");
                    } else {
                        DownLoadManager.downLoadClick(ct, itemBean, new DownLoadManager.DownLoadCallBack() {
                            @Override
                            public void callBack(boolean hited) {
                                if (hited) {
                                    // Hit is raised on the bean itself, and initView never copies
                                    // Hit from the DB, so later binds of this row keep the new
                                    // count.
                                    itemBean.Hit++;
                                    // Above 10000 the count is shown in ten-thousands with one
                                    // truncated decimal: 12345 / 1000 = 12, then 12 / 10f = 1.2,
                                    // giving "1.2万次下载".
                                    if (itemBean.Hit > 10000)
                                        tv_download_number.setText(itemBean.Hit / 1000 / 10f + "万次下载");
                                    else
                                        tv_download_number.setText(itemBean.Hit + "次下载");
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * When DownLoadDB holds a record for the bean, its Status, FileLength and DownLoadedSize
         * replace the bean's values; a null record leaves the bean as it is.
         */
        private void initView(ItemBean itemBean) {
            ItemBean ib = DownLoadDB.getInstance(ct).getItemBean(itemBean);
            if(ib!=null){
                itemBean.Status = ib.Status;
                itemBean.FileLength = ib.FileLength;
                itemBean.DownLoadedSize = ib.DownLoadedSize;
            }

            // Same ten-thousands formatting as the click callback; the test is strictly greater,
            // so exactly 10000 shows "10000次下载".
            if (itemBean.Hit > 10000)
                tv_download_number.setText(itemBean.Hit / 1000 / 10f + "万次下载");
            else
                tv_download_number.setText(itemBean.Hit + "次下载");
            bt_download.setText("下载");
            // The result is stored on the bean and decides the final label below: 1 gives 更新 and 2
            // gives 打开.
            int checkInstallApps = ApkUtil.checkInstallApps(ct, itemBean.Identification, itemBean.VersionCode);
            itemBean.InstallState = checkInstallApps;
            // External storage + "/download/" + Name + ".apk"; the file only matters for a
            // completed download, which shows 安装 only while the file is still on disk.
            String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + itemBean.Name + ".apk";
            File file = new File(apkPath);

            // Reset to the selector first, because the status branches swap in a transparent
            // background; without the reset, a reused row would keep the transparent one.
            bt_download.setBackgroundResource(R.drawable.selector_btn_download);
            if (itemBean.Status == DownLoadManager.TASK_STATE_PAUSE) {
                bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                bt_download.setText("暂停");
            } else if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
                // A downloading item with FileLength 0 shows 下载 on the selector background rather
                // than 下载中.
                if (itemBean.FileLength == 0) {
                    bt_download.setText("下载");
                } else {
                    bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                    bt_download.setText("下载中");
                }
            } else if (itemBean.Status == DownLoadManager.TASK_STATE_WAITING) {
                bt_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                bt_download.setText("等待...");
            } else {
                bt_download.setText("下载");
            }
            // With no record and FileLength 0, max and progress are both 0 and the bar shows
            // empty.
            down_progress.setMax(itemBean.FileLength);
            down_progress.setProgress(itemBean.DownLoadedSize);
            // Checked after the status chain so it wins. For example, a paused item that ApkUtil
            // reports as 2 ends up with 打开 on the selector background.
            if (checkInstallApps == 1) {
                bt_download.setBackgroundResource(R.drawable.selector_btn_download);
                bt_download.setText("更新");
            } else if (checkInstallApps == 2) {
                bt_download.setBackgroundResource(R.drawable.selector_btn_download);
                bt_download.setText("打开");
            } else if (itemBean.Status == DownLoadManager.TASK_STATE_COMPLETE && file.exists()) {
                bt_download.setBackgroundResource(R.drawable.selector_btn_download);
                bt_download.setText("安装");
            }
            tv_app_name.setText(itemBean.Name);

            // An empty Icon passes "" with the default icon; the block below then tries the
            // installed package's icon, and if that package is missing, the stack trace is printed
            // and the image from loadBitmap stays.
            iv_app_logo.loadBitmap(StringUtil.isNullOrEmpty(itemBean.Icon) ? "" : itemBean.Icon, R.drawable.default_appicon, true);

            if (StringUtil.isNullOrEmpty(itemBean.Icon)) {
                PackageManager pm = ct.getPackageManager();
                try {
                    iv_app_logo.setImageDrawable(pm.getApplicationInfo(itemBean.Identification, PackageManager.GET_ACTIVITIES).loadIcon(pm));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

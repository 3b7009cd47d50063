/*
 * Shows a List<ItemBean> in manager_list_item rows with name, download count, progress bar and an
 * action button. On each bind, the holder refreshes only Status from DownLoadDB and takes the
 * sizes from the bean. It then picks one label from a single priority chain: install state 2 or 1
 * first, then the download status, and the plain 下载 label only when the install state is 0 and no
 * status matched. A tap on the download area pauses a running download, does nothing while
 * waiting, and otherwise asks DownLoadManager to start it.
 */
package com.brameria.oldmanstore.main.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.framework.cacheimage.NetWorkImageView;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadDB;
import com.brameria.oldmanstore.main.downloadmanager.DownLoadManager;
import com.brameria.oldmanstore.util.ApkUtil;
import com.brameria.oldmanstore.util.StringUtil;

import java.util.List;

/**
 * The list passed in is kept as given, and getCount and getItem read it on each call; the view
 * only catches up with changes once the adapter is notified.
 */
public class AppManagerListAdapter extends BaseAdapter {
    private List<ItemBean> list;
    private OnDownLoadClickListener mOnDownLoadClickListener;
    // 是否初次显示布局
    private boolean  isFirst = true;
    private Context ct;
    public AppManagerListAdapter(Context ct, List<ItemBean> list) {
        this.ct = ct;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.manager_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fillData(position);
        return convertView;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void registerOnDownLoadClickListener(OnDownLoadClickListener onDownLoadClickListener){
        this.mOnDownLoadClickListener = onDownLoadClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows shift.
        return position;
    }

    public interface OnDownLoadClickListener{
        void onDownLoadClick(int position);
    }
    public class ViewHolder {
        public ProgressBar down_progress;
        public NetWorkImageView iv_app_logo;
        public TextView tv_app_name;
        public TextView  tv_download_number;
        public RelativeLayout    rl_download;
        public TextView btn_download;

        public ViewHolder(View convertView) {
            iv_app_logo = (NetWorkImageView) convertView.findViewById(R.id.iv_app_logo);
            tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
            tv_download_number = (TextView) convertView.findViewById(R.id.tv_download_number);
            rl_download = (RelativeLayout) convertView.findViewById(R.id.rl_download);
            btn_download = (TextView) convertView.findViewById(R.id.btn_download);
            down_progress = (ProgressBar) convertView.findViewById(R.id.down_progress);
        }

        public void fillData(int position) {
            // Reads the row at bind time; a null entry leaves a reused view as its last bind drew
            // it.
            final ItemBean itemBean = list.get(position);
            // 初始化控件
            if (itemBean != null) {
                // Above 10000 the count is shown in ten-thousands with one truncated decimal:
                // 25000 / 1000 = 25, then 25 / 10f = 2.5, giving "2.5万次下载".
                if (itemBean.Hit > 10000)
                    tv_download_number.setText(itemBean.Hit / 1000 / 10f + "万次下载");
                else
                    tv_download_number.setText(itemBean.Hit + "次下载");
                initView(itemBean);
                // Replaced on every bind and bound to this bean; the waiting branch is
                // intentionally empty, so a tap while waiting has no effect.
                rl_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
                            btn_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                            // The DB state keyed by Url is set to paused, so the next initView,
                            // which reads Status back from DownLoadDB, also shows 暂停.
                            DownLoadDB.getInstance(ct).updataState(DownLoadManager.TASK_STATE_PAUSE, itemBean.Url);
                            btn_download.setText("暂停");
                            itemBean.Status = DownLoadManager.TASK_STATE_PAUSE;
                            DownLoadManager.cancle(itemBean, ct);
                        } else if (itemBean.Status == DownLoadManager.TASK_STATE_WAITING) {
                        } else {
                            DownLoadManager.downLoadClick(ct, itemBean, new DownLoadManager.DownLoadCallBack() {
                                @Override
                                public void callBack(boolean hited) {
                                    if (hited) {
                                        // The increased count lives only in this local;
                                        // itemBean.Hit is unchanged, so the next bind of this row
                                        // shows the stored value again.
                                        int hit = itemBean.Hit + 1;
                                        if (hit > 10000)
                                            tv_download_number.setText(hit / 1000 / 10f + "万次下载");
                                        else
                                            tv_download_number.setText(hit + "次下载");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        private void initView(ItemBean itemBean) {
            // Only Status is taken from the DB here; FileLength and DownLoadedSize keep whatever
            // the bean already holds.
            itemBean.Status = DownLoadDB.getInstance(ct).getStatus(itemBean);
            int checkInstallApps = ApkUtil.checkInstallApps(ct, itemBean.Identification, itemBean.VersionCode);
            itemBean.InstallState = checkInstallApps;
            down_progress.setMax(itemBean.FileLength);
            down_progress.setProgress(itemBean.DownLoadedSize);
            // The selector background is the default for each bind, and the paused, downloading
            // and waiting branches replace it with transparent.
            btn_download.setBackgroundResource(R.drawable.selector_btn_download);
            // Install state is checked before any status. For example, an item reported as 2 shows
            // 打开 on the selector background even while its status is downloading.
            if (checkInstallApps == 2) {
                btn_download.setText("打开");
            }else if (checkInstallApps == 1) {
                btn_download.setText("更新");
            } else if (itemBean.Status == DownLoadManager.TASK_STATE_COMPLETE) {
                btn_download.setText("安装");
            } else if (itemBean.Status == DownLoadManager.TASK_STATE_PAUSE) {
                btn_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                btn_download.setText("暂停");
                // Same values as set just above the chain, so the bar does not change here.
                down_progress.setMax(itemBean.FileLength);
                down_progress.setProgress(itemBean.DownLoadedSize);
            } else if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
                btn_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                btn_download.setText("下载中");
                down_progress.setMax(itemBean.FileLength);
                down_progress.setProgress(itemBean.DownLoadedSize);
            } else if (itemBean.Status == DownLoadManager.TASK_STATE_WAITING) {
                btn_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                btn_download.setText("等待...");
            }else if (checkInstallApps == 0) {
                btn_download.setText("下载");
            }
            tv_app_name.setText(itemBean.Name);

            // Without an Icon URL, the icon of the installed package named by Identification is
            // used. A missing package shows the default icon.
            if (StringUtil.isNullOrEmpty(itemBean.Icon)) {
                PackageManager pm = ct.getPackageManager();
                try {
                    iv_app_logo.setImageDrawable(pm.getApplicationInfo(itemBean.Identification, PackageManager.GET_ACTIVITIES).loadIcon(pm));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    iv_app_logo.setImageResource(R.drawable.default_appicon);
                }
            } else {
                iv_app_logo.loadBitmap(itemBean.Icon == null ? "" : itemBean.Icon,
                        R.drawable.default_appicon, true);
            }
            // Set after the first bind and never read in the code shown here.
            isFirst  = false;

        }
    }

}

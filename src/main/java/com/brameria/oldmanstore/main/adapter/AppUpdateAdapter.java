/*
 * Lists ItemBean rows for updating, in manager_list_item views with name, download count, progress
 * and an action button. Each bind merges the bean's DownLoadDB record (status and sizes), resets
 * the row to an 更新 state, and then replaces the label according to the download status. A
 * completed download shows 安装 only while its APK file exists under the external download folder.
 * Unlike the other adapters, it does no install-state check. Taps pause a running download, log
 * while waiting, and otherwise start the download through DownLoadManager.
 */
package com.brameria.oldmanstore.main.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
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
import com.brameria.oldmanstore.util.LogUtil;
import com.brameria.oldmanstore.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * The list is kept as passed in; getCount and getItem read it on each call.
 */
public class AppUpdateAdapter extends BaseAdapter {
    private List<ItemBean> list;
    private OnDownLoadClickListener mOnDownLoadClickListener;
    // 是否初次显示布局
    private boolean isFirst = true;
    private Context ct;

    public AppUpdateAdapter(Context ct, List<ItemBean> list) {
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
    public void registerOnDownLoadClickListener(OnDownLoadClickListener onDownLoadClickListener) {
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
        // The id is the position, so it changes when rows shift.
        return position;
    }

    public interface OnDownLoadClickListener {
        void onDownLoadClick(int position);
    }

    public class ViewHolder {
        public ProgressBar down_progress;
        public NetWorkImageView iv_app_logo;
        public TextView tv_app_name;
        public TextView tv_download_number;
        public RelativeLayout rl_download;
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
            // A null entry skips binding, so a reused view keeps its previous content.
            final ItemBean itemBean = list.get(position);
            // 初始化控件
            if (itemBean != null) {
                // Above 10000 the count is shown in ten-thousands with one truncated decimal:
                // 10999 / 1000 = 10, then 10 / 10f = 1.0, giving "1.0万次下载".
                if (itemBean.Hit > 10000)
                    tv_download_number.setText(itemBean.Hit / 1000 / 10f + "万次下载");
                else
                    tv_download_number.setText(itemBean.Hit + "次下载");
                initView(itemBean);
                rl_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaced on each bind and tied to this bean: downloading leads to pause
                        // and then cancle, waiting is only logged, and anything else goes to
                        // downLoadClick.
                        if (itemBean.Status == DownLoadManager.TASK_STATE_DOWNLOADING) {
                            btn_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));

                            // Pausing is written to the DB by Url as well as to the bean, because
                            // initView reloads the status from DownLoadDB on the next bind.
                            DownLoadDB.getInstance(ct).updataState(DownLoadManager.TASK_STATE_PAUSE, itemBean.Url);
                            btn_download.setText("暂停");
                            itemBean.Status = DownLoadManager.TASK_STATE_PAUSE;
                            DownLoadManager.cancle(itemBean, ct);
                        } else if (itemBean.Status == DownLoadManager.TASK_STATE_WAITING) {
                            LogUtil.log("等待下载中...............");
                        } else {
                            DownLoadManager.downLoadClick(ct, itemBean, new DownLoadManager.DownLoadCallBack() {
                                @Override
                                public void callBack(boolean hited) {
                                    if (hited) {
                                        // The increment stays local, so itemBean.Hit and later
                                        // binds keep the stored count.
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
            // A non-null record overwrites Status, FileLength and DownLoadedSize; a null record
            // keeps the bean's own values.
            ItemBean tempIb = DownLoadDB.getInstance(ct).getItemBean(itemBean);
            if (tempIb != null) {
                itemBean.Status = tempIb.Status;
                itemBean.FileLength = tempIb.FileLength;
                itemBean.DownLoadedSize = tempIb.DownLoadedSize;
            }
            // Path is external storage + "/download/" + Name + ".apk", checked only for the
            // complete status.
            String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + itemBean.Name + ".apk";
            File file = new File(apkPath);
            // Label, background and progress are reset on each bind. A row keeps 更新 for any
            // status other than 1, 2 or 4, and for status 3 when the APK file is absent.
            btn_download.setText("更新");
            btn_download.setBackgroundResource(R.drawable.selector_btn_download);
            down_progress.setProgress(0);
            // Paused and downloading show the bar at DownLoadedSize out of FileLength on a
            // transparent background; waiting keeps the bar at 0.
            if (itemBean.Status == DownLoadManager.TASK_STATE_PAUSE) {
                btn_download.setBackgroundColor(ct.getResources().getColor(R.color.transparent));
                btn_download.setText("暂停");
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
            } else if (itemBean.Status == DownLoadManager.TASK_STATE_COMPLETE) {
                // An APK that has been removed leaves the default 更新 label, so the row offers the
                // update again.
                if (file.exists()) {
                    btn_download.setText("安装");
                }
            }
            tv_app_name.setText(itemBean.Name);
            // With no Icon URL, "" goes to loadBitmap with the default icon, and the block below
            // tries the installed package's icon. A missing package only prints the stack trace
            // and keeps the loadBitmap image.
            iv_app_logo.loadBitmap(StringUtil.isNullOrEmpty(itemBean.Icon) ? "" : itemBean.Icon, R.drawable.default_appicon, true);
            if (StringUtil.isNullOrEmpty(itemBean.Icon)) {
                PackageManager pm = ct.getPackageManager();
                try {
                    iv_app_logo.setImageDrawable(pm.getApplicationInfo(itemBean.Identification, PackageManager.GET_ACTIVITIES).loadIcon(pm));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Set after the first bind and not read in the code shown here.
            isFirst = false;
        }
    }

}

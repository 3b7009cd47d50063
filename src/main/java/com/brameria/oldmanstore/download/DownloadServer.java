/*
 * Runs APK downloads as a started service, with one thread per request, resuming from byte offsets
 * stored by DownLoadDao. onStart reads the name, folder, url and icon from the intent and, for new
 * requests, skips any url already in the application's shared urlList. Each ApkDownloadTask either
 * creates a pre-sized file and a fresh record, or loads the saved record, then requests the
 * remaining byte range and writes chunks starting at the saved offset. After each chunk it saves
 * progress, broadcasts it through CommonReceiver and checks the application's downStates map for a
 * pause. The finally block turns the end state into a notification and removes the url from
 * urlList on failure or completion.
 */
package com.brameria.oldmanstore.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brameria.oldmanstore.R;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.receiver.CommonReceiver;
import com.brameria.oldmanstore.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 下载服务
 */
public class DownloadServer extends Service
{
	// 下载结果状态
	private static final int DOWN_FAILURE = 0;
	private static final int DOWN_OVER = 1;
	private static final int DOWN_PAUSE = 3;
	/**
	 * Connect timeout for the download connection, in milliseconds.
	 */
	private static final int TIME_OUT = 10000;

	/**
	 * Points at the application's list, so every task thread and every later onStart adds to and
	 * removes from the same list.
	 */
	private List<String> urlList;// 用户标示下载列队中是否已经存在,注意要引用全局变量中的列队
	private String apkName;
	private String apkPath;
	private String url;
	/**
	 * 0 marks a new request that is deduplicated through urlList; any other value starts a task
	 * without that check.
	 */
	private int isdowning;
	private SoftApplication application;
	private String icon;
	/**
	 * Depends on the static DBOpenHelper having been set by an earlier DownLoadDao(Context) call.
	 */
	private DownLoadDao downLoadDao = new DownLoadDao();

	// 消息处理(加入下载队列即告知进行下载)
	Handler handler = new Handler()
	{
		// what 2 reports that the url is already queued and what 0 that it was added. Other values
		// show nothing.
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			if (what == 2)
			{
				Toast.makeText(DownloadServer.this, "已加入下载队列", Toast.LENGTH_LONG).show();
			}
			else if (what == 0)
			{
				Toast.makeText(DownloadServer.this, "加入下载", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		application = (SoftApplication) getApplication();
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// 数据库帮助类是各下载线程共用的，服务结束时才关闭
		downLoadDao.closeDB();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Fetched on every start so this service and the application share a single queue.
		urlList = application.urlList;
		if (intent != null)
		{
			apkName = intent.getStringExtra("apkName");
			apkPath = intent.getStringExtra("apkPath");
			url = intent.getStringExtra("url");
			icon = intent.getStringExtra("icon");
			isdowning = intent.getIntExtra("isdowning", 0);
			if (isdowning == 0)
			{
				if (urlList.contains(url))
				{
					handler.sendEmptyMessage(2);
				}
				else
				{
					urlList.add(url);
					ApkDownloadTask apkDownloadTask = new ApkDownloadTask(apkName, apkPath, url, icon);
					apkDownloadTask.start();
					
					handler.sendEmptyMessage(0);
					LogUtil.log( "正在下载,不在下载队列");
				}
			}
			else
			{
				// This branch neither checks nor adds to urlList.
				ApkDownloadTask apkDownloadTask = new ApkDownloadTask(apkName, apkPath, url, icon);
				apkDownloadTask.start();
				LogUtil.log("正在下载,不在下载队列");

			}

		}
	}

	class ApkDownloadTask extends Thread
	{
		private String apkName;
		private String apkPath;
		private String url;
		private String icon;
		private int fileLength;
		private ItemBean downFile;
		private ElvesNotification notification;
		private int notifyId;

		public ApkDownloadTask(String apkName, String apkPath, String url, String icon)
		{
			this.apkName = apkName;
			this.apkPath = apkPath;
			this.url = url;
			this.icon = icon;
			// The notification id is derived from the url, so repeated requests for the same url
			// update a single notification.
			notifyId = url.hashCode();
			notification = new ElvesNotification(DownloadServer.this);
		}

		@Override
		public void run()
		{
			// 后台优先级
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// Starts as failure, so any exit from the try block that reaches neither DOWN_OVER nor
			// DOWN_PAUSE, including an unchecked exception, is treated as a failure in finally.
			int state = DOWN_FAILURE;
			if (TextUtils.isEmpty(apkName))
			{
				apkName = "temp.apk";
			}
			String saveFilePath = apkPath + "/" + apkName;
			// Stops before any network or database work if the resolved name leaves apkPath, for
			// example a name containing "../".
			if (!isInDir(apkPath + "/", saveFilePath))
			{
				urlList.remove(url);
				return;
			}
			RandomAccessFile raf = null;
			InputStream in = null;
			HttpURLConnection conn = null;
			// No row for the url means a fresh download; otherwise the saved record supplies the
			// size and the offset.
			if (isFirst(url))
			{
				File destDir = new File(apkPath);
				// 创建目录
				if (!destDir.exists())
				{
					destDir.mkdirs();
				}
				// 文件初始大小, 文件存储路径
				// 获取文件大小和初始化文件；失败时不保存记录，按下载失败处理
				if (!init(url, saveFilePath))
				{
					notification.notifyFailed(notifyId, R.drawable.stat_sysl_complete, saveFilePath, url);
					urlList.remove(url);
					return;
				}
				downFile = new ItemBean();
				downFile.Name = apkName;
				downFile.FileLength = fileLength;
				downFile.DownLoadedSize = 0;
				downFile.Url = url;
				downFile.Icon = icon;
				downFile.Status = DownloadUtil.TASK_STATE_NO_BEGIN;
				// The record is saved with 0 bytes before the transfer so that progress updates by
				// url have a row to change.
				downLoadDao.saveInfos(downFile);
                Bundle bundle = new Bundle();
                bundle.putSerializable("downFile", downFile);
                CommonReceiver.getInstance().sendBroadCastReceiver(DownloadServer.this, CommonReceiver.PROCESS, bundle);
			}
			else
			{
				downFile = downLoadDao.getDownFile(url);
				File saveFile = new File(saveFilePath);
				// 如果已经下载完成,则提示已经下载完成
				if (downFile.DownLoadedSize == downFile.FileLength && saveFile.exists())
				{
					// 在通知栏提示下载完成
					notification.notifyAlreadySuccessed(notifyId, R.drawable.stat_sysl_complete, saveFilePath);
					urlList.remove(url);
					return;
				}
				// 设置文件大小
				fileLength = downFile.FileLength;
			}
			try
			{
				int downLoadedSize = downFile.DownLoadedSize;
				URL urlPath = new URL(downFile.Url);
				// A record marked paused ends here without connecting; finally then only cancels
				// the notification.
				if (downFile.Status == DownloadUtil.TASK_STATE_PAUSE)
				{
					// 如果当前下载任务是暂停状态
					notification.cancelNotify(notifyId);
					state = DOWN_PAUSE;
					return;
				}
				conn = (HttpURLConnection) urlPath.openConnection();
				conn.setConnectTimeout(TIME_OUT);
				// 设置读取数据的区间
				conn.setRequestProperty("Range", "bytes=" + downLoadedSize + "-" + downFile.FileLength);
				conn.connect();
				// 创建文件
				raf = new RandomAccessFile(saveFilePath, "rwd");
				// 获取缓冲区大小
				int totalLength = fileLength;
				// Writing starts at the resume offset inside the pre-sized file.
				raf.seek(downLoadedSize);
				in = conn.getInputStream();
				
				int byteLength = 1 * 1024;// 1k
				// Integer MB picks the buffer size. For example, 20,000,000 bytes gives 19 MB,
				// which falls under 35, so the buffer is 14 KB.
				int apkSize = totalLength / 1024 / 1024;// MB为单位
				if (apkSize < 5)
				{
					byteLength = byteLength * 2;// 2k
				}
				else if (apkSize < 15)
				{
					byteLength = byteLength * 6;// 6k
				}
				else if (apkSize < 35)
				{
					byteLength = byteLength * 14;// 14k
				}
				else if (apkSize < 55)
				{
					byteLength = byteLength * 22;// 22k
				}
				else if (apkSize < 75)
				{
					byteLength = byteLength * 30;// 30k
				}
				else
				{
					byteLength = byteLength * 40;// 40k
				}
				byte buf[] = new byte[byteLength];
				int size = 0;
				int beginInt = 0;
				// A single progress object is updated and rebroadcast for every chunk.
				DownChange down = new DownChange(url.hashCode(), downLoadedSize);
				while ((size = in.read(buf)) != -1)
				{
					// 获取应用状态，1代表暂停
					boolean isPause = application.downStates.get(url) == DownloadUtil.TASK_STATE_PAUSE;
					if (isPause)
					{
						state = DOWN_PAUSE;
						return;
					}
					raf.write(buf, 0, size);
					downLoadedSize += size;
					// 更新数据库中的下载信息
					downLoadDao.updataInfos(downLoadedSize, url);
					down.setSize(downLoadedSize);
					LogUtil.log("hashCode:::"+url.hashCode());
					Bundle bundle = new Bundle();
					bundle.putSerializable("downchange", down);
					CommonReceiver.getInstance().sendBroadCastReceiver(DownloadServer.this, CommonReceiver.PROCESS, bundle);
					// Updates the notification on the 1st chunk and then on every 21st (chunks 1,
					// 22, 43 and so on) to limit updates.
					if (beginInt > 20 || beginInt == 0)
					{
						// 在通知栏提示当前应用下载的进度
						notification.notificationing(notifyId, totalLength, downLoadedSize, apkName);
						beginInt = 0;
					}
					beginInt = beginInt + 1;

				}
				state = DOWN_OVER;
				isdowning = 0;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				state = DOWN_FAILURE;// 下载失败,返回信息
			}
			catch (IOException e)
			{
				e.printStackTrace();
				state = DOWN_FAILURE;
			}
			finally
			{
				// Only failure and completion remove the url from urlList; a pause cancels the
				// notification and leaves the entry in place.
				if (state == DOWN_FAILURE)
				{
					notification.notifyFailed(notifyId, R.drawable.stat_sysl_complete, saveFilePath, url);
					// A failed download is stored as paused, so its row stays and a later start
					// resumes from downLoadedSize.
					downLoadDao.updataState(DownloadUtil.TASK_STATE_PAUSE, url);
					urlList.remove(url);
				}
				else if (state == DOWN_OVER)
				{
					// 在通知栏提示下载完成
					notification.notifySuccessed(notifyId, R.drawable.stat_sysl_complete, saveFilePath);
					urlList.remove(url);
				}
				else
				{
					// 在通知栏取消下载通知
					notification.cancelNotify(url.hashCode());
				}
				if (conn != null)
				{
					conn.disconnect();
				}
				try
				{
					if (in != null)
					{
						in.close();
					}
					if (raf != null)
					{
						raf.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * 判断是否是第一次下载
		 * 
		 * @param urlstr
		 *            下载路径
		 */
		private boolean isFirst(String urlstr)
		{
			return downLoadDao.isHasInfors(urlstr);
		}

		/**
		 * 判断文件路径是否位于指定目录之下
		 */
		private boolean isInDir(String dirPath, String filePath)
		{
			try
			{
				String base = new File(dirPath).getCanonicalPath();
				if (!base.endsWith(File.separator))
				{
					// The trailing separator keeps a sibling such as /data/apk2 from matching a
					// base of /data/apk.
					base = base + File.separator;
				}
				return new File(filePath).getCanonicalPath().startsWith(base);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * 初始化文件信息：获取文件大小并创建相同大小的文件
		 */
		private boolean init(String urlstr, String saveFilePath)
		{
			// The file is pre-sized so seek and write at any offset stay within it. Returns false
			// when the size can't be read or the file can't be sized.
			try
			{
				URL url = new URL(urlstr);// 创建连接
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");// 默认为Get方式，可以不写
				// Sets the task's fileLength, which the new record stores and the progress
				// notification later uses as the total.
				fileLength = conn.getContentLength();// 获取文件大小
				File file = new File(saveFilePath);// 根据文件保存目录来创建相同大小的空文件
				if (!file.exists())
				{
					file.createNewFile();
				}
				RandomAccessFile rAccessFile = new RandomAccessFile(file, "rwd"); // 保存文件大小
				try
				{
					rAccessFile.setLength(fileLength);
				}
				finally
				{
					rAccessFile.close();
					conn.disconnect();
				}
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}

	}
}

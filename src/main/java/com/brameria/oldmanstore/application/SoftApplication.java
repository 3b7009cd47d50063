/*
 * Keeps one shared Application instance in a static field, set in onCreate, so code without a
 * Context (such as RequestMaker) can reach the server address, the saved category and the shared
 * lists. onCreate reads the server address from a JSON asset, marks the category as updated when
 * none has been saved, and records the connection state. saveCategory and getCategory share one
 * private preferences store under a single key. requestNetWork hands a Request to
 * HttpRequestAsyncTask.
 */
package com.brameria.oldmanstore.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.contant.Constants;
import com.brameria.oldmanstore.framework.network.HttpRequestAsyncTask;
import com.brameria.oldmanstore.framework.network.Request;
import com.brameria.oldmanstore.main.bean.CategoryBean;
import com.brameria.oldmanstore.main.bean.ItemBean;
import com.brameria.oldmanstore.main.parser.ParserCaregory;
import com.brameria.oldmanstore.util.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局应用对象，保存各页面共用的数据
 */
public class SoftApplication extends Application {

	/**
	 * Null until onCreate runs, so RequestMaker.make and other static readers depend on the
	 * application having started first.
	 */
	public static SoftApplication softApplication;
	private static final String KEY_CATEGORY = "category";

	/** 客户端已安装应用列表 */
	public List<ItemBean> clientAppList;
	/** 已安装应用列表的json，用于请求可更新应用 */
	public String formAppList2JsonString;
	/** 有更新的应用 */
	public List<ItemBean> updateInfos;
	/** 没有更新的应用 */
	public List<ItemBean> notUpdateInfos;
	public int screen_titleHeight;
	public int screen_width;
	public int screen_height;
	/** 分类是否有更新，没有保存过分类时为true */
	public boolean CategoryUpdated;
	/** 是否已同意在非wifi下下载 */
	public boolean noWifiDownLoad;
	/** 当前是否联网 */
	public boolean isNetActive;
	/**
	 * Wrapped so that each add or remove from different threads is synchronized per call;
	 * downStates below is a plain HashMap without that wrapping.
	 */
	public List<String> urlList = Collections.synchronizedList(new ArrayList<String>());
	public Map<String, Integer> downStates = new HashMap<String, Integer>();
	/** 服务器地址，取自AppConfig.json */
	public String serverUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		softApplication = this;
		// A missing asset becomes an IllegalStateException from readAsset, so startup fails
		// instead of continuing without a server address; a config without ServerUrl leaves
		// serverUrl null.
		serverUrl = JSONObject.parseObject(readAsset(Constants.APP_CONFIG_FILE_NAME)).getString("ServerUrl");
		// True only when nothing is stored under the category key, which holds until the first
		// saveCategory.
		CategoryUpdated = getPrefs().getString(KEY_CATEGORY, null) == null;
		isNetActive = new NetWorkUtils(this).isConnected();
	}

	/** 发起网络请求，结果在主线程回调 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void requestNetWork(Request request, HttpRequestAsyncTask.OnCompleteListener listener) {
		new HttpRequestAsyncTask<Object>(listener).execute(request);
	}

	/** 保存分类json */
	public void saveCategory(String json) {
		// commit writes synchronously, so a getCategory right after this call already sees the new
		// JSON.
		getPrefs().edit().putString(KEY_CATEGORY, json).commit();
	}

	/** 读取保存的分类，没有时为null */
	public CategoryBean getCategory() {
		// The stored JSON is parsed again on every call.
		return new ParserCaregory().parse(getPrefs().getString(KEY_CATEGORY, null));
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences("oldmanstore", MODE_PRIVATE);
	}

	private String readAsset(String name) {
		try {
			InputStream in = getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// Bytes are collected before decoding so that a multi-byte UTF-8 character split
			// across two 1024-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("缺少配置文件 " + name, e);
		}
	}
}

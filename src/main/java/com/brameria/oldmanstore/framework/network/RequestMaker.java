/*
 * Builds each Request for the store server. Every public method picks a path, a parser and named
 * parameters, and the private make joins the path to SoftApplication's serverUrl and pairs the
 * parameters into a map. Requests are only built here; callers send them through
 * BaseActivity.getNetWorkDate or SoftApplication.requestNetWork.
 */
package com.brameria.oldmanstore.framework.network;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.application.SoftApplication;
import com.brameria.oldmanstore.framework.bean.SubBaseResponse;
import com.brameria.oldmanstore.framework.parser.BaseParser;
import com.brameria.oldmanstore.main.bean.CategoryBean;
import com.brameria.oldmanstore.main.parser.ParserApp;
import com.brameria.oldmanstore.main.parser.ParserAppDetail;
import com.brameria.oldmanstore.main.parser.ParserCaregory;
import com.brameria.oldmanstore.main.parser.ParserHit;
import com.brameria.oldmanstore.main.parser.ParserImg;
import com.brameria.oldmanstore.main.parser.ParserUpdateVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成访问市场服务器的各个请求
 */
public class RequestMaker {

	private static RequestMaker requestMaker;

	/**
	 * Lazy singleton without synchronization; the class holds no state, so a second instance would
	 * behave the same.
	 */
	public static RequestMaker getInstance() {
		if (requestMaker == null) {
			requestMaker = new RequestMaker();
		}
		return requestMaker;
	}

	/** 地址为服务器地址加path，参数按 名,值,名,值 给出 */
	private Request make(String path, BaseParser<?> parser, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		// A trailing name with no value is dropped: ("a","1","b") yields {a=1}. A repeated name
		// keeps its last value.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// serverUrl is read at build time, so SoftApplication.onCreate must already have run; the
		// paths have no leading slash, so serverUrl supplies any separator.
		return new Request(SoftApplication.softApplication.serverUrl + path, params, parser);
	}

	/** 检查市场自身和分类是否有更新 */
	public Request getUpdate() {
		SoftApplication app = SoftApplication.softApplication;
		// Stays 0 if looking up the store's own package fails.
		int versionCode = 0;
		try {
			versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CategoryBean category = app.getCategory();
		// A missing saved category, or one without a Version, sends an empty categoryVersion.
		return make("update", new ParserUpdateVersion(), "versionCode", String.valueOf(versionCode),
				"categoryVersion", category == null || category.Version == null ? "" : category.Version);
	}

	/** 已安装应用中可以升级的应用 */
	public Request getUpdateApp(String appArray) {
		return make("app/updates", new ParserApp(), "appArray", appArray);
	}

	public Request getAPPDetailById(String id) {
		return make("app/detail", new ParserAppDetail(), "Id", id);
	}

	/** 顶或踩 */
	public Request commentImpress(String id, String good) {
		return make("app/impress", new BaseParser<SubBaseResponse>() {
			@Override
			public SubBaseResponse parse(String result) {
				// Maps the JSON straight onto SubBaseResponse with fastjson, so no separate parser
				// class is needed.
				return JSONObject.parseObject(result, SubBaseResponse.class);
			}
		}, "Id", id, "good", good);
	}

	public Request getAPPByCategory(String key, int pageSize, int pageNo) {
		return make("app/list", new ParserApp(), "key", key, "pageSize", String.valueOf(pageSize), "pageNo",
				String.valueOf(pageNo));
	}

	public Request getSearchApp(String keyword, int pageNo, int pageSize) {
		return make("app/search", new ParserApp(), "keyword", keyword, "pageNo", String.valueOf(pageNo), "pageSize",
				String.valueOf(pageSize));
	}

	/** 下载量排行前count个 */
	public Request getAPPRank(String count) {
		return make("app/rank", new ParserApp(), "count", count);
	}

	public Request getCategoryRequest() {
		// Sends an empty parameter map.
		return make("category", new ParserCaregory());
	}

	/** 轮播图，size为 宽*高 */
	public Request getImage(String key, int count, String size) {
		return make("image", new ParserImg(), "key", key, "count", String.valueOf(count), "size", size);
	}

	/** 下载量加一 */
	public Request getHitRequest(String id, String key) {
		return make("app/hit", new ParserHit(), "Id", id, "key", key);
	}
}

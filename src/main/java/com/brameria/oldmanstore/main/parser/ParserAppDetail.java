/*
 * Maps a JSON response string onto an AppDetailBean with fastjson; a parse exception is printed
 * and the method then returns null.
 */
package com.brameria.oldmanstore.main.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.framework.parser.BaseParser;
import com.brameria.oldmanstore.main.bean.AppDetailBean;

public class ParserAppDetail extends BaseParser<AppDetailBean> {

	@Override
	public AppDetailBean parse(String result) {
		AppDetailBean res = null;
		try {
			res = JSONObject.parseObject(result, AppDetailBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}

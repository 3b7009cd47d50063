/*
 * Turns a JSON response string into an AppBean through fastjson, printing the stack trace and
 * returning null when parsing throws.
 */
package com.brameria.oldmanstore.main.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.framework.parser.BaseParser;
import com.brameria.oldmanstore.main.bean.AppBean;

public class ParserApp extends BaseParser<AppBean> {

	@Override
	public AppBean parse(String result) {
		AppBean res = null;
		try {
			res = JSONObject.parseObject(result, AppBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}

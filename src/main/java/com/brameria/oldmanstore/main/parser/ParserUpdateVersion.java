/*
 * Converts a JSON string into an UpdateBean with fastjson, printing and swallowing parse
 * exceptions so callers receive null instead.
 */
package com.brameria.oldmanstore.main.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.framework.parser.BaseParser;
import com.brameria.oldmanstore.main.bean.UpdateBean;

public class ParserUpdateVersion extends BaseParser<UpdateBean> {

	@Override
	public UpdateBean parse(String result) {
		UpdateBean bean = null;
		try {
			bean = JSONObject.parseObject(result, UpdateBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
}

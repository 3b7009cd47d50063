/*
 * Deserializes a JSON string into an ItemBean using fastjson; any parse exception is printed and
 * null is returned.
 */
package com.brameria.oldmanstore.main.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.framework.parser.BaseParser;
import com.brameria.oldmanstore.main.bean.ItemBean;

public class ParserItem extends BaseParser<ItemBean> {

	@Override
	public ItemBean parse(String result) {
		ItemBean res = null;
		try {
			res = JSONObject.parseObject(result, ItemBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}

/*
 * Deserializes category JSON into a CategoryBean via fastjson.
 */
package com.brameria.oldmanstore.main.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.framework.parser.BaseParser;
import com.brameria.oldmanstore.main.bean.CategoryBean;

public class ParserCaregory extends BaseParser<CategoryBean> {

	@Override
	public CategoryBean parse(String result) {
		// Created up front so that a parse which throws returns an empty bean instead of null.
		CategoryBean res = new CategoryBean();
		try {
			res = JSONObject.parseObject(result, CategoryBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}

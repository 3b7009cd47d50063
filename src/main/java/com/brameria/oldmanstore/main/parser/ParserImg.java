/*
 * Parses a JSON array into ImgBean items and wraps them in the listImg field of a new ImgBean,
 * which is returned even when parsing throws.
 */
package com.brameria.oldmanstore.main.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.framework.parser.BaseParser;
import com.brameria.oldmanstore.main.bean.ImgBean;

public class ParserImg extends BaseParser<ImgBean> {

	@Override
	public ImgBean parse(String result) {
		ImgBean res = new ImgBean();
		try {
			res.listImg = JSONObject.parseArray(result, ImgBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}

/*
 * Parses hit-statistics JSON into a HitRes with fastjson, and returns null if parsing throws.
 */
package com.brameria.oldmanstore.main.parser;

import com.alibaba.fastjson.JSONObject;
import com.brameria.oldmanstore.framework.parser.BaseParser;

public class ParserHit extends BaseParser<HitRes> {

	@Override
	public HitRes parse(String result) {
		HitRes res = null;
		try {
			res = JSONObject.parseObject(result, HitRes.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}

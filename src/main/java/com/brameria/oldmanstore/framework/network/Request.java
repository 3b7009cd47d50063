/*
 * Plain holder passed to HttpRequestAsyncTask: the full address, the form parameters (null sends
 * an empty body) and the parser for the response.
 */
package com.brameria.oldmanstore.framework.network;

import com.brameria.oldmanstore.framework.parser.BaseParser;

import java.util.Map;

/**
 * 一次网络请求：地址、表单参数和结果解析器
 */
public class Request {

	public String address;
	public Map<String, String> parameters;
	public BaseParser<?> parser;

	public Request(String address, Map<String, String> parameters, BaseParser<?> parser) {
		this.address = address;
		this.parameters = parameters;
		this.parser = parser;
	}
}

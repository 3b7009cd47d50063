/*
 * Contract that each Request carries: turn the raw response text into the typed result handed to
 * the listener.
 */
package com.brameria.oldmanstore.framework.parser;

/**
 * 把服务器返回的字符串解析成对象
 */
public abstract class BaseParser<T> {

	public abstract T parse(String result);
}

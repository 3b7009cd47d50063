/*
 * Concrete response with only the inherited message, state and code; toString prints none of them.
 */
package com.brameria.oldmanstore.framework.bean;

/**
 * 网络请求返回的通用实现
 * 
 */
public class SubBaseResponse extends BaseResponse {

	private static final long serialVersionUID = 8212220861311671780L;

	@Override
	public String toString() {
		return "SubBaseResponse []";
	}
	

}

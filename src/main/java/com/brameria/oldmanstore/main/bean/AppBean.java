/*
 * Holds one page of app items from a response, together with the paging numbers that describe that
 * page.
 */
package com.brameria.oldmanstore.main.bean;

import com.brameria.oldmanstore.framework.bean.BaseResponse;

import java.util.List;

public class AppBean extends BaseResponse {

	private static final long serialVersionUID = 5443226058034414772L;
	public int pageSize;
	public int pageNum;
	public int pageCount;
	public List<ItemBean> infos;

}

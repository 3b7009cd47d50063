/*
 * Describes one category as a response object; Children holds nested categories of the same type,
 * so a category tree can be any depth.
 */
package com.brameria.oldmanstore.main.bean;

import com.brameria.oldmanstore.framework.bean.BaseResponse;

import java.util.List;

public class CategoryBean extends BaseResponse {

	private static final long serialVersionUID = 5443226058034414772L;
	public String Id;
	public String Name;
	public String Icon;
	public String OrderBy;
	public String Version;
	public List<CategoryBean> Children;

}

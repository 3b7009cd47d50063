/*
 * Describes an image or video entry with its title, summary, cover and video addresses and
 * category id; listImg nests further entries of the same type.
 */
package com.brameria.oldmanstore.main.bean;

import com.brameria.oldmanstore.framework.bean.BaseResponse;

import java.util.List;

public class ImgBean extends BaseResponse {

	private static final long serialVersionUID = 5443226058034414772L;

	public String Id;
	public String Title;
	public String Summary;
	public String Cover;
	public String VideoUrl;
	public String CategoryId;
	public String CreateDate;
	public List<ImgBean> listImg;

	@Override
	public String toString() {
		// listImg is printed through the list's toString, which in turn prints each nested ImgBean
		// in this same format.
		return "ImgBean [Id=" + Id + ", Title=" + Title + ", Summary=" + Summary + ", Cover=" + Cover + ", VideoUrl="
				+ VideoUrl + ", CategoryId=" + CategoryId + ", CreateDate=" + CreateDate + ", listImg=" + listImg + "]";
	}

}

/*
 * Carries the full details of a single app as a response object: identity, version, download and
 * icon addresses, text, like and dislike counters, up to five picture addresses, dates, a status
 * and three flags. All fields are public and are read or written directly.
 */
package com.brameria.oldmanstore.main.bean;

import com.brameria.oldmanstore.framework.bean.BaseResponse;

public class AppDetailBean extends BaseResponse {

	private static final long serialVersionUID = 5443226058034414772L;
	public String Id;
	public String Name;
	public String Identification;
	public String Version;
	public String FileSize;
	public String Url;
	public String Icon;
	public String Description;
	public String Content;
	public String Tag;
	public int Hit;
	public int Good;
	public int Bad;
	public String Picture1;
	public String Picture2;
	public String Picture3;
	public String Picture4;
	public String Picture5;
	public String UpdateMessage;
	public String CreateDate;
	public String LastUpdate;
	public int Status;
	public boolean Official;
	public boolean Excellent;
	public boolean Chinese;

}

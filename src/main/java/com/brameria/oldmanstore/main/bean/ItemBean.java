/*
 * Represents one app both as a list item from a response and as a record of download progress.
 * DownLoadedSize set against FileLength shows how far a download has got, Status and InstallState
 * hold states, and Hit with Hited holds the like count and whether it was given. The xUtils Id
 * annotation marks Id as the primary key when the class is stored through DbUtils.
 */
package com.brameria.oldmanstore.main.bean;

import com.brameria.oldmanstore.framework.bean.BaseResponse;
import com.lidroid.xutils.db.annotation.Id;

public class ItemBean extends BaseResponse {

	private static final long serialVersionUID = 1L;

	@Id
	public String Id;
	
	public String Name;
	public String Identification;
	public String Version;
	public int VersionCode;
	public String FileSize;
	public String Icon;
	public boolean Official;
	public boolean Excellent;
	public boolean Chinese;
	public String Description;
	public String Url;

	public int DownLoadedSize;//当前下载的大小
	public int FileLength;//app的总大小
	public int Status;
	public String Picture1;
	public String Picture2;
	public String Picture3;
	public String Picture4;
	public String Picture5;
	
	public int Hit;
	public boolean Hited = false;//用于点赞数据的存储
	public boolean isfirst = true;

	public int InstallState;

	@Override
	public String toString() {
		// VersionCode, Hit, Hited and isfirst are left out, so they never show up in this log
		// text.
		return "ItemBean [Id=" + Id + ", Name=" + Name + ", Identification=" + Identification + ", Version=" + Version
				+ ", FileSize=" + FileSize + ", Icon=" + Icon + ", Official=" + Official + ", Excellent=" + Excellent
				+ ", Chinese=" + Chinese + ", Description=" + Description + ", Url=" + Url + ", DownLoadedSize="
				+ DownLoadedSize + ", FileLength=" + FileLength + ", Status=" + Status + ", Picture1=" + Picture1
				+ ", Picture2=" + Picture2 + ", Picture3=" + Picture3 + ", Picture4=" + Picture4 + ", Picture5="
				+ Picture5 + ", InstallState=" + InstallState + "]";
	}

}

/*
 * Serializable pair of a task id and its downloaded size, with setSize letting the same object be
 * updated as progress advances.
 */
package com.brameria.oldmanstore.download;

import java.io.Serializable;

/**
 * 一个下载任务的进度：任务标识和已下载的大小
 */
public class DownChange implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int size;

	public DownChange(int id, int size) {
		this.id = id;
		this.size = size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}

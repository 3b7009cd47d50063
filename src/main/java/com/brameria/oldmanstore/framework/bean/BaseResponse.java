/*
 * Common base for network response beans: a message, a state flag and a code that stays -10000
 * until it is set.
 */
package com.brameria.oldmanstore.framework.bean;

import java.io.Serializable;

/**
 * 网络请求返回的基类
 * 
 */
public abstract class BaseResponse implements Serializable {

	private static final long serialVersionUID = 5375804597574885028L;
	public String message;
	public boolean state;
	public int code = -10000;

}

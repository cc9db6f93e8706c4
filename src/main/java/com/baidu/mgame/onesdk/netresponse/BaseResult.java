/*
 * Keeps the data part of a server answer as unparsed JSON text; subclasses read fields from it.
 */
package com.baidu.mgame.onesdk.netresponse;

public class BaseResult {
	//服务器应答中的data, JSON文本
	private String mContent;

	public BaseResult(String content) {
		this.mContent = content;
	}

	public String getmContent() {
		return mContent;
	}
}

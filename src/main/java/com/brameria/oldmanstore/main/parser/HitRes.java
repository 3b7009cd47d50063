/*
 * Hit statistics bean that ParserHit fills from JSON: a last-hit date plus total, daily, monthly
 * and yearly counts.
 */
package com.brameria.oldmanstore.main.parser;

import com.brameria.oldmanstore.framework.bean.BaseResponse;

public class HitRes extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public String LastHitsDate;
	public int Hits;
	public int HitsByDay;
	public int HitsByMonth;
	public int HitsByYear;
}

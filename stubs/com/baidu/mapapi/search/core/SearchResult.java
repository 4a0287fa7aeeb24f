/*
 * Stand-in for Baidu's search SDK SearchResult (com.baidu.mapapi.search.core, not served): the
 * error of a search; the geocoder results extend it.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR, NETWORK_TIME_OUT
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}

/*
 * Holds a response body of type T together with the HTTP status code that came with it.
 */
package com.mitavik.mobile.bcr.sync.net.response;

public class Response<T>
{
	private T _data;

	private int _responseCode;

	public T getData()
	{
		return _data;
	}

	public void setData(T aData)
	{
		_data = aData;
	}

	public int getResponseCode()
	{
		return _responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		_responseCode = responseCode;
	}
}

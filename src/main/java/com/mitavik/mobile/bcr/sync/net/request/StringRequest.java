/*
 * Reads the whole response body as one string and wraps it, together with the status code, in a
 * Response.
 */
package com.mitavik.mobile.bcr.sync.net.request;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.net.response.Response;
import com.mitavik.mobile.bcr.utils.TextFile;

import java.io.IOException;
import java.io.InputStream;

public class StringRequest extends Request<String>
{
	@Override
	protected Response<String> readInputStream(InputStream inputStream, int responseCode)
	{
		// A null stream or a failed read leaves the data null while the status code is still set,
		// so callers must check both.
		String str = null;
		if (null != inputStream)
		{
			try
			{
				str = TextFile.readAsString(inputStream);
			}
			catch (IOException e)
			{
				Logger.e("StringHttpRequest", "readInputStream failed", e);
			}
		}
		Response<String> response = new Response<String>();
		response.setData(str);
		response.setResponseCode(responseCode);
		Logger.d("StringHttpRequest", "Response data: " + str);
		return response;
	}
}

/*
 * Builds and sends one HTTP request over HttpURLConnection and hands the status code and body
 * stream to a subclass. Callers set the method, URL, auth mode, timeout and parameters on the
 * instance, then call make. For POST, make sends the parameters as a JSON object body; for any
 * other method it appends them as a query string. A 401 status logs the user out through AuthData.
 * A connection reset on a non-POST request is retried once, and readInputStream decides how the
 * body is parsed.
 */
package com.mitavik.mobile.bcr.sync.net.request;

import android.text.TextUtils;
import android.util.Base64;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.sync.AuthData;
import com.mitavik.mobile.bcr.sync.net.response.Response;
import com.mitavik.mobile.bcr.utils.CloseableUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class Request<T>
{
	/**
	 * Chooses the Authorization header value. AOL sends the caller's token, while DEFAULT ignores
	 * it and sends a Base64 login:password pair built by generateToken.
	 */
	private enum AuthType
	{
		AOL
		{
			@Override
			String get(String aToken)
			{
				return "AolAuthSchema " + aToken;
			}
		},

		DEFAULT
		{
			@Override
			String get(String aToken)
			{
				return "MobileApiClientShema " + Request.generateToken("mobileApiToken", "API_PASSWORD_PLACEHOLDER");
			}
		};

		abstract String get(String aToken);
	}

	private enum ContentType
	{
		JSON
		{
			@Override
			public String getType()
			{
				return "application/json";
			}
		},
		
		DEFAULT
		{
			@Override
			public String getType()
			{
				return "application/x-www-form-urlencoded";
			}
		};

		public abstract String getType();
	}

	public enum Method
	{
		GET,

		POST,

		DELETE
	}

	private Method _method;

	private String _requestUrl;

	private AuthType _authType = AuthType.DEFAULT;

	private List<NameValuePair> _params = new ArrayList<NameValuePair>();

	private String _token;

	/**
	 * When set, make uses a 120 s read timeout and a 180 s connect timeout instead of 20 s and 30
	 * s.
	 */
	private boolean _isLongTimeout;

	/**
	 * Guards the single retry in make; it is true only while the retried call runs.
	 */
	private boolean _isRetried;

	/**
	 * Joins login and password with a colon and Base64-encodes the default-charset bytes without
	 * line breaks.
	 */
	public static String generateToken(String login, String password)
	{
		String token = login + ":" + password;
		return Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
	}

	public void setToken(String aToken)
	{
		this._token = aToken;
	}

	public void setLongTimeout()
	{
		this._isLongTimeout = true;
	}

	public void setAuthAOL()
	{
		_authType = AuthType.AOL;
	}

	public void setMethodGet()
	{
		_method = Method.GET;
	}

	public void setMethodPost()
	{
		_method = Method.POST;
	}

	public void setUrl(String url)
	{
		_requestUrl = url;
	}

	/**
	 * POST values are JSON-escaped and wrapped in double quotes here, because getParamsPost writes
	 * values raw. The check uses the method set at call time, so the method must be chosen before
	 * parameters are added. Example: under POST, the value a"b is stored as "a\"b".
	 */
	public void addParams(String key, String value)
	{
		_params.add(new BasicNameValuePair(key, _method == Method.POST ? "\"" + escapeJson(value) + "\"" : value));
	}

	private static String escapeJson(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\\')
			{
				result.append('\\').append(c);
			}
			else if (c < 0x20)
			{
				result.append(String.format("\\u%04x", (int)c));
			}
			else
			{
				result.append(c);
			}
		}
		return result.toString();
	}
	
	/**
	 * Stores the value as is, so under POST it goes into the JSON body unquoted, which suits
	 * numbers, booleans or ready-made JSON.
	 */
	public void addParamsWithoutQuotes(String key, String value)
	{
		_params.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Joins name=value pairs with '&'. Only values are URL-encoded as UTF-8, and names are
	 * appended unchanged. Example: (q, "a b") and (n, "1") give q=a+b&n=1.
	 */
	private String getParamsGet() throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		for (NameValuePair nameValuePair : _params)
		{
			if (result.length() != 0)
			{
				result.append('&');
			}
			result.append(nameValuePair.getName());
			result.append('=');
			result.append(URLEncoder.encode(nameValuePair.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	private String getParamsPost() throws UnsupportedEncodingException
	{
		StringBuffer result = new StringBuffer();
		result.append('{');
		try
		{
			for (NameValuePair nameValuePair : _params)
			{
				// A length of 1 means only the opening brace is present, so no comma goes before
				// the first pair. Example: a quoted name and a raw age of 5 give
				// {"name":"Bob","age":5}.
				if (result.length() != 1)
				{
					result.append(',');
				}
				result.append('"');
				result.append(nameValuePair.getName());
				result.append("\":");
				// Puts "" in case of POST method
				result.append(nameValuePair.getValue());
			}
		}
		catch (Exception e)
		{
			Logger.d("HttpRequest", e.getMessage(), e);
		}
		result.append('}');
		return result.toString();
	}

	public Response<T> make() throws IOException
	{
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try
		{
			// Non-POST requests always get '?' plus the query string, even when it is empty. POST
			// keeps the bare URL and sends the parameters in the body.
			String requestUrl = _requestUrl + (_method.equals(Method.POST) ? "" : "?" + getParamsGet());
			Logger.d("HttpRequest", "[REQUEST] " + requestUrl);
			// This turns off HTTP keep-alive for the whole process, not only for this connection.
			System.setProperty("http.keepAlive", "false");
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection)url.openConnection();

			conn.setRequestMethod(_method.name());
			conn.setReadTimeout(_isLongTimeout ? 120000 : 20000);
			conn.setConnectTimeout(_isLongTimeout ? 180000 : 30000);
			conn.setDoInput(true);
			conn.setRequestProperty("Authorization", _authType.get(_token));
			// The JSON content type is sent for every method.
			conn.setRequestProperty("Content-Type", ContentType.JSON.getType());

			if (_method.equals(Method.POST))
			{
				conn.setDoOutput(true);
				String postParameters = getParamsPost();
				Logger.d("HttpRequest", "[POST BODY] " + postParameters);
				// The fixed length must equal the number of bytes written below; both use getBytes
				// with the default charset.
				conn.setFixedLengthStreamingMode(postParameters.getBytes().length);

				outputStream = new BufferedOutputStream(conn.getOutputStream());
				DataOutputStream writer = new DataOutputStream(outputStream);
				writer.write(postParameters.getBytes());
				writer.flush();
				writer.close();
			}

			conn.connect();
			int responseCode = conn.getResponseCode();
			Logger.d("HttpRequest", "[RESPONSE] " + responseCode + " (" + conn.getResponseMessage() + ")");
			// Any status of 400 or above is read from the error stream instead of the input
			// stream.
			boolean isError = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST;

			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				AuthData.getInstance().logOut();
			}

			inputStream = new BufferedInputStream(isError ? conn.getErrorStream() : conn.getInputStream());
			return readInputStream(inputStream, responseCode);
		}
		catch (IOException e)
		{
			// Only non-POST requests are retried, and only once, after a connection reset. The
			// finally clears the flag so later calls on this instance can retry again.
			if (!_isRetried && _method != Method.POST && TextUtils.equals(e.getMessage(), "Connection reset by peer"))
			{
				_isRetried = true;
				try
				{
					return make();
				}
				finally
				{
					_isRetried = false;
				}
			}
			else if (TextUtils.equals(e.getMessage(), "No authentication challenges found"))
			{
				AuthData.getInstance().logOut();
				return readInputStream(new ByteArrayInputStream("{}".getBytes("UTF-8")), HttpURLConnection.HTTP_UNAUTHORIZED);
			}
			// Other IO failures propagate, and the finally still closes the streams and
			// disconnects.
			throw e;
		}
		finally
		{
			CloseableUtils.close(inputStream);
			CloseableUtils.close(outputStream);
			if (null != conn)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Turns the response stream and status code into a Response; make closes the stream after this
	 * returns.
	 */
	protected abstract Response<T> readInputStream(InputStream inputStream, int responseCode);
}

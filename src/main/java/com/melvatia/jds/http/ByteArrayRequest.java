/*
 * A Volley request that delivers the response body unchanged as bytes. parseNetworkResponse passes
 * response.data through together with cache headers parsed from the response. deliverResponse then
 * hands the bytes to the listener given to the constructor.
 */
package com.melvatia.jds.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley request whose answer is the raw body, which HttpRequest unzips and decodes.
 */
public class ByteArrayRequest extends Request<byte[]> {
	private final Response.Listener<byte[]> mListener;

	public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// The parsed cache headers let Volley's cache keep to the server's expiry for the same
		// URL.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}
}

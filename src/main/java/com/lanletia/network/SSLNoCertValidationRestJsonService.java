/*
 * post and get both go through open, which sets the timeouts and, for HTTPS, the socket factory
 * and verifier. They then go through read, which turns a success response into a UTF-8 string. Any
 * exception along the way is printed and turned into null, so callers only ever see a body or
 * null. The protected jsonObject field is shared with subclasses, which fill it from the returned
 * body.
 */
package com.lanletia.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Base of the REST models: form POSTs over HTTPS that accept any certificate and host name,
 * and plain GETs. Both give the response body, or null on failure, and clear the reply that
 * the model parsed last, so that a reply that fails to parse leaves no earlier one in its place.
 */
public class SSLNoCertValidationRestJsonService {
	/**
	 * In milliseconds, applied to both connecting and reading, so either phase may take up to 15
	 * seconds.
	 */
	private static final int TIMEOUT = 15000;
	protected JSONObject jsonObject;

	public String post(String url, List<BasicNameValuePair> params, int retries){
		jsonObject = null;
		try {
			StringBuilder form = new StringBuilder();
			for (BasicNameValuePair p : params) {
				// Pairs are joined with '&' and not prefixed by one: a=1 and b=x y become
				// "a=1&b=x+y", because URLEncoder encodes a space as '+'.
				if (form.length() > 0) form.append('&');
				// A null value is sent as an empty one, for example "b=".
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Getting the output stream opens the connection, so every request property has to be
			// set before this line.
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String get(String url, int retries){
		jsonObject = null;
		try {
			// A GET sends no body, so the connection opened here is read right away.
			return read(open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		// Plain HTTP connections skip this block and keep their default settings.
		if (connection instanceof HttpsURLConnection) {
			TrustManager[] trustAll = { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {}
				public void checkServerTrusted(X509Certificate[] chain, String authType) {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			} };
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustAll, new java.security.SecureRandom());
			((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
			((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) { return true; }
			});
		}
		return connection;
	}

	private String read(HttpURLConnection connection) throws Exception {
		// Any 4xx or 5xx status gives null without reading the error body.
		if (connection.getResponseCode() >= 400) {
			connection.disconnect();
			return null;
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
		in.close();
		connection.disconnect();
		// Decoded as UTF-8 whatever charset the response declares.
		return body.toString("UTF-8");
	}
}

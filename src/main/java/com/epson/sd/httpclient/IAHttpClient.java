/*
 * Sends a POST with HttpURLConnection and collects the status code and the whole body into an
 * HttpResponse. Callers build an HttpPost (URL, content type, encoding, byte entity, and
 * optionally the https-retry flag), set the timeouts on the client, then call execute; each call
 * opens and disconnects its own connection. HttpEntity is the byte holder for both request and
 * response bodies, and getUrlEncodedFormEntity builds a form body from name-value pairs.
 */
package com.epson.sd.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP client of the remote device operations (ERemoteOperation), on HttpURLConnection.
 * Redirects are not followed: a 307 answer comes back to the caller, which retries over https
 * with {@link HttpPost#setIsSslRetry(boolean)}.
 */
public class IAHttpClient {

	/**
	 * Milliseconds; left at 0, HttpURLConnection waits with no connect or read timeout.
	 */
	private int mConnectionTimeout;
	private int mSoTimeout;

	public IAHttpClient() {
	}

	public void setConnectionTimeout(int timeout) {
		mConnectionTimeout = timeout;
	}

	public void setSoTimeout(int timeout) {
		mSoTimeout = timeout;
	}

	/**
	 * Posts the request's entity and reads the whole answer.
	 */
	public HttpResponse execute(HttpPost request) throws IOException {
		HttpURLConnection con = (HttpURLConnection) request.getURI().openConnection();
		try {
			if (request.mSslRetry && con instanceof HttpsURLConnection) {
				// The retry goes to the device itself, whose certificate is its own.
				acceptDeviceCertificate((HttpsURLConnection) con);
			}
			con.setInstanceFollowRedirects(false);
			con.setConnectTimeout(mConnectionTimeout);
			con.setReadTimeout(mSoTimeout);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			if (request.mContentType != null) {
				String type = request.mContentType;
				// Example: type "application/x-www-form-urlencoded" with encoding "UTF-8" is sent
				// as "application/x-www-form-urlencoded; charset=UTF-8"; a type that already names
				// a charset is left alone.
				if (request.mContentEncoding != null && !type.contains("charset")) {
					type += "; charset=" + request.mContentEncoding;
				}
				con.setRequestProperty("Content-Type", type);
			}
			// With no entity an empty body is sent, giving Content-Length 0.
			byte[] body = request.mEntity == null ? new byte[0] : request.mEntity.mData;
			con.setDoOutput(true);
			// Fixed-length mode sends Content-Length and streams without buffering, so exactly
			// body.length bytes must be written.
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();

			// getResponseCode finishes sending the request and reads the status line.
			HttpResponse response = new HttpResponse(con.getResponseCode());
			// For 4xx and 5xx, getInputStream throws, so the error stream is read instead; it can
			// be null, which leaves the body empty.
			InputStream in = response.mResponseCode >= 400 ? con.getErrorStream() : con.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8 * 1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					data.write(buf, 0, n);
				}
				in.close();
			}
			// After execute the response entity is never null, at worst zero bytes.
			response.mEntity = new HttpEntity(data.toByteArray());
			return response;
		} finally {
			// disconnect runs in finally, so the connection is released even when writing or
			// reading throws.
			con.disconnect();
		}
	}

	private static void acceptDeviceCertificate(HttpsURLConnection con) throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			con.setSSLSocketFactory(context.getSocketFactory());
			con.setHostnameVerifier((hostname, session) -> true);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * A body of bytes.
	 */
	public static class HttpEntity {
		private final byte[] mData;

		HttpEntity(byte[] data) {
			mData = data;
		}

		public void writeTo(OutputStream out) throws IOException {
			out.write(mData);
		}
	}

	/**
	 * A POST request.
	 */
	public static class HttpPost {
		private URL mUri;
		private String mContentEncoding;
		private String mContentType;
		private HttpEntity mEntity;
		private boolean mSslRetry;

		/**
		 * @throws IllegalArgumentException if url is not a valid address
		 */
		public HttpPost(String url) {
			try {
				mUri = new URL(url);
			} catch (MalformedURLException e) {
				// A bad address surfaces as an unchecked exception, so callers need not catch
				// MalformedURLException.
				throw new IllegalArgumentException(e);
			}
		}

		public URL getURI() {
			return mUri;
		}

		public void setURI(URL uri) {
			mUri = uri;
		}

		public void setContentEncoding(String encoding) {
			mContentEncoding = encoding;
		}

		public void setContentType(String type) {
			mContentType = type;
		}

		public void setEntity(byte[] entity) {
			mEntity = new HttpEntity(entity);
		}

		public HttpEntity getEntity() {
			// Never returns null: without an entity an empty one is returned, which is not stored.
			return mEntity == null ? new HttpEntity(new byte[0]) : mEntity;
		}

		/**
		 * Marks the request as the https retry of a redirected one.
		 */
		public void setIsSslRetry(boolean sslRetry) {
			mSslRetry = sslRetry;
		}

		/**
		 * Encodes the pairs as an application/x-www-form-urlencoded body.
		 */
		public static byte[] getUrlEncodedFormEntity(List<BasicNameValuePair> pairs, String encoding)
				throws UnsupportedEncodingException {
			// Example: pairs (a, "x y") and (b, null) in UTF-8 give "a=x+y&b="; URLEncoder turns
			// spaces into '+'.
			StringBuilder body = new StringBuilder();
			for (BasicNameValuePair pair : pairs) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), encoding));
				body.append('=');
				// A null value is sent as an empty string rather than the word "null".
				body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), encoding));
			}
			return body.toString().getBytes(encoding);
		}
	}

	/**
	 * An answer: status and body.
	 */
	public static class HttpResponse {
		private final int mResponseCode;
		private HttpEntity mEntity;

		HttpResponse(int responseCode) {
			mResponseCode = responseCode;
		}

		public int getResponseCode() {
			return mResponseCode;
		}

		public HttpEntity getEntity() {
			return mEntity;
		}
	}
}

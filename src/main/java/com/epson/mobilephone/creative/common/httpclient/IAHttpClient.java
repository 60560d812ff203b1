package com.epson.mobilephone.creative.common.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP client of the content downloads and the back-end requests, on HttpURLConnection.
 * <p>
 * Redirects are not followed here: a 3xx answer comes back to the caller, which reads the new
 * address with {@link HttpResponse#getNewLocation()}.
 * <p>
 * Server setting: when the system property {@value #SERVER_PROPERTY} holds a base address
 * (for example {@code http://127.0.0.1:8080}), every request is sent to that address instead of
 * the host written in its URL; path and query stay as they are. This is how the app is pointed
 * at a server on this machine. Without the property the URL is used as written.
 */
public class IAHttpClient {

    /** System property naming the server that takes the app's requests. */
    public static final String SERVER_PROPERTY = "creative.server.url";

    /**
     * Applies separately to connecting and to each read, not to the whole transfer, so a slow but
     * steady download is not cut off.
     */
    private static final int TIMEOUT = 30 * 1000;

    public IAHttpClient() {
    }

    /**
     * Sends the request and keeps the answer's body in memory.
     */
    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection con = open(request);
        try {
            HttpResponse response = new HttpResponse(request.getURI(), con);
            // Only a 2xx body is read. For any other status getEntity returns null.
            if (response.getResponseCode() / 100 == 2) {
                InputStream in = con.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                in.close();
                response.mEntity = body.toByteArray();
            }
            return response;
        } finally {
            // Runs even when reading fails, so the connection is released on every path.
            con.disconnect();
        }
    }

    /**
     * Sends a GET request and writes a successful answer's body to the request's entity file
     * (see {@link HttpGet#setEntityFile}). Any other answer leaves the file untouched.
     */
    public HttpResponse executeFile(HttpGet request) throws IOException {
        // Checked before anything is sent, so a missing file name makes no request.
        if (request.mEntityFile == null) {
            throw new IOException("no entity file set");
        }
        HttpURLConnection con = open(request);
        try {
            HttpResponse response = new HttpResponse(request.getURI(), con);
            if (response.getResponseCode() / 100 == 2) {
                File file = new File(request.mEntityFile);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // A ranged answer (206) continues the file; a whole answer replaces it.
                boolean append = response.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                InputStream in = con.getInputStream();
                // If the server ignores Range and answers 200, append is false and the file is
                // rewritten from the start. A whole body is never added after a partial one.
                OutputStream out = new FileOutputStream(file, append);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                    in.close();
                }
            }
            return response;
        } finally {
            con.disconnect();
        }
    }

    private HttpURLConnection open(HttpRequest request) throws IOException {
        // The connection goes to the target from the server setting, while HttpResponse keeps the
        // URL as written.
        HttpURLConnection con = (HttpURLConnection) targetOf(request.getURI()).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        con.setUseCaches(false);
        con.setRequestMethod(request.mMethod);
        if (request.mContentType != null) {
            con.setRequestProperty("Content-Type", request.mContentType);
        }
        if (request instanceof HttpGet) {
            String range = ((HttpGet) request).rangeHeader();
            if (range != null) {
                con.setRequestProperty("Range", range);
            }
        }
        // The body is written here, before the status is read. Only HttpPost sets mEntity, so a
        // GET never sends one.
        if (request.mEntity != null) {
            con.setDoOutput(true);
            // Sends a Content-Length of the exact body size and streams the bytes without
            // buffering them again.
            con.setFixedLengthStreamingMode(request.mEntity.length);
            OutputStream out = con.getOutputStream();
            out.write(request.mEntity);
            out.close();
        }
        return con;
    }

    /**
     * The address a request for {@code url} is sent to: the server named by
     * {@value #SERVER_PROPERTY} when it is set, otherwise {@code url} itself.
     */
    static URL targetOf(URL url) throws MalformedURLException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // A property that is not a valid URL makes every request fail with MalformedURLException.
        URL base = new URL(server);
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), url.getFile());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8 * 1024];
        int n;
        // Copies until the end of the stream; neither stream is closed here.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /**
     * A request: its address, method and optional body.
     */
    public static abstract class HttpRequest {
        private URL mUri;
        private final String mMethod;
        String mContentType;
        byte[] mEntity;

        /**
         * An invalid address fails here with MalformedURLException, before any connection is made.
         */
        HttpRequest(String url, String method) throws MalformedURLException {
            mUri = new URL(url);
            mMethod = method;
        }

        public URL getURI() {
            return mUri;
        }
    }

    /**
     * A GET request; its answer can go straight to a file.
     */
    public static class HttpGet extends HttpRequest {
        String mEntityFile;
        private long mRangeStart;
        private long mRangeLength;

        public HttpGet(String url) throws MalformedURLException {
            super(url, "GET");
        }

        /**
         * Names the file that {@link IAHttpClient#executeFile} writes the body to. A start above 0
         * asks for the body from that byte on (appended to the file); a length above 0 limits how
         * many bytes are asked for. 0 and 0 ask for the whole body.
         */
        public void setEntityFile(String filePath, long start, long length) {
            mEntityFile = filePath;
            mRangeStart = start;
            mRangeLength = length;
        }

        String rangeHeader() {
            // Examples: start 100 with length 50 gives "bytes=100-149". Start 100 with length 0
            // gives "bytes=100-", which runs to the end. Start 0 with length 50 gives
            // "bytes=0-49". With neither set, no Range header is sent.
            if (mRangeStart <= 0 && mRangeLength <= 0) {
                return null;
            }
            String end = mRangeLength > 0 ? String.valueOf(mRangeStart + mRangeLength - 1) : "";
            return "bytes=" + Math.max(0, mRangeStart) + "-" + end;
        }
    }

    /**
     * A POST request with a body.
     */
    public static class HttpPost extends HttpRequest {
        public HttpPost(String url) throws MalformedURLException {
            super(url, "POST");
        }

        public void setContentType(String contentType) {
            mContentType = contentType;
        }

        public void setEntity(byte[] entity) {
            mEntity = entity;
        }
    }

    /**
     * An answer: status, new location of a redirect, and the body of a successful
     * {@link IAHttpClient#execute}.
     */
    public static class HttpResponse {
        private final URL mUri;
        private final int mResponseCode;
        private final String mLocation;
        byte[] mEntity;

        HttpResponse(URL uri, HttpURLConnection con) throws IOException {
            mUri = uri;
            // Reading the status sends the request and waits for the answer, so connection errors
            // come out of here as IOException.
            mResponseCode = con.getResponseCode();
            String location = con.getHeaderField("Location");
            // A relative location is resolved against the request's address.
            mLocation = location == null ? null : new URL(uri, location).toString();
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        /**
         * The Location of a 3xx answer, or null.
         */
        public String getNewLocation() {
            return mLocation;
        }

        /**
         * The address the request was made for.
         */
        public URL getURI() {
            return mUri;
        }

        /**
         * The body of a successful answer, or null.
         */
        public byte[] getEntity() {
            return mEntity;
        }
    }
}

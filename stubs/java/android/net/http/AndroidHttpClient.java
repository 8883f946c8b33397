/*
 * Stand-in for android.net.http.AndroidHttpClient, part of Android's legacy HTTP library, which
 * android-all 15 does not carry. It holds only the members this app calls (newInstance, execute,
 * close). The request goes out through java.net.HttpURLConnection, since httpclient's own TLS
 * socket factory cannot load beside android-all's old org.apache.http classes, and the answer
 * comes back as an httpcore BasicHttpResponse.
 */
package android.net.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

public final class AndroidHttpClient {

    private final String userAgent;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * The request's entity is never sent here, unlike AndroidHttpClient, which sends it.
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        connection.setRequestMethod(request.getMethod());
        connection.setRequestProperty("User-Agent", userAgent);
        for (Header header : request.getAllHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }
        int status = connection.getResponseCode();
        InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(body != null ? body : new ByteArrayInputStream(new byte[0]));
        entity.setContentLength(connection.getContentLengthLong());
        entity.setContentType(connection.getContentType());
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
        response.setEntity(entity);
        return response;
    }

    /** HttpURLConnection keeps and reuses its own connections, so there is nothing to release. */
    public void close() {
    }
}

package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Template for one HTTP exchange. Each setting comes from its provider if one is set, otherwise
 * from the matching default method.
 */
public abstract class HttpRequest {

    private final String TAG = "hmr";

    /**
     * Default connect timeout in milliseconds, used when no {@link ConnectTimeoutProvider}
     * is set.
     *
     * @return the default connect timeout in milliseconds.
     */
    protected int defaultConnectTimeout() {
        // Milliseconds; 1000 means a one-second connect timeout when no provider is set.
        return 1000;
    }

    /**
     * Sets the provider of the connect timeout for new connections.
     *
     * @param listener the connect timeout provider
     */
    public void setConnectTimeoutProvider(final ConnectTimeoutProvider listener) {
        this.connectTimeoutProvider = listener;
    }

    protected ConnectTimeoutProvider connectTimeoutProvider = null;

    public interface ConnectTimeoutProvider {
        int getConnectTimeout();
    }

    /**
     * Default read timeout in milliseconds, used when no {@link ReadTimeoutProvider} is set.
     *
     * @return the default read timeout in milliseconds.
     */
    protected int defaultReadTimeout() {
        // Milliseconds; a slow server beyond one second ends in SocketTimeoutException and
        // onError.
        return 1000;
    }

    /**
     * Sets the provider of the read timeout for new connections.
     *
     * @param listener the read timeout provider
     */
    public void setReadTimeoutProvider(final ReadTimeoutProvider listener) {
        this.readTimeoutProvider = listener;
    }

    protected ReadTimeoutProvider readTimeoutProvider = null;

    public interface ReadTimeoutProvider {
        int getReadTimeout();
    }

    /**
     * Default HTTP body data, used when no {@link BodyProvider} is set.
     *
     * @return the default http body when requests.
     */
    protected JSONObject defaultBody() {
        return null;
    }

    /**
     * Sets the provider of the HTTP body data for new connections.
     *
     * @param listener the body provider
     */
    public void setBodyProvider(final BodyProvider listener) {
        this.bodyProvider = listener;
    }

    protected BodyProvider bodyProvider = null;

    public interface BodyProvider {
        JSONObject getBody();
    }

    protected ConcurrentHashMap<String, String> defaultHeaders() {
        return null;
    }

    /**
     * Sets the provider of the HTTP headers for new connections.
     *
     * @param listener the header provider
     */
    public void setHeaderProvider(final HeaderProvider listener) {
        this.headerProvider = listener;
    }

    protected HeaderProvider headerProvider = null;

    public interface HeaderProvider {
        ConcurrentHashMap<String, String> getHeaders();
    }

    protected String defaultMethod() {
        return "GET";
    }

    /**
     * Sets the provider of the HTTP request method for new connections.
     *
     * @param listener the method provider
     */
    public void setMethodProvider(final MethodProvider listener) {
        this.methodProvider = listener;
    }

    protected MethodProvider methodProvider = null;

    public interface MethodProvider {
        String getMethod();
    }

    /**
     * Default request URL for new connections.
     *
     * @return the default url
     */
    protected String defaultUrl() {
        return null;
    }

    /**
     * Sets the provider of the request URL for new connections.
     *
     * @param listener the url provider
     */
    public void setUrlProvider(final UrlProvider listener) {
        this.urlProvider = listener;
    }

    protected UrlProvider urlProvider = null;

    public interface UrlProvider {
        String getUrl();
    }

    /**
     * Request data from server by http communication.
     *
     * @param callback the response callback.
     */
    public void request(final ResponseCallback callback) {
        HttpURLConnection connection = null;
        String response = null;
        try {
            String url = null;
            if (null != urlProvider) {
                url = this.urlProvider.getUrl();
            } else {
                url = defaultUrl();
            }
            // An empty URL is reported before any connection is opened.
            if (TextUtils.isEmpty(url)) {
                callback.onError(new Throwable("_url is null."));
                return;
            }

            connection = (HttpURLConnection) new URL(url).openConnection();

            ConcurrentHashMap<String, String> headers = null;
            if (null != headerProvider) {
                headers = headerProvider.getHeaders();
            } else {
                headers = defaultHeaders();
            }
            if (null != headers) {
                // Iterating a ConcurrentHashMap does not fail if the provider's map changes during
                // the loop.
                for (final String key : headers.keySet()) {
                    SdkLog.verbose(TAG, String.format(Locale.getDefault(), "key: %s, value: %s",
                        key, headers.get(key)));
                    connection.setRequestProperty(key, headers.get(key));
                }
            }

            SdkLog.info(TAG, String.format(Locale.getDefault(), "request url: %s",
                connection.getURL()));

            int connectionTimeout =
                null != this.connectTimeoutProvider ? this.connectTimeoutProvider
                    .getConnectTimeout() : defaultConnectTimeout();
            connection.setConnectTimeout(connectionTimeout);
            int readTimeout =
                null != this.readTimeoutProvider ? this.readTimeoutProvider.getReadTimeout()
                    : defaultReadTimeout();
            connection.setReadTimeout(readTimeout);

            connection.setDoInput(true);
            String method = null != this.methodProvider ? this.methodProvider.getMethod()
                : defaultMethod();

            connection.setRequestMethod(method);
            JSONObject body = null != this.bodyProvider ? this.bodyProvider.getBody()
                : defaultBody();
            // A request with a body, from a provider or defaultBody(), must allow output before
            // connect().
            connection.setDoOutput(null != body);
            // The body is written after connect(), and getOutputStream must come before
            // getResponseCode, which sends the request.
            connection.connect();

            // write message to server.
            // A null body or an empty serialisation sends the request with no payload.
            if (null != body) {
                final String bodyString = body.toString();
                if (!TextUtils.isEmpty(bodyString)) {
                    // set payload
                    final OutputStream os = connection.getOutputStream();
                    if (null != os) {
                        BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                        writer.write(bodyString);
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                }
            }
            // read response message from server
            final int responseCode = connection.getResponseCode();
            final String responseMessage = connection.getResponseMessage();
            final Map<String, List<String>> responseHeaders = connection.getHeaderFields();
            // Only 200 counts as success; 201, 204 and redirects all go to onError, and the body
            // is not read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                callback.onError(new Throwable(
                    String.format(Locale.getDefault(), "responseCode is not ok(%d): %d",
                        HttpURLConnection.HTTP_OK, responseCode)));
                return;
            }

            // read data
            final InputStream inputStream = connection.getInputStream();
            if (null != inputStream) {
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line endings, so a multi-line response is joined into one string
                // without separators.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();

                response = sb.toString();
            }
            // response stays null if the connection returned no input stream.
            callback.onResponse(
                new HttpResponse(responseCode, responseMessage, response, responseHeaders));
        } catch (MalformedURLException e) {
            callback.onError(e);
        } catch (SocketTimeoutException e) {
            callback.onError(e);
        } catch (IOException e) {
            callback.onError(e);
        } catch (ClassCastException e) {
            callback.onError(e);
        } catch (NullPointerException e) {
            callback.onError(e);
        } catch (NumberFormatException e) {
            callback.onError(e);
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

}

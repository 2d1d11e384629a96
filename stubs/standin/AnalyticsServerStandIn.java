// Stand-in for the analytics SDK's servers (policy, log collection, crash log), which cannot be
// reached here. Listens on 127.0.0.1 only; every answer is computed from the request and from this
// object's settings (the operator's choices: served keys, interval, force-stop, force-delete, LNC id).
// Built on okhttp3 MockWebServer, which keeps response header case ("Cp-Allow" is matched as is).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Runs a local HTTP server whose dispatcher records each request and answers from the public
 * settings. /policy returns headers naming the collect and crash URLs, /collect returns 500 while
 * failCollect is set, /crash stores the POST body, and any other request gets 404. Callers start
 * it, call install to set the ace.policy.url property, then poll the await methods, which sleep in
 * 20 ms steps until a record list reaches the count or the timeout passes.
 */
public class AnalyticsServerStandIn implements AutoCloseable {
    // Settings.
    public final Set<String> servedKeys = new CopyOnWriteArraySet<>();
    public volatile long repeatIntervalSeconds = 120;
    public volatile boolean forceStop;
    public volatile boolean forceDeleteFailedLogs;
    public volatile String lncProjectId;
    public volatile boolean failCollect;

    // Records.
    private final List<String> collectQueries = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> collectParams = new CopyOnWriteArrayList<>();
    private final List<String> crashBodies = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> policyHeaders = new CopyOnWriteArrayList<>();

    private final MockWebServer server = new MockWebServer();

    public AnalyticsServerStandIn(String... servedKeys) {
        Collections.addAll(this.servedKeys, servedKeys);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public AnalyticsServerStandIn start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** Points the SDK at this server. */
    public void install() {
        System.setProperty("ace.policy.url", policyUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String policyUrl() { return baseUrl() + "/policy"; }
    public String collectUrl() { return baseUrl() + "/collect"; }
    public String crashUrl() { return baseUrl() + "/crash"; }

    public List<String> collectQueries() { return collectQueries; }
    public List<Map<String, String>> collectParams() { return collectParams; }
    public List<String> crashBodies() { return crashBodies; }
    public List<Map<String, String>> policyHeaders() { return policyHeaders; }

    /** Waits until at least count collection requests arrived (their params, recorded last); returns whether they did. */
    public boolean awaitCollect(int count, long timeoutMs) throws InterruptedException {
        return await(collectParams, count, timeoutMs);
    }

    public boolean awaitPolicy(int count, long timeoutMs) throws InterruptedException {
        return await(policyHeaders, count, timeoutMs);
    }

    public boolean awaitCrash(int count, long timeoutMs) throws InterruptedException {
        return await(crashBodies, count, timeoutMs);
    }

    private static boolean await(List<?> list, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (list.size() < count) {
            if (System.currentTimeMillis() >= end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        String method = request.getMethod();
        if ("/policy".equals(path) && "GET".equals(method)) return policy(request);
        if ("/collect".equals(path) && "GET".equals(method)) {
            String query = url.encodedQuery();
            collectQueries.add(query == null ? "" : query);
            Map<String, String> params = new LinkedHashMap<>();
            for (String name : url.queryParameterNames()) params.put(name, url.queryParameter(name));
            collectParams.add(Collections.unmodifiableMap(params));
            return new MockResponse().setResponseCode(failCollect ? 500 : 200);
        }
        if ("/crash".equals(path) && "POST".equals(method)) {
            crashBodies.add(request.getBody().readUtf8());
            return new MockResponse().setResponseCode(200);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse policy(RecordedRequest request) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : request.getHeaders().names()) headers.put(name, request.getHeader(name));
        policyHeaders.add(Collections.unmodifiableMap(headers));

        String key = request.getHeader("CP-Request-Cid");
        // Cp-Allow is * only when the CP-Request-Cid header names a served key. A missing header
        // gives none.
        boolean served = key != null && servedKeys.contains(key);
        MockResponse r = new MockResponse().setResponseCode(200)
                .addHeader("Cp-Allow", served ? "*" : "none")
                .addHeader("Cp-Domain", collectUrl())
                .addHeader("Cp-Crash-Domain", crashUrl())
                .addHeader("Cp-Repeat-Interval", Long.toString(repeatIntervalSeconds))
                .addHeader("Cp-Cid", System.currentTimeMillis() + (key == null ? "" : key));
        if (forceStop) r.addHeader("Cp-Force-Stop", "1");
        if (forceDeleteFailedLogs) r.addHeader("Cp-Force-Delete-FailedLogs", "1");
        String lnc = lncProjectId;
        if (lnc != null && !lnc.isEmpty()) r.addHeader("Cp-LNC-Id", lnc);
        return r;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}

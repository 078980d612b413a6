/*
 * Drives App42DataSyncService against a loopback HTTP server, with the offline cache filled
 * directly in the SharedPreferences file that App42CacheManager uses. Each test writes cache
 * entries as JSON and runs the service once or twice through sync. It then checks what the server
 * received, which headers came with each request and what stays in the cache.
 */
package com.beltenor.app42.paas.sdk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.beltenor.app42.paas.sdk.android.util.PAE_Constants;
import com.beltenor.app42.paas.sdk.android.util.Util;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zaltevel.financeduell.AppTestBase;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class App42DataSyncServiceTest extends AppTestBase {
    private static final String END = PAE_Constants.KEY_VALUE_END_DELIM.getValue();
    private static final String SEP = PAE_Constants.KEY_VALUE_SEPERATOR.getValue();
    /**
     * The request time stored with each signed entry; a resent request must carry a fresh time
     * stamp but report this one as its offline time.
     */
    private static final String CACHED_TIME = "2015-03-01T12:00:00.000Z";
    /** Each request received as "method path body", and its headers. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Headers> headers = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private SharedPreferences cache;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system pick a free port, which cache() reads back when it builds each
        // target URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            headers.add(ex.getRequestHeaders());
            received.add(ex.getRequestMethod() + " " + path + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends no response body, and the path /fail answers 500 so that a
            // failed send can be tested.
            ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, -1);
            ex.close();
        });
        server.start();
        cache = app.getSharedPreferences(App42CacheManager.CACHE_FILE, 0);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Joins key-value pairs with the SDK's own delimiters, e.g. pairs("a", "1") gives a, SEP, 1,
     * END; the arguments must come in pairs.
     */
    private static String pairs(String... kv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            s.append(kv[i]).append(SEP).append(kv[i + 1]).append(END);
        }
        return s.toString();
    }

    private static final String SIGN = pairs("apiKey", "ak", "timeStamp", CACHED_TIME, "signature", "old");

    /**
     * Writes one cache entry under key in the form the service reads back; with a null path the
     * entry gets no target URL.
     */
    private void cache(String key, String method, String path, String body, String signParams) throws Exception {
        JSONObject r = new JSONObject().put("methodType", method).put("secretKey", "sk").put("bodyMessage", body)
                .put("headerParams", pairs("apiKey", "ak", "signature", "old")).put("signParams", signParams);
        if (path != null) {
            r.put("targetUrl", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        }
        cache.edit().putString(key, r.toString()).commit();
    }

    /**
     * Handles a single intent on the calling thread, so the sends are finished when the call
     * returns and the assertions can run at once.
     */
    private void sync() {
        Robolectric.buildIntentService(App42DataSyncService.class, new Intent(app, App42DataSyncService.class))
                .create().handleIntent();
    }

    @Test
    public void cachedRequestsAreResignedAndSentOnce() throws Exception {
        // A repeating alarm aimed at the service, so the test can see it survive a sync that sent
        // entries and disappear after a sync that found none.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        alarms.setRepeating(AlarmManager.RTC, 0, 60000, PendingIntent.getService(app, 0,
                new Intent(app, App42DataSyncService.class), PendingIntent.FLAG_IMMUTABLE));
        cache("a", "POST", "/score", "{\"v\":1}", SIGN);
        cache("b", "DELETE", "/doc/7", null, SIGN);
        // Entry c has no target URL: it is never sent, yet it still leaves the cache.
        cache("c", "POST", null, "{}", SIGN);
        sync();
        // Compared as sets because the cache returns its entries in no fixed order; the DELETE
        // line ends in a space because its body is empty.
        assertEquals(new HashSet<>(Arrays.asList("POST /score {\"v\":1}", "DELETE /doc/7 ")), new HashSet<>(received));
        for (Headers h : headers) {
            // The expected signature is recomputed from the secret key, the api key and the new
            // time stamp only, so reusing the old signature would fail.
            Map<String, String> signed = new Hashtable<>();
            signed.put("apiKey", "ak");
            signed.put("timeStamp", h.getFirst("timeStamp"));
            assertNotEquals(CACHED_TIME, h.getFirst("timeStamp"));
            assertEquals(Util.sign("sk", signed), h.getFirst("signature"));
            assertEquals("true", h.getFirst("fromCache"));
            assertEquals(CACHED_TIME, h.getFirst("offlineRequestTime"));
        }
        assertTrue(cache.getAll().isEmpty());
        // After the sync that emptied the cache the alarm is still set; only the next sync, which
        // finds nothing, cancels it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        sync();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void networkDownSendsNothingAndKeepsTheCache() throws Exception {
        cache("a", "POST", "/score", "{}", SIGN);
        // With no active network the entry must be kept for a later sync.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sync();
        assertTrue(received.isEmpty());
        assertEquals(1, cache.getAll().size());
    }

    @Test
    public void unsendableEntriesAreDroppedAndFailedSendsKeptForTheNextSync() throws Exception {
        // Without a timeStamp the entry cannot be re-signed, and a GET is not replayed; both are
        // dropped unsent, while the 500 from /fail keeps its entry.
        cache("noTime", "POST", "/a", "{}", pairs("apiKey", "ak", "signature", "old"));
        cache("get", "GET", "/b", null, SIGN);
        cache("fail", "PUT", "/fail", "{}", SIGN);
        sync();
        assertEquals(Arrays.asList("PUT /fail {}"), received);
        assertEquals(Collections.singleton("fail"), cache.getAll().keySet());
        sync();
        // Only the failed entry is sent again, which shows that the other two are gone.
        assertEquals(Arrays.asList("PUT /fail {}", "PUT /fail {}"), received);
    }

    @Test
    public void getMapFromStringParsing() throws Exception {
        App42DataSyncService service = new App42DataSyncService();
        // A leading or doubled END marker yields no entry, and in a pair with two separators the
        // last piece wins, so b maps to 3.
        Map<String, String> map = service.getMapFromString(END + "a" + SEP + "1" + END + END + "b" + SEP + "2" + SEP + "3");
        assertEquals(2, map.size());
        assertEquals("1", map.get("a"));
        assertEquals("3", map.get("b"));
        assertTrue(service.getMapFromString("").isEmpty());
        try {
            // A separator with nothing after it is expected to throw NullPointerException.
            service.getMapFromString("a" + SEP + END);
            fail("a pair without a value");
        } catch (NullPointerException expected) {
        }
    }
}

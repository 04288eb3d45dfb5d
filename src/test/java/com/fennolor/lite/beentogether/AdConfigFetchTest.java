/*
 * Checks the once-a-day download of the ad config that opening the app triggers, with the network
 * replaced inside the JVM by a URL stream handler. The handler and the tests share state only
 * through two system properties: one holds the body to serve, and the other counts reads of the
 * response. Each test sets both through openWithConfig, opens the app, and polls until a read has
 * happened and the fetch time is stored. It then asserts what landed in PrefHelper.
 */
package com.fennolor.lite.beentogether;

import com.fennolor.lite.beentogether.Activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The config is served from this machine: a URL handler installed for the test answers the
 * config address with the body in the system property below and refuses every other address.
 */
public class AdConfigFetchTest extends TestSupport {
    /**
     * These are keys of JVM-wide system properties, not fields, so a handler installed by an
     * earlier instance still reads and writes the current values.
     */
    private static final String BODY = "test.adconfig.body";
    private static final String REQUESTS = "test.adconfig.requests";

    @BeforeClass
    public static void serveConfigLocally() {
        try {
            // The JVM accepts this factory only once. Returning null for protocols that do not
            // start with http leaves those on their default handler, while both http and https are
            // served here.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Only an exact string match with MainActivity.URL_ADS_CONFIG is served. Any
                    // other http or https address fails with IOException, so the app never reaches
                    // a real server from these tests.
                    if (!url.toString().equals(MainActivity.URL_ADS_CONFIG)) throw new IOException("offline: " + url);
                    return new HttpURLConnection(url) {
                        @Override
                        public InputStream getInputStream() {
                            // The count rises when the body is read, not on connect, so a nonzero
                            // count means the app actually asked for the content. An unset counter
                            // starts from 0.
                            System.setProperty(REQUESTS, String.valueOf(Integer.getInteger(REQUESTS, 0) + 1));
                            // If the body property were unset this would throw
                            // NullPointerException; openWithConfig sets it before every open.
                            return new ByteArrayInputStream(System.getProperty(BODY).getBytes(StandardCharsets.UTF_8));
                        }

                        // These overrides exist only because HttpURLConnection leaves them
                        // abstract. They do nothing, because the body comes straight from memory.
                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                }
            });
        } catch (Error alreadyInstalled) {
            // installed by an earlier run in this JVM; it reads the same properties
        }
    }

    /** Opens the app with the given config served and waits for the download to finish. */
    private static void openWithConfig(String body) throws InterruptedException {
        // The body must be in place before started() runs, since the fetch can begin while the app
        // opens.
        System.setProperty(BODY, body);
        // Resetting to 0 makes the first wait loop below track requests from this test alone.
        System.setProperty(REQUESTS, "0");
        started();
        // Waits at most 50 x 100 ms = 5 s for the first read and stops early once the count leaves
        // 0. When no request comes, as with a skipped fetch, it simply runs out without failing.
        for (int i = 0; i < 50 && Integer.getInteger(REQUESTS) == 0; i++) Thread.sleep(100);
        // Waits at most 1 s more for LAST_TIME_FETCH_ADS to become nonzero, because the body is
        // read before it is parsed and stored. When nothing is stored, this loop also just runs
        // out.
        for (int i = 0; i < 10 && PrefHelper.getLongVal("LAST_TIME_FETCH_ADS", 0) == 0; i++) Thread.sleep(100);
    }

    @Test
    public void androidValuesAreStoredWithDefaultsForMissingKeys() throws Exception {
        // The body omits the AdMob interstitial id and use_banner_adx, so those keys must fall
        // back to their defaults.
        openWithConfig("{\"android\":{\"admob_banner_id\":\"banner-1\",\"adx_reward_id\":\"reward-2\","
                + "\"use_interstitial_adx\":1,\"use_reward_adx\":2,\"enable_rate\":true,"
                + "\"time_wait_splash\":3000,\"interval_show_ad\":60000}}");
        // Exactly one read means the app fetched once on opening.
        assertEquals(1, (int) Integer.getInteger(REQUESTS));
        assertEquals("banner-1", PrefHelper.getStringVal(MainActivity.KEY_BANNER_ADMOB));
        assertEquals("reward-2", PrefHelper.getStringVal(MainActivity.KEY_VIDEO_ADX));
        assertEquals(MainActivity.DEFAULT_INTERSTITIAL_ADMOB, PrefHelper.getStringVal(MainActivity.KEY_INTERSTITIAL_ADMOB));
        // use_interstitial_adx 1 is stored as true while use_reward_adx 2 is stored as false, so
        // only the value 1 counts as on; the absent use_banner_adx also ends up false.
        assertTrue(PrefHelper.getBooleanVal(MainActivity.KEY_USE_INTERSTITIAL_ADX, false));
        assertFalse(PrefHelper.getBooleanVal(MainActivity.KEY_USE_REWARD_ADX, true));
        assertFalse(PrefHelper.getBooleanVal(MainActivity.KEY_USE_BANNER_ADX, true));
        assertTrue(PrefHelper.getBooleanVal(MainActivity.IS_ENABLE_SHOW_RATE, false));
        assertEquals(3000, PrefHelper.getLongVal(MainActivity.KEY_TIME_WAIT_SHOW_ADS, 0));
        assertEquals(60000, PrefHelper.getLongVal(MainActivity.KEY_INTERVAL_SHOW_ADS, 0));
        // The fetch time is a wall-clock stamp taken during this test, so it falls within the last
        // minute.
        assertTrue(System.currentTimeMillis() - PrefHelper.getLongVal("LAST_TIME_FETCH_ADS", 0) < 60_000);
    }

    @Test
    public void aFetchWithinADayIsSkipped() throws Exception {
        // A stamp 23 hours old is inside the one-day window, so opening must not fetch. The
        // request count stays 0, and the banner id keeps the empty value it reads as when unset.
        PrefHelper.setVal("LAST_TIME_FETCH_ADS", System.currentTimeMillis() - 23 * 60 * 60 * 1000L);
        openWithConfig("{\"android\":{\"admob_banner_id\":\"banner-1\"}}");
        assertEquals(0, (int) Integer.getInteger(REQUESTS));
        assertEquals("", PrefHelper.getStringVal(MainActivity.KEY_BANNER_ADMOB));
    }

    @Test
    public void aResponseWithoutAndroidStoresNothing() throws Exception {
        // A body without the android object is still read once, but it stores no ids and leaves
        // the fetch time at 0.
        openWithConfig("{\"ios\":{\"admob_banner_id\":\"banner-1\"}}");
        assertEquals(1, (int) Integer.getInteger(REQUESTS));
        assertEquals("", PrefHelper.getStringVal(MainActivity.KEY_BANNER_ADMOB));
        assertEquals(0, PrefHelper.getLongVal("LAST_TIME_FETCH_ADS", 0));
    }
}

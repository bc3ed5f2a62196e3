/*
 * Checks that device info reaches the server about 200 ms after the home screen opens and is
 * recorded in the "MobileInfo" preferences. An unchanged restart sends nothing, while a login
 * sends it again with the user id. The extra starts must not add Volley threads.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MobileInfoTest extends ScreenTestBase {

    /** 200 ms after start the device info is stored; an unchanged start sends nothing, a login sends it with the user. */
    @Test
    public void deviceInfoSentUntilNothingChanged() {
        SharedPreferences sent = app().getSharedPreferences("MobileInfo", Context.MODE_PRIVATE);
        openHome();
        // Advances the main looper 200 ms so the delayed send can run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitFor(() -> sent.contains("apkVersion"));
        Map<String, String> row = server.stored("mobile_infos").get(0);
        assertTrue(row.get("mobileInfo"), row.get("mobileInfo").matches("MODEL_.+#APK_1\\.0#API_35#OS_.+"));
        assertEquals("android", row.get("mobileFlag"));
        // A visitor sends an empty userId and latitude "0.0".
        assertEquals("", row.get("userId"));
        assertEquals("0.0", row.get("latitude"));

        // The thread count is taken before the second start so that any new request queue would
        // raise it.
        long volleyThreads = volleyThreads();
        openHome();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        logIn("ravi", "ravi123");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        waitFor(() -> "1".equals(sent.getString("userId", "")));
        List<Map<String, String>> rows = server.stored("mobile_infos");
        // The second start matched the stored info and added no row. Only the login's send added
        // the second row.
        assertEquals(2, rows.size());
        assertEquals("1", rows.get(1).get("userId"));
        assertEquals("the app's one request queue serves every request", volleyThreads, volleyThreads());
    }

    /**
     * Counts live threads whose class lies in Volley's package.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")).count();
    }
}

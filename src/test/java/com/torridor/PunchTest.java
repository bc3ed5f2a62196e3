/*
 * Drives the punch in and out of Act_Home's drawer row and checks both what the screen shows
 * afterwards and the rows StubServer kept in its punches table. Each test logs in through
 * ScreenTestBase and confirms the dialog. It then either feeds a GPS fix with giveFix or lets the
 * looper run past the location wait, and only after that waits for Act_Home to finish and follows
 * its restart. The server data is reseeded before each test, so punches.get(0) is always this
 * test's first punch.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PunchTest extends ScreenTestBase {

    /**
     * After a punch in with a fix at 18.5204, 73.8567, the row label reads OUT PUNCH and the first
     * stored punch carries the latitude as the app sent it.
     */
    @Test
    public void punchInSendsFixAndShowsOutPunch() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        assertEquals("You are punched in successfully...!", latestToast());
        assertEquals("OUT PUNCH", text(R.id.tv_in_out));
        assertEquals("18.5204", server.stored("punches").get(0).get("latitude"));
        // allMatch is also true when no broadcast with Class_Global.BROADCAST_NAME was sent at
        // all, so this checks only that every such broadcast names the app's own package.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().filter(i -> Class_Global.BROADCAST_NAME.equals(i.getAction()))
                .allMatch(i -> "com.torridor".equals(i.getPackage())));
    }

    /** Punch out after in: stored as out, IN PUNCH shown; each punch sends the fixes stored since the last one. */
    @Test
    public void punchOutAfterInSendsOnlyNewHistory() throws Exception {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_in_out);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The out punch needs a second fix, at 18.5250, which becomes the only entry of the out
        // punch's history.
        giveFix(18.5250, 73.8600);
        waitFor(() -> home.isFinishing());
        followRestart();

        assertEquals("You are punched out successfully...!", latestToast());
        assertEquals("IN PUNCH", text(R.id.tv_in_out));
        List<Map<String, String>> punches = server.stored("punches");
        // in_out_status is the parameter the app sent; punch is what StubServer decided from it
        // ("1" in, "2" out, anything else toggles), so both are checked.
        assertEquals("2", punches.get(1).get("in_out_status"));
        assertEquals("out", punches.get(1).get("punch"));
        // The histories arrive as JSON text inside a form field and are parsed here; their
        // latitudes are compared as doubles within 1e-9.
        JSONArray inHistory = new JSONArray(punches.get(0).get("locationHistoryString"));
        JSONArray outHistory = new JSONArray(punches.get(1).get("locationHistoryString"));
        assertEquals(1, inHistory.length());
        assertEquals(18.5204, inHistory.getJSONObject(0).getDouble("latitude"), 1e-9);
        assertEquals(1, outHistory.length());
        assertEquals(18.5250, outHistory.getJSONObject(0).getDouble("latitude"), 1e-9);
    }

    /** No fix before the login's locationTryTimeout (30 s): the last known location is sent with the punch. */
    @Test
    public void punchFallsBackToLastKnownLocationAfterTimeout() {
        // logIn does not grant location itself, and no giveFix follows, so the only position the
        // app can get is the last known one set below.
        grantLocation();
        logIn("ravi", "ravi123");
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(18.5300);
        last.setLongitude(73.8700);
        last.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        click(R.id.tr_in_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // 29 s is just short of the 30 s timeout: the progress dialog is still up and no punch
        // request has reached the server.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, server.calls("add_in_out_details_new"));
        // Two more seconds make 31 s, past the timeout, so the app falls back to the last known
        // location and sends the punch.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> home.isFinishing());
        followRestart();

        assertEquals("OUT PUNCH", text(R.id.tv_in_out));
        // The location was set as 18.5300 and 73.8700; the stored form text is the shorter 18.53
        // and 73.87.
        assertEquals("18.53", server.stored("punches").get(0).get("latitude"));
        assertEquals("73.87", server.stored("punches").get(0).get("longitude"));
    }
}

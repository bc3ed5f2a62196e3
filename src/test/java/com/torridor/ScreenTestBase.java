package com.torridor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.torridor.making.Act_Home;
import com.torridor.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: Act_Home as the splash opens it, clicks, typing, and the main looper idled until
 * the stand-in server's reply has been shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    static {
        // Retrofit 2.9 delivers replies on the main looper, as on a phone, only on its Android platform, chosen by java.vm.name
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected static StubServer server;
    protected Act_Home home;
    private ActivityController<Act_Home> homeController;

    /** Before App.onCreate's start-up sync of the first test. */
    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void resetServer() {
        // Each test starts with the server's default answers and with empty stores and call
        // counts.
        server.reset();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Act_Home as the splash starts it. */
    protected Act_Home openHome() {
        // setup() runs create, start, resume and visible, as a launch does.
        homeController = Robolectric.buildActivity(Act_Home.class, new Intent(app(), Act_Home.class)).setup();
        home = homeController.get();
        idle();
        return home;
    }

    /** Act_Home restarts itself after a login, a punch or a saved form: follow it. */
    protected Act_Home followRestart() {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue("Act_Home was not restarted", next != null);
        // The restarted screen is built from the intent Act_Home sent, extras included.
        home = Robolectric.buildActivity(Act_Home.class, next).setup().get();
        idle();
        return home;
    }

    /** Logs in through the drawer's login row and follows the restart. */
    protected Act_Home logIn(String username, String password) {
        openHome();
        click(R.id.tr_login);
        type(R.id.etUsername, username);
        type(R.id.etPassword, password);
        click(R.id.btnLogin);
        // A successful login finishes Act_Home, which then starts itself again.
        waitFor(() -> home.isFinishing());
        return followRestart();
    }

    protected <T extends View> T view(int id) {
        T view = home.findViewById(id);
        assertTrue("no view " + app().getResources().getResourceEntryName(id), view != null);
        return view;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A row of the list, laid out as on a phone's screen. */
    protected static View row(RecyclerView list, int position) {
        layOut(list);
        // Null for a position that has not been laid out, so layOut comes first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layOut(RecyclerView list) {
        // 1080 × 3000 px, exactly, so every row of these short lists is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Clicks a drawer row and commits its screen at once, before any reply can be shown. */
    protected void openNow(int id) {
        view(id).performClick();
        // No idle follows, so the fragment exists before any reply can be delivered.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected String latestToast() {
        // Null when no Toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (a reply comes on Volley's or OkHttp's threads). */
    protected void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // Lets the network threads run between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle shows whatever the change behind the condition posted.
        idle();
    }

    /** Picks a Spinner item as a tap on its drop-down does: its listener hears of it once, at the next layout. */
    protected void select(Spinner spinner, int position) {
        // false means no animation; the listener is told at the next layout, hence the idle.
        spinner.setSelection(position, false);
        idle();
    }

    /** Waits until every progress dialog has been dismissed: each reply asked for has been shown. */
    protected void waitForReplies() {
        // Only progress dialogs count, so a confirmation AlertDialog may stay open.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Waits for a Toast with this text. */
    protected void waitForToast(String text) {
        waitFor(() -> text.equals(latestToast()));
    }

    /** Logs in, punches in through the drawer with a GPS fix at the given point and follows the restart. */
    protected Act_Home logInAndPunchIn(String username, String password, double latitude, double longitude) {
        grantLocation();
        logIn(username, password);
        click(R.id.tr_in_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        giveFix(latitude, longitude);
        waitFor(() -> home.isFinishing());
        return followRestart();
    }

    protected void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** A GPS fix good enough for GetLocationUsingGoogleApi's check. */
    protected void giveFix(double latitude, double longitude) {
        // Moves the looper's clock 6 s on before the fix is given.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // 5 m accuracy and current times make the fix recent and precise.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    protected LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The screen turns now, before any reply is shown: Act_Home and its fragments are destroyed and made again. */
    protected void turnScreen() {
        // The same controller is kept, and replies meant for the destroyed screen still arrive.
        homeController.recreate();
        home = homeController.get();
    }

    /** How many rows the list shows, laid out as on a phone's screen. */
    protected static int rowsShown(RecyclerView list) {
        layOut(list);
        // After layout, the child count holds only the rows that fit in 3000 px.
        return list.getChildCount();
    }
}

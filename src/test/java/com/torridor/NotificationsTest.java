package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationsTest extends ScreenTestBase {

    /** A visitor sees the notifications for all; after logging in the staff ones too. */
    @Test
    public void visitorThenStaffNotifications() {
        openHome();
        assertEquals(Arrays.asList("New pack size", "Welcome"), notificationTitles());
        // For a visitor, isLogin is sent as the string "false".
        assertEquals("false", server.lastParams("getNotificationList").get("isLogin"));
        logIn("ravi", "ravi123");
        // Logging in adds the staff item ahead of the two for all.
        assertEquals(Arrays.asList("Monthly review", "New pack size", "Welcome"), notificationTitles());
        assertEquals("1", server.lastParams("getNotificationList").get("userId"));
    }

    /** Without a connection neither the login nor the notifications screen calls the server. */
    @Test
    public void noNetworkCallsNothing() {
        openHome();
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Kept so the connection can be given back later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.tr_login);
        type(R.id.etUsername, "ravi");
        type(R.id.etPassword, "ravi123");
        click(R.id.btnLogin);
        click(R.id.tr_notifications);
        // No progress dialog means no request was begun.
        assertNull(ShadowDialog.getLatestDialog());
        // Offline, the notifications screen shows its empty text instead of a list.
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.tvNoRecords).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(2, notificationTitles().size());
        // Only the call made after the connection returned: the offline visit sent none.
        assertEquals(1, server.calls("getNotificationList"));
        // The offline login is not retried when the connection comes back.
        assertEquals(0, server.calls("user_login"));
    }

    /** The screen turned before the reply came: the old screen drops a failing reply and an empty list quietly. */
    @Test
    public void replyAfterTurningIsDropped() {
        openHome();
        server.answerWith("getNotificationList", 500, "");
        turnWhileLoading();
        assertEquals("Internal server error..\nPlease try again..", latestToast());
        server.answerWith("getNotificationList", 200, "[]");
        turnWhileLoading();
        assertEquals("No notifications found..!", latestToast());
        // Each turn sends twice, once from the old screen and once from the new one, so two turns
        // make four.
        assertEquals(4, server.calls("getNotificationList"));
    }

    /** Opens the notifications row and turns the screen at once; the screen made again loads them too. */
    private void turnWhileLoading() {
        openNow(R.id.tr_notifications);
        turnScreen();
        // An even count means the screen made again has sent its own request too.
        waitFor(() -> server.calls("getNotificationList") % 2 == 0);
        waitForReplies();
    }

    /** Opens the notifications row and reads the titles of the list once it is shown. */
    private List<String> notificationTitles() {
        click(R.id.tr_notifications);
        RecyclerView list = shown().getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are made and bound straight from the adapter, so every item is read, not only
            // the laid-out ones.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            titles.add(((TextView) row.itemView.findViewById(R.id.tv_noti_title)).getText().toString());
        }
        return titles;
    }
}

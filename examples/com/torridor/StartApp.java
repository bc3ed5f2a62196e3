package com.torridor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torridor.making.Act_Home;
import com.torridor.making.Act_Splash;
import com.torridor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: does the phone's part under Robolectric. It starts the stand-in server, launches the launcher
 * activity Act_Splash, lets its 7-second splash run out, starts the activity it asks for, and prints what
 * Act_Home then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer.start();
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Act_Home home = Robolectric.buildActivity(Act_Home.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("Title: " + ((TextView) home.findViewById(R.id.tv_logo)).getText());
        System.out.println("Drawer rows: " + visibleLabels(home.findViewById(R.id.nav_view), TableRow.class));
        System.out.println("Home tiles: " + visibleLabels(home.findViewById(R.id.drawer_layout), FrameLayout.class));
    }

    /** The label of each shown view of the given class under root (a closed drawer is itself not shown). */
    private static String visibleLabels(ViewGroup root, Class<? extends ViewGroup> type) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < root.getChildCount(); i++) {
            collect(root.getChildAt(i), type, labels);
        }
        return labels.toString();
    }

    private static void collect(View view, Class<? extends ViewGroup> type, StringBuilder labels) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view) && view.getId() != View.NO_ID && ((ViewGroup) view).getChildCount() > 0
                && ((ViewGroup) view).getChildAt(0) instanceof TextView) {
            labels.append(labels.length() == 0 ? "" : ", ").append(((TextView) ((ViewGroup) view).getChildAt(0)).getText());
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, labels);
            }
        }
    }
}

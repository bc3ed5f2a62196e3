package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_About_US;
import com.torridor.making.Fragment_FullScreenViewImage;
import com.torridor.making.Fragment_Gallery;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GalleryTest extends ScreenTestBase {

    /** Image, video and certificate tabs from the server; an image opens full screen, Back closes it. */
    @Test
    public void tabsAndFullScreenImage() {
        openHome();
        click(R.id.tr_gallery);
        // The image tab shows first: two items, and the second is read.
        assertEquals("Demo plot, grapes", text(row(2, 1), R.id.tvTitle));

        click(R.id.tvVideo);
        View video = row(2, 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ll_video).getVisibility());
        assertEquals("Using Torri Grow on drip", text(video, R.id.tvVideoTitle));

        click(R.id.tvCertificate);
        assertEquals("Registered under the Fertilizer Control Order, 1985.",
                text(row(1, 0), R.id.tvDescription));

        click(R.id.tvImages);
        row(2, 0).findViewById(R.id.ivGalleryImage).performClick();
        idle();
        assertTrue(shown() instanceof Fragment_FullScreenViewImage);
        // The path is IMAGE_URL plus the server's path, with its space kept as is.
        assertEquals(Class_Global.IMAGE_URL + "gallery/farmer meet.jpg",
                shown().getArguments().getString("imagePath"));
        assertEquals(View.VISIBLE, view(R.id.ivFullScreenImage).getVisibility());

        // Back pops the full-screen fragment and gives the gallery back with its list visible.
        home.onBackPressed();
        idle();
        assertTrue(shown() instanceof Fragment_Gallery);
        assertEquals(View.VISIBLE, view(R.id.rvGallery).getVisibility());
    }

    /** An error object in place of a tab's list clears the tab and is not cached; the next visit loads it. */
    @Test
    public void errorReplyClearsTabAndIsNotCached() {
        openHome();
        // Waits for the start-up sync to finish before the gallery is opened.
        waitFor(() -> app().getSharedPreferences("Torridor", Context.MODE_PRIVATE).contains("videoUpdatedDate"));
        click(R.id.tr_gallery);
        // The image tab loads before the error answer is set, so only the video request gets it.
        row(2, 0);
        server.answerWith("getGalleryDetails", 200, "{\"status\":\"error\"}");
        click(R.id.tvVideo);
        waitForReplies();
        assertEquals(0, ((RecyclerView) view(R.id.rvGallery)).getAdapter().getItemCount());

        // With the default answers back, the video tab must fetch again, since the error was not
        // cached.
        server.reset();
        click(R.id.tvImages);
        click(R.id.tvVideo);
        assertEquals("Using Torri Grow on drip", text(row(2, 0), R.id.tvVideoTitle));
    }

    /** The user leaves for another screen before the gallery arrives; the late reply is dropped. */
    @Test
    public void leavingBeforeReply() {
        openHome();
        openNow(R.id.tr_gallery);
        // Both screens are committed at once, so the gallery's reply arrives after About Us has
        // replaced it.
        openNow(R.id.tr_about_us);
        waitForReplies();
        assertTrue(shown() instanceof Fragment_About_US);
    }

    /** Waits until the loading dialog has gone and returns one of the tab's rows, laid out. */
    private View row(int count, int position) {
        RecyclerView list = view(R.id.rvGallery);
        // The dialog stays up until the reply is handled, so the count is read after loading.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, list.getAdapter().getItemCount());
        return row(list, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

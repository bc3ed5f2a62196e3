/*
 * Shows server-provided gallery items under three tabs (images, videos, certificates) and can play
 * an audio file in a dialog. A tab click sets galleryTypeSelection, recolours the tabs and calls
 * getGallerySelections, which either posts a Volley request or reuses JSON cached in the
 * "Torridor" shared preferences; both paths end in ParseJSON_Gallery, which refills
 * galleryArrayList and attaches a fresh GalleryAdapter. The adapter reads galleryArrayList and
 * galleryTypeSelection directly, so these outer fields are the state that the list, the network
 * callback and the binding all share. For audio, inflateAlertDialog builds the dialog and a new
 * MediaPlayer, PlayAudioTask prepares it off the UI thread, and the UpdateSongTime runnable
 * reposts itself every 100 ms to move the seek bar and time label while playback runs.
 */
package com.torridor.making;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.model.Gallery;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps both the list UI and the audio dialog state in fields, so the adapter, the runnable and
 * the task all read and write the same values.
 */
public class Fragment_Gallery extends Fragment {

    Class_ConnectionDetector cd;
    String gallery_path;

    /**
     * Static, so one player is shared by every instance of this fragment; inflateAlertDialog
     * replaces it and the close and Back handlers release it.
     */
    public static MediaPlayer mediaplayer;
    /**
     * Carries the UpdateSongTime loop; removing its callbacks is the only way the loop is stopped
     * from outside.
     */
    private final Handler handler = new Handler();
    /**
     * Track length in milliseconds, read from the player once it is prepared.
     */
    private int finalTime;
    /**
     * Current playback position in milliseconds, refreshed on each tick of UpdateSongTime.
     */
    private int startTime;

    TextView tvImages, tvVideo, tvCertificate;
    ImageView iv_play;
    RecyclerView rvGallery;
    LinearLayout llTabview;
    /**
     * The selected tab; it is read again when a response arrives and when rows are bound, so it
     * decides which cache key a response is stored under.
     */
    GalleryTypeSelection galleryTypeSelection = GalleryTypeSelection.GALLERY;
    GalleryAdapter galleryArrayAdapter;
    /**
     * The adapter has no copy of its own and indexes this list directly, so clearing or refilling
     * it changes what the RecyclerView shows.
     */
    ArrayList<Gallery> galleryArrayList = new ArrayList<>();
    /**
     * Last raw JSON text for each tab, as read from preferences or received from the server.
     */
    String certificate, video, gallery;

    View viewCertificate, viewVideo, viewImages, rootview;
    ProgressDialog dialog;

    //Dialog
    TextView tv_time;
    ImageView iv_close, iv_pause;
    SeekBar seekBar_audio;
    AlertDialog alertDialog = null;

    /**
     * True means the next visit to that tab goes to the server; each defaults to true when no
     * value is stored yet.
     */
    Boolean isGetCertificates, isGetVideo, isGetGallery;

    public Fragment_Gallery() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.xml_gallery, container, false);

        init();
        return rootview;
    }

    /**
     * The toolbar views are looked up on the host activity, so its layout must contain tv_logo,
     * ll_menu and ivlogo, or these calls throw a NullPointerException.
     */
    public void init() {

        // Tool Bar
        getActivity().findViewById(R.id.tv_logo).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.tv_logo)).setText("GALLERY");
        getActivity().findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivlogo).setVisibility(View.GONE);

        galleryArrayList = new ArrayList<>();

        tvImages = rootview.findViewById(R.id.tvImages);
        tvVideo = rootview.findViewById(R.id.tvVideo);
        tvCertificate = rootview.findViewById(R.id.tvCertificate);
        viewImages = rootview.findViewById(R.id.viewImages);
        viewVideo = rootview.findViewById(R.id.viewVideo);
        viewCertificate = rootview.findViewById(R.id.viewCertificate);
        llTabview = rootview.findViewById(R.id.llTabview);
        rvGallery = rootview.findViewById(R.id.rvGallery);

        cd = new Class_ConnectionDetector(getActivity());

        // Starts on the images tab; the tab colours are not set here, so the first look comes from
        // the layout.
        galleryTypeSelection = GalleryTypeSelection.GALLERY;

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        galleryArrayAdapter = new GalleryAdapter(getActivity());
        rvGallery.setLayoutManager(layoutManager);
        rvGallery.setAdapter(galleryArrayAdapter);
        // Loads the images tab straight away, so the list has data before the user taps anything.
        getGallerySelections();

        tvCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection must be set before getGallerySelections runs, because that method
                // and the later response handler both branch on it.
                galleryTypeSelection = GalleryTypeSelection.CERTIFICATE;
                setGallerySelectionColors();
                getGallerySelections();

            }
        });
        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryTypeSelection = GalleryTypeSelection.VIDEO;
                setGallerySelectionColors();
                getGallerySelections();

            }
        });

        tvImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryTypeSelection = GalleryTypeSelection.GALLERY;
                setGallerySelectionColors();
                getGallerySelections();

            }
        });


    }

    /**
     * Chooses between the network and the cache for the current tab. Example: on first launch no
     * flag is stored, so isGetVideo is true and the video tab fetches; after a non-empty response
     * the flag is stored as false and the JSON is saved, so the next tap parses the cached string
     * with no request. An empty cached string also forces a fetch.
     */
    private void getGallerySelections() {

        SharedPreferences prefs = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        isGetCertificates = prefs.getBoolean("isGetCertificates", true);
        isGetVideo = prefs.getBoolean("isGetVideo", true);
        isGetGallery = prefs.getBoolean("isGetGallery", true);
        try {

            if (galleryTypeSelection == GalleryTypeSelection.CERTIFICATE) {
                certificate = prefs.getString("certificate", "");
                if (certificate == null || certificate.equals("") || isGetCertificates) {
                    getGallery("certificate");
                } else {
                    ParseJSON_Gallery(certificate);
                }
            } else if (galleryTypeSelection == GalleryTypeSelection.VIDEO) {
                video = prefs.getString("video", "");
                if (video == null || video.equals("") || isGetVideo) {
                    getGallery("video");
                } else {
                    ParseJSON_Gallery(video);
                }

            } else if (galleryTypeSelection == GalleryTypeSelection.GALLERY) {
                gallery = prefs.getString("gallery", "");
                if (gallery == null || gallery.equals("") || isGetGallery) {
                    getGallery("gallery");
                } else {

                    ParseJSON_Gallery(gallery);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The selected tab gets white text and a white underline view; the other two get the tab text
     * colour and the tab background colour.
     */
    private void setGallerySelectionColors() {


        int colorWhite = ContextCompat.getColor(getActivity(), R.color.white);
        int textColor = ContextCompat.getColor(getActivity(), R.color.tabTextColor);
        int colorTab = ContextCompat.getColor(getActivity(), R.color.tabColor);

        switch (galleryTypeSelection) {
            case GALLERY:
                tvImages.setTextColor(colorWhite);
                tvVideo.setTextColor(textColor);
                tvCertificate.setTextColor(textColor);

                viewImages.setBackgroundColor(colorWhite);
                viewVideo.setBackgroundColor(colorTab);
                viewCertificate.setBackgroundColor(colorTab);


                break;
            case VIDEO:
                tvImages.setTextColor(textColor);
                tvVideo.setTextColor(colorWhite);
                tvCertificate.setTextColor(textColor);

                viewImages.setBackgroundColor(colorTab);
                viewVideo.setBackgroundColor(colorWhite);
                viewCertificate.setBackgroundColor(colorTab);


                break;
            case CERTIFICATE:
                tvImages.setTextColor(textColor);
                tvVideo.setTextColor(textColor);
                tvCertificate.setTextColor(colorWhite);


                viewImages.setBackgroundColor(colorTab);
                viewVideo.setBackgroundColor(colorTab);
                viewCertificate.setBackgroundColor(colorWhite);

                break;
        }

    }


    /**
     * Shows a modal, non-cancelable progress dialog, then POSTs the type as a form field to the
     * getGalleryDetails endpoint; both callbacks dismiss the dialog first so it never stays up
     * after the request ends.
     */
    private void getGallery(String gallaryType) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "getGalleryDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The fragment may have been detached while the request ran; returning
                        // here keeps getActivity() from being null in the parsing and preference
                        // code.
                        if (getActivity() == null) return;
                        // Parsing runs before the editor is used, so the list size below reflects
                        // this response.
                        ParseJSON_Gallery(response);
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE).edit();

                        // The cache key comes from the tab selected when the response arrives, not
                        // from the gallaryType passed to this request.
                        if (galleryTypeSelection == GalleryTypeSelection.CERTIFICATE) {
                            certificate = response;
                            editor.putString("certificate", response);
                            editor.putBoolean("isGetCertificates", false);
                        } else if (galleryTypeSelection == GalleryTypeSelection.VIDEO) {
                            video = response;
                            editor.putString("video", response);
                            editor.putBoolean("isGetVideo", false);
                        } else if (galleryTypeSelection == GalleryTypeSelection.GALLERY) {
                            gallery = response;
                            editor.putString("gallery", response);
                            editor.putBoolean("isGetGallery", false);
                        }
                        // Only a response that produced at least one item is written; an empty or
                        // unparsable reply leaves the flag true, so the next visit to the tab
                        // fetches again.
                        if (galleryArrayList.size() > 0) editor.commit();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        if (getActivity() == null) return;
                        // Shows the Volley error's text, which names its error class.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                })
        {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> map = new HashMap<>();
            map.put("type", gallaryType);
            return map;
        }
    };
        // 25,000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The application context must be an App instance, or this cast throws ClassCastException.
        RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Expects a top-level JSON array of objects, each with the five string fields read below.
     */
    private void ParseJSON_Gallery(String jsonWsCallResponse) {
        String fld_gallery_id, fld_gallery_path, fld_gallery_title, fld_gallery_description, fld_gallery_type;

        TextView tvNoRecordsFound = rootview.findViewById(R.id.tvNoRecordsFound);
        try {
            // Cleared first so items from the previously shown tab never mix with the new ones.
            galleryArrayList.clear();
            JSONArray responseJson = new JSONArray(jsonWsCallResponse);
            if (responseJson.length() > 0) {

                for (int i = 0; i < responseJson.length(); i++) {
                    JSONObject galleryObject = responseJson.getJSONObject(i);
                    Gallery item = new Gallery();

                    // getString throws if a key is missing, and the catch below ends the loop.
                    // Example: in a three-element array whose third object lacks fld_gallery_type,
                    // the first two items are kept and shown.
                    fld_gallery_id = galleryObject.getString("fld_gallery_id");
                    fld_gallery_path = galleryObject.getString("fld_gallery_path");
                    fld_gallery_title = galleryObject.getString("fld_gallery_title");
                    fld_gallery_description = galleryObject.getString("fld_gallery_description");
                    fld_gallery_type = galleryObject.getString("fld_gallery_type");


                    item.setFld_gallery_id(fld_gallery_id);
                    item.setFld_gallery_path(fld_gallery_path);
                    item.setFld_gallery_title(fld_gallery_title);
                    item.setFld_gallery_description(fld_gallery_description);
                    item.setFld_gallery_type(fld_gallery_type);

                    galleryArrayList.add(item);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A new layout manager and adapter replace the ones set in init each time data is parsed.
        if (galleryArrayList.size() > 0) {
            tvNoRecordsFound.setVisibility(View.GONE);
            rvGallery.setVisibility(View.VISIBLE);
            rvGallery.setHasFixedSize(true);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
            galleryArrayAdapter = new GalleryAdapter(getActivity());
            rvGallery.setLayoutManager(layoutManager);
            rvGallery.setAdapter(galleryArrayAdapter);
            galleryArrayAdapter.notifyDataSetChanged();
        } else {
            // Also reached when the JSON could not be parsed at all, since the list was cleared
            // before parsing.
            tvNoRecordsFound.setVisibility(View.VISIBLE);
            rvGallery.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The three tabs; each also picks its preference keys and the type value sent to the server.
     */
    enum GalleryTypeSelection {
        GALLERY,
        VIDEO,
        CERTIFICATE
    }

    /**
     * Reads the outer galleryArrayList and galleryTypeSelection rather than holding data of its
     * own.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
        Context mContext;

        public GalleryAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            try {
                String fld_gallery_path, fld_gallery_title, fld_gallery_description, fld_gallery_type;
                fld_gallery_path = galleryArrayList.get(position).getFld_gallery_path();
                fld_gallery_title = galleryArrayList.get(position).getFld_gallery_title();
                fld_gallery_description = galleryArrayList.get(position).getFld_gallery_description();
                fld_gallery_type = galleryArrayList.get(position).getFld_gallery_type();

                final ProgressBar progress = holder.progressView;

                holder.tr_audio.setVisibility(View.GONE);
                holder.ll_video.setVisibility(View.GONE);
                holder.ll_certificate.setVisibility(View.GONE);
                // Only spaces are percent-encoded before the path is put into the image URL.
                String encodedPath = fld_gallery_path.replaceAll(" ", "%20");
                // Exact, case-sensitive match on the server's type strings; a blank path falls
                // through to the no-image branch.
                if (fld_gallery_path.trim().length() > 0 && (fld_gallery_type.equals("CERTIFICATES") || fld_gallery_type.equals("GALLERY"))) {
                    holder.ll_certificate.setVisibility(View.VISIBLE);
                    String path = Class_Global.IMAGE_URL + "gallery/" + encodedPath;
                    try {
                        progress.setVisibility(View.VISIBLE);
                        // The launcher icon stands in and the spinner shows until Picasso reports
                        // success or error.
                        holder.ivGalleryImage.setImageResource(R.mipmap.ic_launcher);
                        holder.ivGalleryImage.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(path).into(holder.ivGalleryImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progress.setVisibility(View.GONE);
                                // A failed load hides the spinner and shows the noimage drawable
                                // in place of the picture.
                                holder.ivGalleryImage.setImageResource(R.mipmap.noimage);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // For video items and blank paths, no load is started and the noimage drawable
                    // is set.
                    progress.setVisibility(View.GONE);
                    holder.ivGalleryImage.setImageResource(R.mipmap.noimage);
                }



                // click on images
                holder.ivGalleryImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("imagePath", Class_Global.IMAGE_URL + "gallery/" + galleryArrayList.get(position).getFld_gallery_path());

                        Fragment_FullScreenViewImage dialogfragment = new Fragment_FullScreenViewImage();
                        dialogfragment.setArguments(bundle);

                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.content_frame, dialogfragment);
                        ft.addToBackStack(null);
                        ft.commit();


                    }
                });


                // For videos the stored path is a full YouTube URL; its id is used for both the
                // thumbnail and the link opened on tap.
                if (fld_gallery_type.equals("VIDEO")) {
                    //video
                    holder.ll_video.setVisibility(View.VISIBLE);

                    String path = galleryArrayList.get(position).getFld_gallery_path();
                    holder.tvVideoTitle.setText(galleryArrayList.get(position).getFld_gallery_title());
                    try {
                        // A malformed URL skips the thumbnail only; the title and play button are
                        // still set.
                        String id = extractYoutubeId(path);
                        String img_url = "http://img.youtube.com/vi/" + id + "/0.jpg"; // this is link which will give u thumnail image of that video


                        Picasso.with(mContext).load(img_url).into(holder.img_thumnail);


                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // Tries an intent aimed at one package with the link in EXTRA_TEXT; if no
                    // activity handles it, it falls back to a plain ACTION_VIEW on the youtu.be
                    // link. Any other failure shows a toast.
                    holder.iv_play_video.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String path = galleryArrayList.get(position).getFld_gallery_path();

                                String id = extractYoutubeId(path);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setType("text/plain");
                                intent.setPackage("com.youtube.android");
                                intent.putExtra(Intent.EXTRA_TEXT, "https://youtu.be/" + id);

                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException s) {
                                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("https://youtu.be/" + id));
                                    startActivity(newIntent);
                                }


                            } catch (Exception ex) {
                                Toast.makeText(getActivity(), " Unable To Open Link.....!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });


                }

                // for certificates
                if (galleryTypeSelection == GalleryTypeSelection.CERTIFICATE && !fld_gallery_description.equals("")) {
                    holder.tvDescription.setVisibility(View.VISIBLE);
                    holder.tvDescription.setText(fld_gallery_description);
                } else {
                    holder.tvDescription.setVisibility(View.GONE);
                }


                // The title is set for every item type.
                holder.tvTitle.setText(fld_gallery_title);


            } catch (Exception ex) {
                // Any exception while binding is only printed, leaving the row partly bound.
                ex.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            // Returns zero if the list is null.
            return galleryArrayList != null ? galleryArrayList.size() : 0;
        }

        /**
         * Looks up the row's views once, when the holder is created, so binding does not search
         * the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressView;
            ImageView ivGalleryImage, iv_play, img_thumnail, iv_play_video;
            TextView tvTitle, tvDescription, tvAudio, tvVideoTitle, tvAudioTitle;
            LinearLayout ll_gallery, ll_audio, ll_video, ll_certificate;
            TableRow tr_audio, tr_description;
            View border;

            public MyViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvDescription = itemView.findViewById(R.id.tvDescription);
                tvAudio = itemView.findViewById(R.id.tvAudio);
                tvVideoTitle = itemView.findViewById(R.id.tvVideoTitle);

                ivGalleryImage = itemView.findViewById(R.id.ivGalleryImage);
                iv_play = itemView.findViewById(R.id.iv_play);
                img_thumnail = itemView.findViewById(R.id.img_thumnail);
                iv_play_video = itemView.findViewById(R.id.iv_play_video);

                progressView = itemView.findViewById(R.id.progressView);

                ll_gallery = itemView.findViewById(R.id.ll_gallery);
                ll_certificate = itemView.findViewById(R.id.ll_certificate);
                ll_video = itemView.findViewById(R.id.ll_video);
                tr_audio = itemView.findViewById(R.id.tr_audio);
            }
        }
    }

    /**
     * While the player is playing, it reads the position, writes "current / total" and moves the
     * seek bar, then reposts itself 100 ms later. Example: 83,500 ms gives toMinutes 1 and 83 - 60
     * = 23 seconds, so "1:23"; seconds are not zero-padded, so 65,000 ms shows "1:5". Once
     * playback stops it does not repost, so resuming needs a new post.
     */
    private final Runnable UpdateSongTime = new Runnable() {
        @SuppressLint("DefaultLocale")
        public void run() {
            if (mediaplayer.isPlaying()) {
                startTime = mediaplayer.getCurrentPosition();
                String totalTimeText = String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(finalTime),
                        TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));


                String currentTimeText = String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(startTime),
                        TimeUnit.MILLISECONDS.toSeconds(startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));

                tv_time.setText(currentTimeText + " / " + totalTimeText);
                seekBar_audio.setProgress(startTime);
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * All three constructors only pass their arguments on to LinearLayoutManager; the override
     * below is the only change.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        // Swallows inconsistency crashes when the adapter is replaced during layout
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    public String extractYoutubeId(String url) throws MalformedURLException {
        String query = new URL(url).getQuery();
        if (query == null) return new URL(url).getPath().substring(1);
        String[] param = query.split("&");
        String id = null;
        for (String row : param) {
            String[] keyValue = row.split("=");
            if (keyValue[0].equals("v")) {
                id = keyValue[1];
            }
        }
        return id;
    }

    /**
     * prepare() blocks while the network source loads, so it runs in doInBackground; the dialogs
     * and listeners are handled in onPreExecute and onPostExecute on the UI thread.
     */
    public class PlayAudioTask extends AsyncTask<String, Void, String> {
        private Exception exception;
        Activity mContext;

        public PlayAudioTask(Activity context) {
            mContext = context;
        }

        ProgressDialog downloadDialog;

        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable, so the user waits until preparation ends one way or the other.
            downloadDialog = new ProgressDialog(mContext);
            downloadDialog.setIndeterminate(false);
            downloadDialog.setCancelable(false);
            downloadDialog.setMessage("Preparing Audio...");
            downloadDialog.show();
        }

        /**
         * The urls argument is not read; the source comes from the gallery_path field, which is
         * rewritten here with spaces encoded.
         */
        protected String doInBackground(String... urls) {

            try {
                // The stream type is set before setDataSource and prepare.
                mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (gallery_path.contains(" ")) {
                    gallery_path = gallery_path.replaceAll(" ", "%20");
                }

                String previewUrl = Class_Global.IMAGE_URL + "gallery/" + gallery_path;
                mediaplayer.setDataSource(previewUrl);
                mediaplayer.prepare();
                // "success" is the marker checked in onPostExecute; on failure the exception's
                // text is returned and the exception is kept as well.
                return "success";

            } catch (Exception e) {
                e.printStackTrace();
                this.exception = e;
                return e.toString();
            }
        }

        protected void onPostExecute(String result) {
            try {
                if ((downloadDialog != null) && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }

                // The controls are wired only after a successful prepare; on failure the dialog
                // just closes with no message.
                if (exception == null && result.equals("success")) {
                    try {
                        // The seek bar's maximum is the duration in milliseconds, so its progress
                        // maps one-to-one onto the player position.
                        seekBar_audio.setMax(mediaplayer.getDuration());

                        finalTime = mediaplayer.getDuration();
                        startTime = mediaplayer.getCurrentPosition();


                        // The first tick runs 100 ms later, after start() below, so isPlaying is
                        // already true when it checks.
                        handler.postDelayed(UpdateSongTime, 100);
                        String totalTimeText = String.format("%d:%d",
                                TimeUnit.MILLISECONDS.toMinutes(finalTime),
                                TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));


                        String currentTimeText = String.format("%d:%d",
                                TimeUnit.MILLISECONDS.toMinutes(startTime),
                                TimeUnit.MILLISECONDS.toSeconds(startTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));

                        tv_time.setText(currentTimeText + " / " + totalTimeText);
                        mediaplayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Resuming must repost UpdateSongTime, because the loop stopped posting itself
                    // when playback paused.
                    iv_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mediaplayer.start();
                            handler.postDelayed(UpdateSongTime, 100);


                            iv_pause.setVisibility(View.VISIBLE);
                            iv_play.setVisibility(View.GONE);
                        }
                    });

                    iv_pause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Pausing needs no explicit removeCallbacks; the next tick sees
                            // isPlaying false and does not repost.
                            mediaplayer.pause();
                            iv_pause.setVisibility(View.GONE);
                            iv_play.setVisibility(View.VISIBLE);
                        }
                    });


                    seekBar_audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                            // The completion listener is only installed once the user finishes a
                            // drag, so a track that ends without any drag does not reset the
                            // controls.
                            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @SuppressLint("DefaultLocale")
                                public void onCompletion(MediaPlayer mediaplayer) {
                                    // On completion the bar goes back to 0, the play button
                                    // returns and the label reads "0:0 / total".
                                    seekBar_audio.setProgress(0);

                                    iv_play.setVisibility(View.VISIBLE);
                                    iv_pause.setVisibility(View.GONE);

                                    String totalTimeText = String.format("%d:%d",
                                            TimeUnit.MILLISECONDS.toMinutes(finalTime),
                                            TimeUnit.MILLISECONDS.toSeconds(finalTime) -
                                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime)));

                                    tv_time.setText("0:0" + " / " + totalTimeText);

                                }
                            });


                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // Progress set by UpdateSongTime arrives with fromUser false, so only
                            // drags during playback seek and there is no feedback loop.
                            if (mediaplayer.isPlaying() && fromUser) {
                                iv_pause.setVisibility(View.VISIBLE);
                                iv_play.setVisibility(View.GONE);
                                mediaplayer.seekTo(progress);
                            }

                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Each call creates a new MediaPlayer in the static field, shows a dialog with a transparent
     * background and starts PlayAudioTask. Clearing the two window flags lets the dialog take
     * focus and input.
     */
    public void inflateAlertDialog() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogLayoutView = inflater.inflate(R.layout.xml_dailogue, null);
        tv_time = dialogLayoutView.findViewById(R.id.tv_time);
        seekBar_audio = dialogLayoutView.findViewById(R.id.seekBar_audio);
        iv_play = dialogLayoutView.findViewById(R.id.iv_play);
        iv_pause = dialogLayoutView.findViewById(R.id.iv_pause);
        iv_close = dialogLayoutView.findViewById(R.id.iv_close);

        mediaplayer = new MediaPlayer();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayoutView);

        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        alertDialog.getWindow()
                .clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


        alertDialog.show();

        // Not cancelable, so taps outside the dialog do not close it; Back and the close button
        // close it through the handlers below.
        alertDialog.setCancelable(false);

        try {
            if (mediaplayer.isPlaying()) {
                return;
            }
            new PlayAudioTask(getActivity()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // The callbacks are removed before release so UpdateSongTime never calls isPlaying
                // on a released player; false lets the key event carry on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handler.removeCallbacks(UpdateSongTime);
                    mediaplayer.release();
                    alertDialog.dismiss();
                }
                return false;
            }
        });

        // Stops and resets only a playing player, then removes the callbacks and releases the
        // player before dismissing, in the same order as the Back handler.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaplayer != null && mediaplayer.isPlaying()) {
                    mediaplayer.stop();
                    mediaplayer.reset();
                }
                handler.removeCallbacks(UpdateSongTime);
                mediaplayer.release();
                alertDialog.dismiss();
            }
        });
    }


}

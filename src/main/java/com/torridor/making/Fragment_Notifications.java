/*
 * Lists the notifications for the user saved by the login screen. init reads user_id and is_login
 * from shared preferences, sets the host activity's title, shows the "no records" view, and when
 * online posts both values to the getNotificationList endpoint. parseResponse turns the JSON array
 * reply into Notifications objects in notificationsArrayList. When that list is not empty it swaps
 * in the RecyclerView with a new adapter. The inner adapter and holder read the fragment's list
 * directly to fill each row.
 */
package com.torridor.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.torridor.model.Notifications;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Notifications extends Fragment {

    View rootview;
    RecyclerView recyclerView;
    /**
     * Shared by parseResponse, which fills it, and the adapter, which reads it; cleared at the
     * start of every parse.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();

    ImageView imgShare;

    TextView tvNoRecords;
    Class_ConnectionDetector cd;
    String userId;
    /**
     * True only when the stored flag equals "yes" ignoring case; sent to the server as "true" or
     * "false".
     */
    boolean isLogin;
    public Fragment_Notifications() {
        // Required empty public constructor


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_notifications, container, false);

        init();



        return rootview;
    }

    public void init(){

        cd = new Class_ConnectionDetector(getActivity());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Torridor",Context.MODE_PRIVATE);
        // Defaults to an empty string when no login has been saved.
        userId = sharedPreferences.getString("user_id","");
        isLogin = sharedPreferences.getString("is_login","").equalsIgnoreCase("Yes");

        TextView tv_logo = getActivity().findViewById
                (R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);

        tv_logo.setText("NOTIFICATIONS");

        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);

        recyclerView = rootview.findViewById(R.id.recyclerView);
        tvNoRecords = rootview.findViewById(R.id.tvNoRecords);

        // Starting state: placeholder shown and list hidden. It stays this way when offline, when
        // the request fails, or when the reply is empty.
        tvNoRecords.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        if (cd.isConnectingToInternet()) {
            getNotificationList();
        }
    }
    private void getNotificationList(){
        // Local and final so the anonymous callbacks below can dismiss it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Notifications...");
        dialog.setCancelable(false);

        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url+"getNotificationList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        // The dialog closes first; the detach check then stops toasts and parsing
                        // without a live activity.
                        if (getActivity() == null) return;

                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        dialog.dismiss();
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Internal server error..\nPlease try again..",
                                Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userId);
                // String.valueOf turns the boolean into "true" or "false".
                params.put("isLogin", String.valueOf(isLogin));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = ((App) getActivity().getApplicationContext()).getRequestQueue();//the app's Volley request queue

        queue.add(stringRequest); //add string request to request queue
    }

    private void parseResponse(String response) {
        try {

            // Clearing first makes a reload replace the rows instead of appending. A parse that
            // fails partway leaves a partial list, but the view is not updated in that case.
            notificationsArrayList.clear();

            // The reply must be a top-level JSON array; an object or other text throws and shows
            // the error toast.
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0;i<jsonArray.length();i++){

                JSONObject object = jsonArray.getJSONObject(i);

                Notifications notifications = new Notifications();
                // All five keys are required on every element; one missing key aborts the whole
                // parse.
                notifications.setFld_notification_id(object.getString("fld_notification_id"));
                notifications.setFld_title(object.getString("fld_title"));
                notifications.setFld_message(object.getString("fld_message"));
                notifications.setNotificationDate(object.getString("notificationDate"));
                notifications.setNotificationTime(object.getString("notificationTime"));


                notificationsArrayList.add(notifications);

            }

            if (notificationsArrayList.size()>0){

                tvNoRecords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // A new adapter and layout manager are set on each successful load, bound to the
                // list filled above.
                RecyclerView.Adapter adapter = new RecyclerViewAdapterGrid(getActivity());

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else {
                // An empty array only shows a toast; the placeholder stays visible.
                Toast.makeText(getActivity(),"No notifications found..!",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),"Internal Server Error.!\nPlease Try Later.!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the outer fragment's list itself rather than a copy, so rows reflect that list at bind
     * time.
     */
    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context context;

        public RecyclerViewAdapterGrid(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Returns zero if the list is null.
            return (notificationsArrayList != null) ? notificationsArrayList.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            // One-based serial number: position 0 shows "1".
            holder.tv_sr_no.setText(String.valueOf(position + 1));

            // Date and time joined with a single space.
            holder.tv_noti_date.setText(notificationsArrayList.get(position).getNotificationDate()+" "
                    +notificationsArrayList.get(position).getNotificationTime());
            holder.tv_noti_title.setText(notificationsArrayList.get(position).getFld_title());
            holder.tv_noti.setText(notificationsArrayList.get(position).getFld_message());

        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notifications
                    , parent, false);

            return new RecyclerViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives every row its own type, so RecyclerView
            // does not reuse a holder from one position for another; onCreateViewHolder ignores
            // the type and inflates the same layout.
            return position;
        }
    }

    /**
     * Looks up the four text views once per inflated row so binding does not search the view tree
     * again.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView tv_noti_date;
        public TextView tv_noti_title;
        public TextView tv_noti;
        public TextView tv_sr_no;

        RecyclerViewHolder(View view) {
            super(view);

            tv_sr_no = view
                    .findViewById(R.id.tv_sr_no);
            tv_noti_date = view
                    .findViewById(R.id.tv_noti_date);
            tv_noti_title = view
                    .findViewById(R.id.tv_noti_title);
            tv_noti = view
                    .findViewById(R.id.tv_noti);

            this.view = view;
        }
    }

}

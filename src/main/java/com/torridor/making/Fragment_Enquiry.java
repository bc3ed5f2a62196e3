/*
 * Collects a name, mobile number and enquiry text, checks them in order, and posts them as form
 * fields to the server's add_enquiry endpoint through Volley. The stored user_id is read before
 * init wires the submit button, so it is set before any click can send it. submitEnquiry copies
 * the trimmed inputs into fields that getParams reads later, when Volley builds the body. A modal
 * progress dialog covers the screen until either Volley listener dismisses it, and the form is
 * cleared only on a "success" status.
 */
package com.torridor.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Fragment_Enquiry extends Fragment {

    View rootView;

    Class_ConnectionDetector cd;

    ProgressDialog dialog;

    /**
     * Snapshot of the trimmed inputs taken by submitEnquiry; getParams reads these fields, not the
     * EditTexts, when the request body is built.
     */
    String user_id, strName, strMobileNo, strEnquiry;

    EditText etName, etMobileNo, etEnquiry;
    Button btnSubmit;

    public Fragment_Enquiry() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_enquiry, container, false);

        cd = new Class_ConnectionDetector(getActivity());

        SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        // With nothing stored this is "", and that empty value is still posted as user_id.
        user_id = preferences.getString("user_id", "");

        init();
        return rootView;
    }

    private void init() {
        // tv_logo and ivlogo live in the host activity's view tree, not rootView, so this fragment
        // retitles the activity: text title shown, image logo hidden.
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("ENQUIRY");

        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);

        etName = rootView.findViewById(R.id.etName);
        etMobileNo = rootView.findViewById(R.id.etMobileNo);
        etEnquiry = rootView.findViewById(R.id.etEnquiry);

        btnSubmit = rootView.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEnquiry();
            }
        });
    }

    public void submitEnquiry() {
        strName = etName.getText().toString().trim();
        strMobileNo = etMobileNo.getText().toString().trim();
        strEnquiry = etEnquiry.getText().toString().trim();

        // Checks run in this order and only the first failure is reported; the mobile check here
        // is length only, so "123456789" (9 characters) fails while any 10 or more characters
        // pass.
        if (strName.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_SHORT).show();
        } else if (strMobileNo.length() < 10) {
            Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
        } else if (strEnquiry.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Enquiry", Toast.LENGTH_SHORT).show();
        } else if (cd.isConnectingToInternet()) {
            addEnquiry();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    private void addEnquiry() {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        // Not cancelable, so back cannot close it; it stays until onResponse or onErrorResponse
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        // Base_Url ends in "/", so this is .../api/add_enquiry; as a POST StringRequest, the
        // getParams map is sent form-encoded.
        StringRequest strRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "add_enquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject json_obj = new JSONObject(response);
                            // getString throws when "status" is missing or the body is not JSON;
                            // the catch then shows the same message as a non-success status.
                            String status = json_obj.getString("status");

                            if (status.equals("success")) {
                                Toast.makeText(getActivity(), "Enquiry Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                                // Cleared only on success, so after any failure the user can
                                // resend without retyping.
                                etName.setText("");
                                etMobileNo.setText("");
                                etEnquiry.setText("");
                            } else {
                                Toast.makeText(getActivity(), "Internal Server Error \n" + "Please try again..!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Internal Server Error \n" + "Please try again..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("name", strName);
                params.put("mobile_no", strMobileNo);
                params.put("enquiry", strEnquiry);
                return params;
            }
        };

        // 25000 ms initial timeout with Volley's default retry count and backoff multiplier, so a
        // timed-out attempt is retried before onErrorResponse runs.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The cast needs the application object to be App, which supplies the queue.
        RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        requestQueue.add(strRequest);
    }
}

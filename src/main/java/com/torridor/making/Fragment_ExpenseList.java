/*
 * Lists the stored user's expense records, fetched through the Retrofit API's getExpenses call
 * with user_id sent under the key "userId". init sets up the RecyclerView and starts with the
 * no-records text shown and the list hidden, fetching only when connected. The asynchronous
 * callback refills expensesArrayList, which both it and the inner adapter read, then swaps the two
 * views and attaches a fresh RecyclerExpenseAdapter. The adapter binds each Expenses record's text
 * fields to one row, in the order the reply lists them.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torridor.R;
import com.torridor.model.Expenses;
import com.torridor.model.GlobalRetroResponse;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_ExpenseList extends Fragment {

    private View myview;

    RecyclerView recyclerView;
    TextView tvNoRecords;
    Class_ConnectionDetector cd;
    String user_id;
    /**
     * Backing list shared with the adapter; the callback refills it and then attaches a new
     * adapter, which is how new data reaches the screen without notify calls.
     */
    ArrayList<Expenses> expensesArrayList = new ArrayList<>();

    public Fragment_ExpenseList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_expense_list, container, false);

        SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");

        init();
        return myview;
    }

    public void init() {
        cd = new Class_ConnectionDetector(getActivity());

        // The title views belong to the host activity; this fragment shows the "EXPENSE LIST" text
        // and hides the image logo.
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("EXPENSE LIST");

        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);

        recyclerView = myview.findViewById(R.id.recyclerView);
        tvNoRecords = myview.findViewById(R.id.tvNoRecords);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The empty state is the default, so offline (no fetch) or while loading the user sees the
        // no-records text rather than a blank list.
        tvNoRecords.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // When not connected there is no fetch and no message; the no-records text simply stays.
        if (cd.isConnectingToInternet()) {
            getExpenses();
        }
    }

    private void getExpenses() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        // The stored user_id, "" when none is saved, goes out under the key "userId".
        map.put("userId", user_id);

        // The try covers only building and enqueueing the call; an exception there closes the
        // dialog and toasts its text, while network errors arrive later in onFailure.
        try {
            Call<GlobalRetroResponse<Expenses>> call = MyRetrofit.getRetrofitAPI().getExpenses(map);
            call.enqueue(new Callback<GlobalRetroResponse<Expenses>>() {
                @Override
                public void onResponse(Call<GlobalRetroResponse<Expenses>> call, Response<GlobalRetroResponse<Expenses>> response) {
                    dialog.dismiss();
                    // Cleared on every reply, success or not, so a failed or empty reply leaves no
                    // rows from an earlier fetch.
                    expensesArrayList.clear();
                    try {
                        GlobalRetroResponse<Expenses> retroResponse = response.body();
                        // Rows show only when the body parsed, isResponse() is true and the list
                        // is non-null and non-empty; for example a true flag with zero items still
                        // shows the no-records text.
                        if (retroResponse != null && retroResponse.isResponse()
                                && retroResponse.getModelArrayList() != null && retroResponse.getModelArrayList().size() > 0) {
                            expensesArrayList.addAll(retroResponse.getModelArrayList());

                            tvNoRecords.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            tvNoRecords.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        // Attached on both branches, replacing any earlier adapter; on the empty
                        // branch it reports zero items.
                        recyclerView.setAdapter(new RecyclerExpenseAdapter(getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<GlobalRetroResponse<Expenses>> call, Throwable t) {
                    dialog.dismiss();
                    // An HTTP error status does not come here: Retrofit delivers it to onResponse
                    // with a null body, which shows the empty state.
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the seven text views of one list_item_expense row, found once, so binding does not
     * search the row each time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_expense_date, tv_visited_place, tv_travelling_mode, tv_daily_total, tv_amount_paid,
                tv_status, tv_approve_amount;

        ViewHolder(View itemView) {
            super(itemView);

            tv_expense_date = itemView.findViewById(R.id.tv_expense_date);
            tv_visited_place = itemView.findViewById(R.id.tv_visited_place);
            tv_travelling_mode = itemView.findViewById(R.id.tv_travelling_mode);
            tv_daily_total = itemView.findViewById(R.id.tv_daily_total);
            tv_amount_paid = itemView.findViewById(R.id.tv_amount_paid);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_approve_amount = itemView.findViewById(R.id.tv_approve_amount);
        }
    }

    /**
     * Reads the fragment's expensesArrayList directly rather than a copy, so its count and rows
     * always follow that list.
     */
    private class RecyclerExpenseAdapter extends RecyclerView.Adapter<ViewHolder> {

        Context context;

        RecyclerExpenseAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
            // so the row's layout params apply.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_expense, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Expenses expenses = expensesArrayList.get(position);

            // Each value is shown as the getter returns it, with no formatting; the amount-paid
            // view shows getFld_daily_tot_paid.
            holder.tv_expense_date.setText(expenses.getFld_expense_date());
            holder.tv_visited_place.setText(expenses.getFld_visited_place());
            holder.tv_travelling_mode.setText(expenses.getFld_travelling_mode());
            holder.tv_daily_total.setText(expenses.getFld_daily_tot());
            holder.tv_amount_paid.setText(expenses.getFld_daily_tot_paid());
            holder.tv_status.setText(expenses.getFld_status());
            holder.tv_approve_amount.setText(expenses.getFld_approve_amount());
        }

        @Override
        public int getItemCount() {
            return expensesArrayList.size();
        }
    }
}

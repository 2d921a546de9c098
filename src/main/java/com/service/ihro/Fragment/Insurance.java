/*
 * Runs an insurance bill-payment screen: it loads an operator list from the server, lets the user
 * pick an operator and enter a consumer number, fetches the bill, and then posts a payment for the
 * fetched amount. Choosing an operator in the spinner fills shared fields (operator code, name,
 * bbpsId, mode and the ad1/ad2/ad3 display names) that both fetchBill and billRecharge read later,
 * so an operator must be chosen before either request. A successful fetch stores the bill number
 * and amount that the payment request sends, so fetch has to come before pay. Location is read in
 * the background, and whatever latitude and longitude strings are held when a request is built go
 * with it; they stay empty until a fix arrives. One loader dialog field, mDialog, is shared by the
 * fetch and pay requests. Every pay outcome opens a result dialog whose OK button swaps the screen
 * for DashBoard.
 */
package com.service.ihro.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.service.ihro.Adpter.SpinnerBBPSDerviceAdapter;
import com.service.ihro.Config;
import com.service.ihro.Model.BBPSELECTRICMODEL;
import com.service.ihro.Model.OperatorModel;
import com.service.ihro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment holding the insurance form, the request callbacks and the location lookup, with all
 * state kept in instance fields that the callbacks write and later requests read.
 */
public class Insurance extends Fragment {
    /**
     * Both are read from the "Register Details" preferences in onCreateView and sent as UserId and
     * LoginCode on every request; each is an empty string when the key was never saved.
     */
    String u_id, log_code;
    SharedPreferences prefs_register;
    private Button fetchbill_btn, pay_proceed;
    ArrayList<OperatorModel> optCodeList = new ArrayList<>();
    private Spinner spnoperator;
    /**
     * selectedOperator and selectedOperatorname are set by the spinner listener. respAmt and
     * respBillNo are set by a successful fetch and read when paying, so they hold null until the
     * first fetch succeeds.
     */
    String displayname, selectedOperator, amt, selectedOperatorname, respCustname, respAmt, respBillDueDate, respBillNo, billdate;
    private EditText txtSearch_postpaid_number, bill_mount, extra_number;
    private TextView cus_name, pay_date, till_date, consumer_ID, retun_msg, displaynm, amt_bill, elc_find_bill;
    /**
     * Consumer number captured when Fetch is tapped; the payment reuses this captured value, not
     * the text field's current content.
     */
    String con_id;
    /**
     * The most recently created loader. fetchBill and billRecharge each replace it, and every
     * dismiss call closes whichever loader was created last.
     */
    private SimpleArcDialog mDialog;
    private LinearLayout fetch_bill_details, extra_layer;
    /**
     * The three display names come from the selected operator and may be null. The first non-null
     * one decides the hint for the extra field and which body key the payment uses for it.
     */
    String ad1_d_name, ad2_d_name, ad3_d_name, ad1_name, ad2_name, ad3_name;
    /**
     * Text of the extra field as it was when Fetch was tapped; fetchBill sends it under "ad1".
     */
    private String extradata;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult to
     * recognise this screen's permission reply.
     */
    int PERMISSION_ID = 44;
    /**
     * Held as strings because they go straight into request bodies; until a location callback
     * runs, requests carry empty strings.
     */
    String longitude = "";
    String latitude = "";
    /**
     * mode and bbpsId are copied from the chosen operator and sent as "mode" and "bbpsoperator" in
     * both the fetch and the pay request.
     */
    String mob, mode, bbpsId;
    /**
     * Starts empty and is replaced wholesale by the list parsed from the operator-list reply.
     */
    ArrayList<BBPSELECTRICMODEL> bbpsServiceModels;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_insurance, container, false);
        // The client is created before getLastLocation runs below, since that method calls it
        // directly.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Private preferences file shared with other screens of the app by name; a mismatch in the
        // name would give empty user id and login code.
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");
        bbpsServiceModels = new ArrayList<>();
        spnoperator = view.findViewById(R.id.spnoperator);
        txtSearch_postpaid_number = view.findViewById(R.id.txtSearch_postpaid_number);
        pay_proceed = view.findViewById(R.id.pay_proceed);
        cus_name = view.findViewById(R.id.cus_name);
        pay_date = view.findViewById(R.id.pay_date);
        till_date = view.findViewById(R.id.till_date);
        amt_bill = view.findViewById(R.id.amt_bill);
        fetchbill_btn = view.findViewById(R.id.fetchbill_btn);
        fetch_bill_details = view.findViewById(R.id.fetch_bill_details);
        extra_layer = view.findViewById(R.id.extra_layer);
        extra_number = view.findViewById(R.id.extra_number);
        displaynm = view.findViewById(R.id.displaynm);
        // The list loads asynchronously. The spinner has no adapter and no selection listener
        // until the reply arrives, so the selection fields stay null until then.
        getOperatorList(u_id, log_code, "Insurance");
        // Starts the permission check and location lookup as soon as the view exists, so
        // coordinates are likely filled before the user sends a request.
        getLastLocation();
        fetchbill_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so text typed into the extra field after fetching does not
                // change what the fetch sent.
                extradata = extra_number.getText().toString();
                // Kept in a field because the pay dialog passes the same value; editing the number
                // after fetching does not change the account that is paid.
                con_id = txtSearch_postpaid_number.getText().toString();
                // The category is fixed to "Insurance", matching the code used to load the
                // operator list.
                fetchBill(selectedOperatorname, "Insurance", selectedOperator, con_id);
            }
        });
        pay_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the dialog opens so a second tap cannot queue
                // another payment. It is re-enabled when the reply arrives, or when the request
                // fails.
                pay_proceed.setEnabled(false);
                // The dialog is not cancelable, so it closes only through OK, and OK is the only
                // path that sends the payment.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage("Request Submit Successfully");
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the fetch, the extra field is read again here, so its current
                        // text goes into the payment.
                        String extra_data = extra_number.getText().toString();
                        // Amount and bill number are the strings from the last successful fetch,
                        // sent unchanged; the server's amount is paid, not a figure the user
                        // typed.
                        billRecharge(u_id, log_code, selectedOperatorname, selectedOperator, con_id, respAmt, respBillNo, extra_data);
                        // The button shows this background while the request is in flight; each
                        // reply branch and payRequestFailed set it back to button_background.
                        pay_proceed.setBackgroundResource(R.drawable.geen_backround);
                        // The confirmation closes right after the request is queued; the loader
                        // opened by billRecharge now covers the wait.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        return view;
    }

    /**
     * Posts UserId, LoginCode and the category as "code", then on a "success" status fills the
     * spinner and installs the selection listener that drives the rest of the form.
     */
    private void getOperatorList(String user_id, String login_code, String Operator) {
        AndroidNetworking.post(Config.BBPS_SERVICEOPERATOR_LIST)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("code", Operator)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity; returning
                        // early avoids calls on a null getActivity() and on views that are gone.
                        if (!isAdded()) return;
                        try {
                            // The match is exact and case-sensitive: only the string "success"
                            // loads the list, and any other value shows the no-data toast.
                            if (response.getString("status").equals("success")) {

                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic type
                                // ArrayList<BBPSELECTRICMODEL>, which erasure would otherwise
                                // drop, so Gson builds model objects instead of maps.
                                Type listType = new TypeToken<ArrayList<BBPSELECTRICMODEL>>() {
                                }.getType();
                                // getString turns the array into its JSON text, which Gson then
                                // parses; a reply without main_array throws JSONException and
                                // lands in the catch below.
                                bbpsServiceModels = gson.fromJson(response.getString("main_array"), listType);
                                SpinnerBBPSDerviceAdapter aa = new SpinnerBBPSDerviceAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, bbpsServiceModels);
                                // Once an adapter is set, a Spinner selects its first item and
                                // reports that selection, so the fields below are filled for the
                                // first operator without a tap.
                                spnoperator.setAdapter(aa);
                                // The listener is attached only after the adapter, because the
                                // model cast below needs the parsed list to be bound.
                                spnoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // getSelectedItem returns the model at the reported
                                        // position, so this is the operator that was just chosen.
                                        BBPSELECTRICMODEL myModel = (BBPSELECTRICMODEL) parent.getSelectedItem();
                                        selectedOperator = myModel.getOperator_code();
                                        selectedOperatorname = myModel.getName();
                                        bbpsId = myModel.getId();
                                        mode = myModel.getMode();
                                        ad1_d_name = myModel.getAd1_d_name();
                                        ad2_d_name = myModel.getAd2_d_name();
                                        ad3_d_name = myModel.getAd3_d_name();
                                        displayname = myModel.getDisplayname();
                                        // Shows the operator's display name, for example the label
                                        // of the consumer-number field for that operator.
                                        displaynm.setText(displayname);
                                        // A bill fetched for the operator picked before is put
                                        // away with its pay button, so it is fetched again.
                                        fetch_bill_details.setVisibility(View.GONE);
                                        // Showing Fetch again lets the user fetch a bill for the
                                        // newly chosen operator.
                                        fetchbill_btn.setVisibility(View.VISIBLE);
                                        // Only one extra field exists, so the first non-null
                                        // display name wins. For example, ad1 null and ad2 "Policy
                                        // Date" gives the hint "Policy Date", stores ad2_name, and
                                        // later sends the text under "ad2_name".
                                        if (ad1_d_name != null) {
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad1_name = myModel.getAd1_name();
                                            extra_number.setHint(ad1_d_name);
                                        } else if (ad2_d_name != null) {
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad2_name = myModel.getAd2_name();
                                            extra_number.setHint(ad2_d_name);
                                        } else if (ad3_d_name != null) {
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad3_name = myModel.getAd3_name();
                                            extra_number.setHint(ad3_d_name);
                                        } else {
                                            // With no display names the field is hidden. Its old
                                            // text stays in place, but the payment branch for this
                                            // case sends no extra key.
                                            extra_layer.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                            } else {
                                // Any status other than "success" leaves the spinner empty, so no
                                // operator can be chosen until the screen is rebuilt.
                                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged and the user sees nothing; the
                            // spinner stays as it was.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        // Network or server failure shows the shared request_failed string and
                        // leaves the operator list unloaded.
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Opens a loader, posts the operator fields from the current selection with the consumer
     * number and location, and on success stores the bill values and shows the bill panel.
     */
    private void fetchBill(String name, String catgory, String operatorcd, String consumer_no) {
        // A fresh loader is made for each fetch and stored in mDialog, so the callbacks below
        // dismiss this one.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();

        // The extra value always goes under "ad1" here, whichever display name was set;
        // billRecharge picks the key by display name instead.
        AndroidNetworking.post(Config.ELECTRIC_BILL_FATCH)
                .addBodyParameter("UserId", u_id)
                .addBodyParameter("LoginCode", log_code)
                .addBodyParameter("bbpsoperator", bbpsId)
                .addBodyParameter("name", name)
                .addBodyParameter("category", catgory)
                .addBodyParameter("operator", operatorcd)
                .addBodyParameter("canumber", consumer_no)
                .addBodyParameter("mode", mode)
                .addBodyParameter("ad1", extradata)
                .addBodyParameter("latitude", latitude)
                .addBodyParameter("longitude", longitude)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Returns before touching views when the fragment is detached; the loader
                        // is then left to the activity's lifetime.
                        if (!isAdded()) return;
                        try {
                            // Only an exact "success" reads the bill fields; any other status
                            // takes the message branch.
                            if (response.getString("status").equals("success")) {
                                // The loader closes before the fields are read; if a read then
                                // throws, the catch dismisses again, which does nothing on a
                                // dialog already closed.
                                mDialog.dismiss();
                                // These values are kept for billRecharge. A missing key throws
                                // JSONException, which closes the loading dialog with a message.
                                respBillNo = response.getString("bill_fetch");
                                respCustname = response.getString("name");
                                respBillDueDate = response.getString("duedate");
                                respAmt = response.getString("amount");
                                billdate = response.getString("billdate");
                                // The server's customer name, bill date, due date and amount are
                                // shown as text with no reformatting.
                                cus_name.setText(respCustname);
                                till_date.setText(billdate);
                                pay_date.setText(respBillDueDate);
                                amt_bill.setText(respAmt);
                                // After a successful fetch, the Fetch button is hidden until
                                // another operator is picked.
                                fetchbill_btn.setVisibility(View.GONE);
                                fetch_bill_details.setVisibility(View.VISIBLE);

                            } else {
                                // The server's message is shown as-is; if the key is absent,
                                // JSONException sends control to the catch, which still closes the
                                // loader.
                                String msg = response.getString("message");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                mDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Closing the loader here keeps a reply missing any read key from
                            // leaving the progress dialog on screen.
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        // Transport failures only close the loader and show a toast; the
                        // previously shown bill, if any, stays visible.
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Posts the payment with the values captured at fetch time. The four branches build the same
     * request and differ only in how the extra value is sent: "ad1", "ad2_name", "ad3_name", or
     * not at all, chosen in the same null order the spinner used to set the hint.
     */
    private void billRecharge(String user_id, String login_code, String op_name, String opCode, String conum_id, String amt, String fetchencycode, String extra_data) {
        // Replaces mDialog with a new loader, so the reply handlers and payRequestFailed dismiss
        // this one.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        // With ad1_d_name set, the extra text is sent under "ad1", the same key fetchBill used.
        if (ad1_d_name != null) {
            // Same endpoint for all four branches; amount and bill_fetch come from the last
            // successful fetch.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "Insurance")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch", fetchencycode)
                    .addBodyParameter("mode", mode)
                    .addBodyParameter("ad1", extra_data)
                    .addBodyParameter("latitude", latitude)
                    .addBodyParameter("longitude", longitude)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A detached fragment skips all handling, including re-enabling the
                            // button and the broadcast.
                            if (!isAdded()) return;
                            try {
                                // status and message must both be present; if either is missing,
                                // JSONException routes to payRequestFailed, which re-enables
                                // paying.
                                final String statusAlart = response.getString("status");
                                final String masg = response.getString("message");
                                // The consumer-number field is cleared after any readable reply,
                                // while con_id keeps the old value until the next fetch.
                                txtSearch_postpaid_number.getText().clear();

                                // Each status check is independent. A status other than error,
                                // Failed or success leaves the outcome open, so it counts as
                                // pending.
                                if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                    // Loader first, then the result dialog, so the two never
                                    // stack.
                                    mDialog.dismiss();
                                    ShowErrorDialog(masg);
                                    // Paying is allowed again after an error reply, so the same
                                    // fetched bill can be retried without fetching.
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    // Tells other parts of the app, through an in-process
                                    // broadcast matched on this action string, that a payment
                                    // finished; each of the three outcomes sends it.
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                                // "success" is compared case-sensitively; "Success" would fall to
                                // the pending branch.
                                if (statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    // The success dialog's OK leaves this screen for DashBoard.
                                    ShowSuccessDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                                // In-process and unknown results dismiss the loader and show the
                                // pending dialog.
                                if (!statusAlart.equals("error") && !statusAlart.equals("Failed") && !statusAlart.equals("success")) {
                                    // For example, a status of "pending" or "processing" matches
                                    // none of the three words and shows the pending dialog with
                                    // the server's message.
                                    mDialog.dismiss();
                                    ShowPendingDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    // The same notification is sent on a pending outcome, so
                                    // listeners cannot tell the three outcomes apart from this
                                    // intent.
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply missing status or message is treated like a failed
                                // request: the loader closes and the button comes back.
                                payRequestFailed();
                            }


                        }

                        @Override
                        public void onError(ANError anError) {
                            if (!isAdded()) return;
                            // Transport failure gives no outcome, so no result dialog opens; the
                            // user can pay again from the same fetched bill.
                            payRequestFailed();
                        }
                    });
        } else if (ad2_d_name != null) {
            // With ad1 absent and ad2_d_name set, the extra text is sent under the key "ad2_name".
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "Insurance")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch", fetchencycode)
                    .addBodyParameter("mode", mode)
                    .addBodyParameter("ad2_name", extra_data)
                    .addBodyParameter("latitude", latitude)
                    .addBodyParameter("longitude", longitude)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) return;
                            try {
                                final String statusAlart = response.getString("status");
                                final String masg = response.getString("message");
                                txtSearch_postpaid_number.getText().clear();

                                // The reply handling here matches the ad1 branch step for step; a
                                // change to one branch has to be copied into the other three.
                                if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                    mDialog.dismiss();
                                    ShowErrorDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                                if (statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowSuccessDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                                // Catch-all for any status that is neither error, Failed nor
                                // success, shown as pending.
                                if (!statusAlart.equals("error") && !statusAlart.equals("Failed") && !statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowPendingDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                payRequestFailed();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (!isAdded()) return;
                            // Same failure path as the other branches.
                            payRequestFailed();
                        }
                    });
        } else if (ad3_d_name != null) {
            // With only ad3_d_name set, the extra text is sent under "ad3_name".
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "Insurance")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch", fetchencycode)
                    .addBodyParameter("mode", mode)
                    .addBodyParameter("ad3_name", extra_data)
                    .addBodyParameter("latitude", latitude)
                    .addBodyParameter("longitude", longitude)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) return;
                            try {
                                final String statusAlart = response.getString("status");
                                final String masg = response.getString("message");
                                txtSearch_postpaid_number.getText().clear();

                                // Error and Failed are both treated as failures, with the same
                                // dialog and broadcast.
                                if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                    mDialog.dismiss();
                                    ShowErrorDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                                if (statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowSuccessDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                                // Anything unrecognised is shown as pending, as in the other
                                // branches.
                                if (!statusAlart.equals("error") && !statusAlart.equals("Failed") && !statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowPendingDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                payRequestFailed();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });
        } else {
            // No display name is set, so the request carries no extra-field key at all.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "Insurance")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch", fetchencycode)
                    .addBodyParameter("mode", mode)
                    .addBodyParameter("latitude", latitude)
                    .addBodyParameter("longitude", longitude)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) return;
                            try {
                                final String statusAlart = response.getString("status");
                                final String masg = response.getString("message");
                                txtSearch_postpaid_number.getText().clear();

                                // Identical outcome handling to the three branches above.
                                if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                    mDialog.dismiss();
                                    ShowErrorDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                                if (statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowSuccessDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }

                                // Pending catch-all for this branch.
                                if (!statusAlart.equals("error") && !statusAlart.equals("Failed") && !statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowPendingDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                payRequestFailed();
                            }


                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network failure for the no-extra-field branch.
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });
        }
    }


    /**
     * Chains three checks: without permission it asks for it; with location off it opens the
     * settings screen; otherwise it reads the cached fix, falling back to a fresh request.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // check if permissions are given
        if (checkPermissions()) {

            // check if location is enabled
            if (isLocationEnabled()) {

                // getting last
                // location from
                // FusedLocationClient
                // object
                mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    // Completion listeners added without an executor run on the main thread, so
                    // the fields are written on the UI thread.
                    @Override
                    public void onComplete(Task<Location> task) {
                        // A null last-known location, or a failed task, falls through to a
                        // one-shot fresh request. Otherwise the cached fix is used.
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        if (location == null) {
                            requestNewLocationData();
                        } else {
                            // String.valueOf gives the plain double text of each coordinate, which
                            // goes into the request bodies as-is.
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                        }
                    }
                });
            } else {
                // Location is off although permission is held; the user is sent to the system
                // location settings.
                Toast.makeText(getActivity(), "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // onResume re-reads location when the user comes back from settings, if location
                // was turned on there.
                startActivity(intent);
            }
        } else {
            // if permissions aren't available,
            // request for permissions
            requestPermissions();
        }
    }

    /**
     * Asks for a single high-accuracy fix, used when no cached location exists; the result arrives
     * in mLocationCallback.
     */
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {

        // Initializing LocationRequest
        // object with appropriate methods
        LocationRequest mLocationRequest = new LocationRequest();
        // High accuracy may switch on GPS for this one fix.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval and fastest interval are in milliseconds; 5 and 0 ask for the fix as soon as
        // one is available.
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        // After one update the request ends by itself, so the callback never needs to be removed.
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest
        // on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // This runs from the main-thread completion listener, so myLooper is the main looper and
        // the callback is delivered on the UI thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
    }

    /**
     * Created at construction, before onCreateView, so the callback exists by the time
     * requestNewLocationData hands it to the client.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // getLastLocation returns the newest location in the delivered batch; with a single
            // update there is just one.
            Location mLastLocation = locationResult.getLastLocation();
            latitude = (String.valueOf(mLastLocation.getLatitude()));
            longitude = (String.valueOf(mLastLocation.getLongitude()));
        }
    };

    // method to check for permissions
    private boolean checkPermissions() {
        // Coarse or fine location is enough, as the user may grant only approximate location.
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // method to request for permissions
    private void requestPermissions() {
        // Both permissions are asked for in one prompt; the reply is tagged with PERMISSION_ID.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID);
    }

    // method to check
    // if location is enabled
    private boolean isLocationEnabled() {
        // LOCATION_SERVICE gives the framework LocationManager, used here only to check provider
        // state.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Either provider on counts as enabled, matching checkPermissions, which accepts coarse
        // location alone.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Fetch the location once the permission has been granted
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass call comes first so the base Fragment handling is not skipped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only replies to this screen's own request code trigger a location read.
        if (requestCode == PERMISSION_ID) {
            // Only the first result, coarse location, is checked, which is enough for
            // checkPermissions in getLastLocation.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }

    @Override
    public void onResume() {
        // The superclass call keeps the fragment's resume state correct before the location check.
        super.onResume();
        // Location is re-read on every resume, so returning from the settings screen or the
        // permission prompt refreshes the coordinates. With location still off, the settings
        // screen is not opened again.
        if (checkPermissions() && isLocationEnabled()) {
            getLastLocation();
        }

    }


    /** A payment with no readable reply: the loader closes and the user may pay again. */
    private void payRequestFailed() {
        // Dismisses the newest loader, the one billRecharge opened for this payment.
        mDialog.dismiss();
        pay_proceed.setEnabled(true);
        // Restores the normal background that was swapped out when OK was tapped in the
        // confirmation dialog.
        pay_proceed.setBackgroundResource(R.drawable.button_background);
        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the server's success message in a custom dialog whose OK leaves the screen for
     * DashBoard.
     */
    private void ShowSuccessDialog(final String msg) {
        // The looked-up group only supplies layout parameters for inflation; inflate is called
        // with attachToRoot false, so the dialog view is not added to it.
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sucess_dialog, viewGroup, false);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        TextView retun_msg = dialogView.findViewById(R.id.retun_msg);
        retun_msg.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DashBoard replaces this fragment in contentPanel under the tag
                // "Home_fragment". No back-stack entry is added, so Back does not return to this
                // form.
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the OK button's window token, which belongs to the
                // dialog window.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // A second notification is sent when the user closes the dialog, in addition to
                // the one sent when the reply arrived.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // The dialog is dismissed last, after the transaction is committed and the
                // broadcast is sent.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as the success dialog with the fail layout: it shows the server's error text, and
     * OK returns to DashBoard and broadcasts.
     */
    private void ShowErrorDialog(final String msg_error) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fail_dialog, viewGroup, false);
        TextView retun_msg_error = dialogView.findViewById(R.id.retun_msg_error);
        retun_msg_error.setText(msg_error);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Even after a failed payment, OK leaves the form, so retrying means opening this
                // screen again.
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Same flow with the pending layout; OK also returns to DashBoard and sends the broadcast.
     */
    private void ShowPendingDialog(final String pen_msg) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.pending_dialog, viewGroup, false);
        TextView pending_msg = dialogView.findViewById(R.id.pending_msg);
        pending_msg.setText(pen_msg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the inflated dialog view's token instead of the tapped button's; both
                // belong to the dialog window.
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                alertDialog.dismiss();
            }
        });
        // The dialog is cancelable by default, so Back closes it without replacing the screen or
        // sending the second broadcast.
        alertDialog.show();
    }
}

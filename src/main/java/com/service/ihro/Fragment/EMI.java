/*
 * Lets a user pick an EMI biller, fetch the amount due for an account number and pay it. Each
 * request is posted to the server along with the device's last known coordinates. The flow runs in
 * order: onCreateView reads the stored user id and login code, asks for the biller list and starts
 * a location lookup. The spinner listener then fills the operator fields, fetchBill stores the
 * returned bill number and amount, and billRecharge posts those stored values. Fields are the only
 * state shared between these asynchronous callbacks, so each step reads what the previous reply
 * left behind. Every payment outcome appears in a dialog whose OK button replaces this screen with
 * DashBoard.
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

public class EMI extends Fragment {
    ArrayList<OperatorModel> optCodeList = new ArrayList<>();
    private Spinner spnoperator;
    String u_id;
    /**
     * Most of these are filled by later steps rather than here. bbpsId, mode, selectedOperator,
     * selectedOperatorname, displayname and the ad*_d_name labels come from the chosen spinner
     * item. respBillNo, respCustname, respBillDueDate, respAmt and billdate come from a successful
     * fetch, and con_id and extradata are read when fetch is tapped. Until those steps run they
     * are null. ad1_name, ad2_name and ad3_name are set only in the matching branch and are not
     * cleared when another operator is picked.
     */
    String log_code, amt, bbpsId, con_id, mob, respBillNo,
            respCustname, respBillDueDate, respAmt, billdate, mode,selectedOperator,selectedOperatorname,
            extradata, ad1_name, ad2_name, ad3_name,ad1_d_name, ad2_d_name, ad3_d_name,displayname;
    /**
     * Replaced as a whole by the parsed biller list on a successful reply. Before that it holds
     * the empty list set in onCreateView.
     */
    ArrayList<BBPSELECTRICMODEL> bbpsServiceModels;
    /**
     * One progress dialog reference is shared by fetchBill, billRecharge and payRequestFailed.
     * Each request creates a new dialog and stores it here, so later dismiss calls close the
     * dialog of the most recent request.
     */
    private SimpleArcDialog mDialog;
    private EditText txtSearch_postpaid_number,bill_mount,extra_number;
    private Button pay_proceed, fetchbill_btn;
    private TextView cus_name, pay_date, till_date, amt_bill, consumer_ID, retun_msg,elc_find_bill,displaynm;
    private LinearLayout fetch_bill_details,extra_layer;
    SharedPreferences prefs_register;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    int PERMISSION_ID = 44;
    /**
     * Coordinates are kept as text from String.valueOf and sent unchanged as form fields; for
     * example, a latitude of 12.97 becomes "12.97". They keep their initial values until a fix
     * arrives, so a request made before then carries them as they are.
     */
    String longitude = "";
    String latitude = "";

    public EMI() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Binds the views, loads the credentials, and starts two asynchronous jobs, the biller list
     * and the location lookup, before wiring the fetch and pay buttons. Neither button waits for
     * those jobs to finish.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_e_m_i, container, false);

        // The client is created before getLastLocation runs below. requestNewLocationData later
        // replaces it with a fresh client from the same activity.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // user_id
        prefs_register =  getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        // Credentials stored under "Register Details" in private mode. A missing key yields the
        // default passed here, and that value is still sent with every request.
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
        // The biller list arrives asynchronously, so the spinner stays empty and the operator
        // fields stay null until the reply is handled. The code "EMI" selects which billers the
        // server returns.
        getOperatorList(u_id, log_code, "EMI");
        //Get Lacation Method
        getLastLocation();

        fetchbill_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra field and the account number are read at the moment fetch is tapped.
                // con_id keeps that number for the later payment.
                extradata = extra_number.getText().toString();
                con_id = txtSearch_postpaid_number.getText().toString();
                // Operator code and name come from the spinner listener; if no operator has been
                // selected yet, they are still null when passed on.
                fetchBill(selectedOperatorname, "EMI", selectedOperator, con_id);
            }
        });

        pay_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mob = txtSearch_postpaid_number.getText().toString();

                // The button is disabled before the confirmation dialog so one tap cannot queue
                // two payments. It is enabled again by the server's reply, or when the request
                // fails.
                pay_proceed.setEnabled(false);
                // The dialog cannot be cancelled, so OK is the only way out, and OK sends the
                // payment. The pay button therefore stays disabled until billRecharge's reply, or
                // its failure, enables it again.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog .setMessage("Request Submit Successfully");
                alertDialog .setCancelable(false);
                alertDialog .setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the account number, the extra field is read again at OK
                                // time, so an edit made after fetching is what goes with the
                                // payment.
                                String extra_data = extra_number.getText().toString();
                                // The payment reuses con_id, respAmt and respBillNo from the last
                                // fetch. For example, if the fetch returned amount "1500", those
                                // exact characters are posted as the amount. Editing the number
                                // box after fetching does not change the account that is paid.
                                billRecharge(u_id, log_code, selectedOperatorname, selectedOperator, con_id,
                                        respAmt, respBillNo, extra_data);
                                // This background is set straight after the request is queued,
                                // before any reply. Each reply path, and payRequestFailed, sets
                                // button_background back.
                                pay_proceed.setBackgroundResource(R.drawable.geen_backround);
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();

            }
        });
        return view;
    }

    /**
     * Posts the account lookup and, on success, fills the bill fields and swaps the fetch button
     * for the bill details. Besides its arguments, it sends bbpsId and mode from the current
     * spinner choice, extradata under "ad1" whichever of the three labels the operator uses, and
     * the current coordinates.
     */
    private void fetchBill(String name, String catgory, String operatorcd, String consumer_no) {

        // A new progress dialog replaces the shared reference. The success, failure, parse-error
        // and network-error paths below each dismiss it.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();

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
                        // A reply can arrive after the fragment is detached, when getActivity()
                        // returns null. This check and the matching ones in the other callbacks
                        // stop the handler before it touches views or the activity.
                        if (!isAdded()) return;
                        try {
                            // Anything other than exactly "success" goes to the else branch and is
                            // shown to the user from "message". A missing key throws
                            // JSONException, which closes the progress dialog with a message.
                            if (response.getString("status").equals("success")) {
                                mDialog.dismiss();
                                // bill_fetch is kept so that billRecharge can post it back under
                                // the same key.
                                respBillNo = response.getString("bill_fetch");
                                respCustname = response.getString("name");
                                respBillDueDate = response.getString("duedate");
                                // The amount is kept as the server's text. It is displayed and
                                // later paid unchanged, with no parsing or rounding.
                                respAmt = response.getString("amount");
                                billdate = response.getString("billdate");
                                cus_name.setText(respCustname);
                                till_date.setText(billdate);
                                pay_date.setText(respBillDueDate);
                                amt_bill.setText(respAmt);
                                // The fetch button is hidden once a bill is shown, until another
                                // operator is picked.
                                fetchbill_btn.setVisibility(View.GONE);
                                fetch_bill_details.setVisibility(View.VISIBLE);

                            } else {
                                String msg = response.getString("message");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                mDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) return;
                        // A network failure closes the progress dialog and says so. The user can
                        // tap fetch again, because the fetch button is still visible.
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Asks the server for billers of the given code and, on success, binds them to the spinner and
     * installs the selection listener that drives the rest of the screen. A status other than
     * "success" only shows a toast. A JSONException is printed and otherwise ignored. In both
     * cases the spinner keeps no new adapter.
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
                        if (!isAdded()) return;
                        try {
                            if (response.getString("status").equals("success")) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<BBPSELECTRICMODEL>>() {
                                }.getType();
                                // getString returns the main_array value as JSON text even when it
                                // holds an array, and Gson parses that text into the model list. A
                                // missing key throws JSONException, so no adapter is set.
                                bbpsServiceModels = gson.fromJson(response.getString("main_array"), listType);
                                SpinnerBBPSDerviceAdapter aa = new SpinnerBBPSDerviceAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, bbpsServiceModels);
                                spnoperator.setAdapter(aa);
                                // The listener is installed after setAdapter. A Spinner also
                                // reports its initial selection, so with a non-empty list the
                                // first biller's fields are filled without a tap.
                                spnoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The item is read from the spinner's current selection.
                                        // Every operator field below is overwritten on each pick,
                                        // so billRecharge reads the values of the latest choice.
                                        BBPSELECTRICMODEL myModel = (BBPSELECTRICMODEL) parent.getSelectedItem();
                                        selectedOperator = myModel.getOperator_code();
                                        selectedOperatorname = myModel.getName();
                                        bbpsId = myModel.getId();
                                        mode = myModel.getMode();
                                        ad1_d_name = myModel.getAd1_d_name();
                                        ad2_d_name = myModel.getAd2_d_name();
                                        ad3_d_name = myModel.getAd3_d_name();
                                        displayname = myModel.getDisplayname();
                                        displaynm.setText(displayname);
                                        // A bill fetched for the operator picked before is put
                                        // away with its pay button, so it is fetched again.
                                        fetch_bill_details.setVisibility(View.GONE);
                                        fetchbill_btn.setVisibility(View.VISIBLE);
                                        // Only the first non-null label among ad1, ad2 and ad3 is
                                        // used, in that order. For example, with ad1_d_name null
                                        // and ad2_d_name "Loan No", the extra box gets "Loan No"
                                        // as its hint and ad2_name is stored. With all three null
                                        // the box is hidden, but its text is kept and is still
                                        // read on fetch.
                                        if (ad1_d_name!=null){
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad1_name = myModel.getAd1_name();
                                            extra_number.setHint(ad1_d_name);
                                        }else if (ad2_d_name!=null){
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad2_name = myModel.getAd2_name();
                                            extra_number.setHint(ad2_d_name);
                                        }else if (ad3_d_name!=null){
                                            extra_layer.setVisibility(View.VISIBLE);
                                            ad3_name = myModel.getAd3_name();
                                            extra_number.setHint(ad3_d_name);
                                        }else {
                                            extra_layer.setVisibility(View.GONE);
                                        }
                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            } else {
                                // A non-success status leaves the spinner as it was; on the first
                                // load that means it has no adapter.
                                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply without status or main_array is only logged. The user sees
                            // no message and the spinner keeps no new adapter.
                            e.printStackTrace();

                        }
                    }
                    // A network error is reported, and the spinner stays without an adapter.
                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Posts the payment with the stored bill data and shows the outcome. The chain below picks one
     * of four otherwise identical requests, using the same ad*_d_name fields the spinner listener
     * checked. With ad1 the extra text is sent as "ad1", with ad2 as "ad2_name", with ad3 as
     * "ad3_name", and with no label no extra field is sent. Category is fixed to "EMI" here,
     * whereas fetchBill takes it as an argument.
     */
    private void billRecharge(String user_id, String login_code, String op_name, String opCode, String conum_id, String amt, String fetchencycode, String extra_data) {

        // The progress dialog is shown before a branch is chosen. Each branch's callbacks dismiss
        // it on every handled outcome, with parse and network failures going through
        // payRequestFailed.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        // These null checks read the fields filled by the spinner listener for the operator whose
        // bill was fetched, since picking another one asks for a new fetch.
        if (ad1_d_name!=null) {
            // ad1 branch: the same fields as fetchBill's lookup, plus the amount and bill_fetch
            // values returned by that lookup.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "EMI")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch",fetchencycode)
                    .addBodyParameter("mode", mode)
                    .addBodyParameter("ad1", extra_data)
                    .addBodyParameter("latitude", latitude)
                    .addBodyParameter("longitude", longitude)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (!isAdded()) return;
                            try {
                                // getString throws JSONException when "status" or "message" is
                                // missing. The catch then closes the progress dialog, says the
                                // request failed and enables the pay button again.
                                String statusAlart = response.getString("status");
                                String masg = response.getString("message");
                                // The number box is cleared on any reply that carries both keys,
                                // before the status is examined. con_id still holds the number for
                                // any later payment.
                                txtSearch_postpaid_number.getText().clear();
                                // The server's status is matched exactly and case-sensitively:
                                // "error" or "Failed" counts as a failure, "success" as a success,
                                // and any other value, such as "On process", as pending.
                                if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                    mDialog.dismiss();
                                    ShowErrorDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    // The local broadcast "message_subject_intent" reaches
                                    // receivers registered with LocalBroadcastManager in this app.
                                    // It is sent here on the reply and again when the result
                                    // dialog's OK is tapped, so a payment closed with OK produces
                                    // two broadcasts.
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                }
                                // The three checks are mutually exclusive, so exactly one dialog
                                // appears for each parsed reply. Trace: "Failed" matches the first
                                // check, while "failed" or "FAILED" matches neither of the first
                                // two and falls through to the pending check.
                                if (statusAlart.equals("success")) {
                                    mDialog.dismiss();
                                    ShowSuccessDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    Intent intent = new Intent("message_subject_intent");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                }
                                // A pending or unknown reply re-enables the button, notifies
                                // listeners and shows the pending dialog.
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
                        public void onError(ANError error) {
                            if (!isAdded()) return;
                            // A network error closes the progress dialog, says so and enables
                            // the pay button, disabled on tap, again.
                            payRequestFailed();
                        }
                    });
        }else  if (ad2_d_name!=null){
            // ad2 branch: reached only when ad1_d_name is null and ad2_d_name is not. The extra
            // text goes out under ad2_name, and the reply is handled as in the ad1 branch.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "EMI")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch",fetchencycode)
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
                                // Same parsing as the ad1 branch: a missing status or message ends
                                // in payRequestFailed, and the number box is cleared only after
                                // both keys are read.
                                String statusAlart = response.getString("status");
                                String masg = response.getString("message");
                                txtSearch_postpaid_number.getText().clear();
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
                        public void onError(ANError error) {
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });
        }else  if (ad3_d_name!=null){
            // ad3 branch: used when ad3_d_name is the only one of the three labels that is set.
            // The extra text is sent as ad3_name.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "EMI")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch",fetchencycode)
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
                                String statusAlart = response.getString("status");
                                String masg = response.getString("message");
                                txtSearch_postpaid_number.getText().clear();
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
                        public void onError(ANError error) {
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });
        }else {
            // No operator label is set, so the request carries no extra field at all, even if
            // extra_number still holds text from an earlier operator.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "EMI")
                    .addBodyParameter("operator", opCode)
                    .addBodyParameter("canumber", conum_id)
                    .addBodyParameter("amount", amt)
                    .addBodyParameter("bill_fetch",fetchencycode)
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
                                String statusAlart = response.getString("status");
                                String masg = response.getString("message");
                                txtSearch_postpaid_number.getText().clear();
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
                        public void onError(ANError error) {
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });
        }
    }

    /** A payment with no readable reply: the progress dialog closes and the user may pay again. */
    private void payRequestFailed() {
        // Shared by the four JSON-error paths and the four network-error paths. It undoes both the
        // tap-time disable and the green background. It leaves the number box as it was.
        mDialog.dismiss();
        pay_proceed.setEnabled(true);
        pay_proceed.setBackgroundResource(R.drawable.button_background);
        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Inflates the success layout, puts the server's message in it and wires OK to leave this
     * screen. The success, error and pending dialogs differ mainly in their layout and text view
     * id.
     */
    private void ShowSuccessDialog(String msg) {
        // getView() returns null once the view is destroyed, so the callbacks return early when
        // the user has left this screen.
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
                // OK replaces whatever is in contentPanel with a new DashBoard tagged
                // "Home_fragment". There is no addToBackStack call, so Back does not undo this
                // transaction to return to the payment screen.
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
                // The keyboard is hidden using the tapped button's window token, which belongs to
                // the dialog's window.
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // The dialog is dismissed last. commit runs asynchronously, so the dialog may
                // close before DashBoard appears.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Shown for "error" and "Failed" replies. OK leads to DashBoard just as on success, so a
     * failed payment also leaves this screen once OK is tapped.
     */
    private void ShowErrorDialog(String msg_error) {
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
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * Shown for any status other than "error", "Failed" or "success", with the server's message.
     * OK behaves like the other two dialogs.
     */
    private void ShowPendingDialog(String pen_msg) {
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
                FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Home_fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The dialog's root view supplies the window token here. It lies in the same
                // window as the tapped button, so the effect matches the other dialogs.
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    //Get Current Location
    private void getLastLocation() {
        // Location is needed only so it can be sent with requests. Without permission, this asks
        // for it and tries again from onRequestPermissionsResult. With permission but location
        // switched off, it opens system settings once and leaves latitude and longitude unchanged.
        if (checkPermissions()) {
            if (isLocationEnabled()) {
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                // The location is null when no cached fix exists or the task
                                // failed. In that case one fresh update is requested through
                                // mLocationCallback.
                                Location location = task.isSuccessful() ? task.getResult() : null;
                                if (location == null) {
                                    requestNewLocationData();
                                } else {
                                    // A cached fix is used as is, with no check on its age, and
                                    // the strings replace any earlier values.
                                    latitude = String.valueOf(location.getLatitude());
                                    longitude = String.valueOf(location.getLongitude());
                                }
                            }
                        }
                );
            } else {
                Toast.makeText(getActivity(), "Please turn on your location...", Toast.LENGTH_LONG).show();
                // The settings screen opens on top of this fragment. When the user returns,
                // onResume runs and retries if location is now on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            requestPermissions();
        }
    }
    /**
     * Receives the single update requested in requestNewLocationData and overwrites both
     * coordinate strings. setNumUpdates(1) ends that request after one result.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // getLastLocation on the result gives the newest location it contains.
            Location mLastLocation = locationResult.getLastLocation();
            latitude = String.valueOf(mLastLocation.getLatitude());
            longitude = String.valueOf(mLastLocation.getLongitude());
        }
    };
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        // High accuracy, with a 5 ms interval, a 0 ms fastest interval and a limit of one update,
        // asks for a single fresh fix as soon as possible.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);
        // A new client replaces the one from onCreateView; it is built from the same activity.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Looper.myLooper() is the calling thread's looper. Here that is the main thread, where
        // Task listeners added without an executor run, so the callback is delivered there.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper()
        );
    }
    private boolean checkPermissions() {
        // Coarse or fine location is enough, as the user may grant only approximate location. If
        // both are missing, both are requested again.
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermissions() {
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }
    private boolean isLocationEnabled() {
        // Location counts as on when either the GPS provider or the network provider is enabled;
        // no other provider is checked.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only index 0 is read, and that is coarse location because it comes first in the
        // requested array. The fine-location answer is not read here, and a denial leads to
        // nothing further.
        if (requestCode == PERMISSION_ID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }
        @Override
        public void onResume () {
            super.onResume();
            // A fix is taken again each time the fragment resumes, for example after the user
            // returns from location settings. It runs only when permission is already held and
            // location is on, so neither the permission prompt nor the settings screen is
            // repeated here.
            if (checkPermissions() && isLocationEnabled()) {
                getLastLocation();
            }

        }
}

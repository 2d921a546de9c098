/*
 * Runs a bill-payment screen for the "LPG" category. When the view is built, it reads the user id
 * and login code from the "Register Details" preferences, posts for the operator list and starts a
 * location lookup. Choosing an operator in the spinner stores its code, name, id, mode and
 * extra-field labels in fields that the fetch and pay requests read later. Fetch posts the
 * consumer number with that operator data and the current coordinates, then shows the returned
 * bill. Pay, after a confirm dialog, posts the stored bill values and turns the reply status into
 * a success, error or pending dialog. The OK button on each of those dialogs swaps this fragment
 * for a dashboard fragment.
 */
package com.service.ihro.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
 * The state is shared through fields rather than passed along. The spinner listener, the two click
 * handlers and the network callbacks all read and write these fields on the main thread, so the
 * order of user actions decides which values a request carries.
 */
public class LPGGasBook extends Fragment {
    private Spinner spnoperator;
    private EditText txtSearch_postpaid_number;
    private Button fetchbill_btn;
    private Button pay_proceed;
    private TextView cus_name;
    private TextView till_date;
    private TextView pay_date;
    private TextView amt_bill;
    private TextView consumer_ID;
    /**
     * u_id and log_code come from preferences. The operator fields are filled by the spinner
     * listener, and the resp fields and billdate by a successful fetch. con_id and extradata are
     * taken from the inputs when fetch is clicked. Until an operator is selected, the operator
     * fields stay null.
     */
    String u_id,log_code,respCustname,respBillDueDate,respAmt,respBillNo,extradata,selectedOperator,selectedOperatorname,billdate,mode,ad1_d_name,ad2_d_name,ad3_d_name,ad1_name,ad2_name,ad3_name,bbpsId,displayname,amt,mob;
    private LinearLayout fetch_bill_details,extra_layer;
    /**
     * Starts as an empty list and is replaced by the list Gson parses from the operator response;
     * the spinner adapter is built from the replacement.
     */
    ArrayList<BBPSELECTRICMODEL> bbpsServiceModels;
    ArrayList<OperatorModel> optCodeList = new ArrayList<>();
    private TextView retun_msg,elc_find_bill;
    private EditText extra_number,bill_mount;
    /**
     * Holds the loader for the latest fetch or pay request. Each of those calls creates a fresh
     * one here, and each callback dismisses whatever loader is stored at the moment it runs.
     */
    private SimpleArcDialog mDialog;
    SharedPreferences prefs_register;
    /**
     * Shows the display name of the chosen operator. It is set each time the spinner selection
     * changes.
     */
    private TextView displaynm;

    public LPGGasBook() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view and wires it up. Prefs, views and the location client must be ready before
     * the operator list and location lookups start, because both async callbacks write into these
     * views and fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_l_p_g_gas_book, container, false);
        // The client must exist before getLastLocation below, which calls getLastLocation on it
        // straight away.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        // If nothing has been saved, both ids fall back to empty strings, and requests still go
        // out with those empty values.
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");
        bbpsServiceModels = new ArrayList<>();
        spnoperator = rootView.findViewById(R.id.spnoperator);
        txtSearch_postpaid_number = rootView.findViewById(R.id.txtSearch_postpaid_number);
        pay_proceed = rootView.findViewById(R.id.pay_proceed);
        cus_name = rootView.findViewById(R.id.cus_name);
        pay_date = rootView.findViewById(R.id.pay_date);
        till_date= rootView.findViewById(R.id.till_date);
        amt_bill = rootView.findViewById(R.id.amt_bill);
        fetchbill_btn = rootView.findViewById(R.id.fetchbill_btn);
        fetch_bill_details = rootView.findViewById(R.id.fetch_bill_details);
        extra_layer = rootView.findViewById(R.id.extra_layer);
        extra_number = rootView.findViewById(R.id.extra_number);
        displaynm = rootView.findViewById(R.id.displaynm);
        // The list request is async. The selection listener is attached only once a "success"
        // reply arrives, so the operator fields stay null until then.
        getOperatorList(u_id,log_code,"LPG");
        // Coordinates start as empty strings. A fetch or pay request made before a fix arrives
        // sends them empty.
        getLastLocation();
        fetchbill_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read when fetch is clicked and sent as "ad1" in the fetch body, whatever extra
                // field the operator defines.
                extradata = extra_number.getText().toString();
                // Kept in a field because the pay request later sends it as canumber. Pay uses the
                // number from the last fetch click, even if the text box has changed since.
                con_id =txtSearch_postpaid_number.getText().toString();
                // The category is always "LPG". The operator name and code are whatever the
                // spinner stored most recently.
                fetchBill(selectedOperatorname,"LPG",selectedOperator,con_id);
            }
        });

        // Pay runs in two steps. A confirm dialog is shown first, and the request goes out only
        // from its OK button.
        pay_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until a billRecharge response arrives or the request
                // fails.
                pay_proceed.setEnabled(false);
                // Because the dialog cannot be cancelled, OK is its only exit, so once it appears
                // the payment is always sent.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage("Request Submit Successfully");
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The extra value is read again here, at pay time, so it can
                                // differ from the extradata sent with the fetch.
                                String extra_data = extra_number.getText().toString();
                                // respAmt and respBillNo come from the last successful fetch. The
                                // amount is sent exactly as the server returned it, as a string.
                                billRecharge(u_id,log_code,selectedOperatorname,selectedOperator,con_id,respAmt,respBillNo,extra_data);
                                // The background stays green while the request is in flight. Every
                                // reply path, and payRequestFailed, puts back button_background.
                                pay_proceed.setBackgroundResource(R.drawable.geen_backround);
                                alertDialog.dismiss();

                            }
                        });
                alertDialog.show();
            }
        });

        return rootView;
    }
    /**
     * Posts the user id, login code and a category code, then fills the spinner from the
     * "main_array" field of a "success" reply.
     */
    private void getOperatorList(String user_id,String login_code,String code){
        AndroidNetworking.post(Config.BBPS_SERVICEOPERATOR_LIST)
                .addBodyParameter("UserId",user_id)
                .addBodyParameter("LoginCode",login_code)
                .addBodyParameter("code",code)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has been detached, when
                        // getActivity() would be null. Returning early avoids touching views or
                        // building toasts at that point.
                        if (!isAdded()) return;
                        try {
                            // getString throws JSONException if "status" is missing. The catch
                            // below only prints it, so the spinner keeps its old contents and no
                            // message is shown.
                            String stratus =response.getString("status");
                            if (stratus.equals("success")){
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // which Gson needs to build a list of models instead of untyped
                                // maps.
                                Type listType =new TypeToken<ArrayList<BBPSELECTRICMODEL>>() {}.getType();
                                // A status other than "success" leaves the spinner empty, and so
                                // does a network error, which is reported.
                                bbpsServiceModels = gson.fromJson(response.getString("main_array"),listType);
                                // The adapter wraps the freshly parsed list. A later list reply
                                // builds a new adapter rather than updating this one.
                                SpinnerBBPSDerviceAdapter spinnerAdapter = new SpinnerBBPSDerviceAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,bbpsServiceModels);
                                spnoperator.setAdapter(spinnerAdapter);
                                // A Spinner usually reports its initial selection once laid out,
                                // so the first operator's values are normally filled without a
                                // tap.
                                spnoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                        // getSelectedItem returns the adapter item at the selected
                                        // position, so the cast relies on the adapter holding only
                                        // these models.
                                        BBPSELECTRICMODEL myModel = (BBPSELECTRICMODEL) adapterView.getSelectedItem();
                                        selectedOperator = myModel.getOperator_code();
                                        selectedOperatorname = myModel.getName();
                                        bbpsId = myModel.getId();
                                        mode = myModel.getMode();
                                        ad1_d_name = myModel.getAd1_d_name();
                                        ad2_d_name = myModel.getAd2_d_name();
                                        ad3_d_name = myModel.getAd3_d_name();
                                        displayname = myModel.getDisplayname();
                                        // Replaces the previous operator's display name
                                        // immediately, before any fetch.
                                        displaynm.setText(displayname);
                                        // A bill fetched for the operator picked before is put
                                        // away with its pay button, so it is fetched again.
                                        fetch_bill_details.setVisibility(View.GONE);
                                        fetchbill_btn.setVisibility(View.VISIBLE);
                                        // Show the extra input only when the operator defines an additional field
                                        if (ad1_d_name!=null){
                                            // Precedence runs ad1, then ad2, then ad3. For
                                            // example, an operator with ad1_d_name null and
                                            // ad2_d_name set gets ad2's label as the hint, and
                                            // only ad2_name is stored. billRecharge tests the same
                                            // fields in the same order to pick the parameter key.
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
                                            // With no extra field defined, the input is hidden.
                                            // Its old text stays, and the fetch click still reads
                                            // it.
                                            extra_layer.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }

                                });
                            }else {
                                // Shown for any status other than "success". The spinner and
                                // operator fields keep what they held before.
                                Toast.makeText(getActivity(),"No Data Found",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed list reply is only logged, and the user sees nothing.
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        // A network failure leaves the spinner as it was and shows the shared
                        // request_failed string.
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();

                    }
                });
    }
    /**
     * Sends the consumer number with the stored operator id, mode, extra value and coordinates. A
     * "success" reply fills the bill panel and the resp fields that the pay step sends back.
     */
    private  void fetchBill(String name,String catgory,String operatorcd,String consumer_no){
        // A new loader is made and shown on each call. It replaces the mDialog reference before
        // the request starts.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        // bbpsId, mode, extradata, latitude and longitude are read from fields at this moment.
        // Coordinates are still "" if no location has arrived yet.
        AndroidNetworking.post(Config.ELECTRIC_BILL_FATCH)
                .addBodyParameter("UserId",u_id)
                .addBodyParameter("LoginCode",log_code)
                .addBodyParameter("bbpsoperator",bbpsId)
                .addBodyParameter("name",name)
                .addBodyParameter("category",catgory)
                .addBodyParameter("operator",operatorcd)
                .addBodyParameter("canumber",consumer_no)
                .addBodyParameter("mode",mode)
                .addBodyParameter("ad1",extradata)
                .addBodyParameter("latitude",latitude)
                .addBodyParameter("longitude",longitude)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is not dismissed on this early return. The fragment has left,
                        // so its window goes with it.
                        if (!isAdded()) return;
                        try {
                            String status = response.getString("status");
                            // The loading dialog is dismissed in each branch, on network error
                            // and on a JSONException from a missing key.
                            if (status.equals("success")){
                                mDialog.dismiss();
                                // The "bill_fetch" value is kept as respBillNo and returned under
                                // the same key in the pay request.
                                respBillNo=response.getString("bill_fetch");
                                respCustname=response.getString("name");
                                respBillDueDate = response.getString("duedate");
                                // The amount is kept as the server's string, unparsed, and is both
                                // shown and sent back exactly as received.
                                respAmt = response.getString("amount");
                                billdate= response.getString("billdate");
                                cus_name.setText(respCustname);
                                // till_date shows the bill date and pay_date shows the due date.
                                till_date.setText(billdate);
                                pay_date.setText(respBillDueDate);
                                amt_bill.setText(respAmt);
                                // After a successful fetch the fetch button is hidden until
                                // another operator is picked.
                                fetchbill_btn.setVisibility(View.GONE);
                                // The panel holding the pay button appears only here, so pay
                                // cannot be reached before a successful fetch for the current
                                // operator.
                                fetch_bill_details.setVisibility(View.VISIBLE);

                            }else {
                                // A non-success reply must carry "message". Without it getString
                                // throws, and the catch shows the generic request_failed toast
                                // instead.
                                String msg= response.getString("message");
                                Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
                                mDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            // This path covers a reply missing any of the six success keys. The
                            // bill panel stays hidden because the visibility changes come after
                            // the reads.
                            e.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });


    }
    /**
     * There are four branches with the same request and reply handling; they differ only in the
     * key that carries extra_data. ad1_d_name gives "ad1", ad2_d_name gives "ad2_name", ad3_d_name
     * gives "ad3_name", and with none of them extra_data is not sent. The fields checked are those
     * of the operator selected when OK is tapped.
     */
    private void billRecharge(String user_id,String login_code,String op_name,String opCode,String conum_id,String amt,String fetchencycode,String extra_data){
        // Each payment shows its own loader, which the reply or error handler dismisses via
        // mDialog.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        // The extra value is sent under the parameter matching the operator's additional field
        if(ad1_d_name!=null) {
            // Used when the operator defines a first extra field. The value typed at pay time goes
            // out as "ad1".
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "LPG")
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
                            // If the fragment is gone, nothing more runs, so the button and loader
                            // are not touched.
                            if (!isAdded()) return;
                            try {
                                // Both keys are read before any branch. A reply with a "success"
                                // status but no "message" still ends in payRequestFailed, not in
                                // the success dialog.
                                String statusAlart = response.getString("status");
                                String masg = response.getString("message");
                                // The consumer number box is cleared on every readable reply. The
                                // con_id field keeps its value, so a repeat pay would reuse it.
                                txtSearch_postpaid_number.getText().clear();
                                // The status checks are separate ifs on distinct values, so at
                                // most one branch runs; "On process", or any status not known
                                // here, re-enables the button and shows the pending dialog.
                                if (statusAlart.equals("error") || statusAlart.equals("Failed")) {
                                    mDialog.dismiss();
                                    ShowErrorDialog(masg);
                                    pay_proceed.setEnabled(true);
                                    pay_proceed.setBackgroundResource(R.drawable.button_background);
                                    // A local broadcast with action "message_subject_intent" is
                                    // sent on every status path, so any receiver inside the app
                                    // sees each completed payment attempt.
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
                                // Runs when status or message is missing. The dialog builders are
                                // skipped and the button becomes usable again.
                                payRequestFailed();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });

        }else if (ad2_d_name!=null){
            // Used when only the second extra field is defined. The value goes under "ad2_name",
            // and the reply is handled exactly as in the first branch.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "LPG")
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
                        public void onError(ANError anError) {
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });

        } else if (ad3_d_name!=null){
            // Used when only the third extra field is defined. The value goes under "ad3_name",
            // with the same reply handling.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "LPG")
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
                        public void onError(ANError anError) {
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });

        }else {
            // Used when the operator defines no extra field. extra_data is left out of the body
            // entirely.
            AndroidNetworking.post(Config.ELECTRIC_BILL_RECHARGE)
                    .addBodyParameter("UserId", user_id)
                    .addBodyParameter("LoginCode", login_code)
                    .addBodyParameter("bbpsoperator", bbpsId)
                    .addBodyParameter("name", op_name)
                    .addBodyParameter("category", "LPG")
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
                                String statusAlart =response.getString("status");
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
                        public void onError(ANError anError) {
                            if (!isAdded()) return;
                            payRequestFailed();
                        }
                    });
        }
    }
    /**
     * Replaced with a fresh client each time requestNewLocationData runs.
     */
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code passed with the permission prompt and checked in onRequestPermissionsResult to
     * recognise its answer.
     */
    int PERMISSION_ID = 44;
    /**
     * Coordinates are kept as strings because they go straight into request bodies, and "" means
     * no fix yet.
     */
    String longitude="",latitude="",con_id;
    /**
     * The lint warning is suppressed because the calls to the location client happen only after
     * checkPermissions has returned true.
     */
    @SuppressLint("MissingPermission")
    private  void  getLastLocation(){
        if(checkPermissions()){
            if (isLocationEnabled()){
                // The result arrives asynchronously. Play Services delivers listeners added
                // without an executor on the main thread, so the field writes below do not race
                // the click handlers.
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                // task.getResult() throws if the task failed instead of completing
                                // with a value, so a failed task counts as no location; a null
                                // location is the normal "no cached fix" case and falls back to a
                                // one-shot request.
                                Location location = task.isSuccessful() ? task.getResult() : null;
                                if (location==null){
                                    requestNewLocationData();
                                }else {
                                    // String.valueOf on the double; for example, 12.97 becomes
                                    // "12.97".
                                    latitude=String.valueOf(location.getLatitude());
                                    longitude=String.valueOf(location.getLongitude());
                                }

                            }
                        }
                );
            }else {
                // When both providers are off, the user is sent to the system location settings;
                // coordinates stay empty until the fragment resumes with location on.
                Toast.makeText(getActivity(), "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }

        }else {
            // Asks for both permissions at once. Any grant is handled by
            // onRequestPermissionsResult, which retries the lookup.
            requestPermissions();
        }
    }
    /**
     * Receives the single update asked for in requestNewLocationData and overwrites both
     * coordinates with its last location.
     */
    private  LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location mLastLocation = locationResult.getLastLocation();
            latitude=String.valueOf(mLastLocation.getLatitude());
            longitude=String.valueOf(mLastLocation.getLongitude());
        }
    };
    @SuppressLint("MissingPermission")
    private  void requestNewLocationData(){
        // Asks for one high-accuracy fix. setNumUpdates(1) ends the updates after the first
        // result, so the callback is not left running.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);
        // Creates a new client here, and the callback registered on it is kept by
        // mLocationCallback.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Looper.myLooper() is the main looper here, because this runs from the completion
        // listener, so the callback also runs on the main thread.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper());
    }
    private boolean checkPermissions() {
        // Coarse or fine location is enough, as the user may grant only approximate location.
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermissions() {
        // Goes through the host activity with PERMISSION_ID, listing coarse first, then fine.
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID
        );
    }
    private boolean isLocationEnabled() {
        // Either GPS or network location being on counts as enabled, which matches the
        // coarse-or-fine permission check.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ID) {
            // Only the first result, coarse location, is checked. For example, coarse granted with
            // fine denied still retries the lookup.
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Without the permission check here, every resume after a denial would prompt the user
        // again through requestPermissions, and without the location check every return from
        // the settings screen with location still off would open it again.
        if (checkPermissions() && isLocationEnabled()) {
            // On first display this follows the call in onCreateView, so two lookups may run. Each
            // one only overwrites the coordinate strings.
            getLastLocation();
        }
    }

    /** A payment with no readable reply: the loader closes and the user may pay again. */
    private void payRequestFailed() {
        // Dismisses whichever loader mDialog holds, which is the latest one created.
        mDialog.dismiss();
        pay_proceed.setEnabled(true);
        pay_proceed.setBackgroundResource(R.drawable.button_background);
        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the server message in the success layout. The OK button leaves this screen for a new
     * dashboard fragment.
     */
    private void ShowSuccessDialog(String msg) {
        // getView() is null once the fragment's view is destroyed, so these dialogs must only be
        // built while the view exists; the callbacks return early once the user has left.
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        // The parent is passed only to resolve layout params. With attachToRoot false, the view
        // belongs to the dialog alone.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.sucess_dialog, viewGroup, false);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        TextView retun_msg = dialogView.findViewById(R.id.retun_msg);
        retun_msg.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // The listener is set after create() because it closes over alertDialog to dismiss it.
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces whatever is in contentPanel with a new dashboard tagged
                // "Home_fragment", which removes this fragment.
                fragmentTransaction.replace(R.id.contentPanel, fm, "Home_fragment");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // commit() is asynchronous, so the code below still runs while this fragment is
                // attached.
                fragmentTransaction.commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides any keyboard left open from the number or extra input before leaving.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Sends the same local broadcast as the reply handler, so receivers see it a
                // second time when OK is pressed.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                alertDialog.dismiss();


            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as the success dialog, but with the fail layout and its own message view.
     */
    private void ShowErrorDialog(String msg_error) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fail_dialog, viewGroup, false);
        TextView retun_msg_error = dialogView.findViewById(R.id.retun_msg_error);
        retun_msg_error.setText(msg_error);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dashboard replaces this screen on every outcome, including errors, so the
                // user starts over from there.
                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentPanel, fm, "Home_fragment");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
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
     * Same flow again, with the pending layout, used for "On process" and for any unrecognised
     * status.
     */
    private void ShowPendingDialog(String pen_msg) {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.pending_dialog, viewGroup, false);
        TextView pending_msg =dialogView.findViewById(R.id.pending_msg);
        pending_msg.setText(pen_msg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment fm = new DashBoard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentPanel, fm, "Home_fragment");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Uses the dialog view's window token instead of the clicked view's, but both
                // belong to the dialog window.
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                Intent intent = new Intent("message_subject_intent");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                alertDialog.dismiss();

            }
        });
        // The dialog can be cancelled by back or by tapping outside; only OK navigates away and
        // broadcasts.
        alertDialog.show();
    }
}

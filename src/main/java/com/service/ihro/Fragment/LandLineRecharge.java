/*
 * Shows a landline recharge form and sends a recharge for the number, amount and operator the user
 * picked. When the view is built, it reads the user id and login code from the "Register Details"
 * preferences and posts them to fetch the operator list, which fills the spinner. Picking an
 * operator stores its value in selectedOperatorName. The button's click handler checks the three
 * inputs, disables itself and calls getRecharge. The payment reply closes the loader, enables the
 * button again and shows the status in a dialog whose confirm clears the form and sends a local
 * broadcast.
 */
package com.service.ihro.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.service.ihro.Adpter.SpinnerFasTagRecharge;
import com.service.ihro.Config;
import com.service.ihro.Model.FastTagrechargeModel;
import com.service.ihro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form's views, the fetched operator list and the chosen operator value between the
 * network callbacks; each network callback checks isAdded before it touches this state.
 */
public class LandLineRecharge extends Fragment {
    String u_id,log_code,user_type,tpin,amt,getaddress;
    SharedPreferences prefs_register;
    private EditText landline_number,amount_landline;
    private Button recharge_btn;
    ArrayList<FastTagrechargeModel> fastTagOpratorModels;
    /**
     * Null until the spinner reports a selection; the click handler refuses to send while it is
     * null, so no recharge goes out before the operator list has loaded.
     */
    private String selectedOperatorName;
    private Spinner spnOperator;
    private SimpleArcDialog mDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_land_line_recharge, container, false);
        // Starts empty so the field is never null before the operator request answers; a
        // successful reply replaces the whole list.
        fastTagOpratorModels=new ArrayList<>();
        // Missing keys give empty strings, which are still posted as UserId and LoginCode; the
        // server's reply decides what follows.
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");

        spnOperator = view.findViewById(R.id.spnOperator);
        landline_number =  view.findViewById(R.id.landline_number);
        amount_landline =  view.findViewById(R.id.amount_landline);

        recharge_btn =  view.findViewById(R.id.recharge_btn);

        // Requested once each time the view is created, and a failed request is not retried, so
        // the spinner stays empty and the form refuses to submit until the view is built again.
        getLandLineOperator(u_id,log_code);


        recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String land_number=landline_number.getText().toString();
                String amount_land=amount_landline.getText().toString();
                // An empty number or amount, or no operator yet, is asked for again.
                if (land_number.equals("") || amount_land.equals("") || selectedOperatorName == null) {
                    Toast.makeText(getActivity(), "Please,Input Required Field..", Toast.LENGTH_LONG).show();
                    return;
                }
                // The button is disabled before the request so a second tap cannot send a second
                // recharge; the reply or a failed request enables it again.
                recharge_btn.setEnabled(false);
                getRecharge(u_id,log_code,amount_land,land_number,selectedOperatorName);
                // getRecharge returns as soon as the request is queued, so this background is set
                // while the payment is still pending.
                recharge_btn.setBackgroundResource(R.drawable.geen_backround);
            }
        });

        return view;
    }

    /**
     * Posts the credentials and, on a "success" status, turns the "main_array" value into
     * FastTagrechargeModel items with Gson and binds them to the spinner through
     * SpinnerFasTagRecharge; any other status shows "No Data Found" and leaves the spinner as it
     * was.
     */
    private void getLandLineOperator(String user_id, String login_code) {

        AndroidNetworking.post(Config.LAND_LINE_OPERATOR)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment is detached, when getActivity()
                        // would be null; returning early avoids building an adapter or a toast
                        // with no context.
                        if (!isAdded()) return;
                        try {
                            // Exact, case-sensitive match, so a status of "Success" is handled as
                            // no data here.
                            if (response.getString("status").equals("success"))
                            {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<FastTagrechargeModel>>() {}.getType();
                                // getString gives the JSON text of the array, which Gson parses
                                // using the TypeToken so the element type is kept; an array of two
                                // objects yields a two-item list.
                                fastTagOpratorModels = gson.fromJson(response.getString("main_array"), listType);
                                SpinnerFasTagRecharge aa = new SpinnerFasTagRecharge(getActivity(),  android.R.layout.simple_spinner_dropdown_item, fastTagOpratorModels);
                                spnOperator.setAdapter(aa);
                                // The listener is attached after the adapter, so every selection
                                // it reports comes from the list just bound.
                                spnOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Reads the item at the chosen position, so picking the
                                        // third row stores the third model's getValue() result as
                                        // the operator sent with the recharge.
                                        FastTagrechargeModel myModel = (FastTagrechargeModel) parent.getSelectedItem();
                                        selectedOperatorName = myModel.getValue();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {}
                                });
                            }
                            else
                            {
                                Toast.makeText(getActivity(),"No Data Found",Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // A reply without "status" or "main_array" is only logged; the user
                            // sees no message and the spinner stays empty.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shows a loader, posts the amount, the landline number (as landno) and the operator value
     * with the credentials, and answers the reply with a dialog titled with the raw status.
     */
    private void getRecharge(String usr_id, String logCode,final String amount,  final String mobile, final String operator) {

        // A new loader dialog is made on every call and stored in mDialog. The recharge button
        // stays disabled while a call is pending, so calls do not overlap.
        mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();

        AndroidNetworking.post(Config.LAND_LINE_PAYMENT)
                .addBodyParameter("UserId", usr_id)
                .addBodyParameter("LoginCode", logCode)
                .addBodyParameter("landAmount", amount)
                .addBodyParameter("landno", mobile)
                .addBodyParameter("operator3", operator)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            // This one string picks the dialog type and also becomes its title, so
                            // a reply of "failure" shows a warning titled "failure".
                            String statusAlart = response.getString("status");
                            // Exact match only; every other status, "Success" included, takes the
                            // warning branch.
                            if (statusAlart.equals("success"))
                            {
                                // Re-enables the button disabled when the request was sent.
                                recharge_btn.setEnabled(true);
                                mDialog.dismiss();
                                new SweetAlertDialog(
                                        getActivity(),
                                        SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(statusAlart)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // The fields are cleared on confirm rather than when
                                                // the reply arrives, so the sent values stay visible
                                                // until the user closes the dialog.
                                                landline_number.getText().clear();
                                                amount_landline.getText().clear();
                                                // Receivers registered with LocalBroadcastManager
                                                // for the "message_subject_intent" action are
                                                // notified that a recharge finished, whatever its
                                                // outcome.
                                                Intent intent = new Intent("message_subject_intent");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                sDialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                            else {
                                // Same cleanup as the success branch; only the dialog icon
                                // differs, and its confirm handler again clears the form and
                                // broadcasts.
                                recharge_btn.setEnabled(true);
                                mDialog.dismiss();
                                new SweetAlertDialog(
                                        getActivity(),
                                        SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(statusAlart)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                landline_number.getText().clear();
                                                amount_landline.getText().clear();
                                                Intent intent = new Intent("message_subject_intent");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                sDialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                        catch (JSONException e) {
                            // A missing "status" key closes the loader with a message, and the
                            // button is enabled again.
                            e.printStackTrace();
                            recharge_btn.setEnabled(true);
                            mDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP failures come here; enabling the button again is what
                        // lets the form be submitted once more.
                        if (!isAdded()) return;
                        recharge_btn.setEnabled(true);
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });

    }
}

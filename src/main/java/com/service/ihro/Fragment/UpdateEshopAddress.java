/*
 * Edits a saved shipping address and sends the change to the server. onCreateView reads the user
 * id and login code from the "Register Details" preferences and fills the four fields from the
 * fragment arguments. It also keeps the address id from those arguments for the request. Tapping
 * the button posts the current field values with those credentials to Config.UPDATE_ADDRESS. The
 * reply either opens a dialog with the server's message or shows a toast.
 */
package com.service.ihro.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.service.ihro.Config;
import com.service.ihro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEshopAddress extends Fragment {


    private Button recharge_btn;
    private EditText address_name, address_mobile, address_pin, address;

    SharedPreferences prefs_register;
    String u_id, log_code, amt, name, id, address_v, pin, mobile;

    public UpdateEshopAddress() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_update_eshop_address, container, false);

        // A missing "USER_ID" or "LOGIN_CODE" key yields an empty string, and the request is still
        // sent with that value.
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");

        address_name = v.findViewById(R.id.address_name);
        address_mobile = v.findViewById(R.id.address_mobile);
        address_pin = v.findViewById(R.id.address_pin);
        address = v.findViewById(R.id.address);
        recharge_btn = v.findViewById(R.id.recharge_btn);

        // If reading the arguments throws, the stack trace is printed and the fields keep their
        // layout text. In that case id may stay null and is sent as it is.
        try {
            id = getArguments().getString("id");
            address_v = getArguments().getString("address");
            pin = getArguments().getString("pin");
            mobile = getArguments().getString("mobile");
            name = getArguments().getString("name");

            address_name.setText(name);
            address_mobile.setText(mobile);
            address_pin.setText(pin);
            address.setText(address_v);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each tap sends a new request built from the text in the fields at that moment; nothing
        // is checked first, so empty fields are posted too.
        recharge_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AndroidNetworking.post(Config.UPDATE_ADDRESS)
                        .addBodyParameter("UserId", u_id)
                        .addBodyParameter("LoginCode",log_code)
                        .addBodyParameter("name",address_name.getText().toString())
                        .addBodyParameter("mobile",address_mobile.getText().toString())
                        .addBodyParameter("pin",address_pin.getText().toString())
                        .addBodyParameter("address",address.getText().toString())
                        .addBodyParameter("id",id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                // The reply can arrive after the fragment has left its activity;
                                // without this check getActivity() would give no context for the
                                // dialog.
                                if (!isAdded()) return;

                                try {

                                    // If either key is missing, getString throws a JSONException,
                                    // which is caught below. In that case the user sees neither a
                                    // dialog nor a toast.
                                    String  statusAlart = response.getString("status");
                                    String  msgAlart = response.getString("statusMsg");

                                    // Only the exact string "success" shows the server's
                                    // statusMsg. Any other status shows a generic toast and
                                    // ignores statusMsg.
                                    if (statusAlart.equals("success")) {

                                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                                        dialog.setMessage(msgAlart);
                                        // The dialog is not cancelable, so it closes only through
                                        // its OK button and not through back or an outside tap.
                                        dialog.setCancelable(false);

                                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                    }
                                                });


                                        dialog.show();



                                    } else {

                                        Toast.makeText(getActivity(),"Something Wrong...", Toast.LENGTH_LONG).show();

                                    }



                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onError(ANError error) {
                                // Same guard as in onResponse, so a failure that arrives after the
                                // fragment is detached shows no toast.
                                if (!isAdded()) return;
                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });


        return v;
    }
}

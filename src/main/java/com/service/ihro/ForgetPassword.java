/*
 * Lets a user ask for a password reset by mobile number: the click handler reads the entered text
 * and passes it to forgetPassword, which shows a spinner dialog and POSTs the number through
 * Volley to Config.FORGET_PASSWORD. The JSON reply's "status" decides the outcome: "success" opens
 * the Login screen and finishes this one, while "Block" and "error" show a custom toast with a
 * message. Network failures and unparseable replies show a plain toast. The dialog is dismissed on
 * every one of these paths, and pressing back also leads to Login.
 */
package com.service.ihro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {

    private Button send_btn;
    private EditText mob_num;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        mob_num=findViewById(R.id.mob_num);
        send_btn=findViewById(R.id.send_btn);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent as entered, with no trimming or check, so an empty field posts
                // an empty "Mobile" value.
                String mobile = mob_num.getText().toString();
                forgetPassword(mobile);
            }
        });
    }



private void forgetPassword(final String mob) {

    // The dialog is shown before the request is queued, and every listener path below dismisses
    // it, so it stays up only while a reply is pending.
    final SimpleArcDialog mDialog = new SimpleArcDialog(ForgetPassword.this);
    mDialog.setConfiguration(new ArcConfiguration(this));
    mDialog.show();

    // The queue serves this one request and is stopped once it is answered.
    RequestQueue queue = Volley.newRequestQueue(this);
    // Volley delivers both listeners on the main thread, which lets them start activities and show
    // toasts directly.
    StringRequest postRequest = new StringRequest(Request.Method.POST, Config.FORGET_PASSWORD,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    queue.stop();
                    Log.d("Response", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "status" is missing, which lands in
                        // the catch below.
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {
                            Intent gotoLog = new Intent(ForgetPassword.this, Login.class);
                            overridePendingTransition(0, 0);
                            startActivity(gotoLog);
                            finish();
                            mDialog.dismiss();

                        }if(status.equals("Block")){

                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.toast_massege, findViewById(R.id.custom_toast_layout));
                            TextView tv = layout.findViewById(R.id.custom_toast_message);
                            tv.setText("Your Id Block..");
                            Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                            mDialog.dismiss();

                        }
                        // This test is separate from the two above, so a "success" or "Block"
                        // reply also reaches the else branch and dismisses the dialog a second
                        // time; any other status only hides the dialog.
                        if (status.equals("error")) {

                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.toast_massege, findViewById(R.id.custom_toast_layout));
                            TextView tv = layout.findViewById(R.id.custom_toast_message);
                            tv.setText("Somthing Wrong...");
                            Toast toast = new Toast(getApplicationContext());
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                            mDialog.dismiss();

                        } else {
                            mDialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDialog.dismiss();
                        // A body that is not JSON, such as an HTML error page, ends up here, and
                        // the parser's message is shown.
                        Toast.makeText(getApplicationContext(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            },

            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures hide the dialog and say so.
                    queue.stop();
                    mDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
                }
            }) {

        @Override
        protected Map<String, String> getParams() {

            // getParams supplies the POST body, which Volley form-encodes; the only field is
            // "Mobile".
            Map<String, String> params = new HashMap<String, String>();
            params.put("Mobile", mob);
            return params;
        }
    };
    queue.add(postRequest);
}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this screen, a fresh Login screen is started.
        Intent gotoLog = new Intent(this,Login.class);
        overridePendingTransition(0, 0);
        startActivity(gotoLog);
        finish();
    }
}

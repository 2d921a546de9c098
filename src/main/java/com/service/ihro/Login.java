/*
 * Handles sign-in: the login button posts the entered ID, password and device identifier with
 * Volley, and the JSON "status" picks one of three paths. On "success" the returned profile fields
 * are saved to the "Register Details" preferences. Then verifyCheck "1" opens MainActivity, and
 * "0" shows a full-screen document dialog whose KYC state UploadStatusCheck fills in from the
 * USER_ID and LOGIN_CODE just saved. On "NewDevice" an OTP dialog opens with a two-minute
 * countdown; its verify button re-sends the credentials with the code and repeats the same
 * save-and-route steps, and its resend link restarts the countdown and asks for a new code.
 */
package com.service.ihro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import in.aabhasjindal.otptextview.OTPListener;
import in.aabhasjindal.otptextview.OtpTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * Read once in onCreate, then sent as the "device" parameter by the login, verify and resend
     * requests and saved under ANDROID_ID after each successful sign-in.
     */
    String android_id;
    private EditText user_id, password;
    private TextView forget_password, sign;
    private Button login_btn;
    private String userType, selectedUserType;
    /**
     * u_id and log_code are refilled from preferences by UploadStatusCheck each time it runs, just
     * before its request.
     */
    private String u_id, pass, mob, log_code, amt;
    /**
     * Both success paths write the same seven keys to this file, so whichever path ran last
     * decides what later screens read.
     */
    SharedPreferences prefs_register;
    /**
     * These views live inside documentPage, not the activity layout. They are rebound each time
     * that dialog is built, and UploadStatusCheck's callback writes to them, so they must be bound
     * before it is called.
     */
    LinearLayout link_btn, link_btn2, link_btn3;
    TextView admstatus, title, title2, title3;
    private LinearLayout error_option;
    String fullkyc, doj;
    /**
     * Built anew on every verifyCheck "0" response; the field always points at the latest
     * instance, which the back-arrow listener dismisses.
     */
    Dialog documentPage;
    private OtpTextView otpTextView;
    private TextView resend_otp, coundown;
    Dialog otp_view;
    /**
     * Shared by both response handlers; each overwrites it before routing, so it reflects the most
     * recent server answer.
     */
    String NewDevice, verifyCheck;
    /**
     * Holds the last complete code reported by the OTP view; the verify request sends whatever it
     * holds at the moment of the click.
     */
    private String ViewOTP;
    private LinearLayout call_layer, whatsapp_section;
    /**
     * Kept as a field so timimeroption and onDestroy can cancel the running countdown.
     */
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The same per-device value is returned on each launch, which lets the server tell a known
        // device from a new one and answer "NewDevice".
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        prefs_register = getSharedPreferences("Register Details",
                Context.MODE_PRIVATE);
        user_id = findViewById(R.id.user_id);
        password = findViewById(R.id.password);
        login_btn = findViewById(R.id.login_btn);
        sign = findViewById(R.id.sign);
        forget_password = findViewById(R.id.forget_password);
        // finish() removes the login screen, so going back from ForgetPassword does not return
        // here; overridePendingTransition(0, 0) turns off the switch animation.
        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToRegister = new Intent(Login.this, ForgetPassword.class);
                startActivity(goToRegister);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These locals shadow the mob and pass fields; LoginData receives them as final
                // parameters, so the later OTP verify and resend requests reuse exactly what was
                // typed here.
                String mob = user_id.getText().toString();
                String pass = password.getText().toString();
                // Only a completely empty field is rejected; a field holding just spaces passes
                // and is sent as typed.
                if (mob.equals("") || pass.equals("")) {
                    LayoutInflater inflater = getLayoutInflater();
                    // The custom toast layout is inflated and given to Toast.setView, so the
                    // message uses this app's styling instead of the default toast.
                    View layout = inflater.inflate(R.layout.toast_massege,
                            findViewById(R.id.custom_toast_layout));
                    TextView text = layout.findViewById(R.id.custom_toast_message);
                    text.setText("Please,Input Required Field..");
                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } else {


                    LoginData(mob, pass);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background and then ends the process with System.exit(1), so back
        // never returns to an earlier activity and the next launch starts fresh.
        moveTaskToBack(true);
        System.exit(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown left running would keep updating this finished screen.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * Posts the credentials and routes on the answer. The progress dialog shown here is closed by
     * each finishing branch, but on "NewDevice" it stays open under the OTP dialog until that
     * dialog's back arrow or a verify result closes it.
     */
    private void LoginData(final String mob, final String pass) {
        final SimpleArcDialog mDialog = new SimpleArcDialog(this);
        mDialog.setConfiguration(new ArcConfiguration(this));
        mDialog.show();
        // A new queue is created for each login attempt and stopped by the finished-listener
        // below, so no queue outlives its one request.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Config.LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {
                            // Every getString below throws JSONException when its key is absent.
                            // The catch at the end then closes the progress dialog and shows the
                            // exception message, and nothing is saved unless all seven success
                            // fields are present.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {
                                // verifyCheck is stored into the field before the other keys are
                                // read, so it can already hold the new value when a later key is
                                // missing and the catch runs.
                                verifyCheck = jsonObject.getString("verifyCheck");
                                final String uplinerch = jsonObject.getString("uplineRecharge");
                                final String user_id = jsonObject.getString("userId");
                                final String login_code = jsonObject.getString("LoginCode");
                                final String user_type = jsonObject.getString("uType");
                                final String userName = jsonObject.getString("userName");
                                final String Name = jsonObject.getString("name");
                                // commit writes synchronously, so MainActivity, started just
                                // below, finds the new values; UploadStatusCheck also reads
                                // USER_ID and LOGIN_CODE back from here.
                                SharedPreferences.Editor editor = prefs_register.edit();
                                editor.putString("USER_ID", user_id);
                                editor.putString("LOGIN_CODE", login_code);
                                editor.putString("USER_TYPE", user_type);
                                editor.putString("USER_NAME", userName);
                                editor.putString("LOGIN_NAME", Name);
                                editor.putString("ANDROID_ID", android_id);
                                editor.putString("Upline Reharge", uplinerch);
                                editor.commit();
                                // The two checks are independent. A verifyCheck other than "1" or
                                // "0" matches neither, and the progress dialog stays up with no
                                // route taken.
                                if (verifyCheck.equals("1")) {
                                    Intent goToHome = new Intent(Login.this, MainActivity.class);
                                    startActivity(goToHome);
                                    overridePendingTransition(0, 0);
                                    finish();
                                    mDialog.dismiss();
                                }
                                if (verifyCheck.equals("0")) {
                                    // The document dialog is built from a layout inside a Dialog,
                                    // so the activity stays underneath, and finishing it from
                                    // link_btn also dismisses this screen.
                                    documentPage = new Dialog(Login.this, R.style.AppBaseTheme);
                                    documentPage.setContentView(R.layout.activity_document_upload);
                                    link_btn = documentPage.findViewById(R.id.link_btn);
                                    link_btn2 = documentPage.findViewById(R.id.link_btn2);
                                    link_btn3 = documentPage.findViewById(R.id.link_btn3);
                                    title = documentPage.findViewById(R.id.title);
                                    title2 = documentPage.findViewById(R.id.title2);
                                    title3 = documentPage.findViewById(R.id.title3);
                                    admstatus = documentPage.findViewById(R.id.admstatus);
                                    error_option = documentPage.findViewById(R.id.error_option);
                                    // Called only after the dialog's views are bound, because its
                                    // asynchronous callback writes to link_btn, title,
                                    // error_option and admstatus.
                                    UploadStatusCheck();
                                    link_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the KYC upload screen and finishes the login
                                            // screen, so the user signs in again afterwards.
                                            Intent intentLogin = new Intent(Login.this, UploadKYC.class);
                                            startActivity(intentLogin);
                                            overridePendingTransition(0, 0);
                                            finish();
                                        }
                                    });

                                    // With cancelling off, the system back key does not close the
                                    // dialog; only the back-arrow image below does, returning to
                                    // the filled-in login form.
                                    documentPage.setCancelable(false);
                                    documentPage.show();
                                    ImageView backpress = documentPage.findViewById(R.id.backpress);
                                    backpress.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            documentPage.dismiss();
                                        }
                                    });
                                    mDialog.dismiss();

                                }

                            } else if (status.equals("NewDevice")) {
                                // Safe to start before coundown and resend_otp are bound:
                                // CountDownTimer posts its first tick through a Handler, so onTick
                                // runs only after this callback returns and the two views have
                                // been assigned.
                                timimeroption();
                                otp_view = new Dialog(Login.this, R.style.AppBaseTheme);
                                otp_view.setContentView(R.layout.device_check_dialog);
                                ImageView backpress = otp_view.findViewById(R.id.backpress);
                                Button recharge_btn = otp_view.findViewById(R.id.recharge_btn2);
                                TextView view = otp_view.findViewById(R.id.view_mobile_number);
                                otpTextView = otp_view.findViewById(R.id.otp_view);
                                resend_otp = otp_view.findViewById(R.id.resend_otp);
                                coundown = otp_view.findViewById(R.id.coundown);

                                // Only completion matters; the finished code is stored in ViewOTP
                                // for the verify button to read.
                                otpTextView.setOtpListener(new OTPListener() {
                                    @Override
                                    public void onInteractionListener() {

                                    }

                                    @Override
                                    public void onOTPComplete(String otp) {
                                        ViewOTP = otp;
                                    }
                                });
                                // Closes both the OTP dialog and the progress dialog, leaving the
                                // login form for a new attempt; the countdown keeps running until
                                // the next timimeroption call or onDestroy.
                                backpress.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        otp_view.dismiss();
                                        mDialog.dismiss();
                                    }
                                });
                                recharge_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sends the same ID and password captured by LoginData,
                                        // plus the device and the entered code, with the same
                                        // parameter names as the Volley login body.
                                        AndroidNetworking.post(Config.VERIFY_DEVICE_OTP)
                                                .addBodyParameter("userId", mob)
                                                .addBodyParameter("Password", pass)
                                                .addBodyParameter("device", android_id)
                                                .addBodyParameter("otp", ViewOTP)
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .getAsJSONObject(new JSONObjectRequestListener() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {
                                                            String status = response.getString("status");
                                                            if (status.equals("success")) {
                                                                // Here user_id and password still name the
                                                                // activity's EditText fields, because the local
                                                                // String user_id only comes into scope on the next
                                                                // line; the form is cleared before the account is
                                                                // saved.
                                                                user_id.getText().clear();
                                                                password.getText().clear();
                                                                verifyCheck = response.getString("verifyCheck");
                                                                // From this declaration on, user_id is the server's
                                                                // user ID string, which shadows the EditText field.
                                                                String user_id = response.getString("userId");
                                                                String login_code = response.getString("LoginCode");
                                                                String user_type = response.getString("uType");
                                                                String userName = response.getString("userName");
                                                                String Name = response.getString("name");
                                                                String uplinerch = response.getString("uplineRecharge");
                                                                SharedPreferences.Editor editor = prefs_register.edit();
                                                                editor.putString("USER_ID", user_id);
                                                                editor.putString("LOGIN_CODE", login_code);
                                                                editor.putString("USER_TYPE", user_type);
                                                                editor.putString("USER_NAME", userName);
                                                                editor.putString("LOGIN_NAME", Name);
                                                                editor.putString("ANDROID_ID", android_id);
                                                                editor.putString("Upline Reharge", uplinerch);
                                                                // apply updates the in-memory values at once and
                                                                // writes to disk later, so the UploadStatusCheck
                                                                // call below still reads the new USER_ID and
                                                                // LOGIN_CODE.
                                                                editor.apply();
                                                                if (verifyCheck.equals("1")) {
                                                                    Intent goToHome = new Intent(Login.this, MainActivity.class);
                                                                    goToHome.putExtra("Verify Check", fullkyc);
                                                                    goToHome.putExtra("DOJ", doj);
                                                                    startActivity(goToHome);
                                                                    overridePendingTransition(0, 0);
                                                                    finish();
                                                                    mDialog.dismiss();
                                                                }
                                                                // Same document-dialog route as the direct login
                                                                // path. The OTP dialog is not dismissed on this
                                                                // path, so it stays underneath the new dialog.
                                                                if (verifyCheck.equals("0")) {
                                                                    documentPage = new Dialog(Login.this, R.style.AppBaseTheme);
                                                                    documentPage.setContentView(R.layout.activity_document_upload);
                                                                    link_btn = documentPage.findViewById(R.id.link_btn);
                                                                    link_btn2 = documentPage.findViewById(R.id.link_btn2);
                                                                    link_btn3 = documentPage.findViewById(R.id.link_btn3);
                                                                    title = documentPage.findViewById(R.id.title);
                                                                    title2 = documentPage.findViewById(R.id.title2);
                                                                    title3 = documentPage.findViewById(R.id.title3);
                                                                    admstatus = documentPage.findViewById(R.id.admstatus);
                                                                    error_option = documentPage.findViewById(R.id.error_option);
                                                                    UploadStatusCheck();
                                                                    link_btn.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            Intent intentLogin = new Intent(Login.this, UploadKYC.class);
                                                                            startActivity(intentLogin);
                                                                            overridePendingTransition(0, 0);
                                                                            finish();
                                                                        }
                                                                    });

                                                                    documentPage.setCancelable(false);
                                                                    documentPage.show();
                                                                    ImageView backpress = documentPage.findViewById(R.id.backpress);
                                                                    backpress.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            documentPage.dismiss();
                                                                        }
                                                                    });
                                                                    mDialog.dismiss();

                                                                }
                                                            } else {
                                                                // A non-success status closes the OTP dialog and the
                                                                // login progress under it, and shows the server's
                                                                // statusMsg. Getting a new code then needs a fresh
                                                                // login attempt.
                                                                otp_view.dismiss();
                                                                mDialog.dismiss();
                                                                String stsMag = response.getString("statusMsg");
                                                                Toast.makeText(Login.this, stsMag, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            // A malformed reply closes only the progress dialog;
                                                            // the OTP dialog stays, so the user can press verify
                                                            // again.
                                                            e.printStackTrace();
                                                            mDialog.dismiss();
                                                            Toast.makeText(Login.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    // The OTP dialog stays open, so the user can verify again.
                                                    @Override
                                                    public void onError(ANError error) {
                                                        mDialog.dismiss();
                                                        Toast.makeText(Login.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                });
                                resend_otp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Restarts the countdown before the request, so the resend
                                        // link hides on the first tick and cannot be pressed again
                                        // for two minutes.
                                        timimeroption();
                                        // Asks for a new code using the captured credentials and
                                        // device; unlike verify, no otp parameter is sent.
                                        AndroidNetworking.post(Config.NEW_VERIFYOTP_DEVICE)
                                                .addBodyParameter("userId", mob)
                                                .addBodyParameter("Password", pass)
                                                .addBodyParameter("device", android_id)
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .getAsJSONObject(new JSONObjectRequestListener() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        try {
                                                            String status = response.getString("status");
                                                            // Both outcomes show the server's statusMsg; a reply
                                                            // without that key only logs the stack trace.
                                                            if (status.equals("success")) {
                                                                String stsMag = response.getString("statusMsg");
                                                                Toast.makeText(Login.this, stsMag, Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                String stsMag = response.getString("statusMsg");
                                                                Toast.makeText(Login.this, stsMag, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ANError error) {

                                                    }
                                                });

                                    }
                                });
                                // Shown only after every listener is attached, while the progress
                                // dialog stays open beneath it.
                                otp_view.show();
                            } else {
                                // Any status other than "success" or "NewDevice" closes the
                                // progress dialog and shows the custom toast layout as inflated,
                                // with no message text set here.
                                mDialog.dismiss();
                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.toast_massege,
                                        findViewById(R.id.custom_toast_layout));
                                Toast toast = new Toast(getApplicationContext());
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(layout);
                                toast.show();

                            }
                        } catch (JSONException e) {
                            // Covers a body that is not JSON or lacks a required key; the
                            // exception text is shown to the user.
                            e.printStackTrace();
                            mDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error closes the progress dialog and says so.
                mDialog.dismiss();
                Toast.makeText(Login.this, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", mob);
                params.put("Password", pass);
                params.put("device", android_id);
                return params;
            }
        };
        queue.add(postRequest);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Clears the whole Volley cache once a request finishes, so a later login cannot
                // be served a cached response. The listener is added after queue.add, but it still
                // fires because the network call completes asynchronously. A fresh queue is built
                // on every call, so this clears only that queue's cache, then stops its threads.
                queue.getCache().clear();
                queue.stop();
            }
        });


    }

    // Two-minute countdown; the resend option is shown only once it runs out.
    private void timimeroption() {
        // 120000 ms total with one tick per 1000 ms. At 95000 ms left the label reads 00:01:35.
        // The hour part is always 00 for this length, but the format keeps three fields to match
        // "00:00:00" in onFinish. A countdown still running from an earlier dialog is cancelled,
        // so only the newest one shows the resend option.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The "00" pattern pads single digits, so 5 seconds prints as "05" and each field
                // is always two characters.
                DecimalFormat f = new DecimalFormat("00");
                long hour = (millisUntilFinished / 3600000) % 24;
                // For 61000 ms left, min is 61000 / 60000 = 1 and sec is (61000 / 1000) % 60 = 1,
                // giving 00:01:01.
                long min = (millisUntilFinished / 60000) % 60;
                long sec = (millisUntilFinished / 1000) % 60;
                coundown.setText(f.format(hour) + ":" + f.format(min) + ":" + f.format(sec));
                // Hidden again on every tick, so a restarted countdown hides a link that an
                // earlier onFinish made visible.
                resend_otp.setVisibility(View.GONE);

            }

            @Override
            public void onFinish() {
                coundown.setText("00:00:00");
                // Shown only here, once the full two minutes have run out without a newer
                // countdown replacing this one.
                resend_otp.setVisibility(View.VISIBLE);


            }
        }.start();
    }

    /**
     * Reads the saved user ID and login code, posts them, and fills in the document dialog from
     * the reply. The request is asynchronous, so the dialog first shows its layout as inflated and
     * changes when the response arrives; a missing field or failed request leaves it unchanged.
     */
    private void UploadStatusCheck() {
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");
        AndroidNetworking.post(Config.UPLOAD_KYC_STATUS_CHECK)
                .addBodyParameter("UserId", u_id)
                .addBodyParameter("LoginCode", log_code)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equals("success")) {
                                String kycStatus = response.getString("kycStatus");
                                String kycremark = response.getString("kycRemarks");
                                // Only four exact status strings are handled. "On process" and
                                // "Success" hide the upload link and error area, while "Not
                                // Uploaded" and "Failed" show them. Any other value leaves the
                                // views as inflated, and admstatus gets the remark only on
                                // "Failed".
                                if (kycStatus.equals("On process")) {
                                    link_btn.setVisibility(View.GONE);
                                    title.setText(kycStatus);
                                    error_option.setVisibility(View.GONE);
                                }
                                if (kycStatus.equals("Success")) {
                                    link_btn.setVisibility(View.GONE);
                                    title.setText(kycStatus);
                                    error_option.setVisibility(View.GONE);
                                }
                                if (kycStatus.equals("Not Uploaded")) {
                                    link_btn.setVisibility(View.VISIBLE);
                                    title.setText(kycStatus);
                                    error_option.setVisibility(View.VISIBLE);
                                }
                                if (kycStatus.equals("Failed")) {
                                    link_btn.setVisibility(View.VISIBLE);
                                    title.setText(kycStatus);
                                    error_option.setVisibility(View.VISIBLE);
                                    admstatus.setText(kycremark);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                    }
                });

    }

}

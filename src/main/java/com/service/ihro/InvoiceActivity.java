/*
 * Shows a recharge receipt built from intent extras, fills a seller-profile block from a profile
 * request, and lets the user share a screenshot of the screen. onCreate reads the stored user id
 * and login code from the "Register Details" preferences, writes each extra into its labelled
 * TextView, and starts getProfile, whose callback later fills the five profile views held as
 * fields. The share button leads to takeScreenShot, which renders the window's decor view to a
 * JPEG in app-specific external storage and hands the file to shareScreenShot for a system
 * chooser.
 */
package com.service.ihro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends AppCompatActivity {
    /**
     * Supplies USER_ID and LOGIN_CODE; both default to an empty string when absent, so the profile
     * request is still sent, with empty values.
     */
    SharedPreferences prefs_register;
    SharedPreferences prefs_profile;

    /**
     * Assigned in onCreate before getProfile is called, so the asynchronous callback writes into
     * views that already exist.
     */
    private TextView name_profile, name_business, name_email, name_address, name_pin;

    String Operator, transactionid, oprId, OprName, recAmt, recDate, rechargeStatus, uplinerecharge,
            profilename, profilebusiness, profileemail, profilemobile, profileaddress;
    String transactionId,u_id,log_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        prefs_register = getSharedPreferences("Register Details", MODE_PRIVATE);
        prefs_profile = getSharedPreferences("Profile Details", MODE_PRIVATE);

        u_id = prefs_register.getString("USER_ID","");
        log_code = prefs_register.getString("LOGIN_CODE","");

        // getStringExtra returns null for a missing key, and the string concatenation below then
        // shows the word null in that label.
        Intent getInvData = getIntent();
        Operator = getInvData.getStringExtra("Operator");
        transactionId = getInvData.getStringExtra("Transaction Id");
        oprId = getInvData.getStringExtra("Operator ID");
        OprName = getInvData.getStringExtra("Operator Number");
        recAmt = getInvData.getStringExtra("Recharge Amount");
        recDate = getInvData.getStringExtra("Recharge Date");
        rechargeStatus = getInvData.getStringExtra("Status");


        final TextView oprerator = findViewById(R.id.oprerator);
        final TextView transaction_id = findViewById(R.id.transaction_id);
        final TextView op_id = findViewById(R.id.op_id);
        final TextView op_nmae = findViewById(R.id.op_nmae);
        final TextView rec_amt = findViewById(R.id.rec_amt);
        final TextView rech_date_time = findViewById(R.id.rech_date_time);
        final TextView admin_status = findViewById(R.id.admin_status);

        final Button final_print_btn = findViewById(R.id.final_print_btn);
        final Button final_share_btn = findViewById(R.id.final_share_btn);


        name_profile = findViewById(R.id.name_profile);
        name_business = findViewById(R.id.name_business);
        name_email = findViewById(R.id.name_email);
        name_address = findViewById(R.id.name_address);
        name_pin = findViewById(R.id.name_pin);


        oprerator.setText("Operator: " + Operator);
        transaction_id.setText("Transaction Id : " + transactionId);
        op_id.setText("Operator ID :" + oprId);
        op_nmae.setText("Operator Number : " + OprName);
        // The currency symbol comes from string resources and sits before the amount with one
        // space, e.g. symbol S and amount 50 give "Recharge Amount : S 50".
        rec_amt.setText("Recharge Amount : " + getResources().getString(R.string.currency)+" "+recAmt);
        rech_date_time.setText("Recharge Date : " + recDate);
        admin_status.setText("Status :" + rechargeStatus);

        // The request is asynchronous, so the profile views keep their layout values until a
        // successful reply arrives.
        getProfile(u_id,log_code);

        // take screenShot of screen
        final_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_print_btn.setVisibility(View.GONE);
                takeScreenShot(getWindow().getDecorView());
            }
        });


    }


    /**
     * Posts the credentials as form fields to Config.VIEW_PROFILE and expects a JSON object back.
     * Only a status of "success" updates the views; any other status, a missing key
     * (JSONException, logged) or a network error leaves them unchanged.
     */
    private void getProfile(String user_id,String login_code) {
        AndroidNetworking.post(Config.VIEW_PROFILE)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String status = response.getString("status");
                            if (status.equals("success")) {

                                String name = response.getString("YourName");
                                String businessName = response.getString("BusinessName");
                                String mobnumber = response.getString("MobileNumber");
                                String email = response.getString("Email");

                                String address = response.getString("Address");
                                String statename = response.getString("State");
                                String cityname = response.getString("City");
                                String pin = response.getString("PIN");
                                // Joins the parts one per line with state before city, e.g.
                                // address A, state S, city C and PIN 123456 give four lines: "A,",
                                // "S,", "C,", "Pin 123456".
                                String fulladdress= address+",\n"+statename+",\n"+cityname+",\nPin "+pin;

                                name_profile.setText(name);
                                name_business.setText(businessName);
                                name_email.setText(email);
                                name_address.setText(fulladdress);
                                // The view named name_pin receives the mobile number; the PIN
                                // appears only inside the address text.
                                name_pin.setText(mobnumber);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    /**
     * Renders the view through its drawing cache, writes the bitmap as a JPEG at quality 90 under
     * the app's external Pictures/FilShare directory, then passes the file on for sharing. An
     * IOException from opening or writing the file is logged and shown in a long toast.
     */
    private void takeScreenShot(View v) {
        Date now = new Date();
        // HH is the 24-hour clock, so captures made twelve hours apart get different names.
        CharSequence fileName = DateFormat.format("MM-dd-yyyy_HH:mm:ss", now);
        try {
            File mainDir = new File(this.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "FilShare");

            // mkdir creates only this last directory level and its result is not checked, so a
            // failure surfaces when the output stream is opened.
            if (!mainDir.exists()) {
                mainDir.mkdir();
            }

            // Two captures within the same second produce the same path, and the later one
            // overwrites the earlier file.
            String path = mainDir + "/invoice-" + fileName + ".jpeg";

            v.setDrawingCacheEnabled(true);

            // createBitmap copies the cache, so the bitmap stays valid after the next line
            // disables the cache.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File imageFile = new File(path);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 90;
            // The bytes are JPEG, as the name says. The stream is closed even if writing fails.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            shareScreenShot(imageFile);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps the file in a content URI from the FileProvider authority so a receiving app can read
     * it, then offers an ACTION_SEND chooser carrying the image and a line of text.
     */
    private void shareScreenShot(File imageFile) {
        Uri uri = FileProvider.getUriForFile(
                this,
                "com.service.ihro.fileprovider",
                imageFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");


        intent.putExtra(Intent.EXTRA_TEXT, "This is Sample App to take ScreenShot");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, "Share With"));
        } catch (ActivityNotFoundException e) {
            // When no activity can handle the chooser, a short toast is shown instead of letting
            // the exception escape the click handler.
            Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }



}

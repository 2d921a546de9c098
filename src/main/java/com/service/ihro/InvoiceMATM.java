/*
 * Shows a micro-ATM transaction receipt from intent extras, fills a profile block from a server
 * request, and offers two actions: sharing a JPEG screenshot of the screen and downloading a PDF
 * receipt through the system DownloadManager. onCreate requests storage permissions, reads the
 * user id, login code and user name from "Register Details", labels each extra, wires both buttons
 * and only then starts getProfile. The share path hides both buttons, captures the decor view in
 * takeScreenShot and passes the saved file to shareScreenShot. The print path shows a
 * non-cancelable dialog for three seconds, then enqueues a download whose URL carries the stored
 * user name and the transaction id.
 */
package com.service.ihro;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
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

public class InvoiceMATM extends AppCompatActivity {

    SharedPreferences prefs_register;
    SharedPreferences prefs_profile;
    /**
     * Filled from USER_NAME in onCreate and sent as the userName query value of the PDF download;
     * stays empty if the preference is absent.
     */
    private String user_nam = "";
    private String aeps_print_type = "";
    private TextView name_profile, name_business, name_email, name_address, name_pin;

    String profilename, profilebusiness, profileemail, profilemobile, profileaddress;
    String Aadhar, oprId, OprName, recAmt, recDate, rechargeStatus, uplinerecharge;
    String transactionId, u_id, log_code,aeps_print,transactiontype,Operator;
    String transactionid,now_amtAc,card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_matm);

        // The permission request is asynchronous with request code 0; onCreate carries on without
        // waiting for the user's answer.
        ActivityCompat.requestPermissions(InvoiceMATM.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        // Builds a VM policy with no detections enabled and installs it as the process-wide
        // StrictMode policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        prefs_register = getSharedPreferences("Register Details", MODE_PRIVATE);
        prefs_profile = getSharedPreferences("Profile Details", MODE_PRIVATE);

        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");
        user_nam = prefs_register.getString("USER_NAME", "");

        Intent getInvData = getIntent();
        transactionId = getInvData.getStringExtra("Transaction Id");
        transactiontype = getInvData.getStringExtra("Transaction type");
        now_amtAc = getInvData.getStringExtra("Actual Amount");
        recAmt = getInvData.getStringExtra("Recharge Amount");
        recDate = getInvData.getStringExtra("Recharge Date");
        rechargeStatus = getInvData.getStringExtra("Status");
        // Reads the same "Transaction Id" extra as transactionId; this copy is the value sent as
        // txnNo for the PDF download.
        aeps_print = getInvData.getStringExtra("Transaction Id");
        card = getInvData.getStringExtra("Card");


        final TextView oprerator = findViewById(R.id.td_type);
        final TextView transaction_id = findViewById(R.id.transaction_id);
        final TextView td_amt = findViewById(R.id.td_amt);
        final TextView now_amt = findViewById(R.id.now_amt);
        final TextView card_num = findViewById(R.id.card_num);
        final TextView rech_date_time = findViewById(R.id.rech_date_time);
        final TextView admin_status = findViewById(R.id.admin_status);


        final Button final_print_btn = findViewById(R.id.final_print_btn);
        final Button final_share_btn = findViewById(R.id.final_share_btn);


        oprerator.setText("Transaction Type:" + transactiontype);
        transaction_id.setText("Transaction Id : " + transactionId);
        // The currency symbol from string resources precedes the amount with one space, e.g.
        // symbol S and amount 500 give "Transaction Amount : S 500".
        td_amt.setText("Transaction Amount : " + getResources().getString(R.string.currency) + " " + recAmt);
        now_amt.setText("Balance ActualAmount:"+now_amtAc);
        card_num.setText("Card Number:"+card);
        rech_date_time.setText("Date : " + recDate);
        admin_status.setText("Status :" + rechargeStatus);


        name_profile = findViewById(R.id.name_profile);
        name_business = findViewById(R.id.name_business);
        name_email = findViewById(R.id.name_email);
        name_address = findViewById(R.id.name_address);
        name_pin = findViewById(R.id.name_pin);


        // take screenShot of screen
        final_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are hidden before capture and shown again after it.
                final_print_btn.setVisibility(View.GONE);
                final_share_btn.setVisibility(View.GONE);
                takeScreenShot(getWindow().getDecorView());
                final_print_btn.setVisibility(View.VISIBLE);
                final_share_btn.setVisibility(View.VISIBLE);
            }
        });

        // download the invoice PDF after a short progress dialog
        final_print_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on each click; setCancelable(false) keeps back presses
                // from closing it, so only the cancel call in the delayed runnable dismisses it.
                final ProgressDialog progress = new ProgressDialog(InvoiceMATM.this);
                progress.setTitle("Downloading");
                progress.setMessage("Please wait Downloading File.....");
                progress.setCancelable(false);

                progress.show();

                final Runnable progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        progress.cancel();

                        // Uri.encode percent-escapes the user name and transaction id so spaces or
                        // an ampersand inside them cannot split the query, e.g. a name "A B" is
                        // sent as A%20B.
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(Config.BASE_URL+"microatm-pp?userName="+Uri.encode(user_nam)+"&txnNo="+Uri.encode(aeps_print)));
                        // The check passes on API 11 and above; the download notification stays
                        // visible after completion.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }


                        // Every download uses the fixed file name microatm_invoice.pdf in the
                        // shared Downloads directory.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "microatm_invoice.pdf");

                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // enqueue returns at once with an id that is not kept, so progress and
                        // completion are reported only through the system notification.
                        downloadManager.enqueue(request);
                    }
                };

                // A Handler created this way binds to the looper of the calling UI thread, so the
                // runnable runs on that thread after 3000 ms.
                Handler pdfConversionHandler = new Handler();
                pdfConversionHandler.postDelayed(progressRunnable, 3000);
            }
        });


        // Called after the profile views are looked up, so the response callback never writes into
        // an unassigned field.
        getProfile(u_id, log_code);


    }


    /**
     * Sends the stored credentials as form fields to Config.VIEW_PROFILE; a reply whose status is
     * "success" fills the profile views, while any other status, a missing key (logged
     * JSONException) or a network error leaves them as laid out.
     */
    private void getProfile(String user_id, String login_code) {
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
                                // Builds a four-line address with state before city, e.g. address
                                // A, state S, city C and PIN 123456 give "A,", "S,", "C,", "Pin
                                // 123456".
                                String fulladdress = address + ",\n" + statename + ",\n" + cityname + ",\nPin " + pin;

                                name_profile.setText(name);
                                name_business.setText(businessName);
                                name_email.setText(email);
                                name_address.setText(fulladdress);
                                // name_pin shows the mobile number; the PIN is shown only as the
                                // last line of the address.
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
     * Captures the view through its drawing cache, saves it under the app's external
     * Pictures/FilShare directory, and hands the saved file to shareScreenShot. Captures in the
     * same second share a path, so the later one overwrites the earlier. An IOException is logged
     * and shown in a long toast.
     */
    private void takeScreenShot(View v) {
        Date now = new Date();
        CharSequence fileName = DateFormat.format("MM-dd-yyyy_HH:mm:ss", now);
        try {
            File mainDir = new File(this.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "FilShare");

            // mkdir creates only the final directory level; if it fails, the error appears when
            // the output stream is opened below.
            if (!mainDir.exists()) {
                mainDir.mkdir();
            }

            // The name ends in .jpeg, and the content written below is JPEG. The 24-hour
            // timestamp keeps names from repeating within a day.
            String path = mainDir + "/invoiceAeps-" + fileName + ".jpeg";

            v.setDrawingCacheEnabled(true);

            // The cache is copied into a new bitmap, so it stays usable after the cache is turned
            // off on the next line.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File imageFile = new File(path);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 90;
            // The stream is closed even if writing fails.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            // Reached only after the stream closed without an exception, so the file handed on has
            // been fully written.
            shareScreenShot(imageFile);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void shareScreenShot(File imageFile) {
        // The authority must match the provider declared in this app's manifest, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                this,
                "com.service.ihro.fileprovider",
                imageFile);
        // Unlike the recharge receipt's share intent, this one carries no EXTRA_TEXT; only the
        // image stream is attached.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");


        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, "Share With"));
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the chooser, instead of letting the exception
            // escape the click handler.
            Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows a receipt for an AEPS transaction and lets the user share or download it. onCreate reads
 * the session user id, login code and user name from the "Register Details" preferences and fills
 * the receipt rows from intent extras. It then calls getProfile, which POSTs to
 * Config.VIEW_PROFILE and fills the header views when the reply arrives. The share button captures
 * the window into a JPEG through takeScreenShot, which hands it to shareScreenShot as a
 * FileProvider URI. The print button picks a server receipt URL from the "AEPSType" extra and,
 * after a fixed three-second dialog, queues it with the system DownloadManager.
 */
package com.service.ihro;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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

public class InvoiceAEPS extends AppCompatActivity {

    SharedPreferences prefs_profile;
    SharedPreferences prefs_register;
    String u_id, uplinerecharge,oprId,log_code,transactionid,transactiontype;
    /**
     * Starts as "", but onCreate overwrites it with getStringExtra, which yields null when the
     * intent has no "RRN" extra; the layout choice below tests for that null.
     */
    private String RRN = "";
    String Aadhar,recAmt,now_amtAc;
    String recDate, rechargeStatus,transactionId,Operator;
    String aeps_print;
    private TextView name_profile, name_business, name_email, name_address, name_pin ,td_rrn;
    /**
     * Filled from the "USER_NAME" preference and sent as userName in every download URL.
     */
    private String user_nam = "";
    String profilename;
    String profilebusiness;
    /**
     * Set from the "AEPSType" extra in onCreate; the print button compares it with four fixed type
     * names.
     */
    private String aeps_print_type = "";
    String profilemobile;
    String profileemail;
    String profileaddress;
    String OprName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_a_e_p_s);
        // Asks for storage access with request code 0 as the screen opens; the downloads below
        // write to the public Downloads folder.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        prefs_register = getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        prefs_profile = getSharedPreferences("Profile Details",Context.MODE_PRIVATE );

        // Missing preference keys read as "", so a missing session yields empty credentials and
        // user name rather than null.
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");
        user_nam = prefs_register.getString("USER_NAME", "");

        Intent getInvData = getIntent();
        Operator = getInvData.getStringExtra("Operator");
        transactionId = getInvData.getStringExtra("Transaction Id");
        transactiontype = getInvData.getStringExtra("Transaction type");



        Aadhar = getInvData.getStringExtra("Aadhar");
        now_amtAc = getInvData.getStringExtra("Actual Amount");
        recAmt = getInvData.getStringExtra("Recharge Amount");
        recDate = getInvData.getStringExtra("Recharge Date");
        rechargeStatus = getInvData.getStringExtra("Status");
        // Reads the same "Transaction Id" extra as transactionId; this copy becomes the txnNo
        // parameter of the download URLs.
        aeps_print = getInvData.getStringExtra("Transaction Id");
        aeps_print_type = getInvData.getStringExtra("AEPSType");
        RRN = getInvData.getStringExtra("RRN");


        TextView oprerator=findViewById(R.id.td_type);
        TextView td_rrn=findViewById(R.id.td_rrn);
        TextView transaction_id = findViewById(R.id.transaction_id);
        TextView td_amt = findViewById(R.id.td_amt);
        TextView adhar_no = findViewById(R.id.adhar_no);
        TextView now_amt = findViewById(R.id.now_amt);
        TextView rech_date_time = findViewById(R.id.rech_date_time);
        TextView admin_status = findViewById(R.id.admin_status);
        final Button final_print_btn = findViewById(R.id.final_print_btn);
        Button final_share_btn = findViewById(R.id.final_share_btn);

        // Layout choice depends on which extras are present. With no RRN, show the transaction id
        // and balance. With an RRN but no balance, show the transaction id and RRN. With both, show
        // all three.
        if (RRN == null) {
            td_rrn.setVisibility(View.GONE);
            now_amt.setVisibility(View.VISIBLE);
            // String concatenation prints an absent extra as "null", so a missing "Transaction
            // type" with operator "AEPS" shows as "Service: AEPS(null)".
            oprerator.setText("Service: " + Operator + "(" + transactiontype + ")");
            transaction_id.setText("Transaction Id : " + transactionId);
            adhar_no.setText("Aadhar Number :" + Aadhar);
            now_amt.setText("Balance ActualAmount:" + now_amtAc);
            // The currency symbol comes from resources, giving text such as "Transaction Amount :
            // <symbol> 500" for a "Recharge Amount" of "500".
            td_amt.setText("Transaction Amount : " + getResources().getString(R.string.currency) + " " + recAmt);
            rech_date_time.setText("Date : " + recDate);
            admin_status.setText("Status :" + rechargeStatus);

        }
        else {

            // An RRN is present here; the balance row is dropped only when "Actual Amount" is
            // absent.
            if (now_amtAc == null) {
                now_amt.setVisibility(View.GONE);
                td_rrn.setVisibility(View.VISIBLE);
                oprerator.setText("Service: " + Operator + "(" + transactiontype + ")");
                transaction_id.setText("Transaction Id : " + transactionId);
                td_rrn.setText("RRN No : " + RRN);
                adhar_no.setText("Aadhar Number :" + Aadhar);
                td_amt.setText("Transaction Amount : " + getResources().getString(R.string.currency) + " " + recAmt);
                rech_date_time.setText("Date : " + recDate);
                admin_status.setText("Status :" + rechargeStatus);
            }
            else {
                now_amt.setVisibility(View.VISIBLE);
                td_rrn.setVisibility(View.VISIBLE);
                oprerator.setText("Service: " + Operator + "(" + transactiontype + ")");
                transaction_id.setText("Transaction Id : " + transactionId);
                td_rrn.setText("RRN No : " + RRN);
                adhar_no.setText("Aadhar Number :" + Aadhar);
                now_amt.setText("Balance ActualAmount:" + now_amtAc);
                td_amt.setText("Transaction Amount : " + getResources().getString(R.string.currency) + " " + recAmt);
                rech_date_time.setText("Date : " + recDate);
                admin_status.setText("Status :" + rechargeStatus);
            }
        }


        // These header views are looked up before getProfile runs so its reply can write to them;
        // they keep their layout text until then.
        name_profile = findViewById(R.id.name_profile);
        name_business = findViewById(R.id.name_business);
        name_email = findViewById(R.id.name_email);
        name_address = findViewById(R.id.name_address);
        name_pin = findViewById(R.id.name_pin);

        // Returns at once; the profile arrives later on the listener.
        getProfile(u_id, log_code);

        final_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The print button is hidden so it doesn't appear in the shared screenshot, and
                // shown again once the screenshot is taken.
                final_print_btn.setVisibility(View.GONE);
                // Captures the whole window through its decor view, then writes and shares the
                // image before the print button is made visible again.
                takeScreenShot(getWindow().getDecorView());
                final_print_btn.setVisibility(View.VISIBLE);
            }
        });

        final_print_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each branch repeats the same flow with a different URL and file name; a type
                // outside these four does nothing on click.
                if (aeps_print_type.equals("BALANCEINFO")) {
                    // The dialog is not tied to download progress: the user cannot cancel it, and
                    // the Runnable closes it after a fixed delay.
                    final ProgressDialog progress = new ProgressDialog(InvoiceAEPS.this);

                    progress.setTitle("Downloading");
                    progress.setMessage("Please wait Downloading File.....");
                    progress.setCancelable(false);
                    progress.show();
                    Runnable progressRunnable = new Runnable() {

                        @Override
                        public void run() {
                            progress.cancel();
                            // Values are appended as they are, without URL encoding; for user
                            // "abc" and transaction "T1" the request is BASE_URL +
                            // "withdrawal-balanceinfo-pp?userName=abc&txnNo=T1".
                            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(Config.BASE_URL+"withdrawal-balanceinfo-pp?userName=" + user_nam + "&txnNo=" + aeps_print));

                            // The media-scan and visible-notification settings apply only from API
                            // 11 on; the notification shows progress while the system downloads.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                r.allowScanningByMediaScanner();
                                r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            }
                            // Saved in the shared Downloads folder under the fixed name
                            // balance.pdf.
                            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "balance.pdf");

                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            // enqueue hands the transfer to the system service and returns its id,
                            // which is not kept, so this screen never learns when the download
                            // ends.
                            dm.enqueue(r);
                        }
                    };

                    // A Handler created with no Looper binds to the current thread's Looper, here
                    // the main thread running the click, so the Runnable runs there after 3000 ms.
                    Handler pdCanceller = new Handler();
                    pdCanceller.postDelayed(progressRunnable, 3000);

                } else if (aeps_print_type.equals("WITHDRAWAL")) {
                    final ProgressDialog progress = new ProgressDialog(InvoiceAEPS.this);
                    progress.setTitle("Downloading");
                    progress.setMessage("Please wait Downloading File.....");
                    progress.setCancelable(false);

                    progress.show();
                    Runnable progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            progress.cancel();
                            // WITHDRAWAL asks the same endpoint as BALANCEINFO with the same
                            // parameters; only the saved name, withdrawal.pdf, differs.
                            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(Config.BASE_URL+"withdrawal-balanceinfo-pp?userName=" + user_nam + "&txnNo=" + aeps_print));

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                r.allowScanningByMediaScanner();
                                r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            }
                            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "withdrawal.pdf");

                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(r);
                        }
                    };
                    Handler pdCanceller = new Handler();
                    pdCanceller.postDelayed(progressRunnable, 3000);

                } else if (aeps_print_type.equals("MINISTATEMENT")) {
                    final ProgressDialog progress = new ProgressDialog(InvoiceAEPS.this);
                    progress.setTitle("Downloading");
                    progress.setMessage("Please wait Downloading File.....");
                    progress.setCancelable(false);

                    progress.show();
                    Runnable progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            progress.cancel();
                            // MINISTATEMENT uses the ministatement-pp endpoint with the same
                            // userName and txnNo parameters.
                            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(Config.BASE_URL+"ministatement-pp?userName=" + user_nam + "&txnNo=" + aeps_print));

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                r.allowScanningByMediaScanner();
                                r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            }
                            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ministatement.pdf");

                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(r);
                        }
                    };

                    Handler pdCanceller = new Handler();
                    pdCanceller.postDelayed(progressRunnable,3000);

                } else if (aeps_print_type.equals("AADHARPAY")) {
                    final ProgressDialog progress = new ProgressDialog(InvoiceAEPS.this);
                    progress.setTitle("Downloading");
                    progress.setMessage("Please wait Downloading File.....");
                    progress.setCancelable(false);

                    progress.show();
                    Runnable progressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            progress.cancel();
                            // AADHARPAY adds a .php suffix and puts txnNo first, e.g. BASE_URL +
                            // "withdrawal-balanceinfo-pp.php?txnNo=T1&userName=abc".
                            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(Config.BASE_URL+"withdrawal-balanceinfo-pp.php?txnNo=" + aeps_print + "&userName=" + user_nam));

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                r.allowScanningByMediaScanner();
                                r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            }
                            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "aadharpay.pdf");

                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(r);
                        }
                    };
                    Handler pdCanceller = new Handler();
                    pdCanceller.postDelayed(progressRunnable, 3000);

                }
            }
        });

    }

    /**
     * Sends the session credentials as form fields "UserId" and "LoginCode" at high priority; the
     * listener, not this method, updates the header views when the JSON reply arrives.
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
                            // Any status other than "success" leaves the header fields empty.
                            if (response.getString("status").equals("success")) {

                                // All eight values are read before any view is set, so a missing
                                // key throws before the header changes and no field is
                                // half-filled.
                                String name = response.getString("YourName");
                                String businessName = response.getString("BusinessName");
                                String mobnumber = response.getString("MobileNumber");
                                String email = response.getString("Email");
                                String address = response.getString("Address");
                                String state = response.getString("State");
                                String city = response.getString("City");
                                String pin = response.getString("PIN");

                                // Joins the parts with commas and line breaks, with state before
                                // city: address "A", state "S", city "C" and pin "1" give
                                // "A,\nS,\nC,\nPin 1".
                                String profileAddress = address + ",\n" + state + ",\n" + city + ",\nPin " + pin;

                                name_profile.setText(name);
                                name_business.setText(businessName);
                                name_email.setText(email);
                                name_address.setText(profileAddress);
                                // The view named name_pin shows the mobile number; the pin appears
                                // only inside the address text.
                                name_pin.setText(mobnumber);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request leaves the header as it was and shows nothing.
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }
    /**
     * Renders the given view into a bitmap, writes it as a timestamped JPEG in the app's external
     * Pictures/FilShare folder, and passes the file to shareScreenShot; an IOException is shown as
     * a toast instead.
     */
    private void takeScreenShot(View v) {

        Date now = new Date();
        // Uses HH, the 24-hour clock, so shots taken 12 hours apart get different names. The
        // colons end up in the file name.
        CharSequence date = DateFormat.format("MM-dd-yyyy_HH:mm:ss", now);

        try {
            // getExternalFilesDir is the app-specific external folder, which the app can reach
            // without a storage permission on Android 4.4 and up.
            File mainDir = new File(this.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "FilShare");
            if (!mainDir.exists()) {
                // mkdir creates only the FilShare level, inside the Pictures folder returned
                // above.
                mainDir.mkdir();
            }

            // mainDir is turned into its path string here, giving names like
            // .../FilShare/invoiceAeps-MM-dd-yyyy_HH:mm:ss.jpeg.
            String path = mainDir + "/invoiceAeps-" + date + ".jpeg";
            v.setDrawingCacheEnabled(true);
            // The drawing cache holds the view as it was last drawn; the bitmap is taken from it
            // while it is enabled, and the cache is switched off right after.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            File imageFile = new File(path);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 90;
            // The file is named .jpeg and the data is JPEG at quality 90. The stream is closed even
            // if writing fails.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            // Sharing starts only after the stream is closed, so the receiving app sees the whole
            // file.
            shareScreenShot(imageFile);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }
    private void shareScreenShot(File imageFile) {

        // The authority must equal that of a FileProvider declared for the app whose paths cover
        // FilShare; otherwise getUriForFile throws IllegalArgumentException, which this method
        // does not catch.
        Uri uri = FileProvider.getUriForFile(
                this,
                "com.service.ihro.fileprovider",
                imageFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            startActivity(Intent.createChooser(intent, "Share With"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }
}

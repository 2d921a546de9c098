/*
 * Lets a signed-in agent pick one file with the system picker and send it to the KYC endpoint. The
 * pick button starts ACTION_GET_CONTENT. onActivityResult keeps the returned Uri and shows its
 * last path segment. Once a Uri is held, the upload button calls upload. upload reads the whole
 * file into memory, Base64-encodes it and posts it as form fields alongside the stored session
 * values. A progress dialog covers the screen from the post until either callback dismisses it.
 */
package com.service.ihro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KYC upload, opened from the document dialog of Login. The agent picks one document, which is
 * sent with the stored UserId and LoginCode; the reply's statusMsg is shown, and after a
 * successful upload the agent is back at Login.
 */
public class UploadKYC extends AppCompatActivity {
    /**
     * Checked in onActivityResult to tell this pick apart from any other result.
     */
    private static final int PICK_DOCUMENT = 1;
    private TextView document_name;
    /**
     * Null until a pick succeeds; while it is null, the upload button only shows a toast.
     */
    private Uri document;
    SharedPreferences prefs_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_k_y_c);
        // USER_ID and LOGIN_CODE from this store are sent with the upload; a missing key sends an
        // empty string.
        prefs_register = getSharedPreferences("Register Details", MODE_PRIVATE);
        document_name = findViewById(R.id.document_name);
        Button pick_btn = findViewById(R.id.pick_btn);
        Button upload_btn = findViewById(R.id.upload_btn);

        pick_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted. CATEGORY_OPENABLE limits choices to content that
                // openInputStream can open.
                pick.setType("*/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pick, PICK_DOCUMENT);
            }
        });
        upload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (document == null) {
                    Toast.makeText(UploadKYC.this, "Please choose a document", Toast.LENGTH_SHORT).show();
                } else {
                    upload();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a Uri leaves the previous
        // choice in place.
        if (requestCode == PICK_DOCUMENT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            document = data.getData();
            document_name.setText(document.getLastPathSegment());
        }
    }

    private void upload() {
        String content;
        // try-with-resources closes the stream whether reading finishes or throws.
        try (InputStream in = getContentResolver().openInputStream(document)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8192 bytes at a time and keeps the whole file in memory before encoding.
            // Base64 adds a third, so a 3 MB file becomes about 4 MB of text in one form field.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // NO_WRAP keeps the Base64 on a single line, without the line break the default mode
            // inserts every 76 characters.
            content = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // A read failure returns before any dialog or request exists, so there is nothing to
            // dismiss.
            Toast.makeText(this, "Document can't be read", Toast.LENGTH_SHORT).show();
            return;
        }
        final SimpleArcDialog mDialog = new SimpleArcDialog(this);
        mDialog.setConfiguration(new ArcConfiguration(this));
        mDialog.show();
        // Sent as form-encoded body fields. fileName is the same last path segment shown in
        // document_name.
        AndroidNetworking.post(Config.UPLOAD_KYC)
                .addBodyParameter("UserId", prefs_register.getString("USER_ID", ""))
                .addBodyParameter("LoginCode", prefs_register.getString("LOGIN_CODE", ""))
                .addBodyParameter("fileName", document.getLastPathSegment())
                .addBodyParameter("document", content)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mDialog.dismiss();
                        try {
                            // statusMsg is shown before status is checked, for success and failure
                            // alike. A reply missing either key throws JSONException, which is
                            // only printed, and the agent stays on this screen.
                            Toast.makeText(UploadKYC.this, response.getString("statusMsg"), Toast.LENGTH_LONG).show();
                            // Only the exact lowercase "success" moves on. Login is started and
                            // this activity is finished, so Back does not return here.
                            if (response.getString("status").equals("success")) {
                                startActivity(new Intent(UploadKYC.this, Login.class));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the dialog is dismissed here, and the chosen document stays set, so
                        // pressing upload again retries the same file.
                        mDialog.dismiss();
                    }
                });
    }
}

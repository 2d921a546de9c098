/*
 * Shows a web page in a WebView inside this fragment and lets that page report a payment result
 * back to the app. onCreateView reads the page address from the fragment arguments, turns on
 * JavaScript, registers a WebviewInterface object under the name "Interface" and then loads the
 * address. The page's script calls paymentResponse or errorResponse, and each one shows a short
 * toast.
 */
package com.service.ihro.Fragment;

import static android.content.ContentValues.TAG;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.service.ihro.R;

public class URLLink extends Fragment {



    private WebView upi_view;
    private String link_url;

    public URLLink() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_u_r_l_link, container, false);

        // The fragment must be created with arguments that hold a "url_value" string, because this
        // value is passed straight to loadUrl.
        link_url=getArguments().getString("url_value");

        upi_view = v.findViewById(R.id.upi_view);

        // The page can be inspected remotely only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Scripts must be enabled, or the page could not run the code that calls the "Interface"
        // object.
        upi_view.getSettings().setJavaScriptEnabled(true);
        upi_view.setWebChromeClient(new WebChromeClient());

        // The interface is added before loadUrl so the first page load already sees
        // window.Interface.
        upi_view.addJavascriptInterface(new WebviewInterface(), "Interface");
        upi_view.loadUrl(link_url);

        return v;
    }

    // The page calls these on the WebView's own thread, so the toasts are shown on the UI thread.
    public  class WebviewInterface
    {

        @JavascriptInterface
        public void paymentResponse(String client_txn_id, String txn_id)
        {
            // Both ids are only logged under the shared tag; the toast text is fixed and shows
            // neither id.
            Log.i(TAG, txn_id);
            Log.i(TAG, client_txn_id);

            showToast("Payment has been Done.");

        }

        @JavascriptInterface
        public void errorResponse()
        {
            showToast("Transaction Error.");
        }

        private void showToast(final String message)
        {
            upi_view.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

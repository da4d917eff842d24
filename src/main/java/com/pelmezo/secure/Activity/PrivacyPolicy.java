/*
 * Shows the privacy policy page from Constant.PRIVACY_POLICY in a WebView and covers the screen
 * with a loading dialog until the page finishes loading. onCreate opens the dialog first, and the
 * WebViewClient's onPageFinished closes it, so the dialog must exist before the load starts.
 */
package com.pelmezo.secure.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelmezo.secure.Extra.Constant;
import com.pelmezo.secure.R;

public class PrivacyPolicy extends AppCompatActivity {

    WebView _privacyWebView;

    AlertDialog.Builder dialogBuilder;

    AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);


        // Runs before the WebView is set up, so progressDialog is already set when onPageFinished
        // calls HideProgressDialog.
        ShowProgressDialog();

        _privacyWebView = findViewById(R.id.webview);
        _privacyWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                HideProgressDialog();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        _privacyWebView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        _privacyWebView.getSettings().setLoadWithOverviewMode(true);
        _privacyWebView.getSettings().setDomStorageEnabled(true);
        _privacyWebView.getSettings().setUseWideViewPort(true);
        _privacyWebView.getSettings().setDisplayZoomControls(false);

        _privacyWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        _privacyWebView.setScrollbarFadingEnabled(false);
        // Cache and history are cleared so each visit fetches the page again instead of showing a
        // stored copy.
        _privacyWebView.clearCache(true);
        _privacyWebView.clearHistory();

        _privacyWebView.loadUrl(Constant.PRIVACY_POLICY);

    }

    //shows the loading tracker
    public void ShowProgressDialog() {

        dialogBuilder = new AlertDialog.Builder(this);

        final View view = getLayoutInflater().inflate(R.layout.progress_dialog_layout, null);
        dialogBuilder.setView(view);

        // The user cannot dismiss the dialog; only HideProgressDialog closes it.
        dialogBuilder.setCancelable(false);
        progressDialog = dialogBuilder.create();
        progressDialog.show();

    }

    public void HideProgressDialog() {

        //hides the loading tracker
        progressDialog.dismiss();

    }
}

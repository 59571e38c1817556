/*
 * Shows the terms page in a WebView, with a progress bar that is visible from each page start
 * until that page finishes. The address comes from the settings kept in the session. If there are
 * no settings or the URL is blank, an error is shown and the screen finishes.
 */
package vn.galnodex.longan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.util.MyWebview;

/**
 * Shows the terms of use page whose address comes with the app settings (term_url).
 */
public class TermsOfUseActivity extends BaseActivity {

    private MyWebview webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        setupTransparentStatusBar();

        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        // The client is set before the first load, so the first page also toggles the progress
        // bar. With a client set, links open inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // The session holds these settings only after the splash screen's app info step has parsed
        // them. Otherwise getSettings returns null here.
        AppConfig settings = MyApplication.getInstance().getSession().getSettings();
        if (settings == null || MyApplication.getInstance().isBlank(settings.getTermUrl())) {
            showErrorAndFinish(getString(R.string.msg_empty_data));
            // Returning here keeps loadUrl from running with a missing address.
            return;
        }
        webView.loadUrl(settings.getTermUrl());
    }
}

/*
 * Displays a web page in an in-app WebView, with the title and URL taken from the TITLE and URL
 * intent extras.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;

public class InternalBrowserActivity extends FrameActivityBase {
    static final String TITLE = "TITLE";
    static final String URL = "URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_browser);
        ((TextView) findViewById(R.id.header_title)).setText(getIntent().getStringExtra(TITLE));
        WebView web = (WebView) findViewById(R.id.web_view);
        // Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing
        // them to an external browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra(URL));
    }
}

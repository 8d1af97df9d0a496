/*
 * Shows one web page on a screen of its own: onCreate sets the toolbar title from one Intent extra
 * and loads the address from another into the WebView, and the back button closes the screen.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;

/**
 * 帮助页面: shows the title extra and loads the url extra in a WebView.
 */
public class WebBrowserActivity extends BaseActivity {

    ImageButton toolbar_btnback;
    TextView webbrowser_title;
    WebView webbrowser_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        toolbar_btnback = (ImageButton) findViewById(R.id.toolbar_btnback);
        toolbar_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole screen at once; the WebView's page history is not stepped back
                // first.
                finish();
            }
        });

        webbrowser_title = (TextView) findViewById(R.id.webbrowser_title);
        webbrowser_title.setText(getIntent().getStringExtra("com.Prirevia.Prirevia3DPlayer_webtitle"));

        webbrowser_webview = (WebView) findViewById(R.id.webbrowser_webview);
        // Links open inside this page rather than in an outside browser.
        webbrowser_webview.setWebViewClient(new WebViewClient());
        // Loaded after the client is set, so the first page and its links already go through it.
        webbrowser_webview.loadUrl(getIntent().getStringExtra("com.Prirevia.Prirevia3DPlayer_weburl"));
    }
}

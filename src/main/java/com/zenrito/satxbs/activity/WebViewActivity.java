/*
 * Shows one web page inside the app under a header title, with the URL and the title both taken
 * from the launching intent; the back button closes the screen.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;

/**
 * 在应用内打开一个网页
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra(KEY_TITLE));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is turned on so that pages which rely on scripts render.
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开，不跳到浏览器
        webView.setWebViewClient(new WebViewClient());
        // The URL is loaded as given; the back button finishes the activity rather than stepping
        // back through the page history.
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    /**
     * Callers pass the full address and the text for the header.
     */
    public static void launch(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}

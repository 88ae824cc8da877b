/*
 * Shows the app's label and its version name, both read from the package manager, with a back
 * button that closes the screen.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        PackageManager pm = getPackageManager();
        TextView tvAppName = (TextView) findViewById(R.id.tv_app_name);
        // The label comes from the application info, so it follows the label declared for the app
        // rather than a string in this layout.
        tvAppName.setText(pm.getApplicationLabel(getApplicationInfo()));
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // If the package lookup throws NameNotFoundException, the exception is only printed and
        // the version view keeps the text from its layout.
        try {
            tvVersion.setText("版本 " + pm.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts this screen from the given activity; no extras are needed.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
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

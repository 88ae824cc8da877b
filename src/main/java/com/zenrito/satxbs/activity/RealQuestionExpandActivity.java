/*
 * Opens a screen titled with the name extra whose body is a RealQuestionExpandFragment built from
 * the name, sid and pid extras. launch writes these three extras and onCreate reads them, using
 * the framework android.app FragmentManager rather than the support one.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.fragment.RealQuestionExpandFragment;

/**
 *真题详情
 */
public class RealQuestionExpandActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageButton ibBack;
    private TextView tvTitle;

    private static final String KEY_PID = "pid";
    private static final String KEY_SID = "sid";
    private static final String KEY_NAME = "name";
    private String sid;
    private String pid;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_question_expand);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);
        if (getIntent() != null) {
            sid = getIntent().getStringExtra(KEY_SID);
            pid = getIntent().getStringExtra(KEY_PID);
            name = getIntent().getStringExtra(KEY_NAME);
        }
        // If the name extra is missing, name is null and the title is left blank.
        tvTitle.setText(name);
        FragmentManager manager = getFragmentManager();
        if (savedInstanceState == null) { // a recreated activity gets its fragment back from the manager
            // Allowing state loss lets the add succeed even if the state has already been saved.
            manager.beginTransaction().add(R.id.content_layout, RealQuestionExpandFragment.newInstance(name, sid, pid)).commitAllowingStateLoss();
        }
    }

    public static void launch(Activity activity, String name, String sid, String pid) {
        Intent intent = new Intent();
        intent.setClass(activity, RealQuestionExpandActivity.class);
        intent.putExtra(KEY_SID, sid);
        intent.putExtra(KEY_PID, pid);
        intent.putExtra(KEY_NAME, name);
        activity.startActivity(intent);
    }

    /**
     * Only the back button registers this listener, so every click closes the screen.
     */
    @Override
    public void onClick(View v) {
            finish();
    }
}

/*
 * Common base activity for the screens; adds nothing to FragmentActivity.
 */
package com.zenrito.satxbs.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}

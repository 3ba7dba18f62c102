package com.braritra.activity;

import android.app.Activity;

/**
 * The base class of the production scan screens (billets, kiln car loading).
 */
public class BaseActivity extends Activity {
}

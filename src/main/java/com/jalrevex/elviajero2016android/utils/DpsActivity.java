package com.jalrevex.elviajero2016android.utils;

import android.app.Activity;

/** Base class of the app's reading activity. */
public class DpsActivity extends Activity {
}

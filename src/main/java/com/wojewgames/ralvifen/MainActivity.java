package com.wojewgames.ralvifen;

import android.app.Activity;

/**
 * The app's launcher activity, which a tap on any widget opens.
 */
public class MainActivity extends Activity {
}

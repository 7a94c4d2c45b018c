/*
 * An activity that declares no behavior of its own beyond the Activity defaults.
 */
package com.um.youpai.tv;

import android.app.Activity;

public class SearchDisabledActivity extends Activity {
}

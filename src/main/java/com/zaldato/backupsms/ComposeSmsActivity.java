/*
 * An empty activity with no behaviour beyond the plain Activity.
 */
package com.zaldato.backupsms;

import android.app.Activity;

public class ComposeSmsActivity extends Activity {
}

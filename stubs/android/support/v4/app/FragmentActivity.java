/* Stand-in for the Android support library's FragmentActivity: an empty Activity subclass, present
 * only because Glide checks for this class with instanceof. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}

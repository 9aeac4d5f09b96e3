/* Stand-in for the Android support library's AppCompatActivity: a plain framework Activity whose
 * getSupportActionBar() wraps the framework action bar supplied by the app's theme, and which
 * routes the options panel's preparation through onPrepareOptionsPanel. */
package android.support.v7.app;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class AppCompatActivity extends Activity {

    /**
     * A new wrapper on each call, while the library hands back one kept bar.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            return onPrepareOptionsPanel(view, menu);
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        return super.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, view, menu);
    }
}

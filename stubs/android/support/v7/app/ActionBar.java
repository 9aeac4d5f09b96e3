/* Stand-in for the Android support library's ActionBar: forwards each call to the framework's
 * android.app.ActionBar it wraps. */
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(int resId) {
        bar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setIcon(int resId) {
        bar.setIcon(resId);
    }
}

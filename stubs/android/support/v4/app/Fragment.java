/* Stand-in for the Android support library's Fragment: an empty class, present only because
 * Glide's Glide.with(...) overloads name it, so compiling a Glide.with call needs it. */
package android.support.v4.app;

public class Fragment {
}

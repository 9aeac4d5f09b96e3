package com.zaldato.backupsms;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives a context the language chosen in the settings, or the device's own when none is stored,
 * and makes it the default locale too, so that formatted dates follow it.
 */
public class LocaleHelper {

	private static final String SELECTED_LANGUAGE = "language";

	public static Context onAttach(Context context) {
		String language = getLanguage(context);
		// With no stored code, the device's locale comes from the system resources. The app's own
		// resources may already carry an earlier choice.
		Locale locale = language.length() == 0 ? Resources.getSystem().getConfiguration().locale : new Locale(language);
		// Formatting without an explicit locale, such as SimpleDateFormat, follows this.
		Locale.setDefault(locale);
		// A copy, so the incoming context's configuration is left as it was. The wrapped context
		// is a new one.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}

	/**
	 * The stored language code, or "" for the device's own.
	 */
	public static String getLanguage(Context context) {
		return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString(SELECTED_LANGUAGE, "");
	}

	public static void setLocale(Context context, String language) {
		// commit writes at once, so the next onAttach reads the new code.
		context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString(SELECTED_LANGUAGE, language).commit();
	}
}

package com.zaldato.backupsms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a first and a last day. OK answers "fromDate" (the start of the first day)
 * and "toDate" (the end of the last day), epoch milliseconds as text, with "dateRangeText" for
 * the row's label. Back answers nothing.
 */
public class DateRangeActivity extends AppCompatActivity {

	DatePicker dpFrom, dpTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_range);

		dpFrom = (DatePicker) findViewById(R.id.dpFrom);
		dpTo = (DatePicker) findViewById(R.id.dpTo);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both ends are whole days. Picking Jan 3 to Jan 5 gives Jan 3 00:00:00.000
				// through Jan 5 23:59:59.999, local time.
				long from = startOfDay(dpFrom);
				// The day after the last one starts one millisecond after the range ends.
				long to = startOfDay(dpTo) + DateUtils.DAY_IN_MILLIS - 1;
				// The default locale is set by LocaleHelper, so month names follow the chosen
				// language. In English the label reads "Jan-03-2020 - Jan-05-2020".
				SimpleDateFormat format = new SimpleDateFormat("MMM-dd-yyyy");
				Intent intent = new Intent();
				// The values are sent as text, not as long, so the receiver must parse them.
				intent.putExtra("fromDate", String.valueOf(from));
				intent.putExtra("toDate", String.valueOf(to));
				intent.putExtra("dateRangeText", format.format(new Date(from)) + " - " + format.format(new Date(to)));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Midnight at the start of the picked day. Month is 0-based in both DatePicker and Calendar.
	 */
	private static long startOfDay(DatePicker picker) {
		Calendar calendar = Calendar.getInstance();
		// getInstance fills in the current time of day. clear() zeroes hour, minute, second and
		// millisecond, so the result is the start of the day.
		calendar.clear();
		calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return calendar.getTimeInMillis();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}
}

/*
 * Puts one contact and three messages on the phone, opens the main screen and presses List. It
 * then prints each row's top and bottom text, the status line and the SMSMsgs field. It asserts
 * nothing; the printed output is what it produces.
 */
package com.zaldato.backupsms;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: opens the main screen on a phone with a few messages, presses List and prints it. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        Phone.setUp();
        // The contact's number equals the first two messages' address, so those rows can be
        // matched to a name through the phone lookup.
        Phone.contact("Alice", "+15550001");
        Phone.sms("inbox", "+15550001", 1577880000000L, "Hello from Alice");
        // The sent reply is 3,600,000 ms, one hour, after the first message; the Bank message
        // comes 90,000,000 ms, a day and an hour, after it.
        Phone.sms("sent", "+15550001", 1577883600000L, "Hi Alice");
        Phone.sms("inbox", "Bank", 1577970000000L, "Your balance is 100");
        FilterSettingsActivity main = Robolectric.buildActivity(FilterSettingsActivity.class).setup().get();
        main.findViewById(R.id.btnList).performClick();
        Phone.idle();
        ListView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.toptext)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.bottomtext)).getText());
        }
        System.out.println(((TextView) main.findViewById(R.id.tvStatus)).getText());
        // SMSMsgs is read by reflection, since the test has no other way to it.
        System.out.println((String) org.robolectric.util.ReflectionHelpers.getField(main, "SMSMsgs"));
    }
}

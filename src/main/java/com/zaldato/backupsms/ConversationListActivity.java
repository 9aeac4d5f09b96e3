/*
 * Lists one row per sender from the SMS inbox, newest first, showing the contact photo, contact
 * name and a short snippet of the message, and returns the picked conversation to the caller.
 * fillList queries the inbox and binds rows through a ViewBinder that calls getContactName,
 * getSnippet and getPhoto. A tap sends back the row's thread id and displayed name as the activity
 * result and then finishes the activity.
 */
package com.zaldato.backupsms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class ConversationListActivity extends AppCompatActivity {

	ListView lvMsg;
	SimpleCursorAdapter adapter;
	String person;
	String thread_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_list);
		
		lvMsg = (ListView)findViewById(R.id.list);


		fillList();
	}
	public void fillList(){
        Uri inboxURI = Uri.parse("content://sms/inbox");
		String[] reqCols = new String[] { "DISTINCT address", "_id", "body", "person", "date", "thread_id"};
		// The selection string closes the WHERE parenthesis and reopens one around address, so the
		// query gains a GROUP BY on address and yields one row per sender, ordered by date
		// descending.
		Cursor c = getContentResolver().query(inboxURI, reqCols, "address IS NOT NULL) GROUP BY (address", null, "date DESC");//received sms messages only
		// from and to pair by position: _id feeds the icon, person the top text, body the bottom
		// text and thread_id the thread view; address has no view of its own and is read only
		// inside the binder.
		adapter = new SimpleCursorAdapter(this, R.layout.row, c, new String[] { "_id", "person", "body", "thread_id", "address"}, new int[] { R.id.icon, R.id.toptext, R.id.bottomtext, R.id.thread });
		
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
	        @Override
	        public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
	            
	        	boolean result = false;
	            // The top text is built from the address rather than the person column, so a known
	            // number shows the contact's name.
	            if (aColumnIndex == aCursor.getColumnIndex("person")) {

	                String PhoneNumber = aCursor.getString(aCursor.getColumnIndex("address"));
	                TextView textView = (TextView)aView;
	                textView.setText( getContactName(ConversationListActivity.this, PhoneNumber) );
	                // The field is overwritten for every bound row; the click handler reads the
	                // name from the tapped row's view instead of relying on this value.
	                person = getContactName(ConversationListActivity.this, PhoneNumber);  
	                result = true;
	            }else if (aColumnIndex == aCursor.getColumnIndex("body")) {

	            	String message = aCursor.getString(aColumnIndex);
	                TextView textView = (TextView)aView;
	                textView.setText(getSnippet(message) );
	                		
	            	result = true;
	            }else if (aColumnIndex == aCursor.getColumnIndex("_id")) {

	                String PhoneNumber = aCursor.getString(aCursor.getColumnIndex("address"));
	                ((ImageView) aView).setImageBitmap(getPhoto(PhoneNumber));
	                result = true;
	            }
	            // Returning false, as for thread_id, lets the adapter set the text itself.
	            return result;
	        }
		});
		
		lvMsg.setAdapter(adapter);
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.thread);
				// The thread id and name come from the tapped row's views, so they match what that
				// row shows; they go back to the caller as "thread_id" and "conversationText".
				thread_id = tv.getText().toString();

				TextView tv1 = (TextView) view.findViewById(R.id.toptext);
				person = tv1.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("thread_id", thread_id);
				intent.putExtra("conversationText", person);
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	public static String getContactName(Context context, String phoneNumber) {
		
		// Addresses starting with a letter are returned unchanged with no lookup; for a number
		// such as "+100" the contacts lookup replaces it with the display name when one matches,
		// and otherwise it comes back as given. A null cursor returns null.
		if(!Character.isLetter(phoneNumber.charAt(0))){
			
			ContentResolver cr = context.getContentResolver();
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor == null) {
				return null;
			}
			if(cursor.moveToFirst()) {
				String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				phoneNumber = contactName; 
			}
			cursor.close();
		}
		return phoneNumber;
	}
	public Bitmap getPhoto(String phoneNumber){
	    Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
	    ContentResolver cr = getContentResolver();
	    Bitmap bitmap = null;
	    // The contact id is looked up by number; with no matching contact, or a contact with no
	    // photo stream, the bundled user image is returned instead.
	    Cursor contact = cr.query(phoneUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

	    if (contact.moveToFirst()) {
	        long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
	        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
	        if (photoUri != null) {
	            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);
	            if (input != null) {
	            	bitmap = BitmapFactory.decodeStream(input);
	            	try {
	            		input.close();
	            	} catch (IOException e) {
	            	}
	            } else {
	                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
	            }
	        } else {
	            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
	        }
	    } else {
	        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
	    }
	    contact.close();
	    return bitmap;
	}
	public String getSnippet(String body){
		
		String snippet;
		
		// Bodies over 45 characters are cut to 45 and get "..." appended, so a 60-character
		// message shows as 48 characters; one of exactly 45 is kept whole.
		if(body.length() > 45){
			snippet = body.substring(0, 45);
			snippet = snippet + "...";
		}else{
			snippet = body;
		}
		return snippet;
	}
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach before attaching, so resources
        // are read from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}

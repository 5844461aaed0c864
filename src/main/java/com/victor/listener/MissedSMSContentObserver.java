/*
 * Counts the messages in the SMS inbox provider and calls a callback when that count grows. The
 * constructor records a starting count, and each onChange recounts and compares the new count with
 * the stored one.
 */
package com.victor.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;

public class MissedSMSContentObserver extends ContentObserver {
	private Context ctx;
	private int _iCounts = 0;
	private SMSListenCallback smsCallback;
	
	public MissedSMSContentObserver(Context context, Handler handler) {
		super(handler);
		ctx = context;
		_iCounts = checkSMS();
	}
	
	public void setListenerCallback(SMSListenCallback escb)
	{
		smsCallback = escb;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// The stored count is replaced even when the new count is smaller, so after deletions a
		// later rise from the lower number still notifies. The callback receives the new total,
		// not the difference.
		int iCounts = checkSMS();
		if(_iCounts < iCounts && smsCallback != null){
			smsCallback.newSmsNotify(iCounts);							
		}
		_iCounts = iCounts;
	}
	
	private int checkSMS() {
		// The total is unread plus read inbox rows. If a query throws SQLiteException, whatever
		// was summed before it, possibly 0, is returned.
		int iCounts = 0;
		try {
			ContentResolver cr = ctx.getContentResolver();
			Uri uriSMS = Uri.parse("content://sms/inbox");
			Cursor c1 = cr.query(uriSMS, null, "read = 0", null, null);
			iCounts = c1.getCount();
			c1.close();
			Cursor c2 = cr.query(uriSMS, null, "read = 1", null, null);
			iCounts += c2.getCount();
			c2.close();
		} catch (SQLiteException e) {
		}
		return iCounts;
	}
	
	public interface SMSListenCallback
	{
		public void newSmsNotify(int scounts);		
	}
}

/*
 * Two static helpers. One loads a font from the app assets and sets it on a text view. The other
 * inserts a sender row, holding name, phone and the stored account email, into the "Sender" table,
 * then adds the phone string, parsed as a long, to a "credits" counter in the "TinyFax" shared
 * preferences.
 */
package app.crop;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.widget.TextView;

public final class AppDataHelper{
    public static void applyAppFont(Context context, TextView tv){
        // The typeface is read from assets again on every call; nothing is cached between calls.
        Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto.ttf");
        tv.setTypeface(fontFace);
    }

	public static void saveSender(Context context, SQLiteDatabase db , String name,
			String phone) {
		
		SharedPreferences pref = context.getSharedPreferences(
				"TinyFax", Context.MODE_MULTI_PROCESS);
		// The email comes from the "account" preference and is an empty string when no account has
		// been stored.
		String email = pref.getString("account", "");
		
		ContentValues values = new ContentValues();
		
		//store the sender and mark it as not uploaded yet
		values.put("name", name);
		values.put("phone", phone);
		values.put("email", email);
		values.put("upload", Integer.valueOf(0));

		
        // The row id returned by insert is ignored, so a failed insert goes unnoticed here.
        db.insert("Sender", null, values);
        
        
        //add the parsed phone value to the stored credits
        Long c = pref.getLong("credits", 0);
        // Long.parseLong throws NumberFormatException for an empty or non-numeric phone. The row
        // has already been inserted at that point, and the counter is left unchanged.
        c+=Long.parseLong(phone);
        // commit writes synchronously, so the new total is on disk when the method returns.
        pref.edit().putLong("credits", c).commit();
		
	}

}

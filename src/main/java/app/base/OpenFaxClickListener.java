/*
 * Reopens the menu's last recorded fax in the send screen, then dismisses the oops dialog. It
 * looks up the fax by uuid, copies the row's columns into a map keyed by field name, and passes
 * that map to SendFaxActivity. Along with it go a one-item file list holding the stored path and
 * justPdf set to true. With no matching row nothing is launched, but the cursor is still closed
 * and the dialog still dismissed.
 */
package app.base;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.db.FaxDao;
import com.example.faxtest.activity.MenuActivity;
import com.example.faxtest.activity.SendFaxActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class OpenFaxClickListener implements View.OnClickListener {
    public final MenuActivity activity;

    public OpenFaxClickListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        HashMap<String, Object> faxData;
        ArrayList<String> pdfList;
        // Columns are read by position, so the indexes below depend on the column order returned
        // by queryFaxByUuid.
        Cursor mc = FaxDao.queryFaxByUuid(this.activity.database, this.activity.lastFaxUuid);
        // Only the first row is used if more than one row matches.
        if (mc.getCount() > 0) {
            mc.moveToFirst();
            String recipient = mc.getString(4);
            int hasCover = mc.getInt(5);
            int status = mc.getInt(6);
            String commit = mc.getString(7);
            String subject = mc.getString(8);
            String path = mc.getString(9);
            String number = mc.getString(10);
            String areaCode = mc.getString(11);
            String faxid = mc.getString(12);
            String name = mc.getString(13);
            String phone = mc.getString(14);
            String email = mc.getString(15);
            int iscover = mc.getInt(16);
            int iscleardoc = mc.getInt(17);
            String thumbnail = mc.getString(18);
            int infolder = mc.getInt(19);
            String mNotice = mc.getString(20);
            long mRemindTime = mc.getLong(21);
            faxData = new HashMap();
            // Concatenating with "" stores the uuid as a String, whatever type lastFaxUuid has.
            faxData.put("uuid", this.activity.lastFaxUuid + "");
            faxData.put("recipient", recipient);
            // Integer columns are stored boxed, so the receiver reads hasCover, status, isClear
            // and infolder as Integer and remindTime as Long.
            faxData.put("hasCover", hasCover);
            faxData.put("status", status);
            faxData.put("commit", commit);
            faxData.put("subject", subject);
            faxData.put("path", path);
            faxData.put("number", number);
            faxData.put("areaCode", areaCode);
            faxData.put("faxid", faxid);
            faxData.put("name", name);
            faxData.put("phone", phone);
            faxData.put("email", email);
            faxData.put("isClear", iscleardoc);
            faxData.put("thumbnail", thumbnail);
            faxData.put("infolder", infolder);
            faxData.put("notice", mNotice);
            faxData.put("remindTime", mRemindTime);
            pdfList = new ArrayList();
            pdfList.add(path);
            Intent draftIntent = new Intent();
            draftIntent.putExtra("faxData", faxData);
            draftIntent.putStringArrayListExtra("files", pdfList);
            draftIntent.putExtra("justPdf", true);
            draftIntent.setClass(this.activity, SendFaxActivity.class);
            // The menu is not finished, so it stays on the back stack.
            this.activity.startActivity(draftIntent);
        }
        // Runs in both branches, so the cursor is closed even when no row matched.
        mc.close();
        this.activity.oopsDialog.dismiss();
    }
}

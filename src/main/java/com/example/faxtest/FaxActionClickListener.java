package com.example.faxtest;

import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;

import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;

import app.db.FaxDao;
import app.util.AppUtils;

import java.io.File;
import java.util.Objects;

/**
 * Confirm handler that deletes the fax shown in Activity_Detail. It always ends the activity with
 * result 606.
 */
public final class FaxActionClickListener implements DialogInterface.OnClickListener {
    public final Activity_Detail detail;

    public FaxActionClickListener(Activity_Detail activity_Detail) {
        this.detail = activity_Detail;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // A uuid whose text is not a long throws here, before anything is deleted.
        Long valueOf = Long.parseLong("" + this.detail.map.get("uuid"));
        final Cursor queryFaxByUuid = FaxDao.queryFaxByUuid(this.detail.db, valueOf);
        // If no row is found, nothing is deleted, but the activity still finishes with 606.
        if (queryFaxByUuid.getCount() > 0) {
            queryFaxByUuid.moveToFirst();
            // Column 18 is read by position while the other columns are read by name, so this
            // depends on the query's column order. The value is used as a file path below.
            String string = queryFaxByUuid.getString(18);
            String string2 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("faxid"));
            int i2 = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("status"));
            String string3 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("path"));
            // A faxid that is not an integer leaves i3 at 0, which sends the row down the
            // local-delete path.
            int i3 = 0;
            try {
                i3 = Integer.parseInt(string2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Status 4 or 2 with a positive faxid is marked deleted and synced. Every other case
            // removes the row and its files locally.
            if (i2 == 4 || i2 == 2) {
                // Local deletion time comes from the device clock, while the sync record below
                // uses network time.
                final String deleteTime = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                if (i3 > 0) {
                    FaxDao.markFaxDeletedByFaxId(this.detail.db, string2, deleteTime);
                    // The thread reads queryFaxByUuid, which is still positioned on the first row
                    // moved to above.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty string is used when IdentityId was never stored.
                            String identityId = detail.spf.getString("IdentityId", "");
                            Objects.requireNonNull(detail);
                            String formatUtcTimestamp = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                            int i = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("uuid"));
                            String string = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("thumbnail"));
                            String string2 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("faxid"));
                            String string3 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("date"));
                            int i2 = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("pages"));
                            int i3 = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("cost"));
                            String string4 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("recipient"));
                            int i4 = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("iscover"));
                            int i5 = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("status"));
                            String string5 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("path"));
                            String string6 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("commitext"));
                            String string7 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("subject"));
                            String string8 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("number"));
                            String string9 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("tittle"));
                            String string10 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("name"));
                            String string11 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("phone"));
                            String string12 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("email"));
                            int i6 = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("isitfax"));
                            int i7 = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("isClear"));
                            int i8 = queryFaxByUuid.getInt(queryFaxByUuid.getColumnIndex("infolder"));
                            String string13 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("notice"));
                            String string14 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("error"));
                            String string15 = queryFaxByUuid.getString(queryFaxByUuid.getColumnIndex("folderID"));
                            AwFaxTable awFaxTable = new AwFaxTable();
                            awFaxTable.setFaxID(string2);
                            awFaxTable.setDate(string3);
                            awFaxTable.setPages(i2);
                            awFaxTable.setCost(i3);
                            awFaxTable.setToName(string4);
                            awFaxTable.setHasCover(i4);
                            awFaxTable.setStatus(i5);
                            awFaxTable.setComment(string6);
                            awFaxTable.setSubject(string7);
                            awFaxTable.setPath(string5);
                            awFaxTable.setToNumber(string8);
                            awFaxTable.setAreaCode(string9);
                            awFaxTable.setFromName(string10);
                            awFaxTable.setFromNumber(string11);
                            awFaxTable.setEmail(string12);
                            awFaxTable.setIsInterfax(i6);
                            awFaxTable.setIsClear(i7);
                            awFaxTable.setThumbnail(string);
                            awFaxTable.setInFolder(i8);
                            awFaxTable.setNotice(string13);
                            awFaxTable.setError(string14);
                            // The record copies every column of the row but is flagged as deleted
                            // and moved to trash.
                            awFaxTable.setIsDelete(1);
                            awFaxTable.setFolderID(string15);
                            awFaxTable.setUpdateAt(formatUtcTimestamp);
                            awFaxTable.setType(0);
                            awFaxTable.setUserID(identityId);
                            awFaxTable.setToTrash(1);
                            // The remote insert comes first. Then the local row is marked uploaded
                            // with the same timestamp.
                            AwDbUtils.insertFax(awFaxTable);
                            FaxDao.markFaxUploaded(detail.db, i, Long.parseLong(formatUtcTimestamp));
                        }
                    }).start();
                } else {
                    // Local delete: the row goes first, then the files at path and at column 18,
                    // where they exist.
                    FaxDao.deleteFaxByUuid(this.detail.db, valueOf);
                    if (!TextUtils.isEmpty(string3)) {
                        File file = new File(string3);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (!TextUtils.isEmpty(string)) {
                        File file2 = new File(string);
                        if (file2.exists()) {
                            file2.delete();
                        }
                    }
                }
            } else {
                FaxDao.deleteFaxByUuid(this.detail.db, valueOf);
                if (!TextUtils.isEmpty(string3)) {
                    File file = new File(string3);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (!TextUtils.isEmpty(string)) {
                    File file2 = new File(string);
                    if (file2.exists()) {
                        file2.delete();
                    }
                }
            }
        }
        // Set on every path, including when no row was found.
        detail.setResult(606);
        detail.finish();
    }
}

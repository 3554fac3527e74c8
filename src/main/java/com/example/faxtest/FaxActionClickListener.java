/*
 * Handles confirming the delete action on a fax detail screen: it looks up the fax row by the uuid
 * held in the activity's map, removes it in one of two ways, then closes the screen with result
 * code 606. A row with status 2 or 4 and a positive numeric faxid is marked deleted locally. A
 * background thread then copies the whole row into an AwFaxTable flagged as deleted and sent to
 * trash, inserts it through AwDbUtils and marks the local row uploaded. Every other row is deleted
 * outright, along with its document file and thumbnail file.
 */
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

public final class FaxActionClickListener implements DialogInterface.OnClickListener {
    public final Activity_Detail detail;

    public FaxActionClickListener(Activity_Detail activity_Detail) {
        this.detail = activity_Detail;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The uuid is read through string concatenation, so a missing key becomes the text "null"
        // and Long.parseLong throws NumberFormatException before any database work is done.
        Long uuid = Long.parseLong("" + this.detail.map.get("uuid"));
        final Cursor cursor = FaxDao.queryFaxByUuid(this.detail.db, uuid);
        // When no row matches, nothing is deleted, but the activity still sets result 606 and
        // finishes below.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The thumbnail path is read here by a fixed column position, while the other fields
            // are read by column name.
            String thumbnail = cursor.getString(18);
            String faxId = cursor.getString(cursor.getColumnIndex("faxid"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            // A faxid that is not an integer leaves numericFaxId at 0, which sends the row down the
            // local-delete path.
            int numericFaxId = 0;
            try {
                numericFaxId = Integer.parseInt(faxId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only these two status values can take the flag-and-insert path; a row with any other
            // status is deleted locally even when its faxid is numeric.
            if (status == 4 || status == 2) {
                // The local delete mark uses device wall-clock time, while the thread below stamps
                // updateAt with AppUtils.getNetworkTimeMillis.
                final String deleteTime = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                if (numericFaxId > 0) {
                    FaxDao.markFaxDeletedByFaxId(this.detail.db, faxId, deleteTime);
                    // The thread reads cursor, which is still positioned on the first row
                    // moved to above.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The user id comes from shared preferences and is an empty string
                            // when IdentityId was never stored.
                            String identityId = detail.spf.getString("IdentityId", "");
                            Objects.requireNonNull(detail);
                            String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
                            int rowUuid = cursor.getInt(cursor.getColumnIndex("uuid"));
                            String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                            String faxId = cursor.getString(cursor.getColumnIndex("faxid"));
                            String date = cursor.getString(cursor.getColumnIndex("date"));
                            int pages = cursor.getInt(cursor.getColumnIndex("pages"));
                            int cost = cursor.getInt(cursor.getColumnIndex("cost"));
                            String toName = cursor.getString(cursor.getColumnIndex("recipient"));
                            int hasCover = cursor.getInt(cursor.getColumnIndex("iscover"));
                            int status = cursor.getInt(cursor.getColumnIndex("status"));
                            String path = cursor.getString(cursor.getColumnIndex("path"));
                            String comment = cursor.getString(cursor.getColumnIndex("commitext"));
                            String subject = cursor.getString(cursor.getColumnIndex("subject"));
                            String toNumber = cursor.getString(cursor.getColumnIndex("number"));
                            String areaCode = cursor.getString(cursor.getColumnIndex("tittle"));
                            String fromName = cursor.getString(cursor.getColumnIndex("name"));
                            String fromNumber = cursor.getString(cursor.getColumnIndex("phone"));
                            String email = cursor.getString(cursor.getColumnIndex("email"));
                            int isInterfax = cursor.getInt(cursor.getColumnIndex("isitfax"));
                            int isClear = cursor.getInt(cursor.getColumnIndex("isClear"));
                            int inFolder = cursor.getInt(cursor.getColumnIndex("infolder"));
                            String notice = cursor.getString(cursor.getColumnIndex("notice"));
                            String error = cursor.getString(cursor.getColumnIndex("error"));
                            String folderId = cursor.getString(cursor.getColumnIndex("folderID"));
                            // Every column is copied as read, except isDelete, type, toTrash,
                            // updateAt and userID, which are set here.
                            AwFaxTable awFaxTable = new AwFaxTable();
                            awFaxTable.setFaxID(faxId);
                            awFaxTable.setDate(date);
                            awFaxTable.setPages(pages);
                            awFaxTable.setCost(cost);
                            awFaxTable.setToName(toName);
                            awFaxTable.setHasCover(hasCover);
                            awFaxTable.setStatus(status);
                            awFaxTable.setComment(comment);
                            awFaxTable.setSubject(subject);
                            awFaxTable.setPath(path);
                            awFaxTable.setToNumber(toNumber);
                            awFaxTable.setAreaCode(areaCode);
                            awFaxTable.setFromName(fromName);
                            awFaxTable.setFromNumber(fromNumber);
                            awFaxTable.setEmail(email);
                            awFaxTable.setIsInterfax(isInterfax);
                            awFaxTable.setIsClear(isClear);
                            awFaxTable.setThumbnail(thumbnail);
                            awFaxTable.setInFolder(inFolder);
                            awFaxTable.setNotice(notice);
                            awFaxTable.setError(error);
                            awFaxTable.setIsDelete(1);
                            awFaxTable.setFolderID(folderId);
                            awFaxTable.setUpdateAt(updateAt);
                            awFaxTable.setType(0);
                            awFaxTable.setUserID(identityId);
                            awFaxTable.setToTrash(1);
                            // The insert runs before the local row is marked uploaded. The upload
                            // mark reuses updateAt, parsed back into a long.
                            AwDbUtils.insertFax(awFaxTable);
                            FaxDao.markFaxUploaded(detail.db, rowUuid, Long.parseLong(updateAt));
                        }
                    }).start();
                } else {
                    // The row is removed first, then any files it referenced. An empty path or
                    // thumbnail, or a file that no longer exists, is skipped.
                    FaxDao.deleteFaxByUuid(this.detail.db, uuid);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (!TextUtils.isEmpty(thumbnail)) {
                        File file2 = new File(thumbnail);
                        if (file2.exists()) {
                            file2.delete();
                        }
                    }
                }
            } else {
                // The same local removal as above, reached for every status other than 2 and 4.
                FaxDao.deleteFaxByUuid(this.detail.db, uuid);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (!TextUtils.isEmpty(thumbnail)) {
                    File file2 = new File(thumbnail);
                    if (file2.exists()) {
                        file2.delete();
                    }
                }
            }
        }
        // Reached on every path, including the case where the cursor is empty. It can also run
        // before the background thread above finishes, so the caller sees 606 without waiting for
        // the insert.
        detail.setResult(606);
        detail.finish();
    }
}

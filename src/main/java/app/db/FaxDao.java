/*
 * Static helpers over one SQLite database whose tables hold faxes (Faxinfo), folders, the
 * signed-in user, senders, trash entries, rules and a block list, plus a few file and alarm
 * utilities that sit next to them. Rows are mostly soft-deleted through the isDelete and toTrash
 * flags, and list and count queries use "is not 1" on both flags so that rows with NULL flags
 * still count as live. Writers set the upload column to 0 or 1, and the mark*Uploaded methods and
 * the queryUnuploaded/NotUploaded queries read or set the same column. Methods that return a
 * Cursor leave it open for the caller to close, while scalar helpers close their own cursor before
 * returning.
 */
package app.db;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.example.faxtest.AwTools.AwUpdateFaxNumber;
import com.example.faxtest.AwTools.AwUpdateReceiveSub;
import com.example.faxtest.AwTools.AwUpdateReveiceData;
import com.example.faxtest.AwTools.AwUpdateSub;
import com.example.faxtest.AwTools.AwUserTable;
import com.example.receiver.AlarmReceiver;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.model.BlackListItem;

public final class FaxDao {

    /**
     * Returns every column of the folder rows whose folderID matches. String.valueOf turns a null
     * id into the text "null", so a null argument matches only a row whose id is that literal
     * text.
     */
    public static Cursor queryFolderById(SQLiteDatabase db, String folderID) {
        return db.rawQuery("select * from Folder where folderID = ?", new String[]{String.valueOf(folderID)});
    }

    /**
     * Runs the same query as queryUserRecord and queryUserInfo.
     */
    public static Cursor queryUserById(SQLiteDatabase db, String userID) {
        return db.rawQuery("select * from User where userID = ?", new String[]{String.valueOf(userID)});
    }

    /**
     * Columns come back in the order push_notifi, email_notifi, push_email, email, so positional
     * getters 0 to 3 depend on this list. SQLite table names are case-insensitive, so "user" is
     * the same table as User.
     */
    public static Cursor queryUserNotifySettings(SQLiteDatabase db, String userID) {
        return db.rawQuery("select push_notifi, email_notifi, push_email, email from user where userID = ?", new String[]{String.valueOf(userID)});
    }

    /**
     * Reads only the first matching row. The result is null both when no user row exists and when
     * the stored faxNumber is NULL.
     */
    public static String getFaxNumber(SQLiteDatabase db, String userID) {
        String faxNumber = null;
        String sql = "select faxNumber from User where userID = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userID)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            faxNumber = cursor.getString(0);
        }
        cursor.close();

        return faxNumber;
    }

    /**
     * The column order here is what callers index into. Indexes 0 to 8 are rec_subscriptionId,
     * rec_purchaseToken, rec_isRenewing, faxNumber, rec_dueDate, rec_isRelease,
     * rec_purchaseOrderId, rec_subscribeAt and caller_id.
     */
    public static Cursor queryUserSubscription(SQLiteDatabase db, String userID) {
        return db.rawQuery("select rec_subscriptionId, rec_purchaseToken, rec_isRenewing, faxNumber, rec_dueDate, " +
                        "rec_isRelease, rec_purchaseOrderId, rec_subscribeAt, caller_id from User where userID = ?",
                new String[]{String.valueOf(userID)});
    }

    /**
     * Lists live faxes with status 0 in one folder. Rows are sorted descending by the stored date
     * value. Using "is not 1" rather than "!= 1" keeps rows whose isDelete or toTrash is NULL,
     * because a NULL compared with != yields NULL and would drop the row.
     */
    public static Cursor queryFaxesInFolder(SQLiteDatabase db, String folderID) {
        String sql = "select * from Faxinfo where status = 0 and isDelete is not 1 and toTrash is not 1 and folderID = ? order by date desc";
        return db.rawQuery(sql, new String[]{String.valueOf(folderID)});
    }

    /**
     * Counts rows matching either branch of the OR. The first branch is status 0 with the given
     * phone. The second is status 4 or 2 with both tittle and number equal. For example, phone
     * "111", tittle "A" and number "222" count each status-0 row with phone 111 plus each status-2
     * or status-4 row titled A with number 222.
     */
    public static int countDuplicateFaxes(SQLiteDatabase db, String tittle, String number, String phone) {
        String sql = "select count(*) from Faxinfo where (status = 0 and phone = ?) " +
                "or ((status = 4 or status = 2) and tittle=? and number= ?)";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(phone), String.valueOf(tittle), String.valueOf(number)});
        // count(*) always produces exactly one row, even over an empty table, so moveToFirst
        // cannot land on an empty cursor here.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return (count >= 0) ? count : 0;
    }

    /**
     * Counts live rows whose status is 1. As an aggregate it always returns one row, so the cursor
     * is read without a size check.
     */
    public static int countPendingFaxes(SQLiteDatabase db) {
        String sql = "select count(*) from Faxinfo where status = 1 and isDelete is not 1 and toTrash is not 1";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Sums the phone column of Sender rows whose email equals the argument, or whose email is
     * empty or NULL. The argument goes through AppUtils.escapeSqlQuote and is spliced into the
     * quoted literal instead of being bound as a parameter.
     */
    public static int sumSenderPhones(SQLiteDatabase db, String phone) {
        String sql = "select sum(phone) from Sender where email = '" + AppUtils.escapeSqlQuote(phone) + "' or email = '' or email is null";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * Same query as queryUserById and queryUserInfo; the caller closes the cursor.
     */
    public static Cursor queryUserRecord(SQLiteDatabase db, String userID) {
        return db.rawQuery("select * from User where userID = ?", new String[]{String.valueOf(userID)});
    }

    /**
     * Same query as queryUserById and queryUserRecord; the caller closes the cursor.
     */
    public static Cursor queryUserInfo(SQLiteDatabase db, String userID) {
        return db.rawQuery("select * from User where userID = ?", new String[]{String.valueOf(userID)});
    }

    /**
     * Writes the upload value exactly as given, so a caller passing 0 makes the row visible to
     * queryUnuploadedSenders. Any exception thrown from the insert is printed and swallowed, so
     * the caller gets no signal that the row is missing.
     */
    public static void insertSender(SQLiteDatabase db, String name, String phone, String email, int upload) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("phone", phone);
        contentValues.put("email", email);
        contentValues.put("upload", upload);
        try {
            db.insert("Sender", null, contentValues);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails. The status
     * flags isitfax, isClear, infolder, isDelete and toTrash all start at 0. The createAt argument
     * is stored in the updateAt column. The upload column is not written, so it takes whatever
     * default the table defines.
     */
    public static long insertFax(SQLiteDatabase db, String date, int pages, int cost, String recipient, Boolean iscover,
                                 int status, String commitext, String subject, String path, String number, String tittle,
                                 String faxid, String name, String phone, String email, String thumbnail,
                                 String notice, long remindTime, int remindType, String error, String createAt, int payment) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", date);
        contentValues.put("pages", pages);
        contentValues.put("cost", cost);
        contentValues.put("recipient", recipient);
        // A Boolean goes into ContentValues and is stored by SQLite as 1 or 0; a null Boolean is
        // stored as NULL.
        contentValues.put("iscover", iscover);
        contentValues.put("status", status);
        contentValues.put("commitext", commitext);
        contentValues.put("subject", subject);
        contentValues.put("path", path);
        contentValues.put("number", number);
        contentValues.put("tittle", tittle);
        contentValues.put("faxid", faxid);
        contentValues.put("name", name);
        contentValues.put("phone", phone);
        contentValues.put("email", email);
        contentValues.put("isitfax", 0);
        contentValues.put("isClear", 0);
        contentValues.put("thumbnail", thumbnail);
        contentValues.put("infolder", 0);
        contentValues.put("notice", notice);
        contentValues.put("remindTime", remindTime);
        contentValues.put("remindType", remindType);
        contentValues.put("isDelete", 0);
        contentValues.put("error", error);
        contentValues.put("updateAt", createAt);
        contentValues.put("payment", payment);
        contentValues.put("toTrash", 0);
        return db.insert("Faxinfo", null, contentValues);
    }

    /**
     * Keeps both the path a file had before removal and its current path, with deleteAt as the
     * time of the move.
     */
    public static void insertTrashItem(SQLiteDatabase db, String org_path, String now_path, long deleteAt, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("org_path", org_path);
        contentValues.put("now_path", now_path);
        contentValues.put("deleteAt", deleteAt);
        contentValues.put("name", name);
        db.insert("Trash", null, contentValues);
    }

    /**
     * Copies a server user record into a new User row with upload set to 0. When createAt is empty
     * it falls back to updateAt. The push settings arrive as a JSON string and are split into
     * three columns.
     */
    public static void insertUser(SQLiteDatabase db, AwUserTable awUserTable) {
        ContentValues values = new ContentValues();
        values.put("userID", awUserTable.getUserID());
        values.put("email", awUserTable.getEmail());
        values.put("accountID", awUserTable.getAccountID());
        values.put("upload",0);
        values.put("updateAt", awUserTable.getUpdateAt());
        String createAt = awUserTable.getCreateAt();
        if (TextUtils.isEmpty(createAt)) createAt = awUserTable.getUpdateAt();
        values.put("createAt", createAt);
        values.put("accountType", awUserTable.getAccountType());
        values.put("isBanned", awUserTable.getIsBanned());
        values.put("moveData", awUserTable.getMoveData());
        values.put("dueDate", awUserTable.getDueDate());
        values.put("subscriptionId", awUserTable.getSubscriptionId());
        values.put("purchaseToken", awUserTable.getPurchaseToken());
        values.put("purchaseOrderId", awUserTable.getPurchaseOrderId());
        values.put("subscribeAt", awUserTable.getSubscribeAt());
        values.put("isRenewing", awUserTable.getIsRenewing());
        values.put("rec_subscriptionId", awUserTable.getRec_subscriptionId());
        values.put("rec_purchaseToken", awUserTable.getRec_purchaseToken());
        values.put("rec_purchaseOrderId", awUserTable.getRec_purchaseOrderId());
        values.put("rec_subscribeAt", awUserTable.getRec_subscribeAt());
        values.put("rec_isRenewing", awUserTable.getRec_isRenewing());
        values.put("rec_isRelease", awUserTable.getRec_isRelease());
        values.put("rec_dueDate", awUserTable.getRec_dueDate());
        values.put("faxNumber", awUserTable.getFaxNumber());
        values.put("deviceToken", awUserTable.getDeviceToken());
        values.put("faxCreateAt", awUserTable.getFaxCreateAt());
        values.put("rec_isRelease", awUserTable.getRec_isRelease());
        values.put("caller_id", awUserTable.getCaller_id());
        String push = awUserTable.getPush();
        // These defaults apply only when push is empty or fails to parse. new JSONObject throws
        // before any assignment, so a parse failure leaves all three defaults in place.
        int push_notifi = 1;
        int email_notifi = 0;
        String push_email = null;
        if (!TextUtils.isEmpty(push)) {
            try {
                JSONObject jsonObject = new JSONObject(push);
                // Once the JSON parses, missing keys give optInt's 0 and optString's empty string
                // rather than the defaults above. For example, the text {"emailNotifi":1} yields
                // push_notifi 0, email_notifi 1 and push_email "".
                push_notifi = jsonObject.optInt("pushNotifi");
                email_notifi = jsonObject.optInt("emailNotifi");
                push_email = jsonObject.optString("pushEmail");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        values.put("push_notifi", push_notifi);
        values.put("email_notifi", email_notifi);
        values.put("push_email", push_email);
        db.insert("User", null, values);
    }

    /**
     * Soft-deletes one fax by uuid and sets both isDelete and toTrash to 1. The long uuid is
     * passed as a string parameter, and SQLite compares it using the column's affinity.
     */
    public static void markFaxDeletedByUuid(SQLiteDatabase db, long uuid, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("isDelete", 1);
        values.put("updateAt", updateAt);
        values.put("upload", 0);
        values.put("toTrash", 1);
        db.update("Faxinfo", values, "uuid = ?", new String[]{""+uuid});
    }

    /**
     * A null or empty faxId returns at once, so a blank id can never match rows whose faxid is
     * empty.
     */
    public static void markFaxDeletedByFaxId(SQLiteDatabase db, String faxId, String updateAt) {
        if(TextUtils.isEmpty(faxId)) return;
        ContentValues values = new ContentValues();
        values.put("isDelete", 1);
        values.put("updateAt", updateAt);
        values.put("upload", 0);
        values.put("toTrash", 1);
        // Every row sharing this faxid is updated, not just one.
        db.update("Faxinfo", values, "faxid = ?", new String[]{faxId});
    }

    @SuppressLint("Range")
    public static ArrayList<Map<String, String>> renameFolder(SQLiteDatabase db, String folderID, String newName, int status, String updateAt) {
        ContentValues folderValues = new ContentValues();
        folderValues.put("updateAt", updateAt);
        folderValues.put("isDelete", 1);
        folderValues.put("upload", 0);
        folderValues.put("toTrash", 1);
        folderValues.put("name", newName);
        db.update("Folder", folderValues, "folderID = ?", new String[]{folderID});
        ArrayList<Map<String, String>> result = new ArrayList<>();
        // The fax cursor is opened after the folder update but is filtered only on Faxinfo
        // columns, so the folder change does not affect which faxes are found.
        Cursor cursor = queryFaxesByStatusInFolder(db, folderID, status);
        if (cursor.getCount() > 0) {
            // A fresh cursor sits before the first row, so moveToNext visits every row starting
            // with the first.
            while (cursor.moveToNext()) {
                long uuid = cursor.getLong(cursor.getColumnIndex("uuid"));
                String faxid = cursor.getString(cursor.getColumnIndex("faxid"));
                ContentValues faxValues = new ContentValues();
                faxValues.put("updateAt", updateAt);
                faxValues.put("isDelete", 0);
                faxValues.put("upload", 0);
                faxValues.put("toTrash", 1);
                db.update("Faxinfo", faxValues, "uuid = ?", new String[]{"" + uuid});
                Map<String, String> record = new HashMap<>();
                record.put("faxid", faxid);
                result.add(record);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * The int id is appended to the statement text rather than bound as a parameter.
     */
    public static void deleteTrashById(SQLiteDatabase db, int id) {
        db.execSQL("delete from Trash where _id = " + id);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a Thumbnails directory under
     * AppUtils.getFileDataPath and returns the file's path. A null bitmap or any I/O failure
     * returns null. The file name is the current time in milliseconds, so two calls in the same
     * millisecond write the same file and the later one replaces the earlier.
     */
    public static String saveThumbnail(Context context, Bitmap srcBitmap) {

        if (srcBitmap == null) {
            return null;
        }

        String fileRoot = AppUtils.getFileDataPath(context);
        File dirDotTinyFax = new File(fileRoot, "Thumbnails");
        // The result of mkdirs is not checked; if the directory cannot be made, opening the stream
        // throws FileNotFoundException and the method returns null.
        if (!dirDotTinyFax.exists()) {
            dirDotTinyFax.mkdirs();
        }
        long timestamp = System.currentTimeMillis();
        String thumbnailName = "" + timestamp;
        File thumbnailFile = new File(dirDotTinyFax, thumbnailName);
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(thumbnailFile);
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return thumbnailFile.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // Tries once more to flush and close the stream after a write error, and ignores a
            // second failure so that the method still returns null.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e1) {

                }
            }

            return null;
        }
    }

    /**
     * Sets isBanned to 1 and upload to 0 for the user; nothing else on the row changes.
     */
    public static void banUser(SQLiteDatabase db, String userID, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("isBanned", 1);
        values.put("updateAt", updateAt);
        values.put("upload", 0);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    public static void setCallerId(SQLiteDatabase db, String userid, String updateAt) {
        // updateAt is spliced into the SQL unquoted while userid is bound, so updateAt must be
        // numeric text such as "12345"; any other text changes the meaning of the statement or
        // makes it fail.
        db.execSQL("update User set caller_id = 1, updateAt = " + updateAt + ", upload = 0 where userID = ?", new Object[]{String.valueOf(userid)});
    }

    /**
     * Sets upload to 1 on Sender rows whose name column equals the argument after
     * AppUtils.escapeSqlQuote. The escaped value is then bound as a parameter.
     */
    public static void markSenderForUpload(SQLiteDatabase db, String sender_email) {
        String sender = AppUtils.escapeSqlQuote(sender_email);
        ContentValues contentValues = new ContentValues();
        contentValues.put("upload", 1);
        db.update("Sender", contentValues, "name = ?", new String[]{sender});
    }

    /**
     * Walks every Faxinfo row, including soft-deleted ones. For each row whose path names an
     * existing file, it renders page 0 of that PDF with Pdfium and saves the picture through
     * saveThumbnail. It then stores the new thumbnail path and resets isClear and infolder to
     * false. A FileNotFoundException or IOException skips only that row, which keeps its old
     * thumbnail.
     */
    public static void regenerateThumbnails(SQLiteDatabase db, Context context) {
        String sql = "select uuid, path from Faxinfo";
        Cursor cursor = db.rawQuery(sql, null);
        // The getCount check is needed because the do-while reads a row before testing moveToNext,
        // and an empty cursor has no first row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long uuid = cursor.getLong(0);
                String path = cursor.getString(1);
                File pdfFile = new File(path);
                if (pdfFile.exists()) {
                    try {
                        ParcelFileDescriptor mFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        PdfiumCore pdfiumCore = new PdfiumCore(context);
                        PdfDocument pdfDocument = null;
                        Bitmap bitmap;
                        try {
                            pdfDocument = pdfiumCore.newDocument(mFileDescriptor);
                            pdfiumCore.openPage(pdfDocument, 0);
                            // Renders at half the page size in points. For example, a 612 by 792
                            // point page gives a 306 by 396 bitmap in RGB_565, which has no alpha
                            // channel.
                            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0) / 2;
                            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0) / 2;
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, width, height);
                        } finally {
                            // When a document was created, closeDocument is relied on to release
                            // the file descriptor as well. The descriptor is closed directly only
                            // when newDocument failed and no document exists.
                            if (pdfDocument != null) {
                                pdfiumCore.closeDocument(pdfDocument);
                            } else {
                                mFileDescriptor.close();
                            }
                        }
                        // A null return from saveThumbnail is still written, which sets the
                        // thumbnail column to NULL for that row.
                        String thumb_path = saveThumbnail(context, bitmap);
                        ContentValues values = new ContentValues();
                        values.put("isClear", false);
                        values.put("thumbnail", thumb_path);
                        values.put("infolder", false);
                        db.update("Faxinfo", values, "uuid = ?", new String[]{"" + uuid});
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Sets only deliveredAt, updateAt and upload 0; status is left as it is.
     */
    public static void setFaxDelivered(SQLiteDatabase db, String uuid, long deliveredAt, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("updateAt", updateAt);
        values.put("deliveredAt", deliveredAt);
        values.put("upload", 0);
        db.update("Faxinfo", values, "uuid = ?", new String[]{uuid});
    }

    /**
     * True when at least one live fax in the folder has the given status and isEncode equal to 1.
     * The folderID is bound, while status is spliced in as an int literal.
     */
    public static boolean hasEncodedFaxInFolder(SQLiteDatabase db, String folderID, int status) {
        String sql = "select count(*) from Faxinfo where folderID = ? and isEncode = 1 and status = " + status + " and isDelete is not 1 and toTrash is not 1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(folderID)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * A due date is written only when it is greater than 0, so passing 0 or a negative value keeps
     * the stored date, while both renewing flags are always overwritten. For example, dueDate 0
     * and dueDate2 500 leave dueDate unchanged and set rec_dueDate to 500.
     */
    public static void updateUserSubscriptionDates(SQLiteDatabase db, long dueDate, long dueDate2, int isRenewing, int isRenewing2, String userID, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("upload", 0);
        values.put("updateAt", updateAt);
        if (dueDate > 0) values.put("dueDate", dueDate);
        values.put("isRenewing", isRenewing);
        if (dueDate2 > 0) values.put("rec_dueDate", dueDate2);
        values.put("rec_isRenewing", isRenewing2);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    /**
     * Checks only live folders, so a name held only by a deleted or trashed folder does not count.
     * The name is bound and type is spliced in as an int.
     */
    public static boolean folderExists(SQLiteDatabase db, String name, int type) {
        String sql = "select count(*) from Folder where name = ? and type = " + type + " and toTrash is not 1 and isDelete is not 1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Changes only isEncode, leaving updateAt and upload untouched, so the change is not reflected
     * in the upload tracking.
     */
    public static void setFaxEncoded(SQLiteDatabase db, String uuid, int isEncode) {
        ContentValues values = new ContentValues();
        values.put("isEncode", isEncode);
        db.update("Faxinfo", values, "uuid = ?", new String[]{uuid});
    }

    /**
     * Looks only at folders with toTrash equal to 1, whatever their isDelete flag. If one already
     * has this name, it appends a space and AppUtils.formatTimeDots of the current time. Otherwise
     * the name is returned unchanged, and live folders of the same name are not considered here.
     */
    public static String makeUniqueFolderName(SQLiteDatabase db, String name) {
        String sql = "select count(*) from Folder where name = ? and toTrash = 1";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count > 0) {
            return name + " " + AppUtils.formatTimeDots(System.currentTimeMillis());
        } else {
            return name;
        }
    }

    /**
     * Updates pages, date and updateAt only; upload is left as it is.
     */
    public static void updateFaxPages(SQLiteDatabase db, String uuid, int pages, String date, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("pages", pages);
        values.put("date", date);
        values.put("updateAt", updateAt);
        db.update("Faxinfo", values, "uuid = ?", new String[]{uuid});
    }

    /**
     * Deletes every row from seven tables, one statement at a time with no transaction, so a
     * failure part way leaves earlier tables emptied. Rows in Trash and BlackList stay.
     */
    public static void clearAllTables(SQLiteDatabase db) {
        db.execSQL("delete from Faxinfo");
        db.execSQL("delete from Sender");
        db.execSQL("delete from Folder");
        db.execSQL("delete from Raturn");
        db.execSQL("delete from FaxStatus");
        db.execSQL("delete from User");
        db.execSQL("delete from Rule");
    }

    /**
     * The Boolean goes into infolder as 1, 0 or NULL. Here updateAt is given a long, while most
     * other writers pass a String.
     */
    public static void moveFaxToFolder(SQLiteDatabase db, long uuid, Boolean fax, long mTimestamp, String folderID) {
        ContentValues values = new ContentValues();
        values.put("infolder", fax);
        values.put("updateAt", mTimestamp);
        values.put("upload", 0);
        values.put("folderID", folderID);
        db.update("Faxinfo", values, "uuid = ?", new String[]{"" + uuid});
    }

    /**
     * Creates a minimal User row with isBanned 0, moveData 0, push notices on, email notices off,
     * and push_email equal to the account email. createAt fills both createAt and updateAt.
     */
    public static void insertUserRecord(SQLiteDatabase db, String userID, String email, String accountID, int accountType, String createAt) {
        ContentValues values = new ContentValues();
        values.put("userID", userID);
        values.put("email", email);
        values.put("accountID", accountID);
        values.put("upload", 0);
        values.put("updateAt", createAt);
        values.put("createAt", createAt);
        values.put("accountType", accountType);
        values.put("isBanned", 0);
        values.put("moveData", 0);
        values.put("push_notifi", 1);
        values.put("email_notifi", 0);
        values.put("push_email", email);
        db.insert("User", null, values);
    }

    /**
     * Copies the receiving-subscription fields from the server object and sets upload to 1, with
     * updateAt taken from that object.
     */
    public static void updateRecUserData(SQLiteDatabase db, AwUpdateReveiceData reveiceData) {
        ContentValues values = new ContentValues();
        values.put("rec_dueDate", reveiceData.getRec_dueDate());
        values.put("rec_subscriptionId", reveiceData.getRec_subscriptionId());
        values.put("rec_purchaseToken", reveiceData.getRec_purchaseToken());
        values.put("rec_purchaseOrderId", reveiceData.getRec_purchaseOrderId());
        values.put("rec_subscribeAt", reveiceData.getRec_subscribeAt());
        values.put("rec_isRenewing", reveiceData.getRec_isRenewing());
        values.put("updateAt", reveiceData.getUpdateAt());
        values.put("upload", 1);
        db.update("User", values, "userID = ?", new String[]{reveiceData.getUserID()});

    }

    /**
     * Sets isDelete 1 but toTrash 0, which differs from markFaxDeletedByUuid, which sets toTrash
     * 1. deleteFolderFaxes uses this variant.
     */
    public static void markFaxDeleted(SQLiteDatabase db, long uuid, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("isDelete", 1);
        values.put("updateAt", updateAt);
        values.put("upload", 0);
        values.put("toTrash", 0);
        db.update("Faxinfo", values, "uuid = ?", new String[]{"" + uuid});
    }

    /**
     * Sets upload to 1 and, unlike updateSubscriptionFull, leaves updateAt unchanged.
     */
    public static void updateSubscription(SQLiteDatabase db, AwUpdateSub awUpdateSub) {
        ContentValues values = new ContentValues();
        values.put("dueDate", awUpdateSub.getDueDate());
        values.put("subscriptionId", awUpdateSub.getSubscriptionId());
        values.put("purchaseToken", awUpdateSub.getPurchaseToken());
        values.put("purchaseOrderId", awUpdateSub.getPurchaseOrderId());
        values.put("subscribeAt", awUpdateSub.getSubscribeAt());
        values.put("isRenewing", awUpdateSub.getIsRenewing());
        values.put("upload", 1);
        db.update("User", values, "userID = ?", new String[]{awUpdateSub.getUserID()});
    }

    /**
     * Deletes depth first. A plain file is removed at once, and a directory is removed after its
     * children. A path that does not exist is neither a file nor a directory, so nothing happens.
     * Delete results are ignored, so if a child cannot be removed, the parent's delete also fails
     * silently.
     */
    public static void deleteFileRecursive(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        if (f.isFile()) {
            f.delete();
            return;
        }
        if (f.isDirectory()) {
            // listFiles returns null on an I/O error. In that case the directory delete is still
            // attempted and succeeds only if the directory is empty.
            File[] children = f.listFiles();
            if (children != null && children.length != 0) {
                for (File child : children) {
                    deleteFileRecursive(child.getPath());
                }
                f.delete();
            } else {
                f.delete();
            }
        }
    }

    /**
     * Receiving-side version of updateUserSubscriptionDates. rec_dueDate is written only when
     * dueDate2 is greater than 0, and rec_isRenewing is always written.
     */
    public static void updateRecSubscription(SQLiteDatabase db, long dueDate2, int isRenewing2, String userID, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("upload", 0);
        values.put("updateAt", updateAt);
        if (dueDate2 > 0) values.put("rec_dueDate", dueDate2);
        values.put("rec_isRenewing", isRenewing2);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    /**
     * Marks the folder with isDelete 1 and toTrash 0. Each live fax of the given status in that
     * folder is then soft-deleted through markFaxDeleted, its faxid is collected, and its PDF and
     * thumbnail files are removed. The returned list can contain null entries for faxes with no
     * faxid.
     */
    @SuppressLint("Range")
    public static ArrayList<String> deleteFolderFaxes(Context context, SQLiteDatabase db, String folderID, int status, String createAt) {
        ContentValues folderValues = new ContentValues();
        folderValues.put("updateAt", createAt);
        folderValues.put("isDelete", 1);
        folderValues.put("upload", 0);
        folderValues.put("toTrash", 0);
        db.update("Folder", folderValues, "folderID = ?", new String[]{folderID});
        ArrayList<String> result = new ArrayList<>();
        String fileDataPath = AppUtils.getFileDataPath(context);
        // The fax query filters only on Faxinfo columns, so the folder update above has no effect
        // on which faxes are returned.
        Cursor cursor = queryFaxesByStatusInFolder(db, folderID, status);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                long uuid = cursor.getLong(cursor.getColumnIndex("uuid"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
                String faxid = cursor.getString(cursor.getColumnIndex("faxid"));
                markFaxDeleted(db, uuid, createAt);
                result.add(faxid);
                // only files inside the app's own data directory are removed
                if (!TextUtils.isEmpty(path) && path.contains(fileDataPath)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Unlike the PDF path, the thumbnail path is not checked against the data
                // directory before deletion.
                if (!TextUtils.isEmpty(thumbnail)) {
                    File file = new File(thumbnail);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Takes the fax number, faxCreateAt and rec_isRelease from the server object, stamps createAt
     * as updateAt, and sets upload to 1.
     */
    public static void updateFaxNumber(SQLiteDatabase db, AwUpdateFaxNumber awUpdateFaxNumber, String createAt) {
        ContentValues values = new ContentValues();
        values.put("faxNumber", awUpdateFaxNumber.getFaxNumber());
        values.put("faxCreateAt", awUpdateFaxNumber.getFaxCreateAt());
        values.put("updateAt", createAt);
        values.put("rec_isRelease", awUpdateFaxNumber.getRec_isRelease());
        values.put("upload", 1);
        db.update("User", values, "userID = ?", new String[]{awUpdateFaxNumber.getUserID()});
    }

    /**
     * Removes the row outright rather than setting the soft-delete flags.
     */
    public static void deleteFaxByUuid(SQLiteDatabase db, long uuid) {
        db.delete("Faxinfo", "uuid = ?", new String[]{"" + uuid});
    }

    /**
     * The same createAt value fills both faxCreateAt and updateAt. rec_isRelease is reset to 0 and
     * upload to 0.
     */
    public static void setFaxNumber(SQLiteDatabase db, String userID, String faxNumber, String createAt) {
        ContentValues values = new ContentValues();
        values.put("faxNumber", faxNumber);
        values.put("faxCreateAt", createAt);
        values.put("updateAt", createAt);
        values.put("rec_isRelease", 0);
        values.put("upload", 0);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    /**
     * Rebuilds the broadcast PendingIntent that was used to schedule the alarm and cancels it. For
     * the cancel to take effect, the action, target class and request code must match the
     * scheduled one, since Intent extras are not part of PendingIntent matching. action 1 selects
     * the send action, and any other value selects the remind action.
     */
    public static void cancelFaxAlarm(Context context, long temInd, int action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        if (action == 1) {
            intent.setAction("TINYFAX_SEND_FAX");

        } else {
            intent.setAction("TINYFAX_REMIND_FAX");
        }
        intent.putExtra("id", temInd);
        intent.setClass(context, AlarmReceiver.class);
        // The request code is the id read back through a string. For example, temInd 42 gives
        // request code 42, and any id outside the int range makes parseInt throw
        // NumberFormatException.
        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt("" + temInd), intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(sender);
    }

    /**
     * Sets rec_isRelease to 0 and resets upload to 0.
     */
    public static void clearRecRelease(SQLiteDatabase db, String userID, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("rec_isRelease", 0);
        values.put("updateAt", updateAt);
        values.put("upload", 0);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    /**
     * Zeroes both reminder columns without touching updateAt or upload.
     */
    public static void clearReminder(SQLiteDatabase db, String uuid) {
        ContentValues values = new ContentValues();
        values.put("remindTime", 0);
        values.put("remindType", 0);
        db.update("Faxinfo", values, "uuid = ?", new String[]{uuid});
    }

    /**
     * Writes the reminder time and type only, without touching updateAt or upload.
     */
    public static void setReminder(SQLiteDatabase db, long remindTime, int remindType, String uuid) {
        ContentValues values = new ContentValues();
        values.put("remindTime", remindTime);
        values.put("remindType", remindType);
        db.update("Faxinfo", values, "uuid = ?", new String[]{uuid});
    }

    /**
     * Soft-deletes a rule by rule_id, and resets upload to 0.
     */
    public static void deleteRule(SQLiteDatabase db, String rule_id, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("isDelete", 1);
        values.put("updateAt", updateAt);
        values.put("upload", 0);
        db.update("Rule", values, "rule_id = ?", new String[]{rule_id});
    }

    /**
     * Overwrites every column that insertFax sets, using the same fixed values for isitfax,
     * isClear, infolder, isDelete and toTrash. This restores a soft-deleted fax to live, and
     * timestamp is stored as remindTime.
     */
    public static void updateFaxFull(SQLiteDatabase db, String uuid, String date, int pages, int cost, String receiver,
                                     Boolean iscover, int status, String commentext, String subject, String path, String number,
                                     String tittle, String faxid, String name, String phone, String email, String thumbnail,
                                     String notice, long timestamp, int remindType, String error, String updateAt, int payment) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("pages", pages);
        values.put("cost", cost);
        values.put("recipient", receiver);
        values.put("iscover", iscover);
        values.put("status", status);
        values.put("commitext", commentext);
        values.put("subject", subject);
        values.put("path", path);
        values.put("number", number);
        values.put("tittle", tittle);
        values.put("faxid", faxid);
        values.put("name", name);
        values.put("phone", phone);
        values.put("email", email);
        values.put("isitfax", 0);
        values.put("isClear", 0);
        values.put("thumbnail", thumbnail);
        values.put("infolder", 0);
        values.put("notice", notice);
        values.put("remindTime", timestamp);
        values.put("remindType", remindType);
        values.put("isDelete", 0);
        values.put("error", error);
        values.put("updateAt", updateAt);
        values.put("payment", payment);
        values.put("toTrash", 0);
        db.update("Faxinfo", values, "uuid = ?", new String[]{uuid});
    }

    public static void moveFaxToTrash(SQLiteDatabase db, long uuid, String updateAt) {
        // Applies the same flags as markFaxDeleted, but through raw SQL with updateAt and uuid
        // spliced into the text. updateAt therefore has to be numeric text.
        db.execSQL("update Faxinfo set isDelete = 1, toTrash = 0, updateAt = " + updateAt + ", upload = 0 where uuid = " + uuid);
    }

    /**
     * Always sets isRenewing to 0. dueDate is replaced only when the new value is greater than 0.
     */
    public static void updateSubscriptionDue(SQLiteDatabase db, long dueDate, String userID, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("upload", 0);
        values.put("updateAt", updateAt);
        if (dueDate > 0) values.put("dueDate", dueDate);
        values.put("isRenewing", 0);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    public static void moveFolderToTrash(SQLiteDatabase db, long uuid, String updateAt) {
        // Matches the folder by its uuid column rather than folderID. updateAt is spliced in
        // unquoted, so it must be numeric text.
        db.execSQL("update Folder set isDelete = 1, toTrash = 0, updateAt = " + updateAt + ", upload = 0 where uuid = " + uuid);
    }

    /**
     * Maps the server record onto the existing User row the same way insertUser does, but with
     * upload 1. It also records two flags in shared preferences before the database update. Each
     * commit writes synchronously, so the flags are saved even if the later update fails.
     */
    public static void updateAllUserData(SQLiteDatabase db, AwUserTable awUserTable, long startTime, Context context) {
        ContentValues values = new ContentValues();
        values.put("userID", awUserTable.getUserID());
        values.put("email", awUserTable.getEmail());
        values.put("accountID", awUserTable.getAccountID());
        values.put("upload", 1);
        values.put("updateAt", awUserTable.getUpdateAt());
        String createAt = awUserTable.getCreateAt();
        if (TextUtils.isEmpty(createAt)) createAt = awUserTable.getUpdateAt();
        values.put("createAt", createAt);
        values.put("accountType", awUserTable.getAccountType());
        values.put("isBanned", awUserTable.getIsBanned());
        values.put("moveData", awUserTable.getMoveData());
        values.put("dueDate", awUserTable.getDueDate());
        values.put("subscriptionId", awUserTable.getSubscriptionId());
        values.put("purchaseToken", awUserTable.getPurchaseToken());
        values.put("purchaseOrderId", awUserTable.getPurchaseOrderId());
        values.put("subscribeAt", awUserTable.getSubscribeAt());
        values.put("isRenewing", awUserTable.getIsRenewing());
        values.put("rec_subscriptionId", awUserTable.getRec_subscriptionId());
        values.put("rec_purchaseToken", awUserTable.getRec_purchaseToken());
        values.put("rec_purchaseOrderId", awUserTable.getRec_purchaseOrderId());
        values.put("rec_subscribeAt", awUserTable.getRec_subscribeAt());
        values.put("rec_isRenewing", awUserTable.getRec_isRenewing());
        values.put("rec_isRelease", awUserTable.getRec_isRelease());
        values.put("rec_dueDate", awUserTable.getRec_dueDate());
        values.put("faxNumber", awUserTable.getFaxNumber());
        values.put("deviceToken", awUserTable.getDeviceToken());
        values.put("faxCreateAt", awUserTable.getFaxCreateAt());
        values.put("rec_isRelease", awUserTable.getRec_isRelease());
        values.put("caller_id", awUserTable.getCaller_id());
        String push = awUserTable.getPush();
        int push_notifi = 1;
        int email_notifi = 0;
        String push_email = null;
        if (!TextUtils.isEmpty(push)) {
            try {
                JSONObject jsonObject = new JSONObject(push);
                push_notifi = jsonObject.optInt("pushNotifi");
                email_notifi = jsonObject.optInt("emailNotifi");
                push_email = jsonObject.optString("pushEmail");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        values.put("push_notifi", push_notifi);
        values.put("email_notifi", email_notifi);
        values.put("push_email", push_email);
        Log.e("update all user data", ">>>>>>>>>>>>>>>>>" + awUserTable.getFaxNumber());
        SharedPreferences sharedPreferences = context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        // has_number becomes true exactly when the server record carries a non-empty fax number,
        // and is reset to false otherwise.
        if (!TextUtils.isEmpty(awUserTable.getFaxNumber())) {
            sharedPreferences.edit().putBoolean("has_number", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("has_number", false).commit();
        }
        // rec_subscribed is written only when a receiving purchase token exists, and is left as it
        // was otherwise. For example, with startTime 1000, rec_dueDate 900 stores false, while 0
        // or 1500 stores true.
        if (!TextUtils.isEmpty(awUserTable.getRec_purchaseToken())) {
            long dueTime = awUserTable.getRec_dueDate();
            // a receiving subscription without due date, or one not yet due, counts as active
            if (dueTime <= 0 || dueTime > startTime) {
                sharedPreferences.edit().putBoolean("rec_subscribed", true).commit();
                Log.e("test rec sub", ">>>>>>>>>>>>>>>>>13");
            } else {
                sharedPreferences.edit().putBoolean("rec_subscribed", false).commit();
            }
        }

        db.update("User", values, "userID = ?", new String[]{awUserTable.getUserID()});
    }

    /**
     * Updates identity, account, ban, device token, caller id and notice settings. Subscription
     * dates, purchase fields and the fax number are left untouched. upload is set to 1, and the
     * push JSON is parsed with the same defaults as insertUser.
     */
    public static void updateUserCore(SQLiteDatabase db, AwUserTable awUserTable) {
        ContentValues values = new ContentValues();
        values.put("userID", awUserTable.getUserID());
        values.put("email", awUserTable.getEmail());
        values.put("accountID", awUserTable.getAccountID());
        values.put("upload", 1);
        values.put("updateAt", awUserTable.getUpdateAt());
        String createAt = awUserTable.getCreateAt();
        if (TextUtils.isEmpty(createAt)) createAt = awUserTable.getUpdateAt();
        values.put("createAt", createAt);
        values.put("accountType", awUserTable.getAccountType());
        values.put("isBanned", awUserTable.getIsBanned());
        values.put("moveData", awUserTable.getMoveData());
        values.put("deviceToken", awUserTable.getDeviceToken());
        values.put("caller_id", awUserTable.getCaller_id());

        String push = awUserTable.getPush();
        int push_notifi = 1;
        int email_notifi = 0;
        String push_email = null;
        if (!TextUtils.isEmpty(push)) {
            try {
                JSONObject jsonObject = new JSONObject(push);
                push_notifi = jsonObject.optInt("pushNotifi");
                email_notifi = jsonObject.optInt("emailNotifi");
                push_email = jsonObject.optString("pushEmail");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        values.put("push_notifi", push_notifi);
        values.put("email_notifi", email_notifi);
        values.put("push_email", push_email);
        db.update("User", values, "userID = ?", new String[]{awUserTable.getUserID()});
    }

    /**
     * Returns the count of live rows with status 3. The getCount guard leaves 0 if the aggregate
     * returned no row.
     */
    public static int countStatusThreeFaxes(SQLiteDatabase db) {
        String sql = "select count(*) from Faxinfo where status = 3 and isDelete is not 1 and toTrash is not 1 order by date desc";
        Cursor cursor = db.rawQuery(sql, null);
        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Same fields as updateRecUserData, but it sets upload to 0 and stamps the caller's updateAt
     * instead of the server's.
     */
    public static void updateRecSubscriptionFull(SQLiteDatabase db, AwUpdateReceiveSub
            awUpdateReceiveSub, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("rec_dueDate", awUpdateReceiveSub.getRec_dueDate());
        values.put("rec_subscriptionId", awUpdateReceiveSub.getRec_subscriptionId());
        values.put("rec_purchaseToken", awUpdateReceiveSub.getRec_purchaseToken());
        values.put("rec_purchaseOrderId", awUpdateReceiveSub.getRec_purchaseOrderId());
        values.put("rec_subscribeAt", awUpdateReceiveSub.getRec_subscribeAt());
        values.put("rec_isRenewing", awUpdateReceiveSub.getRec_isRenewing());
        values.put("upload", 0);
        values.put("updateAt", updateAt);
        db.update("User", values, "userID = ?", new String[]{awUpdateReceiveSub.getUserID()});
    }

    /**
     * Returns name, createTime and folderID at indexes 0, 1 and 2 for live folders of one type,
     * newest createTime first. type is spliced in as an int.
     */
    public static Cursor queryFoldersByType(SQLiteDatabase db, int type) {
        String sql = "select name, createTime, folderID from Folder where type = " + type + " and isDelete is not 1 and toTrash is not 1 order by createTime desc";
        return db.rawQuery(sql, null);
    }

    /**
     * Replaces the fax number, clears rec_isRelease and sets upload to 1; faxCreateAt is not
     * changed.
     */
    public static void updateUserFaxNumber(SQLiteDatabase db, String userID, String faxNumber, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("upload", 1);
        values.put("updateAt", updateAt);
        values.put("faxNumber", faxNumber);
        values.put("rec_isRelease", 0);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    /**
     * Returns null when no BlackList row has this account. Otherwise it returns an item whose only
     * filled field is type, read from column index 3. Because the query is select *, that index
     * depends on the table's column order.
     */
    public static BlackListItem queryBlackList(SQLiteDatabase db, String number) {
        number = AppUtils.escapeSqlQuote(number);
        BlackListItem item = new BlackListItem();
        String sql = "select * from BlackList where account = '" + number + "'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.getString(1);
            int type = cursor.getInt(3);
            cursor.getInt(4);
            cursor.getString(5);
            cursor.getString(6);
            cursor.getInt(7);
            item.type = type;
            cursor.close();
            return item;
        }
        cursor.close();
        return null;
    }

    public static void updateUserPurchase(SQLiteDatabase db, Purchase purchase, String mNowTime, String userID) {
        // Takes the first product id from the Play Billing Purchase; a purchase with no ids makes
        // get(0) throw.
        String productId = purchase.getSkus().get(0);
        String purchaseToken = purchase.getPurchaseToken();
        String purchaseOrderId = purchase.getOrderId();
        // The stored subscribeAt is one millisecond after the billing purchase time. For example,
        // a purchase time of 1000 is stored as 1001.
        long purchaseTime = purchase.getPurchaseTime() + 1;
        boolean autoRenewing = purchase.isAutoRenewing();
        ContentValues values = new ContentValues();
        values.put("subscriptionId", productId);
        values.put("purchaseToken", purchaseToken);
        values.put("purchaseOrderId", purchaseOrderId);
        values.put("subscribeAt", purchaseTime);
        values.put("isRenewing", autoRenewing ? 1 : 0);
        values.put("upload", 0);
        values.put("updateAt", mNowTime);
        // dueDate is reset to 0 on every new purchase. Methods that write due dates only when the
        // value is above 0 will then fill it in.
        values.put("dueDate", 0);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    /**
     * Same fields as updateSubscription, but it sets upload to 0 and stamps the given updateAt.
     */
    public static void updateSubscriptionFull(SQLiteDatabase db, AwUpdateSub awUpdateSub, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("dueDate", awUpdateSub.getDueDate());
        values.put("subscriptionId", awUpdateSub.getSubscriptionId());
        values.put("purchaseToken", awUpdateSub.getPurchaseToken());
        values.put("purchaseOrderId", awUpdateSub.getPurchaseOrderId());
        values.put("subscribeAt", awUpdateSub.getSubscribeAt());
        values.put("isRenewing", awUpdateSub.getIsRenewing());
        values.put("upload", 0);
        values.put("updateAt", updateAt);
        db.update("User", values, "userID = ?", new String[]{awUpdateSub.getUserID()});
    }

    /**
     * Lists live faxes with status 3 in one folder, newest date first, like queryFaxesInFolder
     * does for status 0.
     */
    public static Cursor queryStatusThreeFaxesInFolder(SQLiteDatabase db, String folderID) {
        String sql = "select * from Faxinfo where status = 3 and isDelete is not 1 and toTrash is not 1 and folderID = ? order by date desc";
        return db.rawQuery(sql, new String[]{String.valueOf(folderID)});
    }

    /**
     * Sets upload to 1 and updateAt to the given time, for the fax with this uuid.
     */
    public static void markFaxUploaded(SQLiteDatabase db, long uuid, long currentTime) {
        ContentValues values = new ContentValues();
        values.put("updateAt", currentTime);
        values.put("upload", 1);
        db.update("Faxinfo", values, "uuid = ?", new String[]{"" + uuid});
    }

    /**
     * Returns every row with this faxid, live or deleted; the caller closes the cursor.
     */
    public static Cursor queryFaxByFaxId(SQLiteDatabase db, String faxId) {
        String sql = "select * from Faxinfo where faxid = ?";
        return db.rawQuery(sql, new String[]{String.valueOf(faxId)});
    }

    public static void markFaxUploadedByFaxId(SQLiteDatabase db, String faxId, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("updateAt", updateAt);
        values.put("upload", 1);
        // Concatenating with "" turns a null faxId into the text "null" rather than a NULL
        // parameter.
        db.update("Faxinfo", values, "faxid = ?", new String[]{"" + faxId});
    }

    /**
     * Shared by renameFolder and deleteFolderFaxes to find the live faxes of one status in a
     * folder. The status is spliced in as an int and the folder id is bound.
     */
    public static Cursor queryFaxesByStatusInFolder(SQLiteDatabase db, String folderId, int statusFailed) {
        String sql = "select * from Faxinfo where status = " + statusFailed + " and isDelete is not 1 and toTrash is not 1 and folderID = ? order by date desc";
        return db.rawQuery(sql, new String[]{String.valueOf(folderId)});
    }

    /**
     * Sets upload to 1 and updateAt to currentTime, for the folder with this uuid.
     */
    public static void markFolderUploaded(SQLiteDatabase db, long uuid, long currentTime) {
        ContentValues values = new ContentValues();
        values.put("upload", 1);
        values.put("updateAt", currentTime);
        db.update("Folder", values, "uuid = ?", new String[]{"" + uuid});
    }

    /**
     * Returns every column of the row whose uuid equals the spliced-in long, whether it is live or
     * deleted.
     */
    public static Cursor queryFaxByUuid(SQLiteDatabase db, long uuid) {
        String sql = "select * from Faxinfo where uuid = " + uuid;
        return db.rawQuery(sql, null);
    }

    /**
     * Sets upload to 1 for the folder with this folderID; a null id becomes the text "null"
     * through the concatenation.
     */
    public static void markFolderUploadedById(SQLiteDatabase db, String folderID, String updateAt) {
        ContentValues values = new ContentValues();
        values.put("upload", 1);
        values.put("updateAt", updateAt);
        db.update("Folder", values, "folderID = ?", new String[]{"" + folderID});
    }

    /**
     * Lists live faxes of one status across all folders, newest date first.
     */
    public static Cursor queryFaxesByStatus(SQLiteDatabase db, int statusReceived) {
        String sql = "select * from Faxinfo where status = " + statusReceived + " and isDelete is not 1 and toTrash is not 1 order by date desc";
        return db.rawQuery(sql, null);
    }

    /**
     * Sets upload to 1 on the user row and stamps mCreateTime as updateAt.
     */
    public static void markUserUploaded(SQLiteDatabase db, String mCreateTime, String userID) {
        ContentValues values = new ContentValues();
        values.put("upload", 1);
        values.put("updateAt", mCreateTime);
        db.update("User", values, "userID = ?", new String[]{userID});
    }

    /**
     * Aggregate count, so the cursor always has one row. The status is spliced in as an int.
     */
    public static int countFaxesByStatus(SQLiteDatabase db, int status) {
        String sql = "select count(*) from Faxinfo where status = " + status + " and isDelete is not 1 and toTrash is not 1";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * upload = 0 does not match NULL, so folders whose upload was never set are left out, unlike
     * in queryUnuploadedSenders.
     */
    public static Cursor queryFoldersNotUploaded(SQLiteDatabase db) {
        return db.rawQuery("select * from Folder where upload = 0", null);
    }

    public static Cursor queryFoldersForList(SQLiteDatabase db) {
        String sql = "select name, createTime, folderID from Folder where (type = 1 or type = 2) and isDelete is not 1 and toTrash is not 1 order by createTime desc";
        return db.rawQuery(sql, null);
    }

    /**
     * Also returns senders whose upload is NULL, not only those with 0.
     */
    public static Cursor queryUnuploadedSenders(SQLiteDatabase db) {
        return db.rawQuery("select * from Sender where upload = 0 or upload is null", null);
    }

    /**
     * Picks faxes with upload 0 and a status other than 1 or 3; because the test is "is not", a
     * NULL status is included. Rows whose faxid is NULL or 0 are excluded. Rows from insertFax
     * match only if the upload column's default is 0, since insertFax does not set it.
     */
    public static Cursor queryUnuploadedFaxes(SQLiteDatabase db) {
        return db.rawQuery("select * from Faxinfo where upload = 0 and status is not 1 and status is not 3 and faxid is not null and faxid is not 0", null);
    }
}

/*
 * Purges expired trash in Activity_Start's database in three passes: faxes marked toTrash and
 * isDelete, folders marked toTrash, and rows of the Trash table. Each pass asks
 * Activity_Start.getRemainingDays whether an item's time has run out. Expired faxes and folders
 * are updated locally, reported as deleted through AwDbUtils, and have their files removed.
 * Expired Trash rows are deleted along with their local paths. The run also stores today's
 * midnight in activity.currentDate.
 */
package app.callbacks;

import android.database.Cursor;
import android.text.TextUtils;

import com.example.faxtest.Activity_Start;
import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwDeleteFax;

import app.db.FaxDao;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public final class TrashCleaner implements Runnable {

  public final Activity_Start activity;

  public TrashCleaner(Activity_Start activity) {
    this.activity = activity;
  }

  @Override
  public void run() {

    long currentTime = AppUtils.getNetworkTimeMillis();

    // currentDate is later passed to Long.parseLong, so it has to be a digits-only string. It is
    // also the updateAt value written locally and remotely.
    String currentDate = AppUtils.formatUtcTimestamp(currentTime);

    // Stores midnight of the current day in the default time zone as the activity's currentDate.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(currentTime);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    long timestamp = calendar.getTimeInMillis();
    activity.currentDate = timestamp;
    // Faxes in the trash whose retention period has run out
    Cursor cursor = activity.database.rawQuery("select uuid, faxid, pages, tittle, number, "
            + "status, thumbnail, path, updateAt, infolder, folderID, phone from Faxinfo where toTrash = 1 and isDelete = 1", null);
    while (cursor.moveToNext()) {
      // Column indexes follow the select list: 0 uuid, 1 faxid, 6 thumbnail, 7 path, 8 updateAt.
      long id = cursor.getLong(0);
      String faxId = cursor.getString(1);
      String thumbnailPath = cursor.getString(6);
      String realPath = cursor.getString(7);
      // updateAt is stored as a number and goes through its string form into
      // AppUtils.parseUtcTimestamp before the age check.
      long updateTime = AppUtils.parseUtcTimestamp(cursor.getLong(8) + "");
      int remainingDays = Activity_Start.getRemainingDays(activity, updateTime);
      if (remainingDays <= 0) {
        FaxDao.moveFaxToTrash(activity.database, id, currentDate);
        int id1 = 0;
        try {
          // A non-numeric faxid leaves id1 at 0, so, like a non-positive one, it gets no remote
          // delete.
          id1 = Integer.parseInt(faxId);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (id1 > 0) {
          AwDeleteFax awDeleteFax = new AwDeleteFax();
          awDeleteFax.setFaxID(faxId);
          awDeleteFax.setIsDelete(1);
          awDeleteFax.setToTrash(0);
          awDeleteFax.setUserID(activity.identityId);
          awDeleteFax.setUpdateAt(currentDate);
          try {
            AwDbUtils.deleteFax(awDeleteFax);
            // markFaxUploaded runs only if AwDbUtils.deleteFax returned without throwing.
            FaxDao.markFaxUploaded(activity.database, id, Long.parseLong(currentDate));
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }
        if (!TextUtils.isEmpty(realPath)) {
          // The fax file is removed only when its path contains this device's id; the thumbnail
          // below is removed whenever it exists.
          if (realPath.contains(activity.deviceId)) {
            File faxFile = new File(realPath);
            if (faxFile.exists()) {
              faxFile.delete();
            }
          }
        }

        if (!TextUtils.isEmpty(thumbnailPath)) {
          File thumbFile = new File(thumbnailPath);
          if (thumbFile.exists()) {
            thumbFile.delete();
          }
        }
      }
    }
    cursor.close();


    Cursor folderCursor = activity.database.rawQuery("select uuid, name, updateAt, folderID, type from "
            + "Folder where toTrash = 1", null);
    while (folderCursor.moveToNext()) {
      long folderID = folderCursor.getLong(0);
      String folderName = folderCursor.getString(1);
      long updateTime = AppUtils.parseUtcTimestamp(folderCursor.getLong(2) + "");
      String realFolderID = folderCursor.getString(3);
      int type = folderCursor.getInt(4);

      int remainingDays = Activity_Start.getRemainingDays(activity, updateTime);
      if (remainingDays <= 0) {
        FaxDao.moveFolderToTrash(activity.database, folderID, currentDate);
        AwDeleteFax awDeleteFax = new AwDeleteFax();
        // The remote record reuses the fax fields: the folder's folderID goes into faxID.
        awDeleteFax.setFaxID(realFolderID);
        awDeleteFax.setIsDelete(1);
        awDeleteFax.setToTrash(0);
        awDeleteFax.setUserID(activity.identityId);
        awDeleteFax.setUpdateAt(currentDate);
        try {
          AwDbUtils.deleteFax(awDeleteFax);
          FaxDao.markFolderUploaded(activity.database, folderID, Long.parseLong(currentDate));
        } catch (Exception e1) {
          e1.printStackTrace();
        }

        // These two calls sit outside the try, so they run even if the remote delete failed, and
        // an exception from them ends run.
        ArrayList<String> toDeleteIds = FaxDao.deleteFolderFaxes(
                activity,
                activity.database,
                realFolderID,
                type,
                currentDate);
        AwDbUtils.deleteAwsFolder(activity.database, activity.identityId, realFolderID, toDeleteIds);
      }
    }
    folderCursor.close();
    // select * relies on the Trash table's column order: 0 id, 2 local path, 3 creation time.
    Cursor trashCursor = activity.database.rawQuery("select * from Trash", null);
    while (trashCursor.moveToNext()) {
      int id = trashCursor.getInt(0);
      String awsPath = trashCursor.getString(1);
      String localPath = trashCursor.getString(2);
      long createTime = trashCursor.getLong(3);
      String createDate = trashCursor.getString(4);
      // Unlike the other passes, the creation time goes to getRemainingDays unconverted.
      int remainingDays = Activity_Start.getRemainingDays(activity, createTime);
      if (remainingDays <= 0) {
        FaxDao.deleteTrashById(activity.database, id);
        if (!TextUtils.isEmpty(localPath)) {
          AppUtils.deleteRecursively(localPath);
        }
      }
    }
    trashCursor.close();
  }
}

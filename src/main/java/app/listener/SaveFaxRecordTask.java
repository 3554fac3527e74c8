/*
 * Copies one fax record from a key/value map into an AwFaxTable and inserts it remotely through
 * AwDbUtils.insertFax. After that, it marks the matching local row as uploaded, using the same
 * timestamp. As a Runnable it does not pick its own thread. The map keys are fixed strings, and
 * the user and folder IDs come from the constructor rather than the map.
 */
package app.listener;

import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.receiveFax.ReceiveActivity;

import app.db.FaxDao;
import app.util.AppUtils;

import java.util.Map;

public final class SaveFaxRecordTask implements Runnable {
    public final ReceiveActivity activity;
    public final Map values;
    public final String userId;
    public final String folderId;

    public SaveFaxRecordTask(ReceiveActivity activity, Map values, String userId, String folderId) {
        this.activity = activity;
        this.values = values;
        this.userId = userId;
        this.folderId = folderId;
    }

    @Override
    public final void run() {
        AwFaxTable table = new AwFaxTable();
        // Concatenating with an empty string turns a missing key into the text "null" rather than
        // a null reference.
        table.setFaxID("" + this.values.get("faxid"));
        table.setUserID(this.userId);
        table.setDate("" + this.values.get("date"));
        // Numeric fields go through Integer.parseInt, which sits outside the try below. A missing
        // or non-numeric value therefore throws here and ends run before anything is inserted.
        table.setPages(Integer.parseInt("" + this.values.get("pages")));
        table.setCost(Integer.parseInt("" + this.values.get("cost")));
        table.setToName("" + this.values.get("recipient"));
        table.setHasCover(Integer.parseInt("" + this.values.get("hasCover")));
        table.setStatus(Integer.parseInt("" + this.values.get("status")));
        table.setComment("" + this.values.get("commit"));
        table.setSubject("" + this.values.get("subject"));
        table.setPath("" + this.values.get("path"));
        table.setToNumber("" + this.values.get("number"));
        table.setAreaCode("" + this.values.get("areaCode"));
        table.setFromName("" + this.values.get("name"));
        table.setFromNumber("" + this.values.get("phone"));
        table.setEmail("" + this.values.get("email"));
        table.setIsInterfax(Integer.parseInt("" + this.values.get("isitfax")));
        table.setIsClear(Integer.parseInt("" + this.values.get("isClear")));
        table.setThumbnail("" + this.values.get("thumbnail"));
        // The in-folder flag 1, delete flag 0 and type 0 are fixed for every record saved this
        // way.
        table.setInFolder(1);
        table.setNotice("" + this.values.get("notice"));
        table.setError("" + this.values.get("error"));
        table.setIsDelete(0);
        table.setFolderID(this.folderId);
        table.setType(0);
        // updateAt is computed once and used for both the remote row and the local upload mark, so
        // the two carry the same time.
        String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
        table.setUpdateAt(updateAt);
        try {
            AwDbUtils.insertFax(table);
            // The local row is marked only after insertFax returns without throwing. Any failure,
            // including a uuid value that is not a number, is printed and leaves the local row
            // unmarked.
            FaxDao.markFaxUploaded(this.activity.database, Long.parseLong("" + this.values.get("uuid")), Long.parseLong(updateAt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

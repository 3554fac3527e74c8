/*
 * Copies one sent fax's params map into an AwFaxTable, inserts it through AwDbUtils, then marks
 * the local row uploaded in activity.database with the same updateAt value. Values are read by key
 * and turned into text by concatenation, so a missing key becomes "null". Numeric fields,
 * deliveredAt among them, are parsed before the try block, so a missing or non-numeric value
 * throws out of run and nothing is inserted.
 */
package app.dialog;

import com.example.faxtest.AwTools.AwDbUtils;
import com.example.faxtest.AwTools.AwFaxTable;
import com.example.faxtest.fragment.SentActivity;

import app.db.FaxDao;
import app.util.AppUtils;

import java.util.Map;

/**
 * Background task that copies a sent fax record into an AwFaxTable, inserts it
 * through AwDbUtils and then stores the new updateAt time locally.
 */
public final class SentFaxSaveTask implements Runnable {

    /**
     * The row's map, kept by reference and read when run executes.
     */
    private final Map params;
    private final String userId;
    /**
     * Stored as the record's folder id.
     */
    private final String folderId;
    private final SentActivity activity;

    public SentFaxSaveTask(SentActivity activity, Map params, String userId, String folderId) {
        this.activity = activity;
        this.params = params;
        this.userId = userId;
        this.folderId = folderId;
    }

    @Override
    public void run() {
        AwFaxTable table = new AwFaxTable();
        // Keys do not always match the setters: "recipient" fills toName, "commit" the comment,
        // "isitfax" isInterfax, and "name" and "phone" the sender fields.
        table.setFaxID("" + params.get("faxid"));
        table.setUserID(userId);
        table.setPath("" + params.get("path"));
        table.setDate("" + params.get("date"));
        table.setPages(Integer.parseInt("" + params.get("pages")));
        table.setCost(Integer.parseInt("" + params.get("cost")));
        table.setToName("" + params.get("recipient"));
        table.setHasCover(Integer.parseInt("" + params.get("hasCover")));
        table.setStatus(Integer.parseInt("" + params.get("status")));
        table.setComment("" + params.get("commit"));
        table.setSubject("" + params.get("subject"));
        table.setToNumber("" + params.get("number"));
        table.setAreaCode("" + params.get("areaCode"));
        table.setFromName("" + params.get("name"));
        table.setFromNumber("" + params.get("phone"));
        table.setEmail("" + params.get("email"));
        table.setIsInterfax(Integer.parseInt("" + params.get("isitfax")));
        table.setIsClear(Integer.parseInt("" + params.get("isClear")));
        table.setThumbnail("" + params.get("thumbnail"));
        // Fixed values for every copied record: inFolder 1, isDelete 0, type 0.
        table.setInFolder(1);
        table.setNotice("" + params.get("notice"));
        table.setError("" + params.get("error"));
        table.setIsDelete(0);
        table.setFolderID(folderId);
        table.setType(0);
        // deliveredAt is parsed as a long, so it must be numeric text.
        table.setDeliveredAt(Long.parseLong("" + params.get("deliveredAt")));
        // This text is later parsed as a long, so it must be all digits; a failed parse is caught
        // after the insert has already run.
        String updateAt = AppUtils.formatUtcTimestamp(AppUtils.getCurrentTime());
        table.setUpdateAt(updateAt);
        // Insert and local mark share one try, so if the insert throws, the local row is not
        // marked uploaded.
        try {
            AwDbUtils.insertFax(table);
            FaxDao.markFaxUploaded(activity.database, Long.parseLong("" + params.get("uuid")),
                    Long.parseLong(updateAt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

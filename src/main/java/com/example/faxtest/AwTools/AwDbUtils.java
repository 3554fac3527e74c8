/*
 * Wraps DynamoDB reads and writes for users, devices, credits, faxes, folders, rules and
 * account-status records, and each call builds a fresh DynamoDBMapper over the client returned by
 * MyApplication.dbHelper.ddb(). Most write methods pass one mapped object to save, which writes
 * the item named by its key, while the batch variants hand lists to batchSave or batchDelete.
 * Query helpers page through a user's rows on a secondary index until no last evaluated key
 * remains, and the clear helpers feed those lists to batchDelete, which is how deleteAllUserDate
 * wipes an account. The two folder methods link the local SQLite store to DynamoDB: they write the
 * remote item first and then stamp the local row through FaxDao with the same update time. No
 * state is kept between calls.
 */
package com.example.faxtest.AwTools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.sns.FaxObjectList;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.example.faxtest.MyApplication;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.db.FaxDao;

/**
 * Has only static methods and no fields, so callers need no instance. The mapper calls are
 * synchronous network requests, so on Android they belong off the main thread.
 */
public class AwDbUtils {

    /**
     * batchDelete matches each listed item by its key attributes alone, so the other fields of the
     * objects do not affect which items are removed.
     */
    public static void bathMoveCredits(ArrayList<AwCreditsTable> list) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        dbMapper.batchDelete(list);
    }

    /**
     * batchSave puts each listed item whole, so an item already stored under the same key is
     * replaced by the object's current values.
     */
    public static void bathSaveCredits(ArrayList<AwCreditsTable> list) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        dbMapper.batchSave(list);
    }

    /**
     * 更换号码
     * @param caller
     */
    public static void changeCallerID(AwCallerID caller) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // save writes the item named by the caller object's key and creates it if it is absent, so
        // the caller must set the key before calling.
        dbMapper.save(caller);
    }

    public static void clearCreditTable(String userId, DynamoDBMapper dbMapper) {
        // Only the delete uses the caller's mapper, because getCreditsByUser builds its own. The
        // lower bound "0" is compared as a string, so a createAt such as "1700000000" qualifies
        // because '1' sorts after '0'.
        ArrayList<AwCreditsTable> creditsList = AwDbUtils.getCreditsByUser(userId, "0");
        dbMapper.batchDelete(creditsList);
    }

    /**
     * 删除设备记录
     * @param deviceId
     */
    public static void clearDeviceID(String deviceId, DynamoDBMapper dbMapper) {
        // A key-only object is enough for delete: only deviceID is set, and the mapper removes the
        // item with that hash key.
        AwDeviceTable device = new AwDeviceTable();
        device.setDeviceID(deviceId);
        dbMapper.delete(device);
    }

    /**
     * 保存清除传真记录
     * @param clearFax
     */
    public static void clearFax(AwClearFax clearFax) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Removes nothing itself; the AwClearFax object is stored as an item of its own.
        dbMapper.save(clearFax);
    }

    /**
     * 清空一个用户所有的fax数据
     * @param userId
     * @param dbMapper
     */
    public static void clearFaxTable(String userId, DynamoDBMapper dbMapper) {
        // The same string lower bound of "0" is used here, but against updateAt on the fax index,
        // so every fax row whose updateAt sorts at or above "0" is deleted.
        ArrayList<AwFaxTable> faxList = AwDbUtils.getFaxDataByUser(userId, "0");
        dbMapper.batchDelete(faxList);
    }

    /**
     * 清空一个用户所有的规则
     * @param userId
     * @param dbMapper
     */
    public static void clearRuleTable(String userId, DynamoDBMapper dbMapper) {
        // Rules are fetched with no range condition, so every page of the user's rule rows on the
        // index is collected and deleted.
        ArrayList<AwFaxRuleTable> list = AwDbUtils.getAllRuleByUser(userId);
        dbMapper.batchDelete(list);
    }

    /**
     * 写入注销记录，并清空积分、传真和规则数据
     *
     * @param context
     * @param userId
     * @param accountDelTime
     */
    public static void deleteAllUserDate(Context context, String userId, long accountDelTime) {
        // A null, empty or all-whitespace id returns before any record is written or any query is
        // sent.
        if (userId == null || TextUtils.isEmpty(userId.trim()))
            return;
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        Log.e("delete aw user", ">>>>>>>>>>>>>>");
        // account
        {
            // The deletion record is saved before any data is removed. If a later clear step
            // throws, the record is already stored and the remaining steps do not run.
            AwDeleteAccount deleteAccount = new AwDeleteAccount();
            deleteAccount.setUserID(userId);
            // The caller's millisecond value is turned into the timestamp string through
            // AppUtils.formatUtcTimestamp.
            deleteAccount.setUpdateAt(AppUtils.formatUtcTimestamp(accountDelTime));
            dbMapper.save(deleteAccount);
        }
        Log.e("delete aw credit", ">>>>>>>>>>>>>>");
        // credit
        clearCreditTable(userId, dbMapper);
        Log.e("delete aw fax", ">>>>>>>>>>>>>>");
        //fax table
        clearFaxTable(userId, dbMapper);
        // rule table
        Log.e("delete aw rule", ">>>>>>>>>>>>>>");
        clearRuleTable(userId, dbMapper);
    }

    /*
     *   将文件夹及其中的传真标记为已删除，
     *   并把更新时间同步到本地数据库
     */
    public static void deleteAwsFolder(SQLiteDatabase database, String userId, String folderId, ArrayList<String> faxIdList) {
        // One timestamp is computed up front and shared by the folder and every fax, so every
        // remote updateAt and local stamp in this call has the same value.
        String updateTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
        Log.e("delete fax date", updateTime + " ");
        //  folder
        {
            try {
                // A soft delete: an AwDeleteFax with isDelete set to 1 is saved under the folder's
                // id instead of the item being removed.
                AwDeleteFax fax = new AwDeleteFax();
                fax.setFaxID(folderId);
                fax.setIsDelete(1);
                fax.setUpdateAt(updateTime);
                fax.setUserID(userId);
                deleteFax(fax);
                // The local folder is marked only after deleteFax returns. If the remote save
                // throws, the catch skips this line and the local row stays unmarked.
                FaxDao.markFolderUploadedById(database,folderId,updateTime);
                Log.e("delete folder id", folderId + "  ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        {
            // Each fax has its own try, so one failed save or mark does not stop the rest.
            // faxIdList must be non-null, because the loop itself sits outside any try.
            for (String tempFaxId : faxIdList) {
                try {
                    AwDeleteFax fax = new AwDeleteFax();
                    fax.setFaxID(tempFaxId);
                    fax.setIsDelete(1);
                    fax.setUpdateAt(updateTime);
                    fax.setUserID(userId);
                    deleteFax(fax);
                    FaxDao.markFaxUploadedByFaxId(database,tempFaxId,updateTime);
                    Log.e("delete fax id", tempFaxId + "  ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除设备记录
     * @param deviceId
     */
    public static void deleteDevice(String deviceId) {
        // An empty or null id returns without touching the network.
        if(TextUtils.isEmpty(deviceId)) return;
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        AwDeviceTable device = new AwDeviceTable();
        device.setDeviceID(deviceId);
        dbMapper.delete(device);
    }

    public static void deleteFax(AwDeleteFax deleteFax) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Despite the method's name, this stores the AwDeleteFax item through save; the caller
        // sets isDelete to mark the deletion.
        dbMapper.save(deleteFax);
    }

    public static void deleteFaxBath(List<AwDeleteFax> deleteFax) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Writes all the delete records in one batchSave instead of one save per fax.
        dbMapper.batchSave(deleteFax);
    }

    /**
     * 删除用户的每周到期记录
     *
     * @param userId
     */
    public static void deleteWeeklyDue(String userId) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        {
            // A key-only object: only userID is set, and delete removes the item with that key.
            AwReceiveUserDue dueDu = new AwReceiveUserDue();
            dueDu.setUserID(userId);
            dbMapper.delete(dueDu);
        }
    }

    /**
     * 获取所有规则  for delete
     * param:  userId
     */
    public static ArrayList<AwFaxRuleTable> getAllRuleByUser(String userId) {
        // Collects every rule row for the user, in descending order of the index's range key
        // because scan-forward is false. The clear helper relies on this full list.
        ArrayList<AwFaxRuleTable> list = new ArrayList<AwFaxRuleTable>();
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        AwFaxRuleTable faxData = new AwFaxRuleTable();
        faxData.setUserID(userId);
        DynamoDBQueryExpression queryExpression = new DynamoDBQueryExpression()
                .withScanIndexForward(false)
                .withHashKeyValues(faxData)
                .withIndexName("userID-date-index")
                .withConsistentRead(false);
        Map<String, AttributeValue> lastKey = null;
        do {
            // The first pass starts from the beginning of the index; each later pass resumes just
            // after the key where the previous page stopped.
            if (lastKey != null)
                queryExpression.setExclusiveStartKey(lastKey);
            QueryResultPage<AwFaxRuleTable> page = dbMapper.queryPage(AwFaxRuleTable.class, queryExpression);
            for (AwFaxRuleTable item : page.getResults()) {
                list.add(item);
            }
            // A null last evaluated key means the final page was read, which ends the loop.
            lastKey = page.getLastEvaluatedKey();
        } while (lastKey != null);
        return list;
    }

    public static AwBlackList getBlackList(String number) {
        // A null or empty number returns null without a query.
        if (number == null || number.length() <= 0) return null;
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        AwBlackList data = new AwBlackList();
        data.setAccount(number);
        DynamoDBQueryExpression<AwBlackList> queryExpression = new DynamoDBQueryExpression<AwBlackList>()
                .withHashKeyValues(data)
                .withConsistentRead(false);
        try {
            // PaginatedList loads pages lazily, and size() makes it load every page before the
            // check. Only the first element is returned.
            PaginatedList<AwBlackList> list = dbMapper.query(AwBlackList.class, queryExpression);
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (AmazonServiceException ex) {
            ex.printStackTrace();
            MyApplication.dbHelper.wipeCredentialsOnAuthError(ex);
        } catch (AmazonClientException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null both when nothing matches and when any exception was caught, so callers
        // cannot tell the two cases apart.
        return null;
    }

    /**
     * 查询 createAt 不早于 currentTime 的所有记录
     */
    public static ArrayList<AwCreditsTable> getCreditsByUser(String userId, String currentTime) {
        ArrayList<AwCreditsTable> list = new ArrayList<AwCreditsTable>();
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        AwCreditsTable creditTable = new AwCreditsTable();
        creditTable.setUserID(userId);
        // GE on a string attribute compares the strings in lexicographic order, so currentTime
        // must use the same format and width as the stored createAt values for the bound to act as
        // a time cutoff.
        Condition rangeKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.GE)
                .withAttributeValueList(new AttributeValue().withS(currentTime));
        DynamoDBQueryExpression<AwCreditsTable> queryExpression = new DynamoDBQueryExpression<AwCreditsTable>()
                .withScanIndexForward(false)
                .withHashKeyValues(creditTable)
                .withIndexName("userID-createAt-index")
                .withRangeKeyCondition("createAt", rangeKeyCondition)
                .withConsistentRead(false);
        // Paging works as in getAllRuleByUser: results from every page are added to one list until
        // no last evaluated key is returned.
        Map<String, AttributeValue> lastKey = null;
        do {
            if (lastKey != null)
                queryExpression.setExclusiveStartKey(lastKey);
            QueryResultPage<AwCreditsTable> page = dbMapper.queryPage(AwCreditsTable.class, queryExpression);
            for (AwCreditsTable item : page.getResults()) {
                list.add(item);
            }
            lastKey = page.getLastEvaluatedKey();
        } while (lastKey != null);
        return list;
    }

    /**
     * 按 deviceId 读取设备记录
     * @param deviceId
     */
    public static AwDeviceTable getDeviceID(String deviceId) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // load looks up the item by its hash key and returns null when no item has that deviceID.
        return dbMapper.load(AwDeviceTable.class, deviceId);
    }

    /**
     * 查询 updateAt 不早于 currentTime 的所有记录
     * param: userId
     * param: currentTime
     */
    public static ArrayList<AwFaxTable> getFaxDataByUser(String userId, String currentTime) {
        // Works like getCreditsByUser, but on the updateAt index: the rows are newest first, and
        // only those whose updateAt string sorts at or above currentTime are kept.
        ArrayList<AwFaxTable> list = new ArrayList<AwFaxTable>();
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        AwFaxTable faxData = new AwFaxTable();
        faxData.setUserID(userId);
        Condition rangeKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.GE)
                .withAttributeValueList(new AttributeValue().withS(currentTime));
        DynamoDBQueryExpression<AwFaxTable> queryExpression = new DynamoDBQueryExpression<AwFaxTable>()
                .withScanIndexForward(false)
                .withHashKeyValues(faxData)
                .withIndexName("userID-updateAt-index")
                .withRangeKeyCondition("updateAt", rangeKeyCondition)
                .withConsistentRead(false);
        Map<String, AttributeValue> lastKey = null;
        do {
            if (lastKey != null)
                queryExpression.setExclusiveStartKey(lastKey);
            QueryResultPage<AwFaxTable> page = dbMapper.queryPage(AwFaxTable.class, queryExpression);
            for (AwFaxTable item : page.getResults()) {
                list.add(item);
            }
            lastKey = page.getLastEvaluatedKey();
        } while (lastKey != null);
        return list;
    }

    /**
     * 获取所有规则
     * param:  userId
     * param:  type 规则类型
     */
    public static ArrayList<AwFaxRuleTable> getRuleByUser(String userId, int type) {
        ArrayList<AwFaxRuleTable> list = new ArrayList<AwFaxRuleTable>();
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        AwFaxRuleTable faxData = new AwFaxRuleTable();
        faxData.setUserID(userId);
        // Reads the same index as getAllRuleByUser, but filters on the client, so every page is
        // still downloaded.
        DynamoDBQueryExpression queryExpression = new DynamoDBQueryExpression()
                .withScanIndexForward(false)
                .withHashKeyValues(faxData)
                .withIndexName("userID-date-index")
                .withConsistentRead(false);
        Map<String, AttributeValue> lastKey = null;
        do {
            if (lastKey != null)
                queryExpression.setExclusiveStartKey(lastKey);
            QueryResultPage<AwFaxRuleTable> page = dbMapper.queryPage(AwFaxRuleTable.class, queryExpression);
            for (AwFaxRuleTable item : page.getResults()) {
                // Keeps a rule only if group is 1 and type equals the argument. With type 2, a
                // group 1 type 2 rule is kept and a group 0 type 2 rule is dropped.
                if (item.getGroup() == 1 && item.getType() == type) {
                    list.add(item);
                }
            }
            lastKey = page.getLastEvaluatedKey();
        } while (lastKey != null);
        return list;
    }

    /**
     * 获取账户信息
     *
     * @param userId
     */
    public static AwUserTable getUserData(String userId) {
        // An empty or null id returns null without a request. Otherwise load returns null when no
        // user item exists.
        if(TextUtils.isEmpty(userId)) return null;
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        return dbMapper.load(AwUserTable.class, userId);
    }

    public static void insertCredit(AwCreditsTable credit) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        dbMapper.save(credit);
    }

    public static void insertDeviceID(AwDeviceTable awDeviceTable) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        dbMapper.save(awDeviceTable);
    }

    public static void insertFax(AwFaxTable ft) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // insertFax is also used by renameAwsFolderName for both fax and folder items; save
        // creates the item or updates it under the same faxID key.
        dbMapper.save(ft);
    }

    public static void insertFaxObjectList(FaxObjectList faxObjectList) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        dbMapper.save(faxObjectList);
    }

    public static void insertFaxRule(AwFaxRuleTable rule) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        dbMapper.save(rule);
    }

    public static void insertUser(AwUserTable user) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // updateFaxNumber uses this to write back the whole modified user object.
        dbMapper.save(user);
    }

    /**
     * 注销号码
     *
     * @param release
     */
    public static void releaseNumber(AwReleaseNumber release) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // A number is released by saving an AwReleaseNumber record, not by deleting an item.
        dbMapper.save(release);
    }

    /*
     *   将文件夹及其中的传真上传到aws数据库，
     *   并把更新时间同步到本地数据库
     */
    @SuppressLint("Range")
    public static void renameAwsFolderName(SQLiteDatabase database, String changedFolderId, String userId) {
        // A single try covers the whole upload, so the first exception stops all remaining rows.
        try {
            Cursor cursorFolder;
            Cursor cursorFax;
            // Computed once, so the folder, every fax and both local stamps carry the same update
            // time.
            String updateTime = AppUtils.formatUtcTimestamp(AppUtils.getNetworkTimeMillis());
            // Loops over every local folder row matching the id and uploads each one, together
            // with its faxes, under changedFolderId.
            cursorFolder = FaxDao.queryFolderById(database,changedFolderId);
            while (cursorFolder.moveToNext()) {
                int uuid = cursorFolder.getInt(cursorFolder.getColumnIndex("uuid"));
                String name = cursorFolder.getString(cursorFolder.getColumnIndex("name"));
                long timestamp = cursorFolder.getLong(cursorFolder.getColumnIndex("createTime"));
                int isDelete = cursorFolder.getInt(cursorFolder.getColumnIndex("isDelete"));
                //get folder
                {
                    // The folder is stored as a fax item with type 1: path carries the folder
                    // name, and date carries the creation time as a decimal string.
                    AwFaxTable faxTable = new AwFaxTable();
                    faxTable.setType(1);
                    faxTable.setPath(name);
                    faxTable.setDate(timestamp + "");
                    faxTable.setFaxID(changedFolderId);
                    faxTable.setUpdateAt(updateTime);
                    faxTable.setUserID(userId);
                    faxTable.setIsDelete(isDelete);
                    faxTable.setFolderType(cursorFolder.getInt(cursorFolder.getColumnIndex("type")));
                    // In SQLite, "is not 1" also matches NULL, so rows whose isDelete or toTrash
                    // is NULL are uploaded as well. The rows come newest first by date.
                    cursorFax = database.rawQuery("select * from Faxinfo where isDelete is not 1 and toTrash is not 1 " +
                            "and folderID = ? order by date desc", new String[]{changedFolderId});
                    while (cursorFax.moveToNext()) {
                        int faxUuid = cursorFax.getInt(cursorFax.getColumnIndex("uuid"));
                        // Each fax becomes a type 0 item, linked to the folder through folderID
                        // and stamped with the shared update time.
                        AwFaxTable aw = new AwFaxTable();
                        aw.setFaxID(cursorFax.getString(cursorFax.getColumnIndex("faxid")));
                        aw.setDate(cursorFax.getString(cursorFax.getColumnIndex("date")));
                        aw.setPages(cursorFax.getInt(cursorFax.getColumnIndex("pages")));
                        aw.setCost(cursorFax.getInt(cursorFax.getColumnIndex("cost")));
                        aw.setToName(cursorFax.getString(cursorFax.getColumnIndex("recipient")));
                        aw.setHasCover(cursorFax.getInt(cursorFax.getColumnIndex("iscover")));
                        aw.setStatus(cursorFax.getInt(cursorFax.getColumnIndex("status")));
                        aw.setComment(cursorFax.getString(cursorFax.getColumnIndex("commitext")));
                        aw.setSubject(cursorFax.getString(cursorFax.getColumnIndex("subject")));
                        aw.setPath(cursorFax.getString(cursorFax.getColumnIndex("path")));
                        aw.setToNumber(cursorFax.getString(cursorFax.getColumnIndex("number")));
                        aw.setAreaCode(cursorFax.getString(cursorFax.getColumnIndex("tittle")));
                        aw.setFromName(cursorFax.getString(cursorFax.getColumnIndex("name")));
                        aw.setFromNumber(cursorFax.getString(cursorFax.getColumnIndex("phone")));
                        aw.setEmail(cursorFax.getString(cursorFax.getColumnIndex("email")));
                        aw.setIsInterfax(cursorFax.getInt(cursorFax.getColumnIndex("isitfax")));
                        aw.setIsClear(cursorFax.getInt(cursorFax.getColumnIndex("isClear")));
                        aw.setThumbnail(cursorFax.getString(cursorFax.getColumnIndex("thumbnail")));
                        aw.setInFolder(cursorFax.getInt(cursorFax.getColumnIndex("infolder")));
                        aw.setNotice(cursorFax.getString(cursorFax.getColumnIndex("notice")));
                        aw.setUpdateAt(updateTime);
                        aw.setIsDelete(cursorFax.getInt(cursorFax.getColumnIndex("isDelete")));
                        aw.setFolderID(changedFolderId);
                        aw.setUserID(userId);
                        aw.setType(0);
                        // The remote save comes before the local mark, so if the save throws, the
                        // fax stays unmarked locally. Long.parseLong needs updateTime to be a
                        // decimal number string; if it is not, the exception ends the whole
                        // upload.
                        insertFax(aw);
                        FaxDao.markFaxUploaded(database, faxUuid, Long.parseLong(updateTime));
                    }
                    cursorFax.close();
                    // The folder item is saved only after all of its faxes have been uploaded, and
                    // then its local row is marked.
                    insertFax(faxTable);
                    FaxDao.markFolderUploaded(database, uuid, Long.parseLong(updateTime));
                    Log.e("rename folder", ">>>>>>>>>>>>>>>>" + changedFolderId);
                }
            }
            cursorFolder.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDubiousUser(AwDubiousUser user) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // A direct save of the AwDubiousUser object, which is written under its own key.
        dbMapper.save(user);
    }

    /**
     *  黑名单
     * @param userId
     * @param state
     * @param updateTime
     */
    public static void setUserBlackList(String userId, int state, String updateTime) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Read, modify, write: the stored user is loaded, two fields are changed, and the whole
        // object is saved back, so every other attribute keeps its loaded value.
        AwUserTable user = dbMapper.load(AwUserTable.class, userId);
        user.setIsBanned(state);
        user.setUpdateAt(updateTime);
        dbMapper.save(user);
    }

    /**
     * 更换号码
     * @param caller
     */
    public static void updateCallerID(AwUpdateCallerID caller) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Stores the AwUpdateCallerID object as given; nothing is read first.
        dbMapper.save(caller);
    }

    /**
     * 更新设备token
     *
     * @param updateDeviceToken
     */
    public static void updateDeviceToken(AwUpdateDeviceToken updateDeviceToken) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Unlike updateFaxNumber, this does not merge tokens; it saves the AwUpdateDeviceToken
        // object as given.
        dbMapper.save(updateDeviceToken);
    }

    /**
     * 更新到期日
     *
     * @param updateSubscription
     */
    public static void updateDueDate(AwUpdateDueDate updateSubscription) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        dbMapper.save(updateSubscription);
    }

    public static void deleteFaxRule(AwDeleteFaxRule rule) {

    }

    public static void updateFaxNumber(AwUpdateFaxNumber data) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Overload that saves a ready-made AwUpdateFaxNumber object; the five-argument form below
        // builds the change from the stored user instead.
        dbMapper.save(data);
    }

    /**
     * @param userId
     * @param faxNumber
     * @param key    key stored in the device token JSON
     * @param pushId value stored under key
     * @param timestamp
     */
    public static void updateFaxNumber(String userId, String faxNumber, String key, String pushId, String timestamp) {
        // Works on the stored user: a missing user, or an empty id, ends the call with no write.
        AwUserTable userTable = AwDbUtils.getUserData(userId);

        if (userTable == null) {
            return;
        } else {
            // 已存在id
            String deviceToken = userTable.getDeviceToken();
            Log.e("update dev token", "server:" + deviceToken + "  ");
            JSONObject deviceTokenJson = null;
            // With no stored token, the JSON starts empty and holds only this one key.
            if (TextUtils.isEmpty(deviceToken)) {
                Log.e("update dev token", "1111111");
                try {
                    deviceTokenJson = new JSONObject();
                    deviceTokenJson.put(key, pushId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("update dev token", "222222");
                try {
                    // Merges into the existing JSON. For example, stored {"a":"x"} with key "b"
                    // and pushId "y" becomes {"a":"x","b":"y"}; an existing key is overwritten.
                    deviceTokenJson = new JSONObject(deviceToken);
                    deviceTokenJson.put(key, pushId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the stored token does not parse as JSON, it is replaced by a new object
                    // that holds only the given key.
                    try {
                        deviceTokenJson = new JSONObject();
                        deviceTokenJson.put(key, pushId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // The token is changed only if a JSON object was built; otherwise the loaded value is
            // kept.
            if (deviceTokenJson != null) {
              userTable.setDeviceToken(deviceTokenJson.toString());
            }

            // The fax number, both timestamps and the release flag, reset to 0, are overwritten
            // before the whole record is saved.
            userTable.setFaxNumber(faxNumber);
            userTable.setUserID(userId);
            userTable.setFaxCreateAt(timestamp);
            userTable.setUpdateAt(timestamp);
            userTable.setRec_isRelease(0);
            Log.e("insert new faxdata", ">>>>>>>>>>>>>>" + faxNumber);
            insertUser(userTable);
        }
    }

    public static void updateIsRelease(AwUpdateRelease updateIsRelease) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Saves the AwUpdateRelease object as given; its key fields choose which item is written.
        dbMapper.save(updateIsRelease);
    }

    public static void updateMove(UpdateMoveData data) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Like the other update helpers, this saves the object as given; nothing is loaded first.
        dbMapper.save(data);
    }

    /**
     * 更新每周到期日
     *
     * @param updateSubscription
     */
    public static void updateRecDueDate(AwUpdateReceiveDueDate updateSubscription) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Saves the weekly due-date change; deleteWeeklyDue removes the per-user due record by
        // userID.
        dbMapper.save(updateSubscription);
    }

    /**
     * 更新每周状态
     *
     * @param updateSubscription
     */
    public static void updateRecSub(AwUpdateReceiveSub updateSubscription) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // A plain save of the weekly status object; the caller fills every field that should be
        // stored.
        dbMapper.save(updateSubscription);
    }

    public static void updateUserGeneralData(AwUserGeneralData userData) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Saves the general user data object as given, without loading or merging the stored user
        // first.
        dbMapper.save(userData);
    }

    public static void updateUserReceiveData(AwUpdateReveiceData updateSubscription) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Saves the receive-data object as given; the caller sets its key and the values to store.
        dbMapper.save(updateSubscription);
    }

    /**
     * 更新账户状态
     *
     * @param updateSubscription
     */
    public static void updateUserSub(AwUpdateSub updateSubscription) {
        AmazonDynamoDBClient ddbClient = MyApplication.dbHelper.ddb();
        DynamoDBMapper dbMapper = new DynamoDBMapper(ddbClient);
        // Saves the account-status object as given; the key on the object decides which item is
        // written.
        dbMapper.save(updateSubscription);
    }

}

/*
 * Creates and migrates the app's SQLite file through Android's SQLiteOpenHelper: onCreate builds
 * nine tables at the current layout and sets three first-run preference flags, while onUpgrade
 * brings an older file forward. Most migrations follow one pattern. The old table is renamed to a
 * temp name, the table is created fresh at the current layout, rows are copied with "select *"
 * padded by empty-string literals up to the new column count, and the temp table is dropped; the
 * public string fields hold the SQL for these steps. onUpgrade runs a chain of separate blocks
 * keyed on oldVersion, so a single upgrade can pass through several of them in file order.
 * Alongside the schema it writes flags into the "TinyFax" preferences and, once per install,
 * starts an UpgradeTask on a new thread.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.example.faxtest.MyApplication;

import app.util.AppUtils;

import java.util.UUID;

/**
 * Helper bound to TinyFax.db at schema version 19. The public fields hold the migration SQL, and
 * the Context is kept for preferences and for the calls made during an upgrade.
 */
public final class FaxDatabaseHelper extends SQLiteOpenHelper {
    /**
     * These ALTER statements add one column in place. onUpgrade runs them only for versions whose
     * Faxinfo or Folder was not already rebuilt with that column, because SQLite rejects adding a
     * column that already exists.
     */
    public String addDeliveredAtFaxinfo;
    public String addIsEncodeFaxinfo;
    public String addToTrashFaxinfo;
    public String addToTrashFolder;
    /**
     * Copy statements pad "select *" with '' literals so the column count matches the target
     * table, since SQLite rejects an INSERT ... SELECT whose counts differ. BlackList has 8
     * columns and this copy adds 2, so the old table must have 6.
     */
    public String copyBlackList;
    public String copySender;
    public String copyUserV17;
    /**
     * User has 31 columns. copyUserV21 appends 21 literals and so fits a 10-column old table.
     * copyUserV17 appends 14 and fits a 17-column one. copyUserV4 appends 4 and fits a 27-column
     * one.
     */
    public String copyUserV21;
    public String copyUserV4;
    public String dropTempBlackList;
    public String dropTempFolder;
    public String dropTempSender;
    public String dropTempUser;
    public String renameBlackList;
    public String renameSender;
    public String renameUser;
    /**
     * The rename target _temp_Faxinfo is what every Faxinfo copy and the drop below read from.
     * Within a branch they must run as rename, create, copy, drop: creating first would find the
     * old table and do nothing, and dropping first would lose the rows.
     */
    public String renameFaxinfo = "alter table Faxinfo rename to _temp_Faxinfo";
    /**
     * The current Faxinfo has 32 columns, so each copy variant fits an old table whose width is 32
     * minus the number of literals it appends. A mismatch throws, and since the framework runs
     * onUpgrade in a transaction, the whole upgrade is rolled back.
     */
    public String copyFaxinfoV1 = "insert into Faxinfo select *,'', '', '', '', '','','','','','','','','','','','' from _temp_Faxinfo";
    public String dropTempFaxinfo = "drop table _temp_Faxinfo";
    public String copyFaxinfo15 = "insert into Faxinfo select *,'','','','','','','','','','','','','','','' from _temp_Faxinfo";
    public String copyFaxinfo12 = "insert into Faxinfo select *,'','','','','','','','','','','','' from _temp_Faxinfo";
    public String copyFaxinfo11 = "insert into Faxinfo select *,'','','','','','','','','','','' from _temp_Faxinfo";
    /**
     * Appends four literals, so it fits a 28-column Faxinfo (28 + 4 = 32). The version-8 branch
     * checks for exactly that width before using it, and the version-9 branch uses it without
     * checking.
     */
    public String copyFaxinfo5 = "insert into Faxinfo select *,'','','','' from _temp_Faxinfo";
    public String renameFolder;
    public String copyFolder;
    /**
     * Read by onCreate and onUpgrade for preferences, the file data path and helper calls. The
     * constructor sets it before the framework can call either method.
     */
    public Context context;

    /**
     * Passes the file name TinyFax.db and version 19 to the framework, with a null cursor factory
     * so default cursors are used. Opening the database later runs onCreate for a missing file, or
     * onUpgrade when the stored version is lower than 19.
     */
    public FaxDatabaseHelper(Context context) {
        super(context, "TinyFax.db", null, 19);
        this.renameSender = "alter table Sender rename to temp_sender";
        // The Sender copy appends one literal, so it fits a 4-column old Sender against the
        // 5-column current one.
        this.copySender = "insert into Sender select *, '' from temp_sender";
        this.dropTempSender = "drop table temp_sender";
        this.renameFolder = "alter table Folder rename to temp_Folder";
        // Folder now has 9 columns and this copy appends six literals, so the old Folder must have
        // 3; any other width makes the statement throw.
        this.copyFolder = "insert into Folder select *, '', '', '', '', '', '' from temp_Folder";
        this.dropTempFolder = "drop table temp_Folder";
        // onUpgrade runs this only where Folder was not already rebuilt or created with toTrash.
        this.addToTrashFolder = "alter table Folder add column toTrash INTEGER";
        this.renameUser = "alter table User rename to temp_User";
        this.copyUserV21 = "insert into User select *, '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '', '','','','','' from temp_User";
        this.dropTempUser = "drop table temp_User";
        this.copyUserV17 = "insert into User select *, '', '', '', '', '', '', '', '', '', '','','','','' from temp_User";
        this.renameBlackList = "alter table BlackList rename to temp_black";
        // The two literals make up the difference between a 6-column old BlackList and the
        // 8-column current one.
        this.copyBlackList = "insert into BlackList select *,'','' from temp_black";
        this.dropTempBlackList = "drop table temp_black";
        this.addToTrashFaxinfo = "alter table Faxinfo add column toTrash INTEGER";
        this.addDeliveredAtFaxinfo = "alter table Faxinfo add column deliveredAt LONG";
        this.addIsEncodeFaxinfo = "alter table Faxinfo add column isEncode LONG";
        // Four literals, so it fits a 27-column User. onUpgrade uses it for stored versions 12 to
        // 14.
        this.copyUserV4 = "insert into User select *, '', '', '', '' from temp_User";
        this.context = context;
    }

    /**
     * Runs only for a fresh file and builds all nine tables at the current layout. The upgrade
     * branches repeat the same CREATE text, so both paths end with the same schema. IF NOT EXISTS
     * turns each statement into a no-op for a table that is already present.
     */
    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        String faxNumber = MyApplication.faxNumber;
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
        // These 32 columns are the width every Faxinfo copy pads up to. Changing this layout means
        // changing the identical CREATE text in each upgrade branch and the padding of every copy
        // that targets it.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Raturn (uuid INTEGER PRIMARY KEY AUTOINCREMENT, raturn Integer, faxId TEXT, cost Integer, UNIQUE(faxId))");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS FaxStatus (uuid INTEGER PRIMARY KEY AUTOINCREMENT,faxID TEXT, status TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS BlackList (uuid INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,failedList TEXT,isBanned INTEGER,upload INTEGER,updateAt TEXT,failedCount INTEGER,sum INTEGER)");
        // User is unique on userID, so a second row with the same userID is rejected. Rows copied
        // during upgrades keep their userID values.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Rule (_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_id TEXT,content TEXT,date TEXT,type INTEGER,upload INTEGER DEFAULT 0,updateAt TEXT,isDelete INTEGER DEFAULT 0,unique(rule_id))");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Trash (_id INTEGER PRIMARY KEY AUTOINCREMENT,org_path TEXT,now_path TEXT,deleteAt LONG,name TEXT)");
        // Three flags go into the private TinyFax preferences. Each uses its own editor, and
        // commit writes synchronously, so each flag is stored before the next line runs.
        SharedPreferences pref = context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        pref.edit().putBoolean("remove_50_credits", true).commit();
        pref.edit().putBoolean("clear_folder", true).commit();
        pref.edit().putBoolean("firstFax", true).commit();
    }

    /**
     * Every if-block below is tested on its own against oldVersion, so one upgrade runs every
     * block whose range covers it, in order. From version 10, for example, the 9-or-10 block
     * resets upload flags, the 10-or-11 block rebuilds User from 17 columns, and the up-to-11
     * block adds Rule. After that, the up-to-12 block schedules alarms, the below-14 block adds
     * Trash and the toTrash columns, and the 10-to-17 block adds deliveredAt and isEncode.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("uodate db", oldVersion + " " + newVersion);
        SharedPreferences pref = context.getSharedPreferences("TinyFax", Context.MODE_PRIVATE);
        if (newVersion == 15) {
            // Written only when the target version handed in by the framework equals 15.
            pref.edit().putBoolean("what_new_1", true).commit();
        }
        // Stored identity, defaulting to empty. Later User updates use it as the userID value and
        // as the row filter.
        String id = pref.getString("IdentityId", "");
        // Version 9 rebuilds only User and Faxinfo: User from a 10-column layout through
        // copyUserV21, and Faxinfo from a 28-column one through copyFaxinfo5. Other tables stay as
        // they are; later blocks add Folder.toTrash for this version.
        if (oldVersion == 9) {
            // Renaming first frees the name User, so the CREATE IF NOT EXISTS that follows builds
            // the current layout instead of being skipped.
            db.execSQL(renameUser);
            db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            db.execSQL(copyUserV21);
            db.execSQL(dropTempUser);
            db.execSQL(renameFaxinfo);
            db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
            db.execSQL(copyFaxinfo5);
            db.execSQL(dropTempFaxinfo);
        } else if (oldVersion < 9) {
            // Version 1 rebuilds Faxinfo with copyFaxinfoV1 and relies on IF NOT EXISTS to add the
            // newer tables. User is only created, not renamed, so an existing User table keeps its
            // old layout.
            if (oldVersion == 1) {
                db.execSQL(renameFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                db.execSQL(copyFaxinfoV1);
                db.execSQL(dropTempFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
                db.execSQL("CREATE TABLE IF NOT EXISTS Raturn (uuid INTEGER PRIMARY KEY AUTOINCREMENT, raturn Integer, faxId TEXT, cost Integer, UNIQUE(faxId))");
                db.execSQL("CREATE TABLE IF NOT EXISTS FaxStatus (uuid INTEGER PRIMARY KEY AUTOINCREMENT,faxID TEXT, status TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS BlackList (uuid INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,failedList TEXT,isBanned INTEGER,upload INTEGER,updateAt TEXT,failedCount INTEGER,sum INTEGER)");
                // Called after the new Faxinfo holds the copied rows, with the same database
                // handle, so it runs within the upgrade's open transaction and sees the new
                // layout.
                FaxDao.regenerateThumbnails(db, context);
                db.execSQL(renameSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
                db.execSQL(copySender);
                db.execSQL(dropTempSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            } else if (oldVersion == 2) {
                db.execSQL(renameFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                db.execSQL(copyFaxinfo15);
                db.execSQL(dropTempFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
                db.execSQL("CREATE TABLE IF NOT EXISTS Raturn (uuid INTEGER PRIMARY KEY AUTOINCREMENT, raturn Integer, faxId TEXT, cost Integer, UNIQUE(faxId))");
                db.execSQL("CREATE TABLE IF NOT EXISTS FaxStatus (uuid INTEGER PRIMARY KEY AUTOINCREMENT,faxID TEXT, status TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS BlackList (uuid INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,failedList TEXT,isBanned INTEGER,upload INTEGER,updateAt TEXT,failedCount INTEGER,sum INTEGER)");
                FaxDao.regenerateThumbnails(db, context);
                db.execSQL(renameSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
                db.execSQL(copySender);
                db.execSQL(dropTempSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            } else if (oldVersion == 3) {
                // Version 3 adds Raturn, FaxStatus and BlackList if they are missing. It also
                // rebuilds Faxinfo, Sender and Folder, where Folder goes through rename, create
                // and the six-literal copy.
                db.execSQL("CREATE TABLE IF NOT EXISTS Raturn (uuid INTEGER PRIMARY KEY AUTOINCREMENT, raturn Integer, faxId TEXT, cost Integer, UNIQUE(faxId))");
                db.execSQL("CREATE TABLE IF NOT EXISTS FaxStatus (uuid INTEGER PRIMARY KEY AUTOINCREMENT,faxID TEXT, status TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS BlackList (uuid INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,failedList TEXT,isBanned INTEGER,upload INTEGER,updateAt TEXT,failedCount INTEGER,sum INTEGER)");
                db.execSQL(renameFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                db.execSQL(copyFaxinfo12);
                db.execSQL(dropTempFaxinfo);
                FaxDao.regenerateThumbnails(db, context);
                db.execSQL(renameSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
                db.execSQL(copySender);
                db.execSQL(dropTempSender);
                db.execSQL(renameFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
                db.execSQL(copyFolder);
                db.execSQL(dropTempFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            } else if (oldVersion == 4) {
                // Version 4 runs the version-3 steps except creating Raturn.
                db.execSQL("CREATE TABLE IF NOT EXISTS FaxStatus (uuid INTEGER PRIMARY KEY AUTOINCREMENT,faxID TEXT, status TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS BlackList (uuid INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,failedList TEXT,isBanned INTEGER,upload INTEGER,updateAt TEXT,failedCount INTEGER,sum INTEGER)");
                db.execSQL(renameFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                db.execSQL(copyFaxinfo12);
                db.execSQL(dropTempFaxinfo);
                FaxDao.regenerateThumbnails(db, context);
                db.execSQL(renameSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
                db.execSQL(copySender);
                db.execSQL(dropTempSender);
                db.execSQL(renameFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
                db.execSQL(copyFolder);
                db.execSQL(dropTempFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            } else if (oldVersion == 5) {
                // Version 5 runs the version-4 steps except creating FaxStatus.
                db.execSQL("CREATE TABLE IF NOT EXISTS BlackList (uuid INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,failedList TEXT,isBanned INTEGER,upload INTEGER,updateAt TEXT,failedCount INTEGER,sum INTEGER)");
                db.execSQL(renameFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                db.execSQL(copyFaxinfo12);
                db.execSQL(dropTempFaxinfo);
                FaxDao.regenerateThumbnails(db, context);
                db.execSQL(renameSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
                db.execSQL(copySender);
                db.execSQL(dropTempSender);
                db.execSQL(renameFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
                db.execSQL(copyFolder);
                db.execSQL(dropTempFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            } else if (oldVersion == 6) {
                // Version 6 also rebuilds BlackList through rename, create and copyBlackList,
                // whose two literals require a 6-column old table.
                db.execSQL(renameBlackList);
                db.execSQL("CREATE TABLE IF NOT EXISTS BlackList (uuid INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,failedList TEXT,isBanned INTEGER,upload INTEGER,updateAt TEXT,failedCount INTEGER,sum INTEGER)");
                db.execSQL(copyBlackList);
                db.execSQL(dropTempBlackList);
                db.execSQL(renameFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                db.execSQL(copyFaxinfo12);
                db.execSQL(dropTempFaxinfo);
                FaxDao.regenerateThumbnails(db, context);
                db.execSQL(renameSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
                db.execSQL(copySender);
                db.execSQL(dropTempSender);
                db.execSQL(renameFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
                db.execSQL(copyFolder);
                db.execSQL(dropTempFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            } else if (oldVersion == 7) {
                // Version 7 rebuilds Faxinfo, Sender and Folder but, unlike versions 3 to 6, does
                // not call regenerateThumbnails and does not touch BlackList.
                db.execSQL(renameFaxinfo);
                db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                db.execSQL(copyFaxinfo12);
                db.execSQL(dropTempFaxinfo);
                db.execSQL(renameSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
                db.execSQL(copySender);
                db.execSQL(dropTempSender);
                db.execSQL(renameFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
                db.execSQL(copyFolder);
                db.execSQL(dropTempFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            } else if (oldVersion == 8) {
                // the column count tells which older Faxinfo layout is present
                Cursor cursorCheckVersion = db.rawQuery("select * from Faxinfo", null);
                // Reading the column names of a plain select needs no rows, so an empty Faxinfo
                // still reports its width. 21 columns take copyFaxinfo11 (21 + 11 = 32), and 28
                // take copyFaxinfo5 (28 + 4 = 32).
                int checkVersion = cursorCheckVersion.getColumnNames().length;
                cursorCheckVersion.close();
                if (checkVersion == 21) {
                    db.execSQL(renameFaxinfo);
                    db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                    db.execSQL(copyFaxinfo11);
                    db.execSQL(dropTempFaxinfo);
                } else {
                    Cursor cursorCheckVersion2 = db.rawQuery("select * from Faxinfo", null);
                    int checkVersion2 = cursorCheckVersion2.getColumnNames().length;
                    cursorCheckVersion2.close();
                    // Any width other than 21 or 28 leaves Faxinfo as it is, with no rebuild.
                    if (checkVersion2 == 28) {
                        db.execSQL(renameFaxinfo);
                        db.execSQL("CREATE TABLE IF NOT EXISTS Faxinfo(uuid INTEGER PRIMARY KEY AUTOINCREMENT,date DATETIME DEFAULT CURRENT_TIMESTAMP,pages INTEGER,cost INTEGER,recipient TEXT,iscover BOOLEAN,status INTEGER,commitext TEXT,subject TEXT,path TEXT,number TEXT,tittle TEXT,faxid TEXT,name TEXT,phone TEXT,email TEXT,isitfax BOOLEAN,isClear BOOlEAN,thumbnail TEXT,infolder BOOLEAN,notice TEXT,remindTime LONG DEFAULT 0,remindType INTEGER DEFAULT 0, isDelete INTEGER DEFAULT 0, updateAt LONG, upload INTEGER DEFAULT 0, error TEXT, folderID TEXT, payment INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0,deliveredAt LONG DEFAULT 0,isEncode INTEGER DEFAULT 0)");
                        db.execSQL(copyFaxinfo5);
                        db.execSQL(dropTempFaxinfo);
                    }
                }
                // Sender and Folder are always renamed and recreated here, but each copy and drop
                // pair is guarded. If a copy throws, its drop is skipped too, the error is printed
                // and the upgrade continues. The new table then stays empty while the old rows
                // stay in the temp table.
                db.execSQL(renameSender);
                db.execSQL("CREATE TABLE IF NOT EXISTS Sender(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,phone INTEGER,email TEXT,upload INTEGER DEFAULT 0,unique(name))");
                try {
                    db.execSQL(copySender);
                    db.execSQL(dropTempSender);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.execSQL(renameFolder);
                db.execSQL("CREATE TABLE IF NOT EXISTS Folder(uuid INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, createTime LONG, type INTEGER, isDelete INTEGER DEFAULT 0, updateAt LONG, folderID TEXT, upload INTEGER DEFAULT 0, toTrash INTEGER DEFAULT 0 )");
                try {
                    db.execSQL(copyFolder);
                    db.execSQL(dropTempFolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Looks up sqlite_master for a table named User; one matching row means it exists.
                Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = 'User'", null);
                int count = cursor.getCount();
                cursor.close();
                boolean hasUserTable = false;
                if (count == 1) {
                    hasUserTable = true;
                }
                if (hasUserTable) {
                    // A 10-column User takes copyUserV21 and a 17-column one takes copyUserV17,
                    // both reaching 31. Any other width leaves User unchanged.
                    Cursor cursorCheckVersion3 = db.rawQuery("select * from User", null);
                    int checkVersion3 = cursorCheckVersion3.getColumnNames().length;
                    cursorCheckVersion3.close();
                    if (checkVersion3 == 10) {
                        db.execSQL(renameUser);
                        db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
                        db.execSQL(copyUserV21);
                        db.execSQL(dropTempUser);
                    } else if (checkVersion3 == 17) {
                        db.execSQL(renameUser);
                        db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
                        db.execSQL(copyUserV17);
                        db.execSQL(dropTempUser);
                    }
                } else {
                    // With no User table, a fresh empty one is created at the current layout.
                    db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
                }
            }
            // Every folder is set to type 0 for all stored versions below 9, after the
            // branch-specific work.
            db.execSQL("update Folder set type = 0");
            String faxNumber = MyApplication.faxNumber;
            String account = pref.getString("account", "");
            // When an account name is stored, every User row is updated, because the where clause
            // is null. Each row gets the stored id as userID, the current UTC time as createAt and
            // updateAt, zeroed type and flags, and the account as email. An empty User table is
            // left empty: no row is inserted here.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty("id")) {
                String time = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                ContentValues valuesUser = new ContentValues();
                valuesUser.put("userID", id);
                valuesUser.put("createAt", time);
                valuesUser.put("updateAt", time);
                valuesUser.put("accountType", 0);
                valuesUser.put("moveData", 0);
                valuesUser.put("upload", 0);
                valuesUser.put("email", account);
                db.update("User", valuesUser, null, null);
            }
            // Both flags are written on every upgrade from a version below 9.
            pref.edit().putInt("awDb_update", 1).commit();
            pref.edit().putInt("sign_way", 0).commit();
            // For each fax with status 2 that is neither deleted nor trashed, taken newest first,
            // the faxid is copied into error. Rows are updated one at a time by uuid while the
            // cursor stays open.
            Cursor cErrorFaxId = db.rawQuery("select uuid, faxid from Faxinfo where status = 2 and isDelete is not 1 and toTrash is not 1 order by date desc", null);
            while (cErrorFaxId.moveToNext()) {
                long uuid = cErrorFaxId.getLong(0);
                String faxId = cErrorFaxId.getString(1);
                String whereClause = "uuid = ?";
                String[] whereArgs = {uuid + ""};
                ContentValues values = new ContentValues();
                values.put("error", faxId);
                db.update("Faxinfo", values, whereClause, whereArgs);
            }
            cErrorFaxId.close();
            // Runs for stored versions 3 to 8, since the enclosing branch only covers versions
            // below 9. Each live folder gets a new random UUID as folderID and is reset to type 0
            // and upload 0. Faxes marked infolder whose path lies under that folder are tagged
            // with the same ID.
            if (oldVersion >= 3) {
                // Data path from AppUtils, used as the prefix of each folder's path pattern.
                String path = AppUtils.getFileDataPath(context);
                Cursor c = db.rawQuery("select * from Folder where isDelete is not 1 and toTrash is not 1 order by createTime desc", null);
                while (c.moveToNext()) {
                    int uuid = c.getInt(c.getColumnIndex("uuid"));
                    String folderID = UUID.randomUUID().toString();
                    String name = c.getString(c.getColumnIndex("name"));
                    db.execSQL("update Folder set folderID = '" + folderID + "', type = 0, upload = 0 where uuid = " + uuid);
                    // Example: with data path /d and a folder named Work, the pattern is
                    // /d/Work/%, which matches files directly in that folder or deeper. The name
                    // goes into a LIKE pattern, so a '%' or '_' in a folder name also acts as a
                    // wildcard.
                    db.execSQL("update Faxinfo set folderID = ?, upload = 0 where path like ? and infolder = 1", new Object[]{folderID, path + "/" + name + "/%"});
                }
            }
        }

        // Versions 9 and 10 set upload to 0 on deleted faxes and on every folder.
        if (oldVersion == 9 || oldVersion == 10) {
            ContentValues valuesUser = new ContentValues();
            valuesUser.put("upload", 0);
            // Only rows whose isDelete equals 1 are reset.
            db.update("Faxinfo", valuesUser, "isDelete =?", new String[]{"1"});

            ContentValues valuesFolder = new ContentValues();
            valuesFolder.put("upload", 0);
            // No where clause, so every Folder row is reset.
            db.update("Folder", valuesFolder, null, null);

            String sqlFax = "update Faxinfo set infolder = 1, upload = 0 where isDelete is not null and folderID is not null";
            db.rawQuery(sqlFax, null);
        }

        // Versions 10 and 11 rebuild User from the 17-column layout through copyUserV17. A User of
        // any other width makes the copy throw and the upgrade roll back.
        if (oldVersion == 10 || oldVersion == 11) {
            db.execSQL(renameUser);
            db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            db.execSQL(copyUserV17);
            db.execSQL(dropTempUser);
        }

        // Up to version 11, Rule is created if it is missing and show_rec_notice is set.
        if (oldVersion <= 11) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Rule (_id INTEGER PRIMARY KEY AUTOINCREMENT,rule_id TEXT,content TEXT,date TEXT,type INTEGER,upload INTEGER DEFAULT 0,updateAt TEXT,isDelete INTEGER DEFAULT 0,unique(rule_id))");
            pref.edit().putBoolean("show_rec_notice", true).commit();
        }

        if (oldVersion <= 12) {
            // Runs for stored versions up to 12 and receives only the Context, not the database.
            AppUtils.scheduleHolidayAlarms(context);
        }

        // Below version 14, Trash is added, and toTrash columns are added only above the versions
        // whose branches create the table with that column. That means Faxinfo for 10 to 13 and
        // Folder for 9 to 13, because ADD COLUMN fails on a column that already exists.
        if (oldVersion < 14) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Trash (_id INTEGER PRIMARY KEY AUTOINCREMENT,org_path TEXT,now_path TEXT,deleteAt LONG,name TEXT)");
            if (oldVersion > 9) {
                db.execSQL(addToTrashFaxinfo);
            }
            if (oldVersion > 8) {
                db.execSQL(addToTrashFolder);
            }
        }

        // Versions 10 to 17 add both deliveredAt and isEncode to Faxinfo, and version 18 adds only
        // isEncode. The current layout used by the lower branches' rebuilds already has both.
        if (oldVersion > 9 && oldVersion < 18) {
            db.execSQL(addDeliveredAtFaxinfo);
            db.execSQL(addIsEncodeFaxinfo);
        } else if (oldVersion == 18) {
            db.execSQL(addIsEncodeFaxinfo);
        }

        // Versions 12 to 14 rebuild User from 27 columns with copyUserV4. Versions 10 and 11
        // already rebuilt User above and do not enter this block.
        if (oldVersion < 15 && oldVersion > 11) {
            db.execSQL(renameUser);
            db.execSQL("CREATE TABLE IF NOT EXISTS User (_id INTEGER PRIMARY KEY AUTOINCREMENT,userID TEXT, email TEXT, identityID TEXT, accountID TEXT, upload INTEGER, updateAt TEXT, createAt TEXT, accountType INTEGER, isBanned INTEGER, moveData INTEGER DEFAULT 0, dueDate LONG,subscriptionId TEXT,purchaseToken TEXT,purchaseOrderId TEXT,subscribeAt LONG,isRenewing INTEGER DEFAULT 0,rec_subscriptionId TEXT,rec_purchaseToken TEXT,rec_purchaseOrderId TEXT,rec_subscribeAt LONG,rec_isRenewing INTEGER DEFAULT 0,rec_isRelease INTEGER DEFAULT 0,rec_dueDate LONG,faxNumber TEXT,deviceToken TEXT,faxCreateAt TEXT,caller_id INTEGER DEFAULT 0,push_notifi INTEGER DEFAULT 1,email_notifi INTEGER DEFAULT 0,push_email TEXT,unique(userID))");
            db.execSQL(copyUserV4);
            db.execSQL(dropTempUser);

            // An empty id skips the update, and a stored id that matches no row changes nothing.
            // Otherwise the matching User row gets push_notifi set to 1 and upload reset to 0.
            if (!TextUtils.isEmpty(id)) {
                String time = AppUtils.formatUtcTimestamp(System.currentTimeMillis());
                ContentValues values = new ContentValues();
                values.put("push_notifi", 1);
                values.put("upload", 0);
                db.update("User", values, "userID = ?", new String[]{id});
            }
        }

        // is_old gates a one-time step. The first upgrade on an install sets it, marks the
        // application-wide isOldUser flag and starts UpgradeTask with this helper on a new thread.
        // Later upgrades skip it, and onCreate never sets it.
        boolean isOldUser = pref.getBoolean("is_old", false);
        Log.e("update db", isOldUser + " ");
        if (!isOldUser) {
            pref.edit().putBoolean("is_old", true).commit();
            MyApplication.isOldUser = true;
            new Thread(new UpgradeTask(this)).start();

        }
    }

}

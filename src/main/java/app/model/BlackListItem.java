/*
 * Plain data holder with one public mutable int field, type.
 */
package app.model;

/**
 * One row of the local BlackList table as FaxDao.queryBlackList returns it. type holds the row's
 * isBanned value (1 = banned).
 */
public final class BlackListItem {

    public int type;

}

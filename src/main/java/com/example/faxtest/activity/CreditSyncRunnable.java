/*
 * Checks the signed-in user's credit records against expected amounts, bans that user through the
 * settings activity when a record doesn't match, and then signals the activity's handler. run
 * reads the account and identity from the activity's preferences and fetches that identity's
 * credit rows. Each row with a non-empty uuid is saved as a sender entry in the local database.
 * The row is then classified by the suffix of the first semicolon-separated token of its uuid:
 * "ADD", "Add" or "Reduce". Message 1 goes to the handler on every run, even when the account or
 * identity is empty or the lookup throws.
 */
package com.example.faxtest.activity;

import android.text.TextUtils;

import com.example.faxtest.AwTools.AwCreditsTable;
import com.example.faxtest.AwTools.AwDbUtils;

import java.util.List;

import app.db.FaxDao;

public final class CreditSyncRunnable implements Runnable {
    /**
     * The settings task whose activity supplies the preferences, database, ban action and message
     * handler used by run.
     */
    public final NewSettingActivity.UserSyncTask callback;

    public CreditSyncRunnable(NewSettingActivity.UserSyncTask callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        NewSettingActivity activity = callback.activity;
        String account = activity.prefs.getString("account", "");
        String currentIdentity = activity.prefs.getString("IdentityId", "");
        // Both values must be non-empty; otherwise no records are read and only the handler
        // message is sent.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(currentIdentity)) {
            try {
                List<AwCreditsTable> creditsList = AwDbUtils.getCreditsByUser(currentIdentity, "0");
                for (AwCreditsTable creditsTable : creditsList) {
                    int creditsValue = creditsTable.getCredit();
                    String rawUuidEntry = creditsTable.getUuid();
                    if (!TextUtils.isEmpty(rawUuidEntry)) {
                        // The sender row is written before any check, so rows that later trigger a
                        // ban are still stored; the credit is passed as a string.
                        FaxDao.insertSender(activity.database, rawUuidEntry, "" + creditsValue, account, 1);
                        // Credit records whose amount doesn't fit the expected pattern flag the user
                        String token = rawUuidEntry.split(";")[0];
                        if (token == null) {
                            continue;
                        }
                        if (token.endsWith("ADD")) {
                            // For "ADD" tokens, the amounts 15, 50, 100, 250, 600 and 2000 pass;
                            // any other amount is checked against the numeric prefix. For example,
                            // "30000000000000000ADD" with credit 75 parses to a prefix above the
                            // threshold, so the user is banned.
                            if (creditsValue != 50 && creditsValue != 100 && creditsValue != 250 && creditsValue != 600 && creditsValue != 2000 && creditsValue != 15) {
                                String payload = token.replace("ADD", "");
                                try {
                                    long ts = Long.parseLong(payload);
                                    if (ts > 20190101000000000L) {
                                        activity.banUser(currentIdentity);
                                    }
                                } catch (NumberFormatException nf) {
                                    nf.printStackTrace();
                                }
                            }
                        } else if (token.endsWith("Add")) {
                            String payload = token.replace("Add", "");
                            try {
                                Long.parseLong(payload);
                            } catch (NumberFormatException ignored) {
                            }

                            try {
                                // "Add" records ban only when the amount is a multiple of neither
                                // 10 nor 15: 30 and 45 pass, 25 is banned.
                                if (creditsValue % 10 != 0 && creditsValue % 15 != 0) {
                                    activity.banUser(currentIdentity);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (token.endsWith("Reduce")) {
                            String payload = token.replace("Reduce", "");
                            try {
                                Long.parseLong(payload);
                            } catch (NumberFormatException ignored) {
                            }

                            try {
                                // "Reduce" records ban on any positive amount. A zero or negative
                                // amount still bans unless it is a multiple of 10 or 15: -20 and 0
                                // pass, -7 is banned.
                                if (creditsValue > 0) {
                                    activity.banUser(currentIdentity);
                                } else if (creditsValue % 10 != 0 && creditsValue % 15 != 0) {
                                    activity.banUser(currentIdentity);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Sent after every path so the activity always learns that the sync has ended.
        callback.activity.messageHandler.sendEmptyMessage(1);
    }
}

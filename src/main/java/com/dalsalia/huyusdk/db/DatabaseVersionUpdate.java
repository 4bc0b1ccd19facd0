/*
 * An upgrade step with the same parameters as DatabaseOnUpgradeListener.onUpgrade. For now it only
 * logs the change, e.g. database upgrade 1 -> 2.
 */
package com.dalsalia.huyusdk.db;

import android.database.sqlite.SQLiteDatabase;

import com.dalsalia.huyusdk.base.util.LogUtil;
import com.j256.ormlite.support.ConnectionSource;

/**
 * 数据库版本升级步骤。The SDK keeps no tables yet, so there is nothing to migrate.
 */
public class DatabaseVersionUpdate {

    public static void upgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Written only when LogUtil logging is on.
        LogUtil.e("database upgrade " + oldVersion + " -> " + newVersion);
    }
}

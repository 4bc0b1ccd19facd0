/*
 * Opens the SDK's ORMLite database as one shared instance and passes schema upgrades to whichever
 * listener was set. onCreate builds no tables. onUpgrade runs only when DATABASE_VERSION is above
 * the version stored on the device, and it does nothing if no listener has been set by then. The
 * listener must therefore be set before the first use that opens the database.
 */
package com.dalsalia.huyusdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsalia.huyusdk.utils.AndroidUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * SDK 数据库，升级时交给注册的监听处理
 */
public class DatabaseSQLiteHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "huyusdk.db";
    /**
     * Raising this number makes the helper call onUpgrade with the old and new versions, e.g. 1
     * and 2.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Built lazily and guarded by the synchronized getter, so every caller gets the same instance.
     */
    private static DatabaseSQLiteHelper sHelper;

    /**
     * Only one listener is kept, and setting another replaces it.
     */
    private DatabaseOnUpgradeListener mOnUpgradeListener;

    private DatabaseSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Built once on the application context, so AndroidUtils.init must have set it first.
     */
    public static synchronized DatabaseSQLiteHelper getDatabaseSQLiteHelper() {
        if (sHelper == null) {
            sHelper = new DatabaseSQLiteHelper(AndroidUtils.getApplicationContext());
        }
        return sHelper;
    }

    public void setDatabaseOnUpgradeListener(DatabaseOnUpgradeListener listener) {
        mOnUpgradeListener = listener;
    }

    /**
     * Leaves a new database empty.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (mOnUpgradeListener != null) {
            mOnUpgradeListener.onUpgrade(database, connectionSource, oldVersion, newVersion);
        }
    }

    public interface DatabaseOnUpgradeListener {
        void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);
    }
}

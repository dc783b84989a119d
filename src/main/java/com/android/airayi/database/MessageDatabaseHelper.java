/*
 * Opens the SQLite database that holds IM chat history along with cached user and group rows.
 * There is one database file per logged-in user and a shared file when logged out. getInstance
 * keeps a single helper but replaces it when the name from getDbName no longer matches, so a login
 * or logout switches files on the next call. initMessageDbs opens the writable database through
 * the current helper and hands the same handle to the peer, group and customer message stores, so
 * it must run again after the session changes. onCreate builds the version 3 schema directly,
 * while onUpgrade steps older files forward.
 */
package com.android.airayi.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.airayi.api.UserSession;
import com.android.airayi.system.App;
import com.im.beetle.bauhinia.db.CustomerMessageDB;
import com.im.beetle.bauhinia.db.GroupMessageDB;
import com.im.beetle.bauhinia.db.PeerMessageDB;

/**
 * 用于专门存储IM聊天记录的数据库帮助佣
 * 本类使用单列
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the helper for the current database name and is replaced only inside getInstance.
     */
    private static MessageDatabaseHelper instance = null;

    private MessageDatabaseHelper() {
        // Version 3 matches the last step in onUpgrade, so raising it needs a new case there.
        super(App.instance, getDbName(), null, 3);
    }

    public static MessageDatabaseHelper getInstance() {
        // Example: logged out gives raltenex_base.db. After user 42 logs in, the name becomes
        // raltenex_42.db, the names differ, and a new helper is built for that file.
        if (instance == null || !instance.getDatabaseName().equals(getDbName())) {
            instance = new MessageDatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // uuid is unique, so inserting a second message with the same uuid fails.
        sqLiteDatabase.execSQL("create table if not exists peer_message" +
                " (id integer primary key, peer integer, sender integer, receiver integer," +
                "timestamp integer,flags integer,content text, uuid text unique, isread integer)");
        sqLiteDatabase.execSQL("create table if not exists group_message" +
                " (id integer primary key, sender integer, group_id integer, timestamp integer," +
                "flags integer,content text, uuid text unique, isread integer, notification integer)");
        // This table already has every column the 2 -> 3 step adds, so a fresh install never needs
        // onUpgrade.
        sqLiteDatabase.execSQL("create table if not exists users" +
                " (id integer primary key, name text, avatarurl text, phone text, role integer, is_power_phone boolean, isvip boolean," +
                " age integer, workage integer, sign text, area text, introduction text, gender integer, organization text," +
                " fdcount integer, transaction_count integer, score real, recive_order_count integer, service_order_count integer," +
                " study_course_id integer, study_course_title text, study_course_cove text, isauth boolean, isboss boolean)");
        sqLiteDatabase.execSQL("create table if not exists groups" +
                " (id integer primary key, name text, avatarurl text, announcement text, master integer, mute integer, " +
                "nodisturb integer, contentid integer, contenttype integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // case 1 has no break, so a version 1 file falls through into the 2 -> 3 step and gets
        // both migrations in order. Each step commits in its own transaction.
        switch (oldVersion) {
            case 1: // 1 -> 2
                db.beginTransaction();
                try {
                    // 重命名原表名称
                    db.execSQL("ALTER TABLE groups RENAME TO _temp_table");

                    // 新建表
                    db.execSQL("create table if not exists groups" +
                            " (id integer primary key, name text, avatarurl text, announcement text," +
                            " master integer, mute integer, nodisturb integer, contentid integer, contenttype integer)");

                    // 拷贝数据，再删掉临时表
                    db.execSQL("INSERT INTO groups SELECT *,'' FROM _temp_table");
                    db.execSQL("DROP TABLE _temp_table");

                    // Removes a customer_message table left from an earlier schema; onCreate never
                    // creates this table.
                    db.execSQL("DROP TABLE IF EXISTS customer_message");
                    db.setTransactionSuccessful();
                } finally {
                    // If setTransactionSuccessful was not reached, endTransaction rolls back,
                    // leaving the tables unchanged, and the exception reaches the caller.
                    db.endTransaction();
                }
            case 2: // 2 -> 3
                db.beginTransaction();
                try {
                    // 更新用户表，添加字段
                    db.execSQL("ALTER TABLE users ADD COLUMN is_power_phone boolean");
                    db.execSQL("ALTER TABLE users ADD COLUMN isvip boolean");
                    db.execSQL("ALTER TABLE users ADD COLUMN age integer");
                    db.execSQL("ALTER TABLE users ADD COLUMN workage integer");
                    db.execSQL("ALTER TABLE users ADD COLUMN sign text");
                    db.execSQL("ALTER TABLE users ADD COLUMN area text");
                    db.execSQL("ALTER TABLE users ADD COLUMN introduction text");
                    db.execSQL("ALTER TABLE users ADD COLUMN gender integer");
                    db.execSQL("ALTER TABLE users ADD COLUMN organization text");
                    db.execSQL("ALTER TABLE users ADD COLUMN fdcount integer");
                    db.execSQL("ALTER TABLE users ADD COLUMN transaction_count integer");
                    db.execSQL("ALTER TABLE users ADD COLUMN score real");
                    db.execSQL("ALTER TABLE users ADD COLUMN recive_order_count integer");
                    db.execSQL("ALTER TABLE users ADD COLUMN service_order_count integer");
                    db.execSQL("ALTER TABLE users ADD COLUMN study_course_id integer");
                    db.execSQL("ALTER TABLE users ADD COLUMN study_course_title text");
                    db.execSQL("ALTER TABLE users ADD COLUMN study_course_cove text");
                    db.execSQL("ALTER TABLE users ADD COLUMN isauth boolean");
                    db.execSQL("ALTER TABLE users ADD COLUMN isboss boolean");
                    // All nineteen columns are added in one transaction, so if any ALTER fails,
                    // none of them are kept.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // The only break comes after the last step, so every older version ends up at
                // version 3.
                break;
        }
    }

    /**
     * 未登录状态、登录状态的数据库不同，本方法用于获取当前登录状态对应的Db名
     */
    public static String getDbName() {
        // The name is computed on every call, so it always follows the current session state.
        UserSession session = UserSession.getInstance();
        String dbName;
        if (session.isLoggedIn())
            dbName = "raltenex_" + session.getUserId() + ".db";
        else
            dbName = "raltenex_base.db";
        return dbName;
    }

    /**
     * 初始化消息记录数据库
     */
    public static void initMessageDbs() {
        // The helper is looked up again here, which picks up a database name change caused by
        // login or logout.
        SQLiteDatabase db = MessageDatabaseHelper.getInstance().getWritableDatabase();
        PeerMessageDB.getInstance().setDb(db);
        GroupMessageDB.getInstance().setDb(db);
        CustomerMessageDB.getInstance().setDb(db);
    }
}

/*
 * Stand-in for the GoBelieve IM SDK's CustomerMessageDB (customer-service chat store). The app
 * only hands it the message database (MessageDatabaseHelper.initMessageDbs); it has no
 * customer-service chat, and its database has no customer_message table.
 */
package com.im.beetle.bauhinia.db;

import android.database.sqlite.SQLiteDatabase;

public class CustomerMessageDB {
    private static final CustomerMessageDB instance = new CustomerMessageDB();
    private SQLiteDatabase db;

    public static CustomerMessageDB getInstance() {
        return instance;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }
}

/*
 * Gives greenDAO an open helper whose upgrade path only adds tables.
 */
package com.galrizo.mobile.db.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.galrizo.mobile.db.dao.DaoMaster
import org.greenrobot.greendao.database.Database

/**
 * 升级数据库时保留已有数据, 只补建缺少的表 (DevOpenHelper 会删除所有表)
 */
class UpgradableOpenHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?) :
    DaoMaster.OpenHelper(context, name, factory) {

    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        // With ifNotExists true, tables that already exist keep their current columns and rows
        // even if their entity has changed. Both version numbers are ignored, so every upgrade
        // runs this same call.
        DaoMaster.createAllTables(db, true)
    }
}

/*
 * Room database implementation for a single table, AdResponseBody, keyed by slotid.
 * createOpenHelper wraps a RoomOpenHelper delegate (schema version 2 plus an identity hash) in the
 * SQLite helper from the configured factory. The delegate creates, drops, validates and opens the
 * table, and onOpen stores the live database in mDatabase before starting the invalidation tracker
 * and the registered callbacks. clearAllTables empties the table inside a transaction, then
 * checkpoints and vacuums. adResponseBodyDao lazily builds one ResponseBodyDaoImpl bound to this
 * database and caches it.
 */
package com.zero.mediation.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class BaseDatabse_Impl extends BaseDatabse {
  /**
   * Volatile so that the unlocked first read in adResponseBodyDao sees a fully built DAO once
   * another thread has assigned it.
   */
  private volatile IResponseBodyDao _responseBodyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The hash passed as the last argument must stay identical to the one written into
    // room_master_table in createAllTables, since RoomOpenHelper compares the stored hash with it
    // on later opens.
    RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // slotid is the primary key and NOT NULL; network holds the JSON text produced by
        // NetWorkConverter, and lastLoadTime is the only nullable integer column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdResponseBody` (`code` INTEGER NOT NULL, `cid` TEXT, `rid` TEXT, `msg` TEXT, `slotid` TEXT NOT NULL, `adt` INTEGER NOT NULL, `adnum` INTEGER NOT NULL, `navt` INTEGER NOT NULL, `offdur` INTEGER NOT NULL, `waitime` INTEGER NOT NULL, `cwaittime` INTEGER NOT NULL, `model` INTEGER NOT NULL, `network` TEXT, `lastLoadTime` INTEGER, PRIMARY KEY(`slotid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row holding the identity hash, even if
        // createAllTables runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"512966e4ee8941d4f6095ce976f3237b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only AdResponseBody is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `AdResponseBody`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null; when present, its callbacks run in list order.
        if (BaseDatabse_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BaseDatabse_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BaseDatabse_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker(_db) and the callbacks run,
        // so any of them reading mDatabase gets this database.
        BaseDatabse_Impl.this.mDatabase = _db;
        BaseDatabse_Impl.this.internalInitInvalidationTracker(_db);
        if (BaseDatabse_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BaseDatabse_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BaseDatabse_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Verifies that the existing table matches the expected schema.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: each Column gives name, SQL type, not-null flag and primary-key
        // position, so slotid is 1 and every other column is 0.
        final HashMap<String, TableInfo.Column> _columnsAdResponseBody = new HashMap<String, TableInfo.Column>(14);
        _columnsAdResponseBody.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cid", new TableInfo.Column("cid", "TEXT", false, 0));
        _columnsAdResponseBody.put("rid", new TableInfo.Column("rid", "TEXT", false, 0));
        _columnsAdResponseBody.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
        _columnsAdResponseBody.put("slotid", new TableInfo.Column("slotid", "TEXT", true, 1));
        _columnsAdResponseBody.put("adt", new TableInfo.Column("adt", "INTEGER", true, 0));
        _columnsAdResponseBody.put("adnum", new TableInfo.Column("adnum", "INTEGER", true, 0));
        _columnsAdResponseBody.put("navt", new TableInfo.Column("navt", "INTEGER", true, 0));
        _columnsAdResponseBody.put("offdur", new TableInfo.Column("offdur", "INTEGER", true, 0));
        _columnsAdResponseBody.put("waitime", new TableInfo.Column("waitime", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cwaittime", new TableInfo.Column("cwaittime", "INTEGER", true, 0));
        _columnsAdResponseBody.put("model", new TableInfo.Column("model", "INTEGER", true, 0));
        _columnsAdResponseBody.put("network", new TableInfo.Column("network", "TEXT", false, 0));
        _columnsAdResponseBody.put("lastLoadTime", new TableInfo.Column("lastLoadTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdResponseBody = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdResponseBody = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdResponseBody = new TableInfo("AdResponseBody", _columnsAdResponseBody, _foreignKeysAdResponseBody, _indicesAdResponseBody);
        // Reads the table's actual shape from the database; any difference in columns, foreign
        // keys or indices makes the equality check fail.
        final TableInfo _existingAdResponseBody = TableInfo.read(_db, "AdResponseBody");
        if (! _infoAdResponseBody.equals(_existingAdResponseBody)) {
          // Throwing stops the open, so a table left in a different shape is never handed to the
          // DAO.
          throw new IllegalStateException("Migration didn't properly handle AdResponseBody(com.zero.mediation.bean.ResponseBody).\n"
                  + " Expected:\n" + _infoAdResponseBody + "\n"
                  + " Found:\n" + _existingAdResponseBody);
        }
      }
    }, "512966e4ee8941d4f6095ce976f3237b");
    // The RoomOpenHelper is the SQLite callback, so its create, open and migration hooks run when
    // the factory-built helper opens the file named config.name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only AdResponseBody is tracked for change notifications.
    return new InvalidationTracker(this, "AdResponseBody");
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls, because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AdResponseBody`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction even when the delete failed; the full WAL checkpoint and VACUUM
      // reclaim file space. VACUUM is skipped while an outer transaction is still open, since
      // SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public IResponseBodyDao adResponseBodyDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // re-check inside synchronized makes concurrent first calls share one ResponseBodyDaoImpl.
    if (_responseBodyDao != null) {
      return _responseBodyDao;
    } else {
      synchronized(this) {
        if(_responseBodyDao == null) {
          _responseBodyDao = new ResponseBodyDaoImpl(this);
        }
        return _responseBodyDao;
      }
    }
  }
}

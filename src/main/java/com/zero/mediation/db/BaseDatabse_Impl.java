package com.zero.mediation.db;

import android.arch.b.b.a_2;
import android.arch.b.b.d;
import android.arch.b.b.f;
import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

public class BaseDatabse_Impl extends BaseDatabse {
  private volatile IResponseBodyDao _responseBodyDao;

  @Override
  protected android.arch.b.a.c a(a_2 config) {
    // The identity hash written into room_master_table must stay equal to the literal passed as
    // the last argument below; change both together with the schema.
    h _openHelper = new h(config, new h.a(2) {
      @Override
      public void k(android.arch.b.a.b _db) {
        // slotid is the primary key, so the table holds at most one row per slot. The nullable
        // INTEGER lastLoadTime is the one column that maps to a Long.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdResponseBody` (`code` INTEGER NOT NULL, `cid` TEXT, `rid` TEXT, `msg` TEXT, `slotid` TEXT NOT NULL, `adt` INTEGER NOT NULL, `adnum` INTEGER NOT NULL, `navt` INTEGER NOT NULL, `offdur` INTEGER NOT NULL, `waitime` INTEGER NOT NULL, `cwaittime` INTEGER NOT NULL, `model` INTEGER NOT NULL, `network` TEXT, `lastLoadTime` INTEGER, PRIMARY KEY(`slotid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"512966e4ee8941d4f6095ce976f3237b\")");
      }

      @Override
      public void j(android.arch.b.a.b _db) {
        // Drops the only table, so every cached row is lost.
        _db.execSQL("DROP TABLE IF EXISTS `AdResponseBody`");
      }

      @Override
      protected void b(android.arch.b.a.b _db) {
        // bF may be null; when present, its callbacks run in list order.
        if (BaseDatabse_Impl.this.bF != null) {
          for (int _i = 0, _size = BaseDatabse_Impl.this.bF.size(); _i < _size; _i++) {
            ((f.b) BaseDatabse_Impl.this.bF.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(android.arch.b.a.b _db) {
        // bB is assigned before f(_db) and the callbacks run, so any of them reading bB gets this
        // database.
        BaseDatabse_Impl.this.bB = _db;
        BaseDatabse_Impl.this.f(_db);
        if (BaseDatabse_Impl.this.bF != null) {
          for (int _i = 0, _size = BaseDatabse_Impl.this.bF.size(); _i < _size; _i++) {
            ((f.b) BaseDatabse_Impl.this.bF.get(_i)).c(_db);
          }
        }
      }

      // Verifies that the existing table matches the expected schema.
      @Override
      protected void l(android.arch.b.a.b _db) {
        // This map must list every column of the CREATE statement with the same type, NOT NULL
        // flag and primary-key position (slotid is 1, all others 0). Any difference makes the
        // check below throw.
        final HashMap<String, android.arch.b.b.b.a.a_2> _columnsAdResponseBody = new HashMap<String, android.arch.b.b.b.a.a_2>(14);
        _columnsAdResponseBody.put("code", new android.arch.b.b.b.a.a_2("code", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cid", new android.arch.b.b.b.a.a_2("cid", "TEXT", false, 0));
        _columnsAdResponseBody.put("rid", new android.arch.b.b.b.a.a_2("rid", "TEXT", false, 0));
        _columnsAdResponseBody.put("msg", new android.arch.b.b.b.a.a_2("msg", "TEXT", false, 0));
        _columnsAdResponseBody.put("slotid", new android.arch.b.b.b.a.a_2("slotid", "TEXT", true, 1));
        _columnsAdResponseBody.put("adt", new android.arch.b.b.b.a.a_2("adt", "INTEGER", true, 0));
        _columnsAdResponseBody.put("adnum", new android.arch.b.b.b.a.a_2("adnum", "INTEGER", true, 0));
        _columnsAdResponseBody.put("navt", new android.arch.b.b.b.a.a_2("navt", "INTEGER", true, 0));
        _columnsAdResponseBody.put("offdur", new android.arch.b.b.b.a.a_2("offdur", "INTEGER", true, 0));
        _columnsAdResponseBody.put("waitime", new android.arch.b.b.b.a.a_2("waitime", "INTEGER", true, 0));
        _columnsAdResponseBody.put("cwaittime", new android.arch.b.b.b.a.a_2("cwaittime", "INTEGER", true, 0));
        _columnsAdResponseBody.put("model", new android.arch.b.b.b.a.a_2("model", "INTEGER", true, 0));
        _columnsAdResponseBody.put("network", new android.arch.b.b.b.a.a_2("network", "TEXT", false, 0));
        _columnsAdResponseBody.put("lastLoadTime", new android.arch.b.b.b.a.a_2("lastLoadTime", "INTEGER", false, 0));
        final HashSet<android.arch.b.b.b.a.b> _foreignKeysAdResponseBody = new HashSet<android.arch.b.b.b.a.b>(0);
        final HashSet<android.arch.b.b.b.a.d> _indicesAdResponseBody = new HashSet<android.arch.b.b.b.a.d>(0);
        final android.arch.b.b.b.a _infoAdResponseBody = new android.arch.b.b.b.a("AdResponseBody", _columnsAdResponseBody, _foreignKeysAdResponseBody, _indicesAdResponseBody);
        final android.arch.b.b.b.a _existingAdResponseBody = android.arch.b.b.b.a.a(_db, "AdResponseBody");
        // A mismatch throws here rather than letting the binding code run against a table of a
        // different shape.
        if (! _infoAdResponseBody.equals(_existingAdResponseBody)) {
          throw new IllegalStateException("Migration didn't properly handle AdResponseBody(com.zero.mediation.bean.ResponseBody).\n"
                  + " Expected:\n" + _infoAdResponseBody + "\n"
                  + " Found:\n" + _existingAdResponseBody);
        }
      }
    }, "512966e4ee8941d4f6095ce976f3237b");
    final android.arch.b.a.c.b _sqliteConfig = android.arch.b.a.c.b.H(config.context).h(config.name).a(_openHelper).ae();
    final android.arch.b.a.c _helper = config.aY.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected d an() {
    return new d(this, "AdResponseBody");
  }

  @Override
  public IResponseBodyDao adResponseBodyDao() {
    // Double-checked lazy init. The volatile field makes the unlocked first read see a fully built
    // DAO.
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

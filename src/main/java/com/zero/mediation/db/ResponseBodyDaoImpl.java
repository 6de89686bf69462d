/*
 * Implements IResponseBodyDao against the AdResponseBody table using Room's statement adapters.
 * The constructor builds an insertion adapter, a deletion adapter and an update adapter, each
 * pairing an SQL string with a binder that maps ResponseBody getters to numbered parameters, plus
 * a shared DELETE-all statement. Every write method wraps its adapter call in a transaction on the
 * shared RoomDatabase. The two reads acquire a pooled RoomSQLiteQuery, map cursor rows back into
 * ResponseBody objects, and release both cursor and query in finally. The network list passes
 * through NetWorkConverter as JSON on both the write and read paths.
 */
package com.zero.mediation.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zero.mediation.bean.NetWork;
import com.zero.mediation.bean.ResponseBody;

import java.util.ArrayList;
import java.util.List;

public class ResponseBodyDaoImpl implements IResponseBodyDao {
    /**
     * The database shared with BaseDatabse_Impl; every transaction and query in this class goes
     * through it.
     */
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfResponseBody;
    private final EntityInsertionAdapter __insertionAdapterOfResponseBody;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfResponseBody;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Holds no state; shared by both write binders and both readers to convert the network column.
     */
    private final NetWorkConverter networkConverter = new NetWorkConverter();

    public ResponseBodyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE: a body whose slotid already exists replaces the stored row instead of
        // failing on the primary key.
        this.__insertionAdapterOfResponseBody = new EntityInsertionAdapter(__db) {
            // Untyped entry point of the adapter; forwards to the typed binder below.
            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (ResponseBody) value);
            }

            @Override
            public String createQuery() {
                // The column order here fixes parameter indices 1 to 14 in bind below, so adding a
                // column means changing both together.
                return "INSERT OR REPLACE INTO `AdResponseBody`(`code`,`cid`,`rid`,`msg`,`slotid`,`adt`,`adnum`,`navt`,`offdur`,`waitime`,`cwaittime`,`model`,`network`,`lastLoadTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Absent strings are bound as SQL NULL, and primitives go through bindLong; a null
            // slotid at index 5 is bound as NULL, which the NOT NULL slotid column rejects.
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                stmt.bindLong(1, value.getCode());
                if (value.getCid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCid());
                }
                if (value.getRid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRid());
                }
                if (value.getMsg() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsg());
                }
                if (value.getSlotid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSlotid());
                }
                stmt.bindLong(6, value.getAdt());
                stmt.bindLong(7, value.getAdnum());
                stmt.bindLong(8, value.getNavt());
                stmt.bindLong(9, value.getOffdur());
                stmt.bindLong(10, value.getWaitime());
                stmt.bindLong(11, value.getCwaittime());
                stmt.bindLong(12, value.getModel());
                // The list is serialized to JSON; a null list gives null, which is stored as SQL
                // NULL.
                String _tmp = networkConverter.fromNetWorkList(value.getNetwork());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }
                // lastLoadTime is a boxed Long, so a missing time is stored as NULL and not as 0.
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getLastLoadTime());
                }
            }
        };
        // Deletes by primary key only; every other field of the passed body is ignored.
        this.__deletionAdapterOfResponseBody = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (ResponseBody) value);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `AdResponseBody` WHERE `slotid` = ?";
            }

            // A null slotid binds NULL, and `slotid = NULL` matches no row in SQL, so nothing is
            // deleted.
            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                if (value.getSlotid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSlotid());
                }
            }
        };
        // UPDATE OR ABORT, matched by slotid; every column is rewritten, including slotid set to
        // its own value.
        this.__updateAdapterOfResponseBody = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (ResponseBody) value);
            }

            @Override
            public String createQuery() {
                // Fifteen parameters: the fourteen SET values in column order, then the slotid for
                // the WHERE clause.
                return "UPDATE OR ABORT `AdResponseBody` SET `code` = ?,`cid` = ?,`rid` = ?,`msg` = ?,`slotid` = ?,`adt` = ?,`adnum` = ?,`navt` = ?,`offdur` = ?,`waitime` = ?,`cwaittime` = ?,`model` = ?,`network` = ?,`lastLoadTime` = ? WHERE `slotid` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, ResponseBody value) {
                stmt.bindLong(1, value.getCode());
                if (value.getCid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCid());
                }
                if (value.getRid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRid());
                }
                if (value.getMsg() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsg());
                }
                if (value.getSlotid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSlotid());
                }
                stmt.bindLong(6, value.getAdt());
                stmt.bindLong(7, value.getAdnum());
                stmt.bindLong(8, value.getNavt());
                stmt.bindLong(9, value.getOffdur());
                stmt.bindLong(10, value.getWaitime());
                stmt.bindLong(11, value.getCwaittime());
                stmt.bindLong(12, value.getModel());
                String _tmp = networkConverter.fromNetWorkList(value.getNetwork());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }
                if (value.getLastLoadTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getLastLoadTime());
                }
                // Index 15 repeats slotid to pick the row; a body whose slotid has no stored row
                // updates nothing and raises no error.
                if (value.getSlotid() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getSlotid());
                }
            }
        };
        // A single compiled statement reused across calls through acquire and release.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM AdResponseBody";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final ResponseBody... bodies) {
        // All bodies go in one transaction, so a failure on any of them rolls back the whole
        // batch; with zero bodies only an empty transaction runs.
        __db.beginTransaction();
        try {
            __insertionAdapterOfResponseBody.insert(bodies);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; an exception
            // skips that call and the work rolls back.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final ResponseBody body) {
        __db.beginTransaction();
        try {
            // A slotid with no stored row is not an error; the DELETE simply affects zero rows.
            __deletionAdapterOfResponseBody.handle(body);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final ResponseBody body) {
        __db.beginTransaction();
        try {
            __updateAdapterOfResponseBody.handle(body);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is taken before the transaction begins and handed back through release(_stmt) in
        // finally, even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<ResponseBody> getAll() {
        final String _sql = "SELECT * FROM AdResponseBody";
        // A pooled query with zero bound arguments; it must be released in finally so it returns
        // to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indices are looked up by name once, before the loop; a missing column makes
            // getColumnIndexOrThrow throw IllegalArgumentException.
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
            final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfSlotid = _cursor.getColumnIndexOrThrow("slotid");
            final int _cursorIndexOfAdt = _cursor.getColumnIndexOrThrow("adt");
            final int _cursorIndexOfAdnum = _cursor.getColumnIndexOrThrow("adnum");
            final int _cursorIndexOfNavt = _cursor.getColumnIndexOrThrow("navt");
            final int _cursorIndexOfOffdur = _cursor.getColumnIndexOrThrow("offdur");
            final int _cursorIndexOfWaitime = _cursor.getColumnIndexOrThrow("waitime");
            final int _cursorIndexOfCwaittime = _cursor.getColumnIndexOrThrow("cwaittime");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("network");
            final int _cursorIndexOfLastLoadTime = _cursor.getColumnIndexOrThrow("lastLoadTime");
            // getCount only sizes the list; an empty table yields an empty list, never null.
            final List<ResponseBody> _result = new ArrayList<ResponseBody>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ResponseBody _item;
                final int _tmpCode;
                _tmpCode = _cursor.getInt(_cursorIndexOfCode);
                final String _tmpCid;
                // Text columns come back as null when stored as NULL, while the integer columns
                // read here are all NOT NULL.
                _tmpCid = _cursor.getString(_cursorIndexOfCid);
                final String _tmpRid;
                _tmpRid = _cursor.getString(_cursorIndexOfRid);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                final String _tmpSlotid;
                _tmpSlotid = _cursor.getString(_cursorIndexOfSlotid);
                final int _tmpAdt;
                _tmpAdt = _cursor.getInt(_cursorIndexOfAdt);
                final int _tmpAdnum;
                _tmpAdnum = _cursor.getInt(_cursorIndexOfAdnum);
                final int _tmpNavt;
                _tmpNavt = _cursor.getInt(_cursorIndexOfNavt);
                final int _tmpOffdur;
                _tmpOffdur = _cursor.getInt(_cursorIndexOfOffdur);
                final int _tmpWaitime;
                _tmpWaitime = _cursor.getInt(_cursorIndexOfWaitime);
                final int _tmpCwaittime;
                _tmpCwaittime = _cursor.getInt(_cursorIndexOfCwaittime);
                final int _tmpModel;
                _tmpModel = _cursor.getInt(_cursorIndexOfModel);
                final ArrayList<NetWork> _tmpNetwork;
                final String  _tmpNetworkStr = _cursor.getString(_cursorIndexOfNetwork);
                // The stored JSON is parsed back into a NetWork list; a NULL column gives a null
                // list.
                _tmpNetwork = networkConverter.toNetWorkList(_tmpNetworkStr);
                final Long _tmpLastLoadTime;
                // isNull is checked first because getLong would read NULL as 0, losing the null
                // kept on insert.
                if (_cursor.isNull(_cursorIndexOfLastLoadTime)) {
                    _tmpLastLoadTime = null;
                } else {
                    _tmpLastLoadTime = _cursor.getLong(_cursorIndexOfLastLoadTime);
                }
                // Arguments are positional, so their order must follow the ResponseBody
                // constructor's parameter order.
                _item = new ResponseBody(_tmpCode,_tmpCid,_tmpRid,_tmpMsg,_tmpSlotid,_tmpAdt,_tmpAdnum,_tmpNavt,_tmpOffdur,_tmpWaitime,_tmpCwaittime,_tmpModel,_tmpNetwork,_tmpLastLoadTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ResponseBody getAdMsgById(String id) {
        // slotId in the SQL still matches the slotid column, since SQLite column names are
        // case-insensitive.
        final String _sql = "SELECT * FROM AdResponseBody where slotId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL; `slotId = NULL` matches nothing, so the method returns null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
            final int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
            final int _cursorIndexOfRid = _cursor.getColumnIndexOrThrow("rid");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfSlotid = _cursor.getColumnIndexOrThrow("slotid");
            final int _cursorIndexOfAdt = _cursor.getColumnIndexOrThrow("adt");
            final int _cursorIndexOfAdnum = _cursor.getColumnIndexOrThrow("adnum");
            final int _cursorIndexOfNavt = _cursor.getColumnIndexOrThrow("navt");
            final int _cursorIndexOfOffdur = _cursor.getColumnIndexOrThrow("offdur");
            final int _cursorIndexOfWaitime = _cursor.getColumnIndexOrThrow("waitime");
            final int _cursorIndexOfCwaittime = _cursor.getColumnIndexOrThrow("cwaittime");
            final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
            final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("network");
            final int _cursorIndexOfLastLoadTime = _cursor.getColumnIndexOrThrow("lastLoadTime");
            final ResponseBody _result;
            // Only the first row is read; slotid is the primary key, so at most one row can match.
            if (_cursor.moveToFirst()) {
                final int _tmpCode;
                _tmpCode = _cursor.getInt(_cursorIndexOfCode);
                final String _tmpCid;
                _tmpCid = _cursor.getString(_cursorIndexOfCid);
                final String _tmpRid;
                _tmpRid = _cursor.getString(_cursorIndexOfRid);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                final String _tmpSlotid;
                _tmpSlotid = _cursor.getString(_cursorIndexOfSlotid);
                final int _tmpAdt;
                _tmpAdt = _cursor.getInt(_cursorIndexOfAdt);
                final int _tmpAdnum;
                _tmpAdnum = _cursor.getInt(_cursorIndexOfAdnum);
                final int _tmpNavt;
                _tmpNavt = _cursor.getInt(_cursorIndexOfNavt);
                final int _tmpOffdur;
                _tmpOffdur = _cursor.getInt(_cursorIndexOfOffdur);
                final int _tmpWaitime;
                _tmpWaitime = _cursor.getInt(_cursorIndexOfWaitime);
                final int _tmpCwaittime;
                _tmpCwaittime = _cursor.getInt(_cursorIndexOfCwaittime);
                final int _tmpModel;
                _tmpModel = _cursor.getInt(_cursorIndexOfModel);
                final ArrayList<NetWork> _tmpNetwork;
                final String _tmpNetworkStr = _cursor.getString(_cursorIndexOfNetwork);
                _tmpNetwork = networkConverter.toNetWorkList(_tmpNetworkStr);
                final Long _tmpLastLoadTime;
                if (_cursor.isNull(_cursorIndexOfLastLoadTime)) {
                    _tmpLastLoadTime = null;
                } else {
                    _tmpLastLoadTime = _cursor.getLong(_cursorIndexOfLastLoadTime);
                }
                _result = new ResponseBody(_tmpCode,_tmpCid,_tmpRid,_tmpMsg,_tmpSlotid,_tmpAdt,_tmpAdnum,_tmpNavt,_tmpOffdur,_tmpWaitime,_tmpCwaittime,_tmpModel,_tmpNetwork,_tmpLastLoadTime);
            } else {
                // A missing slot gives null rather than an exception.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}

/*
 * Storage for slot configs: read all or one by id, insert several at once, update or delete one,
 * or clear them all.
 */
package com.zero.mediation.db;

import com.zero.mediation.bean.ResponseBody;

import java.util.List;

/**
 * The stored slot configs, one row per slot id.
 */
public interface IResponseBodyDao {
    List<ResponseBody> getAll();

    ResponseBody getAdMsgById(String id);

    void insertAll(ResponseBody... bodies);

    void delete(ResponseBody body);

    void update(ResponseBody body);

    void deleteAll();
}

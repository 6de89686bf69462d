/*
 * Singleton wrapper that forwards each IResponseBodyDao call to the DAO obtained from
 * DatabaseProvider. When that DAO is null, reads return null and writes are skipped.
 */
package com.zero.mediation.db;

import com.zero.mediation.bean.ResponseBody;

import java.util.List;

public class ResponseBodyDaoProxy implements IResponseBodyDao{

    private static volatile ResponseBodyDaoProxy instance = null;

    /**
     * Set during construction, so the first getInstance call also creates the DatabaseProvider and
     * fetches its DAO; the field is never reassigned afterwards.
     */
    private IResponseBodyDao responseBodyDao = DatabaseProvider.getInstance().getResponseBodyDao();

    public static ResponseBodyDaoProxy getInstance() {
        if (instance == null) {
            synchronized (ResponseBodyDaoProxy.class) {
                if (instance == null) {
                    instance = new ResponseBodyDaoProxy();
                }
            }
        }
        return instance;
    }

    private ResponseBodyDaoProxy() {

    }

    @Override
    public List<ResponseBody> getAll() {
        // A null return here means no DAO, unlike the empty list returned for an empty table.
        if(responseBodyDao != null){
            return responseBodyDao.getAll();
        }else{
            return null;
        }
    }

    @Override
    public ResponseBody getAdMsgById(String id) {
        if(responseBodyDao != null){
            return responseBodyDao.getAdMsgById(id);
        }else{
            return null;
        }
    }

    @Override
    public void insertAll(ResponseBody... bodies) {
        if(responseBodyDao != null){
            responseBodyDao.insertAll(bodies);
        }
    }

    @Override
    public void delete(ResponseBody body) {
        if(responseBodyDao != null){
            responseBodyDao.delete(body);
        }
    }

    @Override
    public void update(ResponseBody body) {
        if(responseBodyDao != null){
            responseBodyDao.update(body);
        }
    }

    @Override
    public void deleteAll() {
        if(responseBodyDao != null){
            responseBodyDao.deleteAll();
        }
    }
}

/*
 * Converts a NetWork list to and from JSON text with Gson for the DAO's network TEXT column; null
 * passes through as null both ways.
 */
package com.zero.mediation.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.mediation.bean.NetWork;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class NetWorkConverter implements Serializable {

    public String fromNetWorkList(ArrayList<NetWork> list) {
        if(list == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    public ArrayList<NetWork> toNetWorkList(String json) {
        if(json == null) {
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic element type, so Gson builds NetWork objects.
        Type type = new TypeToken<ArrayList<NetWork>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

}

package com.caltavik.think10;

import io.realm.RealmObject;

/**
 * The stored game, as the JSON text of SaveData.
 */
public class IntegerRealm extends RealmObject {

    private String json;

    public IntegerRealm(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}

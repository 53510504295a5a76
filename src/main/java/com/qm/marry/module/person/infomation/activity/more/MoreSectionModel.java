/*
 * Holds one list row for the section adapter: a flag marking header rows, and the JSON object
 * whose title and value the adapter displays.
 */
package com.qm.marry.module.person.infomation.activity.more;

import com.chad.library.adapter.base.entity.JSectionEntity;

import org.json.JSONObject;

public class MoreSectionModel extends JSectionEntity {

    private boolean isHeader;
    private JSONObject obj;
    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public JSONObject getObj() {
        return obj;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }
}

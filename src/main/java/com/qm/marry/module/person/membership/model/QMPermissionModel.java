/*
 * Builds the list of membership permissions from an asset JSON array named "Permission", parsing
 * each entry into this model with fastjson. After parsing, a known permissionId gets a drawable
 * icon id in resourceId. Several ids share one icon. Entries with an id outside the known set keep
 * whatever resourceId parsing left, which is 0 when the JSON has no such key. Every parsed entry
 * is added whether or not it matched.
 */
package com.qm.marry.module.person.membership.model;

import com.alibaba.fastjson.JSON;
import com.qm.marry.R;
import com.qm.marry.module.function.assets.QMAssetManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QMPermissionModel {

    /**
     * A drawable resource id for the icon, set in getPermissionList rather than taken from the
     * asset text, unless the JSON happens to carry this key.
     */
    private int resourceId;

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    private String permissionId;
    private String title;
    private String desc;
    private String image_uri;

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage_uri() {
        return image_uri;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setImage_uri(String image_uri) {
        this.image_uri = image_uri;
    }

    @Override
    public String toString() {
        // resourceId is not printed.
        return "QMPermissionModel{" +
                "permissionId='" + permissionId + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", image_uri='" + image_uri + '\'' +
                '}';
    }

    /**
     * A new list is built on every call. Nothing is cached, so each call re-reads the asset.
     */
    public static List<QMPermissionModel> getPermissionList() {
        List<QMPermissionModel> result_list = new ArrayList<>();
        try {
            JSONArray jsonArray = QMAssetManager.getArray("Permission");
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject obj = jsonArray.getJSONObject(index);
                QMPermissionModel model = JSON.parseObject(obj.toString(), QMPermissionModel.class);
                // The ids pair up on icons: 10003 and 10005 both use the like icon, 10004 and
                // 10007 the online icon, and 10006 and 10009 the first icon. The comparisons put
                // the constant first, so a null permissionId simply matches nothing.
                if ("10001".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_vip);
                } else if ("10002".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_chat);
                } else if ("10003".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_like);
                } else if ("10004".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_online);
                } else if ("10005".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_like);
                } else if ("10006".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_first);
                } else if ("10007".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_online);
                } else if ("10008".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_wechat);
                } else if ("10009".equals(model.permissionId)) {
                    model.setResourceId(R.drawable.icon_permission_first);
                }
                // Added even when no id matched, so unknown permissions still appear, with
                // resourceId usually 0.
                result_list.add(model);
            }
        } catch (Exception ex) {
            // After an exception the entries parsed so far are returned; the caller never sees the
            // error.
            ex.printStackTrace();
        }
        return result_list;
    }
}

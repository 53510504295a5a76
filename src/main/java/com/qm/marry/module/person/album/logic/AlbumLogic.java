/*
 * Loads, adds and deletes photos in the current user's album through one photo-edit endpoint,
 * identifying the user by id and local token. Album data arrives as a JSON body whose Photos
 * string packs entries as url@audit, separated by >>>. getNormalAlbumList parses that string into
 * AlbumModel items plus a parallel list of file names, taken either from the cached response or
 * from a fresh request that refreshes the cache. Saving and deleting share the same request shape,
 * differ only in the type field, and pass the response code to their callbacks.
 */
package com.qm.marry.module.person.album.logic;

import android.text.TextUtils;

import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.person.album.model.AlbumModel;
import com.qm.marry.module.profile.cache.QMAPICache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class AlbumLogic {

    /**
     * 获取相册数据
     *
     * @param useCache 是否使用本地缓存  false 重新加载数据
     * @param callBack 数据回调
     */

    public static void getNormalAlbumList(boolean useCache, CallBack callBack) {
        // The user id keys both the cache lookup and the later cache write, so the cached album
        // belongs to the user who was current when the call began.
        final String userId = QMShared.currentUserId();
        String jsonString = QMAPICache.getUserAlbumInfo(userId);
        // The cache path runs only when it is asked for and the cache is non-empty. It delivers
        // synchronously and returns before any request is made.
        if (useCache && !TextUtils.isEmpty(jsonString)) {
            List<AlbumModel> dataSource = new ArrayList<>();
            List<String> imageUrlArray = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject body = jsonObject.optJSONObject("body");
                String photoString = body.optString("Photos");
                // Example: "h/p/a.jpg@1>>>h/p/b.jpg@0" yields two models with audits 1 and 0, and
                // the file names a.jpg and b.jpg.
                String[] array = photoString.split(">>>");
                for (String str : array) {
                    String[] urlAndAudit = str.split("@");
                    String imageUrl = urlAndAudit[0];
                    String auditString = urlAndAudit[1];
                    if (TextUtils.isEmpty(auditString)) {
                        auditString = "0";
                    }
                    // A non-numeric audit throws here. The catch below then ends parsing, and the
                    // entries built so far are still delivered.
                    int audit = Integer.parseInt(auditString);
                    AlbumModel model = new AlbumModel();
                    model.setUrl(imageUrl);
                    model.setAudit(audit);
                    String[] imgArr = imageUrl.split("/");
                    // Only the last path segment goes into imageUrlArray, and the full URL is used
                    // only when that segment is empty. Each iteration adds to both lists, so they
                    // stay index-aligned with one entry per model.
                    String iconName = imgArr[imgArr.length - 1];
                    if (!TextUtils.isEmpty(iconName)) {
                        imageUrlArray.add(iconName);
                    } else {
                        imageUrlArray.add(imageUrl);
                    }
                    dataSource.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callBack.completed(dataSource, imageUrlArray);
            return;
        }

        API api = QMURL.getOtherRetrofit().create(API.class);
        Map<String, String> data = new HashMap<>();
        data.put("uid", userId);
        data.put("token", QMToken.getLocalToken());

        // On the network path the raw response is cached before it is parsed, so a body that fails
        // to parse here is also what the next cached read will see.
        QMURL.get(api.getNormalAlbumList(data), new QMURL.CallBack() {

            @Override
            public void completed(JSONObject jsonObject) {
                List<AlbumModel> dataSource = new ArrayList<>();
                List<String> imageUrlArray = new ArrayList<>();
                try {
                    if (null != jsonObject) {
                        String jsonString = jsonObject.toString();
                        if (!TextUtils.isEmpty(jsonString)) {
                            QMAPICache.saveUserAlbumInfo(jsonString, userId);
                        }
                    }
                    // A null response throws here, and the catch then reports empty lists.
                    JSONObject body = jsonObject.optJSONObject("body");
                    String photoString = body.optString("Photos");
                    String[] array = photoString.split(">>>");
                    for (String str : array) {
                        String[] urlAndAudit = str.split("@");
                        String imageUrl = urlAndAudit[0];
                        String auditString = urlAndAudit[1];
                        if (TextUtils.isEmpty(auditString)) {
                            auditString = "0";
                        }
                        int audit = Integer.parseInt(auditString);
                        AlbumModel model = new AlbumModel();
                        model.setUrl(imageUrl);
                        model.setAudit(audit);
                        String[] imgArr = imageUrl.split("/");
                        String iconName = imgArr[imgArr.length - 1];
                        if (!TextUtils.isEmpty(iconName)) {
                            imageUrlArray.add(iconName);
                        } else {
                            imageUrlArray.add(imageUrl);
                        }
                        dataSource.add(model);
                    }
                    callBack.completed(dataSource, imageUrlArray);
                } catch (Exception e) {
                    // On any parse error the callback still fires, with whatever was parsed before
                    // the failure.
                    callBack.completed(dataSource, imageUrlArray);
                }
            }
        });
    }

    /**
     * 保存相片
     *
     * @param photo    图片
     * @param callBack 保存数据回调
     */
    public static void saveALbums(String photo, ISaveCompleted callBack) {

        API api = QMURL.getOtherRetrofit().create(API.class);
        Map<String, String> data = new HashMap<>();
        // Type 1 marks an add request on the shared endpoint; deleteAlbum sends type 2.
        data.put("type", "1");
        data.put("photo", photo);
        data.put("uid", QMShared.currentUserId());
        data.put("token", QMToken.getLocalToken());

        QMURL.get(api.saveALbums(data), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {
                // optInt yields 0 when the response has no code field.
                int code = jsonObject.optInt("code");
                callBack.completed(code);
            }
        });

    }

    /**
     * 删除相册
     *
     * @param photo    删除的相片url
     * @param callBack 删除数据回调
     */

    public static void deleteAlbum(String photo, IDeletedCompleted callBack) {
        API api = QMURL.getOtherRetrofit().create(API.class);
        Map<String, String> data = new HashMap<>();
        data.put("type", "2");
        data.put("photo", photo);
        data.put("uid", QMShared.currentUserId());
        data.put("token", QMToken.getLocalToken());
        QMURL.get(api.deleteAlbum(data), new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {
                int code = jsonObject.optInt("code");
                callBack.completed(code);
            }
        });
    }

    public interface CallBack {
        void completed(List<AlbumModel> dataSource, List<String> imageUrlArray);
    }

    /**
     * 保存相片回调
     */
    public interface ISaveCompleted {
        void completed(int code);
    }

    /**
     * 删除相片回调
     */
    public interface IDeletedCompleted {
        void completed(int code);
    }

    /**
     * Each method carries an absolute URL, which Retrofit uses in place of the base URL of the
     * instance that creates it. The album read sends its fields as query parameters, while saves
     * and deletes send them as a request body.
     */
    public interface API {

        @GET("https://api.example/api/PhotoEdit")
        Call<ResponseBody> getNormalAlbumList(@QueryMap Map<String, String> data);

        @POST("https://api.example/api/PhotoEdit")
        Call<ResponseBody> saveALbums(@Body Map<String, String> data);

        @POST("https://api.example/api/PhotoEdit")
        Call<ResponseBody> deleteAlbum(@Body Map<String, String> data);
    }

}

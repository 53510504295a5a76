/*
 * Gives screens static calls to the server's user endpoints: loading the home list, profile
 * details, like and visitor lists, and the current user's data and privileges, plus saving a
 * profile, recording visits and likes, registering, fetching a system nickname and logging off.
 * Each public method reads the signed-in user's id and token from QMShared and QMToken and app and
 * channel data from Const. It then sends one Retrofit call built from API_Homepage and hands the
 * JSON reply to a caller-supplied callback as UserInfoModel objects or as a code and message.
 * Several requests serialize their parameters to JSON and send them as one encrypted v1 field.
 * Profile reads share a per-uid cache in QMAPICache that is served after a 500 ms delay while it
 * has not expired. The privilege load and a successful supplementary-profile save write the model
 * back into UserInfoCache.
 */
package com.qm.marry.module.destiny.logic;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMCity;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.qm.marry.module.profile.cache.QMAPICache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * User 业务逻辑
 */
public class UserLogic {



    /**
     * 获取首页列表 HomePage
     * @param pageindex
     * @param callBack
     */
    public static void getHomeList(final int pageindex, final CallBack callBack) {

        // Builds the request from the current user's stored identity, gender, birth date and
        // located province, city, area and coordinates, plus the page asked for. The whole map is
        // encrypted into one field, so the server gets a single v1 parameter instead of these
        // keys.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);
        String userid = QMShared.currentUserId();
        int sex = QMShared.getGender();
        String birth = QMShared.getBirth();
        String appid = Const.APPId;
        String version = Const.getVersion();
        String real_channel = Const.Channel();
        String channel = QMShared.virtualChannel();
        String province = QMShared.getLocationProvinceCode();
        String city = QMShared.getLocationCityCode();
        String area = QMShared.getLocationAreaCode();
        double latitude = QMShared.getLatitude();
        double longitude = QMShared.getLongitude();

        // A HashMap of Object values keeps sex, pageindex and the coordinates as numbers, so
        // JSON.toJSONString writes them as JSON numbers and not as quoted strings.
        Map<String, Object> mapList = new HashMap<>();
        mapList.put("userid", userid);
        mapList.put("sex", sex);
        mapList.put("birth", birth);
        mapList.put("appid", appid);
        mapList.put("version", version);
        mapList.put("real_channel", real_channel);
        mapList.put("channel", channel);
        mapList.put("area", area);
        mapList.put("city", city);
        mapList.put("province", province);
        mapList.put("latitude", latitude);
        mapList.put("longitude", longitude);
        mapList.put("pageindex", pageindex);

        // 择偶条件
        UserInfoModel userInfoModel = UserInfoCache.getUserInfoWithTargetId(userid);

        // The target province and city come from the current user's cached profile, which is
        // looked up by the user's own id.
        mapList.put("t_province", userInfoModel.getTarget_Province());
        mapList.put("t_city", userInfoModel.getTarget_City());

        // 年龄重置
        String targetAgeTitle = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_AGE, userInfoModel.getTarget_Age()).getTitle();

        // The stored target age is a config key, and its title from QMConfigCache is what gets
        // sent. When that title is empty, t_age is left out of the request.
        if (!TextUtils.isEmpty(targetAgeTitle)) {

            mapList.put("t_age", targetAgeTitle);
        }

        String token = QMToken.getLocalToken();
        mapList.put("token", token);

        String json = JSON.toJSONString(mapList);

        Map<String, String> params = new HashMap<>();
        // Only this encrypted string is posted. The plain map and its JSON never leave the method.
        params.put("v1", SecurityUtil.encrypt(json));

        Call<ResponseBody> call = api_homepage.getListUser(params);

        // QMURL.get runs the call and hands this callback the reply as a JSONObject. The page
        // fields and the list below all come from that object.
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                // These defaults are what the callback gets when the reply code is not a success:
                // the requested page, no next page and an empty list. limit and tips are still
                // read from the reply either way.
                int currentPage = pageindex;
                boolean hasNext = false;
                List<UserInfoModel> list = new ArrayList<>();

                int code = jsonObject.optInt("code");
                int limit = jsonObject.optInt("limit");
                String tips = jsonObject.optString("tips");
                if (!TextUtils.isEmpty(tips)) {

                    // The server marks line breaks in tips with three '>' characters. For example,
                    // "a>>>b" becomes "a", a newline, then "b".
                    tips = tips.replace(">>>", "\n");
                }

                if (code == Const.HTTP_Response_Code_Success) {

                    int hasNextInt = jsonObject.optInt("hasNext");
                    hasNext = hasNextInt > 0;

                    // The page passed back is the next page to request. If the reply has
                    // currentPage 3 and hasNext 1, the callback gets hasNext true and page 4. If
                    // hasNext is 0 or missing, it gets false and page 3.
                    currentPage = jsonObject.optInt("currentPage");
                    if (hasNext) {

                        currentPage++;
                    }

                    // Each element is mapped into a UserInfoModel by field name with fastjson. A
                    // few values are then patched from the raw element and from local storage.
                    JSONArray body = jsonObject.optJSONArray("body");
                    for (int index = 0; index < body.length(); index++) {

                        JSONObject itemObject = body.optJSONObject(index);
                        UserInfoModel currentUserInfoModel = JSON.parseObject(itemObject.toString(), UserInfoModel.class);

                        // 用户的状态
                        int cUserStatus = itemObject.optInt("m");
                        // The status comes from the short key "m" in the raw element, not from a
                        // model field, so it has to be copied over by hand.
                        currentUserInfoModel.setUserStatus(cUserStatus);

                        // A positive city code is replaced by its combined province and city name
                        // from QMCity. A city of 0 or below keeps whatever city_name fastjson
                        // mapped.
                        int cCity = currentUserInfoModel.getCity();
                        if (cCity > 0) {

                            String pcName = QMCity.getProvinceAndCity(cCity);
                            currentUserInfoModel.setCity_name(pcName);
                        }

                        // A user still in the default status is shown with the viewer's own
                        // located province and city. This overwrites the city_name set just above.
                        // Each value is read first from the copy stored for the current user id,
                        // then from the last location stored without an id. A non-empty fallback
                        // is then saved under the current id, so later lookups find it there.
                        if (currentUserInfoModel.getUserStatus() == Const.USER_STATUS_Default) {
                            // 没有填写资料时，因需要给用户封装，所以这里要去本地去查找，设置默认城市等于定位城市

                            String locationCityName = QMShared.getLocationCity(userid);
                            if (TextUtils.isEmpty(locationCityName)) {

                                // 自己没有，查找上一个的
                                locationCityName = QMShared.getLocationCity();
                                if (!TextUtils.isEmpty(locationCityName)) {

                                    //本地没有，存上一个
                                    QMShared.saveLocationCity(userid, locationCityName);
                                }
                            }
                            // The city name is set even when both lookups came back empty, so the
                            // item can end up with an empty name.
                            currentUserInfoModel.setCity_name(locationCityName);

                            String provinceName = QMShared.getLocationProvince(userid);
                            if (TextUtils.isEmpty(provinceName)) {

                                // 自己没有，查找上一个的
                                provinceName = QMShared.getLocationProvince();
                                if (!TextUtils.isEmpty(provinceName)) {

                                    //本地没有，存上一个
                                    QMShared.saveLocationProvince(userid, provinceName);
                                }
                            }
                            currentUserInfoModel.setProvinceName(provinceName);

                            String cityCode = QMShared.getLocationCityCode(userid);
                            if (TextUtils.isEmpty(cityCode)) {

                                cityCode = "0";
                            }

                            // Both stored city codes must be numeric text because they go through
                            // Integer.parseInt. An empty value is treated as "0" first.
                            int intCity = Integer.parseInt(cityCode);

                            // Example: the per-user code is empty, so it becomes 0. If the shared
                            // code is "12", the item gets city 12 and "12" is saved for this user.
                            // If the shared code is also empty, the item gets city 0 and nothing
                            // is saved.
                            if (intCity <= 0) {

                                cityCode = QMShared.getLocationCityCode();
                                if (TextUtils.isEmpty(cityCode)) {

                                    cityCode = "0";
                                }

                                intCity = Integer.parseInt(cityCode);
                                if (intCity > 0) {

                                    QMShared.saveLocationCityCode(userid, cityCode);
                                }
                            }

                            currentUserInfoModel.setCity(intCity);

                            // The province code uses the same per-user-then-shared lookup as the
                            // city code. Here it is saved back whenever the shared value is
                            // non-empty, without a greater-than-zero check.
                            String provinceCode = QMShared.getLocationProvinceCode(userid);

                            if (TextUtils.isEmpty(provinceCode)) {
                                // 为空就查找一下上一个
                                provinceCode = QMShared.getLocationProvinceCode();

                                if (!TextUtils.isEmpty(provinceCode)) {

                                    QMShared.saveLocationProvinceCode(userid, provinceCode);
                                }
                            }

                            // 仍为空时取 0
                            if (TextUtils.isEmpty(provinceCode)) {

                                // An empty code would make Integer.parseInt throw, so an unknown
                                // province is sent on as 0.
                                provinceCode = "0";
                            }

                            currentUserInfoModel.setProvince(Integer.parseInt(provinceCode));
                        }

                        list.add(currentUserInfoModel);
                    }
                }

                // The callback runs once per reply, on both success and error codes. It is skipped
                // only when callBack is null.
                if (callBack != null) {

                    callBack.completed(list, hasNext, currentPage, limit, tips);
                }
            }
        });
    }


    /**
     * 获取用户详情 Detail
     * @param uid
     * @param userProfileCallBack
     */
    public static void getUserProfile(final String uid, final UserProfileCallBack userProfileCallBack) {

        // Sends the viewed user's uid together with the current user's id and token. The reply is
        // decrypted here with SecurityUtil, so this method uses call.enqueue directly instead of
        // QMURL.get.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);

        final String userid = QMShared.currentUserId();

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("userid", userid);
        String token = QMToken.getLocalToken();
        params.put("token", token);

        // 获取缓存，如果缓存没有过期就直接用缓存
        final String cacheString = QMAPICache.getHomeUserInfo(uid);
        boolean isExpired = QMAPICache.isHomeUserInfoExpired(uid);

        // A cached reply is used only when it is both present and not expired. Otherwise the
        // method falls through to the network request. The same cache is keyed by uid and is also
        // written by getCurrenctUserProfile for the signed-in user.
        if (!isExpired && !TextUtils.isEmpty(cacheString)) {

            // new Handler() binds to the calling thread's Looper, so the caller must be on a
            // thread with one, such as the main thread. The 500 ms delay keeps the cached answer
            // asynchronous, like the network path. The callback gets fromCache true, even when the
            // cache could not be parsed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        JSONObject jsonObject = new JSONObject(cacheString);
                        JSONObject body = jsonObject.optJSONObject("body");
                        UserInfoModel userInfoModel = JSON.parseObject(body.toString(), UserInfoModel.class);
                        // fastjson can return null for a body it cannot map, so an empty model is
                        // used instead. The model's own user id is kept when present and filled
                        // from uid only when empty.
                        if (userInfoModel == null) {

                            userInfoModel = new UserInfoModel();
                        }

                        String tempUserID = userInfoModel.getUserId();
                        if (TextUtils.isEmpty(tempUserID)) {

                            userInfoModel.setUserId(uid);
                        }

                        // jsonToUserInfoModel fills the model from the raw body object as well,
                        // after fastjson's field-by-name mapping.
                        userInfoModel.jsonToUserInfoModel(userInfoModel.getUserId(), body);

                        if (userProfileCallBack != null) {

                            userProfileCallBack.completed(userInfoModel, true);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();

                        if (userProfileCallBack != null) {
                            // Any parse failure, including a cached reply without a body object,
                            // yields a placeholder flagged empty instead of no callback.
                            UserInfoModel userInfoModel = getEmptyUser(uid);
                            userProfileCallBack.completed(userInfoModel, true);
                        }
                    }
                }
            }, 500);
            return;
        }

        // Retrofit's enqueue runs the request off the calling thread and reports back through
        // exactly one of onResponse or onFailure.
        Call<ResponseBody> call = api_homepage.getUserProfile(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // This checks the HTTP status, not a code field in the reply, against the same
                // success constant the other methods compare with the reply's code.
                int code = response.code();
                if (code == Const.HTTP_Response_Code_Success) {

                    try {

                        ResponseBody responseBody = response.body();
                        String s =  responseBody.string();
                        // The raw body text is encrypted and must be decrypted before it is parsed
                        // as JSON.
                        String json = SecurityUtil.decrypt(s);

                        JSONObject jsonObject = new JSONObject(json);

                        // 缓存
                        if (!TextUtils.isEmpty(json) && jsonObject.optJSONObject("body") != null) {
                            // The decrypted text is cached only when it contains a body object, so
                            // a later cache hit can always find one. It is stored before parsing,
                            // so a model that then fails to parse is still cached.
                            QMAPICache.saveHomeUserInfo(json, uid);
                        }

                        JSONObject body = jsonObject.optJSONObject("body");
                        UserInfoModel userInfoModel = JSON.parseObject(body.toString(), UserInfoModel.class);
                        // Unlike the cache path, the requested uid always replaces whatever user
                        // id the body held.
                        userInfoModel.setUserId(uid);

                        userInfoModel.jsonToUserInfoModel(userInfoModel.getUserId(), body);

                        if (userProfileCallBack != null) {

                            userProfileCallBack.completed(userInfoModel, false);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        if (userProfileCallBack != null) {
                            UserInfoModel userInfoModel = getEmptyUser(uid);
                            userProfileCallBack.completed(userInfoModel, false);
                        }
                    }

                } else {

                    // A non-success HTTP status, a parse failure and a transport failure all give
                    // the callback the same empty-flagged placeholder with fromCache false.
                    if (userProfileCallBack != null) {
                        UserInfoModel userInfoModel = getEmptyUser(uid);
                        userProfileCallBack.completed(userInfoModel, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                if (userProfileCallBack != null) {
                    UserInfoModel userInfoModel = getEmptyUser(uid);
                    userProfileCallBack.completed(userInfoModel, false);
                }
            }
        });
    }

    /**
     * Builds the placeholder every failed profile load passes back: a model that has only the
     * requested id and is marked empty, so callers can tell it from a loaded profile.
     */
    private static UserInfoModel getEmptyUser(String uid) {

        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.setUserId(uid);
        userInfoModel.setEmpty(true);
        return userInfoModel;
    }


    /**
     * 喜欢列表 Attention
     * @param type
     * @param likeListCallBack
     */
    public static void getLikeList(int type, final LikeListCallBack likeListCallBack) {

        // Requests the current user's attention list, where type selects which list. The reply is
        // turned into models by formartList.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);
        String userid = QMShared.currentUserId();

        // The map is raw so the int type can sit next to strings. Retrofit turns each query value
        // into text when it builds the URL.
        Map params = new HashMap<>();
        params.put("uid", userid);
        params.put("type", type);
        String token = QMToken.getLocalToken();
        params.put("token", token);

        Call<ResponseBody> call = api_homepage.getLikeList(params);

        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                List<UserInfoModel> list = null;
                try {

                    // formartList catches its own exceptions and returns whatever it had built, so
                    // this outer catch is a second guard.
                    list = formartList(jsonObject);

                } catch (Exception e) {

                    e.printStackTrace();
                }

                if (likeListCallBack != null) {

                    likeListCallBack.completed(list);
                }
            }
        });
    }

    /**
     * Shared parser for the attention and visitor replies. It returns an empty list when the code
     * is not a success or there is no body, and a partial list if parsing stops partway.
     */
    private static List formartList(JSONObject jsonObject) {

        List<UserInfoModel> list = new ArrayList<>();
        try {

            int code = jsonObject.optInt("code");
            if (code == Const.HTTP_Response_Code_Success) {


                // has() only tests that the key is present. If body is not an array, optJSONArray
                // returns null, and the outer catch returns the empty list.
                if (jsonObject.has("body")) {

                    JSONArray body = jsonObject.optJSONArray("body");
                    for (int index = 0; index < body.length(); index++) {

                        try {

                            // Each element gets its own try, so one bad element is dropped and the
                            // loop moves on to the next.
                            JSONObject itemObject = body.getJSONObject(index);
                            UserInfoModel userInfoModel = JSON.parseObject(itemObject.toString(), UserInfoModel.class);

                            // The id of the listed user comes from visituid in visitor rows or
                            // attuser in attention rows. If an element has both, attuser is
                            // applied last and wins.
                            if (itemObject.has("visituid")) {
                                String logicUid = itemObject.getString("visituid");
                                userInfoModel.setUserId(logicUid);
                            }
                            if (itemObject.has("attuser")) {
                                String logicUid = itemObject.getString("attuser");
                                userInfoModel.setUserId(logicUid);
                            }

                            // The raw element is applied on top of the fastjson mapping, keyed by
                            // the id chosen above.
                            userInfoModel.jsonToUserInfoModel(userInfoModel.getUserId(), itemObject);

                            list.add(userInfoModel);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        }catch (Exception e){

            // Any failure outside the per-element try ends parsing, and the method returns the
            // list as built so far.
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 谁看过我 Visiters
     * @param likeListCallBack
     */
    public static void getVisitingList(final LikeListCallBack likeListCallBack) {

        // Sends only the current user id and token. The reply goes through the same formartList
        // parsing as the attention list.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);
        String userid = QMShared.currentUserId();

        Map<String, String> params = new HashMap<>();
        params.put("uid", userid);
        String token = QMToken.getLocalToken();
        params.put("token", token);

        Call<ResponseBody> call = api_homepage.getVisitingList(params);

        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                List<UserInfoModel> list = null;
                try {

                    list = formartList(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (likeListCallBack != null) {

                    likeListCallBack.completed(list);
                }
            }
        });
    }


    /**
     * 获取当前用户数据
     * @param callBack
     */
    public static void getCurrenctUserProfile(final UserProfileCallBack callBack) {

        // Loads the signed-in user's own profile from the MyData endpoint. It shares the uid-keyed
        // QMAPICache entry with getUserProfile, so either method can fill the cache the other
        // reads.
        final String userid = QMShared.currentUserId();

        // 获取缓存，如果缓存没有过期就直接用缓存
        final String cacheString = QMAPICache.getHomeUserInfo(userid);

        boolean isExpired = QMAPICache.isHomeUserInfoExpired(userid);

        // Same freshness rule as getUserProfile: the cache is used only if it is non-empty and not
        // expired, and the answer is posted after 500 ms on the calling thread's Looper.
        if (!isExpired && !TextUtils.isEmpty(cacheString)) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        JSONObject jsonObject = new JSONObject(cacheString);
                        // getJSONObject throws when body is missing, and the catch below turns
                        // that into a fallback model.
                        JSONObject body = jsonObject.getJSONObject("body");
                        UserInfoModel userInfoModel = JSON.parseObject(body.toString(), UserInfoModel.class);
                        userInfoModel.setUserId(userid);

                        userInfoModel.jsonToUserInfoModel(userInfoModel.getUserId(), body);

                        if (callBack != null) {

                            callBack.completed(userInfoModel, true);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        if (callBack != null) {

                            // This cache-failure fallback is a plain model with only the user id
                            // set, not one made by getEmptyUser, so it is not flagged empty.
                            UserInfoModel userInfoModel = new UserInfoModel();
                            userInfoModel.setUserId(userid);

                            callBack.completed(userInfoModel, true);
                        }
                    }
                }
            }, 500);

            return;
        }

        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);
        Map<String, String> params = new HashMap<>();
        params.put("uid", userid);
        String token = QMToken.getLocalToken();
        params.put("token", token);

        Call<ResponseBody> call = api_homepage.getMyData(params);
        // QMURL.get hands over a parsed JSONObject, so this reply is not decrypted here, unlike
        // the Detail request.
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                try {

                    // 缓存
                    if (jsonObject != null && jsonObject.optJSONObject("body") != null) {

                        // The whole reply is cached as text only when it holds a body object,
                        // which matches what the cache path above expects to read back.
                        String json = jsonObject.toString();
                        if (!TextUtils.isEmpty(json)) {

                            QMAPICache.saveHomeUserInfo(json, userid);
                        }
                    }

                    // Parsing runs after the cache write, so a reply whose body then fails to map
                    // is still cached.
                    JSONObject body = jsonObject.getJSONObject("body");
                    UserInfoModel userInfoModel = JSON.parseObject(body.toString(), UserInfoModel.class);
                    userInfoModel.setUserId(userid);

                    userInfoModel.jsonToUserInfoModel(userInfoModel.getUserId(), body);

                    if (callBack != null) {

                        callBack.completed(userInfoModel, false);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    if (callBack != null) {

                        // A missing body or a failed mapping gives the callback an empty-flagged
                        // placeholder with fromCache false.
                        UserInfoModel userInfoModel = getEmptyUser(userid);
                        callBack.completed(userInfoModel, false);
                    }
                }
            }
        });
    }


    /**
     * 获取当前特权 Q4
     * @param userInfoModel
     * @param callBack
     */
    public static void getCurrenctUserPermission(final UserInfoModel userInfoModel, final UserPermissionCallBack callBack) {

        // Fills privilege fields on the model the caller passed in, so the caller's own object is
        // changed. The callback gets that same instance back.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);
        String userid = QMShared.currentUserId();
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        String token = QMToken.getLocalToken();
        params.put("token", token);

        Call<ResponseBody> call = api_homepage.getCurrenctUserPermission(params);

        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                try {

                    // The keys Level, RealName, Expiration and Isrenzheng are read from the
                    // reply's body. A missing body throws inside the try and goes to the catch.
                    JSONObject body = jsonObject.optJSONObject("body");

                    int levels = body.optInt("Level");
                    int isRealName = body.optInt("RealName");
                    // Expiration is a numeric timestamp. It is stored raw and also as a day string
                    // from QMDate, so callers can compare one and show the other.
                    long expiration = body.optLong("Expiration");
                    String expirationDay = QMDate.getDayFormatWithTimestamp(expiration);
                    int isrenzheng = body.optInt("Isrenzheng");

                    // RealName is written to two fields: setRealNamePay here and
                    // setRealnameAuthentication below.
                    userInfoModel.setLevels(levels);
                    userInfoModel.setRealNamePay(isRealName);
                    userInfoModel.setIsrenzheng(isrenzheng);

                    // 会员
                    userInfoModel.setRealnameAuthentication(isRealName);

                    // 过期时间
                    userInfoModel.setLevelExpiredTimestamp(expiration);
                    userInfoModel.setLevelExpiredTime(expirationDay);

                    // The updated model replaces the cached copy in UserInfoCache before the
                    // callback runs.
                    UserInfoCache.saveUserInfoModel(userInfoModel);

                    if (callBack != null) {

                        callBack.completed(userInfoModel);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // On failure the callback still gets the model, with any fields set before the
                    // exception already changed.
                    if (callBack != null) {

                        callBack.completed(userInfoModel);
                    }
                }
            }
        });
    }


    /**
     * Receives the caller's own model after the privilege fields have been applied, or as it stood
     * when reading them failed.
     */
    public interface UserPermissionCallBack {

        void completed(UserInfoModel userInfoModel);
    }


    /**
     * 修改个人资料信息 MyData
     * @param user
     * @param saveUserCallBack
     */
    public static void saveUserProfile(Map user, final SaveUserCallBack saveUserCallBack) {

        // Posts the caller's map as it is, without encryption. The token is added into that same
        // map, so the caller's map holds the token afterwards.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);
        String token = QMToken.getLocalToken();
        user.put("token", token);

        Call<ResponseBody> call = api_homepage.saveUserProfile(user);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                // code and msg are read before the try, so the catch can pass the same values on.
                final int code = jsonObject.optInt("code");
                final String msg = jsonObject.optString("msg");

                try {

                    if (saveUserCallBack != null) {

                        saveUserCallBack.completed(code, msg);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    // This branch runs only if the callback itself threw, and then the callback is
                    // called a second time with the same code and msg.
                    if (saveUserCallBack != null) {

                        saveUserCallBack.completed(code, msg);
                    }
                }
            }
        });
    }

    /**
     * Gets the server's reply code and message for a MyData save.
     */
    public interface SaveUserCallBack {

        void completed(int code, String msg);
    }

    /**
     * 补充个人资料接口 Q18
     * @param userInfoModel
     * @param saveUserReplenishCallBack
     */
    public static void saveUserInfo(final UserInfoModel userInfoModel, final SaveUserReplenishCallBack saveUserReplenishCallBack) {

        // Sends the supplementary profile with app, channel and user identity. Optional text
        // fields are left out when empty, and numeric fields are always sent.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);

        // 基础参数
        Map<String, Object> params = new HashMap<>();
        params.put("appid", Const.APPId);
        params.put("version", Const.getVersion());
        params.put("real_channel", Const.Channel());
        params.put("channel", QMShared.virtualChannel());
        String userid = QMShared.currentUserId();
        params.put("userid", userid);

        String headimgurl = userInfoModel.getHeadimgurl();
        if (!TextUtils.isEmpty(headimgurl)) {

            params.put("headimgurl",  headimgurl);
        }

        // Only one nickname key is sent: the system nickname when it is set, otherwise the user's
        // own nickname, and neither when both are empty.
        String nickname_sys = userInfoModel.getNickname_sys();
        if (!TextUtils.isEmpty(nickname_sys)) {

            // 系统昵称
            params.put("nickname_sys", nickname_sys);
        }
        else {

            String nickname = userInfoModel.getNickname();
            if (!TextUtils.isEmpty(nickname)) {

                //自己的昵称
                params.put("nickname", nickname);
            }
        }

        // Gender, province, city, income and the option fields below are sent as the model's
        // values with no emptiness check.
        params.put("sex",  userInfoModel.getGender());

        String birth = userInfoModel.getBirth();
        if (!TextUtils.isEmpty(birth)) {

            params.put("birth", birth);
        }

        params.put("province", userInfoModel.getProvince());
        params.put("city", userInfoModel.getCity());
        params.put("income", userInfoModel.getIncome_year());
        // The coordinates come from the device's stored location, not from the model.
        double latitude = QMShared.getLatitude();
        double longitude = QMShared.getLongitude();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // 各种选项
        params.put("education", userInfoModel.getEducation());
        params.put("maritalstatus", userInfoModel.getMaritalStatus());
        params.put("height", userInfoModel.getHeight());
        params.put("industry", userInfoModel.getIndustry());

        // The token is optional here. Without one, the request is still sent, without a token key.
        String token = QMToken.getLocalToken();
        if (!TextUtils.isEmpty(token)) {

            params.put("token", token);
        }

        // 加密json
        String json = JSON.toJSONString(params);
        Map<String, String> mapList = new HashMap<>();
        // As in the home list, the whole parameter map travels as one encrypted v1 value.
        mapList.put("v1", SecurityUtil.encrypt(json));

        Call<ResponseBody> call = api_homepage.saveUserInfo(mapList);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                final int code = jsonObject.optInt("code");
                final String msg = jsonObject.optString("msg");

                try {

                    // 有 body 的话，刷新一下会员等级
                    boolean hasBody = jsonObject.has("body");
                    // body is optional in the reply. When present, its Levels value is written
                    // into the caller's model whatever the code. If body is not an object,
                    // optJSONObject gives null, and the resulting exception goes to the catch,
                    // which still reports code and msg.
                    if (hasBody) {

                        JSONObject body = jsonObject.optJSONObject("body");
                        int levels = body.optInt("Levels");
                        userInfoModel.setLevels(levels);

                        // The model goes into UserInfoCache only when the reply code is exactly
                        // 200.
                        if (code == 200) {

                            UserInfoCache.saveUserInfoModel(userInfoModel);
                        }
                    }

                    if (saveUserReplenishCallBack != null) {

                        saveUserReplenishCallBack.completed(userInfoModel, code, msg);
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    if (saveUserReplenishCallBack != null) {

                        saveUserReplenishCallBack.completed(userInfoModel, code, msg);
                    }
                }
            }
        });
    }


    /**
     * Gets the caller's model, which may now hold updated levels, with the reply's code and
     * message.
     */
    public interface SaveUserReplenishCallBack {

        void completed(final UserInfoModel userInfoModel, final int code, final String msg);
    }




    /**
     * 通过uid好友查看记录 Visiters
     * @param uid
     * @param saveVisitorCallBack
     */
    public static void saveVisitorWithTargetId(String uid, final SaveVisitorCallBack saveVisitorCallBack) {

        // Records that the current user viewed uid. The token is sent only when one is stored.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);

        Map<String, String> params = new HashMap<>();
        params.put("userid", QMShared.currentUserId());
        params.put("uid", uid);
        String token = QMToken.getLocalToken();
        if (!TextUtils.isEmpty(token)) {

            params.put("token", token);
        }

        Call<ResponseBody> call = api_homepage.saveVisitorWithTargetId(params);
        // The callback gets the reply's code and message unchanged. optInt gives 0 and optString
        // gives an empty string when a key is missing.
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                final int code = jsonObject.optInt("code");
                final String msg = jsonObject.optString("msg");

                if (saveVisitorCallBack != null) {

                    saveVisitorCallBack.completed(code, msg);
                }
            }
        });
    }

    /**
     * Gets the reply code and message from recording a visit.
     */
    public interface SaveVisitorCallBack {

        void completed(int code, String msg);
    }




    /**
     * 喜欢人、通知 Likes
     * @param uid
     * @param type
     * @param m
     * @param saveLikeCallBack
     */
    public static void saveLikeUser(String uid, int type, int m, final SaveLikeCallBack saveLikeCallBack) {

        // Posts a like from the current user to uid. type and m are sent as given, as numbers in a
        // raw map.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);

        Map params = new HashMap<>();
        params.put("userid", QMShared.currentUserId());
        params.put("uid", uid);
        params.put("type", type);

        params.put("m", m);

        String token = QMToken.getLocalToken();
        if (!TextUtils.isEmpty(token)) {

            // Like saveVisitorWithTargetId, the token is attached only when non-empty.
            params.put("token", token);
        }

        Call<ResponseBody> call = api_homepage.saveLikeUser(params);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                final int code = jsonObject.optInt("code");
                final String msg = jsonObject.optString("msg");

                if (saveLikeCallBack != null) {

                    saveLikeCallBack.completed(code, msg);
                }
            }
        });
    }

    /**
     * Gets the reply code and message from a like request.
     */
    public interface SaveLikeCallBack {

        void completed(int code, String msg);
    }






    /**
     * 注册/登录 Q1
     */
    public static void saveAutoRegister(String loginToken, final ISaveAutoRegisterCallBack callBack) {

        // Registers or logs in using only the app and channel data, plus the login token when one
        // is given. No user id or stored token is sent.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);

        // 基础参数
        Map<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(loginToken)) {

            params.put("loginToken", loginToken);
        }

        params.put("appid", Const.APPId);
        params.put("version", Const.getVersion());
        params.put("channel", QMShared.virtualChannel());
        params.put("real_channel", Const.Channel());

        // 加密json
        String json = JSON.toJSONString(params);
        Map<String, String> mapList = new HashMap<>();
        // The parameters are encrypted into v1 before posting, as in saveUserInfo.
        mapList.put("v1", SecurityUtil.encrypt(json));

        Call<ResponseBody> call = api_homepage.saveAutoRegister(mapList);

        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                JSONObject body = jsonObject.optJSONObject("body");

                final int code = jsonObject.optInt("code");
                final String msg = jsonObject.optString("msg");
                // When the reply has no body object, the callback gets an empty phone instead of
                // null.
                final String phone = body != null ? body.optString("phone") : "";

                if (callBack != null) {

                    callBack.completed(phone, msg, code);
                }
            }
        });
    }

    /**
     * Reads the stored update text from UserInfoCache and returns it synchronously, with no
     * request.
     */
    public static void userinfoAlert(final IInfoAlertCallBack callBack) {

        String updateUserDatas = UserInfoCache.getUpdateUserDatas();

        // callBack is called without a null check, so it must not be null.
        callBack.completed(updateUserDatas);
    }

    /**
     * Gets the update text read from UserInfoCache, which may be whatever the cache holds,
     * including null.
     */
    public interface IInfoAlertCallBack {

        void completed(String msg);
    }


    /**
     * 获取系统昵称 Q18
     * @param sex
     * @param callBack
     */
    public static void getSystemNickName(int sex, final IGetSystemNickNameCallBack callBack) {

        // Asks the server for a system nickname for the given sex. The parameters are sent
        // unencrypted in the query string.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);

        // 基础参数
        Map params = new HashMap<>();
        String userid = QMShared.currentUserId();
        String token = QMToken.getLocalToken();
        // Without a user id or token, no request is made.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(token)) {

            // This early answer is synchronous and not null-checked, unlike the one after the
            // request, so callBack must not be null here.
            callBack.completed("");
            return;
        }

        params.put("sex", sex);
        params.put("appid", Const.APPId);
        params.put("version", Const.getVersion());
        params.put("channel", QMShared.virtualChannel());
        params.put("real_channel", Const.Channel());
        params.put("userid", userid);
        params.put("token", token);

        Call<ResponseBody> call = api_homepage.getSystemNickName(params);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                JSONObject body = jsonObject.optJSONObject("body");

                // A reply without a body object yields an empty nickname instead of null.
                final String nickName = body != null ? body.optString("nickname_sys") : "";

                if (callBack != null) {

                    callBack.completed(nickName);
                }
            }
        });
    }

    /**
     * Gets the bound phone, the message and the code from the register or login reply. phone is
     * empty when the reply had no body.
     */
    public interface ISaveAutoRegisterCallBack {

        void completed(String phone, String msg, int code);
    }

    /**
     * Gets the system nickname, or an empty string when there was no session or no body in the
     * reply.
     */
    public interface IGetSystemNickNameCallBack {

        void completed(String nickName);
    }


    /**
     * 注销 Q15
     * @param callBack
     */
    public static void saveLogoff(final ISaveLogoffCallBack callBack) {

        // Logs off the current account. It sends the user id, a hash of the stored password, the
        // token and the app data, all encrypted into v1.
        API_Homepage api_homepage = QMURL.getMarryRetrofit().create(API_Homepage.class);

        // 基础参数
        Map<String, Object> params = new HashMap<>();
        String userid = QMShared.currentUserId();
        params.put("userid", userid);
        // The stored password is hashed with SecurityUtil.md5ForUpper32 before the session check,
        // so the hash is computed even when the method returns early.
        String password = SecurityUtil.md5ForUpper32(QMShared.password());
        params.put("psw", password);

        String token = QMToken.getLocalToken();
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(token)) {

            // Without a user id or token, the callback gets code -1 and a message asking the user
            // to log in again, synchronously and with no request.
            callBack.completed(-1, "请求错误，请重新登录。");
            return;
        }

        // 基础参数
        params.put("appid", Const.APPId);
        params.put("version", Const.getVersion());
        params.put("channel", QMShared.virtualChannel());
        params.put("real_channel", Const.Channel());
        // userid was already put above. Putting it again keeps the same key and value.
        params.put("userid", userid);
        params.put("token", token);

        // 加密json
        String json = JSON.toJSONString(params);
        Map<String, String> mapList = new HashMap<>();
        mapList.put("v1", SecurityUtil.encrypt(json));

        Call<ResponseBody> call = api_homepage.saveLogoff(mapList);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {

                // The reply's code and message are passed through unchanged.
                final int code = jsonObject.optInt("code");
                final String msg = jsonObject.optString("msg");

                if (callBack != null) {

                    callBack.completed(code, msg);
                }
            }
        });
    }

    /**
     * Gets the reply code and message for a logoff, or -1 and a local message when there was no
     * session.
     */
    public interface ISaveLogoffCallBack {

        void completed(int code, String msg);
    }



    public interface API_Homepage {

        /**
         * Receives the single encrypted v1 field built by getHomeList.
         */
        @POST("https://api.app.example/api/HomePage")
        Call<ResponseBody> getListUser(@Body Map<String, String> params);

        /**
         * Both attention and visitor lists are read by GET, and their replies are parsed by
         * formartList.
         */
        @GET("https://api.app.example/api/Attention")
        Call<ResponseBody> getLikeList(@QueryMap Map<String, String> params);

        @GET("https://api.app.example/api/Detail")
        Call<ResponseBody> getUserProfile(@QueryMap Map<String, String> params);

        @GET("https://api.app.example/api/Visiters")
        Call<ResponseBody> getVisitingList(@QueryMap Map<String, String> params);

        @GET("https://api.app.example/api/Q4")
        Call<ResponseBody> getCurrenctUserPermission(@QueryMap Map<String, String> params);

        @GET("https://api.app.example/api/MyData")
        Call<ResponseBody> getMyData(@QueryMap Map<String, String> params);

        @POST("https://api.app.example/api/MyData")
        Call<ResponseBody> saveUserProfile(@Body Map<String, String> params);

        @POST("https://api.app.example/api/Q18")
        Call<ResponseBody> saveUserInfo(@Body Map<String, String> params);

        @POST("https://api.app.example/api/Q16")
        Call<ResponseBody> userInfoAlert(@Body Map<String, String> params);

        /**
         * Same path as the supplementary-profile save, but read by GET to fetch a system nickname.
         */
        @GET("https://api.app.example/api/Q18")
        Call<ResponseBody> getSystemNickName(@QueryMap Map<String, String> params);

        @POST("https://api.app.example/api/Visiters")
        Call<ResponseBody> saveVisitorWithTargetId(@Body Map<String, String> params);

        @POST("https://api.app.example/api/Likes")
        Call<ResponseBody> saveLikeUser(@Body Map<String, String> params);

        /**
         * Register and login go to a different host from the other endpoints.
         */
        @POST("https://register.app.example/api/Q1")
        Call<ResponseBody> saveAutoRegister(@Body Map<String, String> params);

        @POST("https://api.app.example/api/Q15")
        Call<ResponseBody> saveLogoff(@Body Map<String, String> params);
    }

    /**
     * Receives the parsed list from the attention or visitor request.
     */
    public interface LikeListCallBack {

        void completed(List<UserInfoModel> list);
    }

    public interface UserProfileCallBack {

        /**
         * fromCache is true when the answer came from QMAPICache after the 500 ms delay, including
         * a placeholder made because the cache could not be parsed. It is false for every network
         * answer.
         */
        void completed(UserInfoModel userInfoModel, boolean fromCache);
    }

    /**
     * Home list results: the parsed users, whether another page exists, the page to request next,
     * and the reply's limit and tips.
     */
    public interface CallBack {

        /**
         * currentPage is already advanced by one when hasNext is true. tips has its break markers
         * replaced with newlines.
         */
        void completed(List<UserInfoModel> list, boolean hasNext, int currentPage, int limit, String tips);
    }
}

/*
 * Fetches the list of purchasable commodities for one pay mode. A parameter map holds the pay
 * mode, app and channel values, the stored location, and the current user id and token. The map is
 * serialized to JSON with fastjson, encrypted, and posted as the single body field "v1". From the
 * response, each entry of the "body" array is parsed into a CommodityModel and stamped with the
 * response-level "State". The result goes to the caller's CallBack. If encryption yields an empty
 * string, the callback gets null at once and no request is made.
 */
package com.qm.marry.module.person.membership.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.function.encrypt.SecurityUtil;
import com.qm.marry.module.person.membership.model.CommodityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class MemberLogic {

    public static void getCommodityList(int payMode, final CallBack callBack) {
        API api = QMURL.getMarryRetrofit().create(API.class);
        Map<String, Object> _parm = new HashMap<>();
        _parm.put("paymode", payMode);
        _parm.put("version", Const.getVersion());
        _parm.put("appid", Const.APPId);
        _parm.put("real_channel", Const.Channel());
        _parm.put("channel", QMShared.virtualChannel());
        _parm.put("itemid", Const.ItemId);
        double latitude = QMShared.getLatitude();
        double longitude = QMShared.getLongitude();
        _parm.put("latitude", latitude);
        _parm.put("longitude", longitude);
        String country = QMShared.getLocationCountry();
        // TextUtils.isEmpty is true for both null and "", so each location key is always sent,
        // with an empty string when nothing is stored; the same applies to city and province
        // below.
        _parm.put("country", TextUtils.isEmpty(country) ? "" : country);
        String city = QMShared.getLocationCity();
        _parm.put("city", TextUtils.isEmpty(city) ? "" : city);
        String province = QMShared.getLocationProvince();
        _parm.put("province", TextUtils.isEmpty(province) ? "" : province);
        _parm.put("userid", QMShared.currentUserId());
        _parm.put("token", QMToken.getLocalToken());

        Map<String, String> _outPutParm = new HashMap<>();
        String _parmStr = JSON.toJSONString(_parm);
        _parmStr = SecurityUtil.encrypt(_parmStr);
        // This is the only path that hands the caller null; a failed or malformed response still
        // produces a list, possibly empty.
        if (TextUtils.isEmpty(_parmStr)) {
            callBack.completed(null);
            return;
        }
        _outPutParm.put("v1", _parmStr);
        Call<ResponseBody> call = api.getCommodityList(_outPutParm);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject result) {
                List<CommodityModel> result_list = new ArrayList<>();
                // Any exception inside the try ends parsing, for example a null result or a
                // missing "body" array whose length() call throws. Models parsed before the
                // failure stay in the list, and the callback below still fires.
                try {
                    int state = result.optInt("State");
                    JSONArray array = result.optJSONArray("body");
                    int length = array.length();
                    for (int index = 0; index < length; index++) {
                        JSONObject obj = array.getJSONObject(index);
                        CommodityModel model = JSON.parseObject(obj.toString(), CommodityModel.class);
                        // Every item gets the same payState, because it comes from the top-level
                        // "State" and not from the item.
                        model.setPayState(state);
                        result_list.add(model);
                    }
                } catch (Exception ex) {
                }
                callBack.completed(result_list);
            }
        });
    }

    public interface CallBack {
        void completed(List<CommodityModel> commodityModels);
    }

    public interface API {
        /**
         * Retrofit uses an absolute URL in the annotation in place of the base URL set on the
         * retrofit instance.
         */
        @POST("https://v1.service.example/api/Plist")
        Call<ResponseBody> getCommodityList(@Body Map<String, String> parms);
    }

}

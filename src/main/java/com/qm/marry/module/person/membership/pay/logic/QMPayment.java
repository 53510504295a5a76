/*
 * Talks to a payment server through a Retrofit interface in three flows: listing the available pay
 * types, creating an order, and querying an order's result. Each static method builds a parameter
 * map from app constants, shared preferences and the local token, and hands the call to QMURL.get.
 * It then turns the response's "body" into a callback value. Results reach the caller only through
 * callbacks, and parsing failures become null or Pay_Result_Fail instead of exceptions. A
 * successful result query also deletes the "temp_out_trade_no" entry from Config.
 */
package com.qm.marry.module.person.membership.pay.logic;

import android.text.TextUtils;

import com.qm.marry.R;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;
import com.qm.marry.module.person.membership.model.CommodityModel;
import com.qm.marry.module.person.membership.pay.model.QMPayTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class QMPayment {

    /**
     * Codes compared with the "result" field of the order query; getPayResult forwards the
     * server's number unchanged, so values outside this set can also reach its callback.
     */
    public static int Pay_Result_Succ = 1;             // 交易成功
    public static int Pay_Result_UnPay = 2;            // 未支付
    public static  int Pay_Result_Order_Closed = 3;    // 订单已关闭
    public static int Pay_Result_Fail = 0;             // 交易错误
    public static int Pay_Result_Order_NotExist = -1; // 订单不存在

    public static int IAP_Act_Create_Order = 1;        // 创建IAP订单


    public static int IAP_Act_Save_Order = 2;          // 查询IAP订单结果

    /**
     * 获取支付方式列表回调
     */
    public interface CallBack {
        /**
         * Receives the parsed options, or null when the response body could not be read as an
         * array of entries.
         */
        void completed(List<QMPayTypeModel> list);
    }

    /**
     * Posts app, channel, location, user and token fields to the pay-type list endpoint and maps
     * each element of the response "body" array to one QMPayTypeModel, in server order.
     */
    public static void getPayTypeList(final CallBack callBack) {
        API api = QMURL.getPayRetrofit().create(API.class);
        Map params = new HashMap<>();
        String version = Const.getVersion();
        params.put("version", version);
        String itemId = Const.ItemId;
        params.put("itemid", itemId);
        String appId = Const.APPId;
        params.put("appid", appId);
        String channel = Const.Channel();
        params.put("channel", channel);
        double latitude = QMShared.getLatitude();
        double longitude = QMShared.getLongitude();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        String country = QMShared.getLocationCountry();
        // Country, city and province are sent as empty strings rather than null when nothing is
        // stored, so each key is always present in the request.
        country = TextUtils.isEmpty(country) ? "" : country;
        params.put("country", country);
        String city = QMShared.getLocationCity();
        city = TextUtils.isEmpty(city) ? "" : city;
        params.put("city", city);
        String province = QMShared.getLocationProvince();
        province = !TextUtils.isEmpty(province) ? province : "";
        params.put("province", province);
        String userId = QMShared.currentUserId();
        params.put("userid", userId);
        String tk = QMToken.getLocalToken();
        params.put("token", tk);
        Call<ResponseBody> call = api.getPayTypeList(params);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject responseObject) {
                try {
                    // If "body" is absent or not an array, items is null and the loop throws; the
                    // catch below turns that into completed(null).
                    JSONArray items = responseObject.optJSONArray("body");
                    List<QMPayTypeModel> list = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        QMPayTypeModel payTypeModel = new QMPayTypeModel();
                        int payType = item.optInt("paytype");
                        payTypeModel.setPayType(payType);
                        String payTypeName = "";
                        int payTypeResourceId = 0;
                        // Label and drawable are chosen by code: both wallet codes (10001 and
                        // 10002) share one label and icon. An unrecognised code keeps an empty
                        // name and resource id 0 but is still added to the list.
                        if (payType == QMPayTypeModel.PAY_TYPE_Alipay_wap ||
                            payType == QMPayTypeModel.PAY_TYPE_Alipay) {
                            payTypeName = "支付宝";
                            payTypeResourceId = R.drawable.zfb;
                        } else if (payType == QMPayTypeModel.PAY_TYPE_Wechat_H5) {
                            payTypeName = "微    信";
                            payTypeResourceId = R.drawable.wxzf;
                        } else if (payType == QMPayTypeModel.PAY_TYPE_IAP) {
                            payTypeName = "苹果支付";
                            payTypeResourceId = R.drawable.pay_apple;
                        }
                        // Every option starts unselected; marking a choice is left to the caller.
                        payTypeModel.setSeleted(false);
                        payTypeModel.setPayTypeName(payTypeName);
                        payTypeModel.setResourceId(payTypeResourceId);
                        list.add(payTypeModel);
                    }

                    callBack.completed(list);

                    } catch (Exception e) {
                        callBack.completed(null);
                    }
            }
        });
    }

    // 支付
    public interface PayCallBack {
        void completed(JSONObject json);
    }

    /**
     * Needs a current user id; without one the callback gets null at once and no request is made.
     * Otherwise the order fields from the commodity model, the chosen pay type and the app
     * identifiers are posted as a JSON body.
     */
    public static void payment(CommodityModel model, int payType, final PayCallBack payCallBack) {
        API api = QMURL.getPayRetrofit().create(API.class);
        String userId = QMShared.currentUserId();
        if (userId == null) {
            payCallBack.completed(null);
            return;
        }
        int listId = model.getListId();
        int fee = model.getTotal_fee();
        String subject = model.getTitle();
        String desc = model.getSubtitle();
        String shareid = model.getShareid();
        Map params = new HashMap<>();
        params.put("userid", userId);
        String itemId = Const.ItemId;
        params.put("itemid", itemId);
        params.put("paytype", payType);
        String appId = Const.APPId;
        params.put("appid", appId);
        String version = Const.getVersion();
        params.put("version", version);
        params.put("total_fee", fee);
        params.put("listid", listId);
        // Blank titles and subtitles are replaced with fixed default text, so subject and describe
        // are never empty in the request.
        subject = TextUtils.isEmpty(subject) ? "默认名称" : subject;
        params.put("subject", subject);
        desc = TextUtils.isEmpty(desc) ? "默认描述" : desc;
        params.put("describe", desc);
        // shareid is only sent when the model has one; otherwise the key is left out entirely.
        if(!TextUtils.isEmpty(shareid)) {
            params.put("shareid", shareid);
        }
        String channel = Const.Channel();
        // Two channel values go out: the build channel as real_channel and the stored virtual
        // channel under the plain "channel" key.
        params.put("real_channel", channel);
        String virtualChannel = QMShared.virtualChannel();
        params.put("channel", virtualChannel);
        String tk = QMToken.getLocalToken();
        params.put("token", tk);


        Call<ResponseBody> call = api.payment(params);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject responseObject) {
                try {
                // The callback receives the "body" object as returned, which is null when the
                // response has no such object.
                JSONObject b = responseObject.optJSONObject("body");
                payCallBack.completed(b);
                } catch (Exception e) {
                    payCallBack.completed(null);
                }
            }
        });

    }


    // 获取支付结果
    public interface PayResultCallBack {
        void completed(int result);
    }

    /**
     * Asks the server for the state of the order with this trade number. With no current user the
     * callback gets Pay_Result_Fail and no request is sent.
     */
    public static void getPayResult(String outTradeId, final PayResultCallBack callBack) {
        API api = QMURL.getPayRetrofit().create(API.class);
        String userId = QMShared.currentUserId();
        if (userId == null) {
            callBack.completed(Pay_Result_Fail);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("out_trade_no", outTradeId);
        String tk = QMToken.getLocalToken();
        params.put("token", tk);

        Call<ResponseBody> call = api.getPayResult(params);
        QMURL.get(call, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject responseObject) {
                try {
                JSONObject body = responseObject.optJSONObject("body");
                // optInt yields 0 when "result" is missing, which equals Pay_Result_Fail; a
                // missing body throws and is also reported as Pay_Result_Fail by the catch.
                int result = body.optInt("result");
                if (result == Pay_Result_Succ) {
                    // The stored order number is removed only on success; every other result
                    // leaves it in Config.
                    Config.delete("temp_out_trade_no");//有效订单号
                }
                callBack.completed(result);
                } catch (Exception e) {
                    callBack.completed(QMPayment.Pay_Result_Fail);
                }
            }
        });
    }

    /**
     * Each endpoint carries an absolute URL, which Retrofit uses in place of the base URL. The
     * list and order calls send the map as a request body, while the result query sends it as
     * query parameters.
     */
    public interface API {
        @POST("https://pay.payments.example/api/PaymentList")
        Call<ResponseBody> getPayTypeList(@Body Map<String, String> params);

        @Headers("Content-Type: application/json")
        @POST("https://pay.payments.example/api/Pays_H5")
        Call<ResponseBody> payment(@Body Map<String, String> params);

        @GET("https://pay.payments.example/api/QueryOrders")
        Call<ResponseBody> getPayResult(@QueryMap Map<String, String> params);
    }
}

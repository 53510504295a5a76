/*
 * Collects the service addresses as absolute URL strings, builds Retrofit clients for three of the
 * base addresses, and runs asynchronous calls whose replies are turned into JSON for a callback.
 * Each URI_ constant is a base address plus one path segment. get() queues a Call built elsewhere.
 * It reads the raw body of a 200 reply, passes it through SecurityUtil.decrypt, and parses the
 * result as a JSONObject. Any other status, any read, decrypt or parse exception, and any network
 * failure all produce an empty JSONObject instead. So callers get the same kind of object on
 * success and failure, and must check for the keys they expect.
 */
package com.qm.marry.module.HttpOperation;

import com.qm.marry.module.function.encrypt.SecurityUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QMURL {

    /**
     * Unlike the other bases, this is a bare host name with no scheme, path or trailing slash, so
     * it cannot be used as a Retrofit base URL as it stands.
     */
    public static final String API_IM = "ims.service.example";

    //主接口
    public static final String API_MARRY = "https://v1.service.example/api/";
    //基础接口
        public static final String API_OTHER = "https://mix.service.example/api/";
    //广告
    public static final String API_AD = "https://ad.service.example/api/";
    //支付
    public static final String API_PAY = "https://pay.service.example/api/";
    /**
     * Plain http base for the agreement and contact pages built further down.
     */
    public static final String API_RESOURCE = "http://agreement.service.example/marry/Res/";

    public static final String URI_HomePage = API_MARRY + "HomePage";
    public static final String URI_Plist = API_MARRY + "Plist";
    public static final String URI_AtCenter = API_MARRY + "AtCenter";
    public static final String URI_AppendData = API_MARRY + "Q18";
    public static final String URI_Login = API_MARRY + "Login";
    public static final String URI_Multiples = API_MARRY + "Multiples";
    public static final String URI_Register = API_MARRY + "Register";
    public static final String URI_CONFIG = API_MARRY + "C1";
    public static final String URI_Album = API_MARRY + "PhotoEdit";
    public static final String URI_Profile = API_MARRY + "Detail";
    public static final String URI_MyData = API_MARRY + "MyData";
    public static final String URI_Likes = API_MARRY + "Likes";
    public static final String URI_Visiters = API_MARRY + "Visiters";
    public static final String URI_Shares = API_MARRY + "Shares";
    /**
     * These two sit on API_OTHER rather than API_MARRY, so relative calls to them need the client
     * from getOtherRetrofit.
     */
    public static final String URI_BlackLists = API_OTHER + "BlackLists";
    public static final String URI_Feedback = API_OTHER + "Proposal";
    public static final String URI_Like = API_MARRY + "Attention";
    public static final String URI_Payment = API_PAY + "PaymentList";//收费单
    public static final String URI_QueryOrders = API_PAY + "QueryOrders";
    public static final String URI_Upgrade = API_OTHER + "Upgrade";
    public static final String URI_Logoff = API_MARRY + "Q15";
    public static final String URI_PhotoEdit = API_MARRY + "PhotoEdit";
    public static final String URI_Q0 = API_MARRY + "Q0";
    public static final String URI_Q1 = API_MARRY + "Q1";
    public static final String URI_Q4 = API_MARRY + "Q4";
    public static final String URI_Q5 = API_MARRY + "Q5";
    public static final String URI_Q6 = API_MARRY + "Q6";
    public static final String URI_Q7 = API_MARRY + "Q7";
    public static final String URI_Q8 = API_MARRY + "Q8";
    public static final String URI_Q9 = API_MARRY + "Q9";
    public static final String URI_Q10 = API_MARRY + "Q10";
    public static final String URI_Q11 = API_MARRY + "Q11";
    public static final String URI_Q12 = API_MARRY + "Q12";
    public static final String URI_Q13 = API_MARRY + "Q13";
    public static final String URI_Q14 = API_MARRY + "Q14";
    /**
     * Same "Q1" segment as URI_Q1 but on the other base, so these are two different endpoints.
     */
    public static final String URI_Q1Mix = API_OTHER + "Q1";
    public static final String URI_Q16 = API_MARRY + "Q16";
    public static final String URI_Q18 = API_MARRY + "Q18";
    public static final String URI_Q19 = API_MARRY + "Q19";
    public static final String URI_ResetPhone = API_MARRY + "ResetPhone";// 修改手机号码

    public static final String URI_Upload = API_OTHER + "Upload";


    public static final String URI_Pays_H5 = API_PAY + "Pays_H5";


    //agreement
    public static final String URI_Register_Agreement = API_RESOURCE + "register/";
    public static final String URI_privacy_Agreement = API_RESOURCE + "privacy/";
    /**
     * This one has no trailing slash, unlike the other agreement URLs, so it is used exactly as
     * written.
     */
    public static final String URI_Payment_Agreement = API_RESOURCE + "payment";
    public static final String URI_ContactUs = API_RESOURCE + "ContactUs/";

    /**
     * Builds a new Retrofit instance on each call, with nothing cached. Retrofit needs a base URL
     * ending in "/", and API_MARRY meets that. Service paths resolve against it and JSON bodies go
     * through Gson.
     */
    public static Retrofit getMarryRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(API_MARRY)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Same construction as getMarryRetrofit but rooted at API_OTHER.
     */
    public static Retrofit getOtherRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(API_OTHER)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 支付
     */
    public static Retrofit getPayRetrofit() {
        // Same construction again, rooted at API_PAY.
        return new Retrofit.Builder()
                .baseUrl(API_PAY)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Returns at once; the callback runs later on the thread Retrofit uses for callbacks, which on
     * Android is the main thread.
     */
    public static void get(Call<ResponseBody> call, final QMURL.CallBack callBack) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only exactly 200 counts as success; other 2xx codes such as 204 take the
                    // empty-object branch.
                    if (response.code() == 200) {
                        // string() reads the whole body and can be read only once. A null body
                        // throws here and is handled by the catch below.
                        String jsonStr = response.body().string();
                        // The reply text is decrypted before parsing. If the decrypted text is not
                        // a JSON object, the JSONObject constructor throws and the caller gets an
                        // empty object.
                        jsonStr = SecurityUtil.decrypt(jsonStr);
                        final JSONObject json = new JSONObject(jsonStr);
                        // A null callBack is allowed: the request still runs, but its result is
                        // dropped.
                        if (callBack != null) {
                            callBack.completed(json);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.completed(new JSONObject());
                        }
                    }

                } catch (Exception e) {
                    // IO, decryption and parse errors are only logged, then reported as the same
                    // empty object an HTTP error gives, so callers cannot tell these cases apart.
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.completed(new JSONObject());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called for connection errors, timeouts and cancellation; these are reported as
                // an empty object like the other failures.
                if (callBack != null) {
                    callBack.completed(new JSONObject());
                }
            }
        });
    }


    /**
     * Receives the parsed reply from get(); get() never passes it null, and an empty object means
     * failure.
     */
    public interface CallBack {
        void completed(JSONObject json);
    }
}

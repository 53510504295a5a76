/*
 * Holds one user's profile: numeric codes for personal attributes and partner preferences (the
 * Target_ fields) beside their display names, plus contact and verification data, media links,
 * relationship status and timestamps. jsonToUserInfoModel is the enrichment step. It reads a few
 * keys straight from the JSON, turns the codes already held by the object into text through
 * QMConfigCache and QMCity, and for the default relationship status swaps in a location kept per
 * user in QMShared. The two percent methods score how much of the profile is filled by counting
 * set fields through the getters. Several getters write back into their fields (age, Introduce,
 * gender), so calling them changes what later reads and toString see.
 */
package com.qm.marry.module.destiny.model;

import android.text.TextUtils;

import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMCity;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.destiny.logic.QMDate;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.auth.AuthModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Serializable, so Java serialization writes every non-transient field, including the
 * authModel reference and the photo list. No serialVersionUID is declared, so the runtime derives
 * one from the class shape, and adding or removing fields changes that id for previously stored
 * forms.
 */
public class UserInfoModel implements Serializable {

    /**
     * 用户id
     */
    private String userId;
    /**
     * 年龄，实时计算
     */
    private int age;
    /**
     * 微信头像
     */
    private String headimgurl;
    /**
     * 0待审核 1已通过 2已拒绝
     */
    private int headimgurl_ok;
    /**
     * 会员等级标签：0无标签；1周卡；2月卡；3季卡；4年卡
     */
    private int Levels;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 0待审核 1已通过 2已拒绝
     */
    private int nickname_ok;
    /**
     * 手机号
     */
    private String phone;
    /**
     * 系统随机昵称
     */
    private String nickname_sys;
    /**
     * 自我介绍
     */
    private String Introduce;
    /**
     * 0待审核 1已通过 2已拒绝
     */
    private int Introduce_ok;
    /**
     * 出生年月
     */
    private String Birth;
    /**
     * 0女 1男 2未知
     */
    private int gender;
    /**
     * 注册省份
     */
    private int province;
    /**
     * 注册省份
     */
    private String provinceName;
    /**
     * 注册城市
     */
    private int City;
    /**
     * City：注册城市
     */
    private String City_name;
    /**
     * 喜欢
     */
    private int like;
    /**
     * 照片墙
     */
    private List<String> Photos_original;
    /**
     * 微信号
     */
    private String weixin;
    /**
     * QQ号
     */
    private String qq;
    /**
     * 真实姓名认证：0未认证；1已认证
     */
    private int RealnameAuthentication;
    /**
     * 已认证的真实姓名
     */
    private String Realname_text;
    /**
     * 学历认证：0未认证；1已认证
     */
    private int EducationAuthentication;
    /**
     * 已认证的学历
     */
    private String Education_text;
    /**
     * 车辆信息认证：0未认证；1已认证
     */
    private int VehicleAuthentication;
    /**
     * 已认证的车辆信息.
     */
    private String Vehicle_text;
    /**
     * 住房信息认证：0未认证；1已认证
     */
    private int HouseAuthentication;
    /**
     * 已认证的住房信息
     */
    private String House_text;
    /**
     * 出生日期 （年月日）
     */
    private String birth;
    /**
     * 身高，单位：厘米
     */
    private int Height;
    /**
     * 体重，单位：公斤
     */
    private int Weight;
    /**
     * 学历
     */
    private int Education;
    /**
     * education_name 学历名称
     */
    private String Education_name = "";
    /**
     * 籍贯：籍贯
     */
    private int NativePlace;
    /**
     * NativePlace_name； 籍贯名称
     */
    private String NativePlace_name = "";
    /**
     * 年收入
     */
    private int Income_year;
    /**
     * Income_year_name; 年收入名称
     */
    private String Income_year_name = "";
    /**
     * 行业
     */
    private int Industry;
    /**
     * Industry_name;  行业名称
     */
    private String Industry_name = "";
    /**
     * 民族
     */
    private int Nation;
    /**
     * Nation_name； 民族名称
     */
    private String Nation_name;
    /**
     * 信仰
     */
    private int Faith;
    /**
     * Faith_name； 信仰名称
     */
    private String Faith_name = "";
    /**
     * 婚姻状态：婚姻状态;
     */
    private int MaritalStatus;
    /**
     * MaritalStatus_name；婚姻状态名称
     */
    private String MaritalStatus_name = "";
    /**
     * 是否属于离婚未报：如果离婚或者丧偶时长<=半年：填写'是'，否则留空
     */
    private int MarriageTime;
    /**
     * MarriageTime_name；是否属于离婚未报名称
     */
    private String MarriageTime_name = "";
    /**
     * 星座
     */
    private int Constellation;
    /**
     * Constellation_name；星座名称
     */
    private String Constellation_name = "";
    /**
     * 是否吸烟：是否吸烟
     */
    private int Smoking;
    /**
     * Smoking_name
     */
    private String Smoking_name;
    /**
     * 是否喝酒：是否喝酒
     */
    private int Drink;
    /**
     * Drink_name；
     */
    private String Drink_name;

    /**
     * 是否有固定作息。
     */
    private int Routine;
    /**
     * Routine_name;
     */
    private String Routine_name;
    /**
     * 是否有养宠物。
     */
    private int Keeppets;
    /**
     * Keeppets_name; 是否有养宠物
     */
    private String Keeppets_name;

    /**
     * 是否要做饭。
     */
    private int Cook;
    /**
     * Cook_name；是否要做饭
     */
    private String Cook_name;
    /**
     * 我是不是独生子女：我是不是独生子女
     */
    private int OnlyChild;
    /**
     * OnlyChild_name； 我是不是独生子女
     */
    private String OnlyChild_name = "";
    /**
     * 孩子留给对方抚养意味什么
     */
    private int HaveChildren;
    /**
     * HaveChildren_name； 孩子留给对方抚养意味什么
     */
    private String HaveChildren_name = "";
    /**
     * 意味怎样看待裸婚
     */
    private int NakedWedding;
    /**
     * NakedWedding_name；意味怎样看待裸婚
     */
    private String NakedWedding_name = "";
    /**
     * 你能接受异地恋吗？
     */
    private int DistanceLove;
    /**
     * DistanceLove_name； 你能接受异地恋吗？
     */
    private String DistanceLove_name = "";
    /**
     * 期望省份
     */
    private int Target_Province;
    /**
     * Target_Province_name;期望省份
     */
    private String Target_Province_name = "";
    /**
     * 期望城市：期望城市
     */
    private int Target_City;
    /**
     * Target_City_name; 期望城市
     */
    private String Target_City_name = "";
    /**
     * 期望年龄：期望年龄
     */
    private int Target_Age;
    /**
     * Target_Age_name;
     */
    private String Target_Age_name = "";
    /**
     * 期望学历：期望学历
     */
    private int Target_Education;
    /**
     * Target_Education_name;期望学历名称
     */
    private String Target_Education_name = "";
    /**
     * 期望身高：期望身高
     */
    private int Target_Height;
    /**
     * Target_Height_name; 期望身高
     */
    private String Target_Height_name = "";
    /**
     * 期望体重 ：期望体重
     */
    private int Target_Weight;
    /**
     * Target_Weight_name; 期望体重
     */
    private String Target_Weight_name = "";
    /**
     * 期望年收入：期望年收入
     */
    private int Target_Income_year;
    /**
     * Target_Income_year_name; 期望年收入
     */
    private String Target_Income_year_name = "";
    /**
     * 期望婚姻状况：期望婚姻状况
     */
    private int Target_MaritalStatus;
    /**
     * Target_MaritalStatus_name; 期望婚姻状况
     */
    private String Target_MaritalStatus_name = "";
    /**
     * 期望是否需要离婚未报：期望是否需要离婚未报
     */
    private int Target_MarriageTime;
    /**
     * Target_MarriageTime_name; 期望是否需要离婚未报
     */
    private String Target_MarriageTime_name = "";
    /**
     * 期望籍贯：期望籍贯
     */
    private int Target_NativePlace;
    /**
     * Target_NativePlace_name; 期望籍贯
     */
    private String Target_NativePlace_name = "";

    /**
     * 经度
     */
    private float longitude;
    /**
     * 纬度
     */
    private float latitude;
    /**
     * 证件认证
     */
    private AuthModel authModel;


    /**
     * 获取关注的时间;
     */
    private String attentiontime;

    /**
     * 加入黑名单时间
     */
    private String blackTime;


    /**
     * 登录时间
     */
    private String loginTime;
    /**
     * 当前用户跟这个person之间的联系状态
     * 黑名单：-1
     * 发送交友邀请：0
     * 收到交友邀请：1
     * 交朋友中：2
     */
    private int userStatus = 1;
    /**
     * 是否实名付费过 0 没付费 1付过费
     */
    private int realNamePay;
    /**
     * 会员等级过期时间
     */
    private String levelExpiredTime;

    /**
     * 会员等级过期时间戳
     */
    private long levelExpiredTimestamp;

    /**
     * 查看用户的时间.
     */
    private String visittime;
    /**
     * Stored apart from visittime; nothing in this class derives one from the other, so callers
     * set each through its own setter.
     */
    private String visittimeFormatString;
    /**
     * Only written through setVisituid; jsonToUserInfoModel never touches it.
     */
    private String visituid;
    /**
     * Only stored and printed by toString; no rule on its range is applied here.
     */
    private int amount;
    /**
     * 是否认证 1.是 0则不是
     */
    private int Isrenzheng;
    /**
     * jsonToUserInfoModel reads the "voice" key into a local variable of the same name, so this
     * field changes only through setVoice, while voiceURL and voiceDuration receive the parsed
     * parts.
     */
    private String voice = "";
    /**
     * Second ">>>" segment of the "video" key; stays "" when the string has fewer than two
     * segments.
     */
    private String videoCoverImage = "";
    /**
     * First ">>>" segment of the "video" key, filled whenever that key is non-empty and yields at
     * least one segment.
     */
    private String videoURL = "";
    /**
     * First ">>>" segment of the "voice" key.
     */
    private String voiceURL = "";
    /**
     * Like voice, the parse method shadows this name with a local, so the field holds only what
     * setVideo stored.
     */
    private String video = "";
    /**
     * Third ">>>" segment of "video", parsed as a whole number; when that segment is absent the
     * field keeps its earlier value.
     */
    private int videoDuration;
    /**
     * Whole part of the second ">>>" segment of "voice"; set to 0 when the voice string carries
     * only a URL.
     */
    private int voiceDuration;
    private int video_ok;
    private int voice_ok;
    /**
     * 打招呼文字
     */
    private String greetText = "";

    /**
     * 临时用来记录userinfo是否为空的 true为空
     */
    private boolean isEmpty;

    /**
     * Raw value of the "logintime" key, 0 when the key is missing; loginTime is the text
     * QMDate.formatLoginTimeV1 builds from it in the same call.
     */
    private long loginTimestamp;


    /**
     * Fills parsed and derived values for user uid into this instance and returns this same
     * object, so it mutates rather than copies, and jsonObject must be non-null. Only the keys
     * "m", "logintime", "level", "Photos", "video" and "voice" are read from the JSON. Every other
     * code it turns into text (Cook, Education, City, Target_Age and the rest) comes from the
     * fields already present, so those must be populated before the call, or the lookups run with
     * the default 0. A name changes only when its lookup finds an entry.
     */
    public UserInfoModel jsonToUserInfoModel(String uid, JSONObject jsonObject) {
        this.userId = uid;
        // Records whether the status key was present at all, because the stored-location block
        // further down runs only for an explicit status, never for the field default of 1 alone.
        boolean isContainM = false;
        if (jsonObject.has("m")) {
            isContainM = true;
            // optInt gives 0 if "m" exists but is not numeric, so a malformed status still
            // replaces the previous value.
            userStatus = jsonObject.optInt("m");
        }

        // optLong yields 0 for a missing or non-numeric "logintime", and that 0 is still passed to
        // the formatter, so loginTime is always reassigned.
        loginTimestamp = jsonObject.optLong("logintime");
        loginTime = QMDate.formatLoginTimeV1(loginTimestamp);

        // Like userStatus, Levels keeps its previous value when the key is absent instead of being
        // reset.
        if (jsonObject.has("level")) {
            Levels = jsonObject.optInt("level");
        }
        // Copies the like value from the cached model for the same uid, dereferencing the lookup
        // result directly, so the cache call has to hand back an object here; the value reflects
        // the cache at the moment of parsing.
        like = UserInfoCache.getUserInfoWithTargetId(uid).like;

        // Builds plain text from the user's own measurements, for example Height 170 gives "170cm"
        // and Weight 0 gives "". The Target_Height and Target_Weight lookups further down replace
        // this text whenever the config has an entry for those codes.
        Target_Height_name = Height > 0 ? Height + "cm" : "";
        Target_Weight_name = Weight > 0 ? Weight + "kg" : "";

        // Each block from here looks up a config entry by parent key and numeric code and copies
        // its title into the matching _name field. A null result leaves the earlier name: "" for
        // fields declared with that initializer, but null for Cook_name, Drink_name, Smoking_name,
        // Keeppets_name, Routine_name and Nation_name until a lookup succeeds.
        QMConfigModel configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_Cook, Cook);
        if (null != configModel) {
            Cook_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_DistanceLove, DistanceLove);
        if (null != configModel) {
            DistanceLove_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_Drink, Drink);
        if (null != configModel) {
            Drink_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_HaveChildren, HaveChildren);
        if (null != configModel) {
            HaveChildren_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_Keeppets, Keeppets);
        if (null != configModel) {
            Keeppets_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_NakedWedding, NakedWedding);
        if (null != configModel) {
            NakedWedding_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_OnlyChild, OnlyChild);
        if (null != configModel) {
            OnlyChild_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_Smoking, Smoking);
        if (null != configModel) {
            Smoking_name = configModel.getTitle();
        }

        // Reset first, so a JSON without photos leaves null rather than the previous list or an
        // empty list.
        Photos_original = null;
        // optString returns "" when the key is missing, so the length test below covers both a
        // missing and an empty value.
        String photos = jsonObject.optString("Photos");
        if (photos.length() > 0) {
            // The separator has no regex meaning, so split matches it literally: "p1>>>p2" gives
            // ["p1", "p2"]. Arrays.asList returns a fixed-size list backed by the split array, so
            // adding or removing entries throws UnsupportedOperationException.
            if (photos.contains(">>>")) {
                Photos_original = Arrays.asList(photos.split(">>>"));
            } else {
                // Without a separator the whole string becomes a single photo: "p1" gives ["p1"],
                // copied into a resizable ArrayList.
                List list = Arrays.asList(photos);
                Photos_original = new ArrayList<>(list);
            }
        }

        // These preference lookups run after the cm/kg text above, so for height and weight a
        // found config title takes priority over the computed text.
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_AGE, Target_Age);
        if (null != configModel) {
            Target_Age_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_HEIGHT, Target_Height);
        if (null != configModel) {
            Target_Height_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_WEIGHT, Target_Weight);
        if (null != configModel) {
            Target_Weight_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_EDUCATION, Target_Education);
        if (null != configModel) {
            Target_Education_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_INCOME, Target_Income_year);
        if (null != configModel) {
            Target_Income_year_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_MARRY_STATUS, Target_MaritalStatus);
        if (null != configModel) {
            Target_MaritalStatus_name = configModel.getTitle();
        }

        // Target_MarriageTime and MarriageTime further down resolve against the same
        // CONFIG_KEY_MARRIAGE_TIME table, so equal codes give equal names.
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_MARRIAGE_TIME, Target_MarriageTime);
        if (null != configModel) {
            Target_MarriageTime_name = configModel.getTitle();
        }

        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_EDUCATION, Target_NativePlace);
        if (null != configModel) {
            Target_NativePlace_name = configModel.getTitle();
        }
        // Own-attribute names from here on follow the same pattern as the preference names above;
        // Education_name, for instance, is resolved from Education under CONFIG_KEY_EDUCATION.
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_INCOME, Income_year);
        if (null != configModel) {
            Income_year_name = configModel.getTitle();
        }

        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_CONSTELLATION, Constellation);
        if (null != configModel) {
            Constellation_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_EDUCATION, Education);
        if (null != configModel) {
            Education_name = configModel.getTitle();
        }

        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_FAITH, Faith);
        if (null != configModel) {
            Faith_name = configModel.getTitle();
        }

        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_INDUSTRY, Industry);
        if (null != configModel) {
            Industry_name = configModel.getTitle();
        }

        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_MARRY_STATUS, MaritalStatus);
        if (null != configModel) {
            MaritalStatus_name = configModel.getTitle();
        }
        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_MARRIAGE_TIME, MarriageTime);
        if (null != configModel) {
            MarriageTime_name = configModel.getTitle();
        }

        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_NATION, Nation);
        if (null != configModel) {
            Nation_name = configModel.getTitle();
        }

        configModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_ROUTINE, Routine);
        if (null != configModel) {
            Routine_name = configModel.getTitle();
        }

        // Codes of 0 or below skip the lookup and keep the earlier name; a positive code always
        // replaces the name with whatever QMCity returns, even before the stored-location block
        // below may override it.
        if (City > 0) {
            City_name = QMCity.getCityWithCityCode(City);
        }

        if (province > 0) {
            provinceName = QMCity.getProvinceWithProvinceCode(province);
        }

        // Location is taken from the locally stored values, cached per user id
        if (isContainM && userStatus == Const.USER_STATUS_Default) {
            // This block runs after the code-based lookups, so for the default status it overrides
            // City_name and provinceName. The per-user value is tried first; when empty, the
            // device-wide value is used and saved under this user id, so later parses of the same
            // user keep that city even after the device-wide value changes.
            String city = QMShared.getLocationCity(this.userId);
            if (TextUtils.isEmpty(city)) {
                city = QMShared.getLocationCity();
                if (!TextUtils.isEmpty(city)) {
                    QMShared.saveLocationCity(this.userId, city);
                }
            }
            // Assigned even when both the per-user and device-wide values were empty, so City_name
            // can become null or "" here although City still holds a positive code.
            this.City_name = city;
            // This local shadows the provinceName field, which is why the result is stored
            // explicitly through this.provinceName below.
            String provinceName = QMShared.getLocationProvince(this.userId);
            if (TextUtils.isEmpty(provinceName)) {
                provinceName = QMShared.getLocationProvince();
                if (!TextUtils.isEmpty(provinceName)) {
                    QMShared.saveLocationProvince(this.userId, provinceName);
                }
            }
            this.provinceName = provinceName;

            // Same per-user-then-device fallback as for the names, applied to the numeric codes
            // stored as strings.
            String cityCode = QMShared.getLocationCityCode(this.userId);
            if (TextUtils.isEmpty(cityCode)) {
                cityCode = QMShared.getLocationCityCode();
                if (!TextUtils.isEmpty(cityCode)) {
                    QMShared.saveLocationCityCode(this.userId, cityCode);
                }
            }
            // City changes only for a non-empty code, so an empty store keeps the code from the
            // JSON-populated field. Integer.parseInt throws NumberFormatException for a stored
            // value such as "12a", which ends the whole call before the media fields are filled.
            if (!TextUtils.isEmpty(cityCode))
                this.City = Integer.parseInt(TextUtils.isEmpty(cityCode) ? "0" : cityCode);

            // Province code follows the same fallback and save order as the city code above it.
            String provinceCode = QMShared.getLocationProvinceCode(this.userId);
            if (TextUtils.isEmpty(provinceCode)) {
                provinceCode = QMShared.getLocationProvinceCode();
                if (!TextUtils.isEmpty(provinceCode)) {
                    QMShared.saveLocationProvinceCode(this.userId, provinceCode);
                }
            }
            // A non-numeric stored province code raises NumberFormatException the same way,
            // aborting the rest of the parse.
            if (!TextUtils.isEmpty(provinceCode))
                this.province = Integer.parseInt(provinceCode);

        }


        // Preference location names are resolved only from positive codes and are never overridden
        // by the stored location.
        if (Target_City > 0) {
            Target_City_name = QMCity.getCityWithCityCode(Target_City);
        }

        if (Target_Province > 0) {
            Target_Province_name = QMCity.getProvinceWithProvinceCode(Target_Province);
        }

        // Expected layout is "url>>>cover>>>duration"; for example "a.mp4>>>c.jpg>>>15" sets
        // videoURL "a.mp4", videoCoverImage "c.jpg" and videoDuration 15. This local shadows the
        // video field, which therefore keeps its old value.
        String video = jsonObject.optString("video");

        if (!TextUtils.isEmpty(video)) {
            // String.split drops trailing empty segments, so "a.mp4>>>" yields one segment and a
            // bare ">>>" yields none, which the length check below catches without touching any
            // field.
            String[] videoArr = video.split(">>>");
            if (videoArr.length > 0) {
                this.videoURL = videoArr[0];
                if (videoArr.length > 1) {
                    this.videoCoverImage = videoArr[1];
                }
                if (videoArr.length > 2) {
                    // An empty middle segment, as in "a>>>b>>>>>>x", becomes "0". Integer.parseInt
                    // rejects fractions, so a duration like "15.5" throws NumberFormatException
                    // and leaves the voice fields unparsed.
                    String videoDuration = videoArr[2];
                    videoDuration = TextUtils.isEmpty(videoDuration) ? "0" : videoDuration;
                    this.videoDuration = Integer.parseInt(videoDuration);
                }
            }
        }

        // Expected layout is "url>>>duration"; the same split rules apply, so ">>>" alone changes
        // nothing.
        String voice = jsonObject.optString("voice");
        if (!TextUtils.isEmpty(voice)) {
            String[] voiceArr = voice.split(">>>");
            if (voiceArr.length > 0) {
                this.voiceURL = voiceArr[0];
                if (voiceArr.length > 1) {
                    String voiceDuration = voiceArr[1];
                    voiceDuration = TextUtils.isEmpty(voiceDuration) ? "0" : voiceDuration;
                    // Parsed as float and truncated toward zero: "12.7" gives 12 and "0.9" gives
                    // 0; a non-numeric value throws NumberFormatException.
                    this.voiceDuration = (int) Float.parseFloat(voiceDuration);
                } else {
                    // A voice string with only a URL resets the duration, so a stale length from
                    // an earlier parse is not kept.
                    this.voiceDuration = 0;
                }
            }
        }

        // Returning the same instance lets a caller write new
        // UserInfoModel().jsonToUserInfoModel(uid, json) in one expression.
        return this;
    }

    /**
     * 修改个人信息时的进度~
     *
     * @return
     */
    public float getUserProfilePercent() {
        // 32 checks in total: 11 basic fields, 7 preference and body fields, 6 more-info codes and
        // 8 yes-or-no questions, matching the four groups below.
        int needCount = 20 + 8 + 4;
        int count = 0;

        // The checks go through the getters, so their side effects apply: getGender may pull the
        // stored device gender, and getIntroduce stores a placeholder when empty.
        if (!TextUtils.isEmpty(getHeadimgurl())) count++; // 头像
        if (!TextUtils.isEmpty(getNickname())) count++; // 昵称
        // Because getGender replaces 0 with QMShared.getGender(), this counts whenever either this
        // model or the device store holds a positive gender.
        if (getGender() > 0) count++; // 性别
        if (!TextUtils.isEmpty(getBirth())) count++; // 生日
        if (getIncome_year() > 0) count++; // 年收入
        // Only the numeric City code counts here; City_name being empty does not lower the score.
        if (getCity() > 0)
            count++; // 城市
        if (getMaritalStatus() > 0) count++; // 是否婚，离报
        if (getMarriageTime() > 0) count++; // 是否婚，离报
        // getIntroduce never returns empty text, because it substitutes its placeholder, so this
        // check adds 1 on every call.
        if (!TextUtils.isEmpty(getIntroduce())) count++; // 内心独白
        if (!TextUtils.isEmpty(getQq())) count++; // qq
        if (!TextUtils.isEmpty(getWeixin())) count++; // 微信

        // Only these five preference codes count; Target_Province, Target_Weight,
        // Target_MaritalStatus, Target_MarriageTime and Target_NativePlace leave the score
        // unchanged.
        if (getTarget_City() > 0) count++; // 我的目标地区
        if (getTarget_Age() > 0) count++; // 我的目标年龄
        if (getTarget_Education() > 0) count++; // 我的目标学历
        if (getTarget_Income_year() > 0) count++; // 我的目标年收入
        if (getTarget_Height() > 0) count++; // 我的目标身高
        if (getHeight() > 0) count++; // 身高
        if (getWeight() > 0) count++; // 体重

        if (getEducation() > 0) count++; // 学历
        if (getIndustry() > 0) count++; // 行业
        if (getConstellation() > 0) count++; // 星座
        if (getNation() > 0) count++; // 民族
        if (getFaith() > 0) count++; // 信仰
        if (getRoutine() > 0) count++; // 日常作息

        // Values 0 and 1 both count, and 0 is the int default, so on a fresh model all eight of
        // these questions score. A fresh model with no stored gender therefore scores 8 plus 1 for
        // the placeholder introduction: 9 of 32, about 0.28.
        if (getSmoking() == 0 || getSmoking() == 1) count++; // 吸烟
        if (getDrink() == 0 || getDrink() == 1) count++; // 喝酒
        if (getKeeppets() == 0 || getKeeppets() == 1) count++; // 养宠物
        if (getCook() == 0 || getCook() == 1) count++; // 做饭
        if (getOnlyChild() == 0 || getOnlyChild() == 1) count++; // 独生子女
        if (getHaveChildren() == 0 || getHaveChildren() == 1) count++; // 抚养问题
        if (getNakedWedding() == 0 || getNakedWedding() == 1) count++; // 看待裸婚
        if (getDistanceLove() == 0 || getDistanceLove() == 1) count++; // 异地恋问题

        // Keeps the result at most 1.0 should the counted checks ever outnumber needCount.
        if (count > needCount) {
            count = needCount;
        }
        // Division happens in double and is then narrowed: 16 of 32 gives 0.5 and 24 of 32 gives
        // 0.75.
        float percent = (float) (count * 1.0 / needCount);

        return percent;
    }

    /**
     * 修改个人信息时的进度~
     *
     * @return
     */
    public float getUserMoreInfoPercent() {
        // 4 coded fields plus the same 8 yes-or-no questions as the full profile score, 12 in
        // total.
        int needCount = 8 + 4;
        int count = 0;

        if (getConstellation() > 0) count++; // 星座
        if (getNation() > 0) count++; // 民族
        if (getFaith() > 0) count++; // 信仰
        if (getRoutine() > 0) count++; // 日常作息

        // As in getUserProfilePercent, 0 counts as answered, so a fresh model starts at 8 of 12,
        // about 0.667, and reaches 1.0 once the four coded fields are positive.
        if (getSmoking() == 0 || getSmoking() == 1) count++; // 吸烟
        if (getDrink() == 0 || getDrink() == 1) count++; // 喝酒
        if (getKeeppets() == 0 || getKeeppets() == 1) count++; // 养宠物
        if (getCook() == 0 || getCook() == 1) count++; // 做饭
        if (getOnlyChild() == 0 || getOnlyChild() == 1) count++; // 独生子女
        if (getHaveChildren() == 0 || getHaveChildren() == 1) count++; // 抚养问题
        if (getNakedWedding() == 0 || getNakedWedding() == 1) count++; // 看待裸婚
        if (getDistanceLove() == 0 || getDistanceLove() == 1) count++; // 异地恋问题

        if (count > needCount) {
            count = needCount;
        }
        // For example 10 of 12 gives about 0.833.
        float percent = (float) (count * 1.0 / needCount);

        return percent;
    }


    /**
     * 说明：用户id
     *
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 说明：用户id
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 说明：年龄，实时计算
     *
     * @return
     */
    public int getAge() {
        // Any stored age below 18, including the default 0, is raised to 18 and written back, so a
        // later toString shows 18; an age of 25 passes through unchanged.
        age = age < 18 ? 18 : age;
        return age;
    }

    /**
     * 说明：年龄，实时计算
     *
     * @param age
     */
    public void setAge(int age) {
        // No bound is applied on write; the minimum of 18 is enforced only when getAge is read.
        this.age = age;
    }

    /**
     * 说明：微信头像
     *
     * @return
     */
    public String getHeadimgurl() {
        return headimgurl;
    }

    /**
     * 说明：微信头像
     *
     * @param headimgurl
     */
    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    /**
     * 说明：0待审核 1已通过 2已拒绝
     *
     * @return
     */
    public int getHeadimgurl_ok() {
        return headimgurl_ok;
    }

    /**
     * 说明：0待审核 1已通过 2已拒绝
     *
     * @param headimgurl_ok
     */
    public void setHeadimgurl_ok(int headimgurl_ok) {
        this.headimgurl_ok = headimgurl_ok;
    }

    /**
     * 说明：会员等级标签：0无标签；1周卡；2月卡；3季卡；4年卡
     *
     * @return
     */
    public int getLevels() {
        return Levels;
    }

    /**
     * 说明：会员等级标签：0无标签；1周卡；2月卡；3季卡；4年卡
     *
     * @param levels
     */
    public void setLevels(int levels) {
        this.Levels = levels;
    }

    /**
     * 说明：昵称
     *
     * @return
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * 说明：昵称
     *
     * @param nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 说明：0待审核 1已通过 2已拒绝
     *
     * @return
     */
    public int getNickname_ok() {
        return nickname_ok;
    }

    /**
     * 说明：0待审核 1已通过 2已拒绝
     *
     * @param nickname_ok
     */
    public void setNickname_ok(int nickname_ok) {
        this.nickname_ok = nickname_ok;
    }

    /**
     * 说明：手机号
     *
     * @return
     */
    public String getPhone() {
        return phone;
    }


    /**
     * 说明：手机号
     *
     * @param phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }


    /**
     * 说明：自我介绍
     *
     * @return
     */
    public String getIntroduce() {
        // Empty or null text is replaced by the placeholder and stored, so from then on the field
        // is non-empty, toString prints the placeholder and the profile score counts it; only
        // setIntroduce with other text replaces it.
        if (TextUtils.isEmpty(Introduce)) {
            Introduce = "Ta未填写内心独白";
        }
        return Introduce;
    }

    /**
     * 说明：自我介绍
     *
     * @param introduce
     */
    public void setIntroduce(String introduce) {
        this.Introduce = introduce;
    }

    /**
     * 说明：0待审核 1已通过 2已拒绝
     *
     * @return
     */
    public int getIntroduce_ok() {
        return Introduce_ok;
    }

    /**
     * 说明：0待审核 1已通过 2已拒绝
     *
     * @param introduce_ok
     */
    public void setIntroduce_ok(int introduce_ok) {
        this.Introduce_ok = introduce_ok;
    }

    /**
     * 说明：出生年月
     *
     * @return
     */
    public String getBirth() {
        return Birth;
    }

    /**
     * 说明：出生年月
     *
     * @param birth
     */
    public void setBirth(String birth) {
        // Writes Birth; the separate lower-case birth field has no accessor and appears only in
        // toString.
        this.Birth = birth;
    }

    /**
     * 说明：身高，单位：厘米
     *
     * @return
     */
    public int getHeight() {
        return Height;
    }

    /**
     * 说明：身高，单位：厘米
     *
     * @param height
     */
    public void setHeight(int height) {
        // jsonToUserInfoModel derives Target_Height_name text from this value, for example 170
        // becomes "170cm", so set it before that call for the text to reflect it.
        this.Height = height;
    }

    /**
     * 说明：体重，单位：公斤
     *
     * @return
     */
    public int getWeight() {
        return Weight;
    }

    /**
     * 说明：体重，单位：公斤
     *
     * @param weight
     */
    public void setWeight(int weight) {
        // Weight feeds Target_Weight_name the same way, for example 60 becomes "60kg" unless a
        // config title replaces it.
        this.Weight = weight;
    }

    /**
     * 说明：学历
     *
     * @return
     */
    public int getEducation() {
        return Education;
    }

    /**
     * 说明：学历
     *
     * @param education
     */
    public void setEducation(int education) {
        // Setting a code does not refresh its name; Education_name changes only through
        // setEducation_name or the next jsonToUserInfoModel call, and the other code and name
        // pairs behave the same.
        this.Education = education;
    }

    /**
     * 说明：education_name 学历名称
     *
     * @return
     */
    public String getEducation_name() {
        return Education_name;
    }

    /**
     * 说明：education_name 学历名称
     *
     * @param education_name
     */
    public void setEducation_name(String education_name) {
        this.Education_name = education_name;
    }

    /**
     * 说明：籍贯
     *
     * @return
     */
    public int getNativePlace() {
        return NativePlace;
    }

    /**
     * 说明：籍贯：籍贯
     *
     * @param nativePlace
     */
    public void setNativePlace(int nativePlace) {
        this.NativePlace = nativePlace;
    }

    /**
     * 说明：NativePlace_name； 籍贯名称
     *
     * @return
     */
    public String getNativePlace_name() {
        return NativePlace_name;
    }

    /**
     * 说明：NativePlace_name； 籍贯名称
     *
     * @param nativePlace_name
     */
    public void setNativePlace_name(String nativePlace_name) {
        this.NativePlace_name = nativePlace_name;
    }

    /**
     * 说明：年收入
     *
     * @return
     */
    public int getIncome_year() {
        return Income_year;
    }

    /**
     * 说明：年收入
     *
     * @param income_year
     */
    public void setIncome_year(int income_year) {
        // Counted by getUserProfilePercent only when positive, and resolved to Income_year_name
        // during the parse.
        this.Income_year = income_year;
    }

    /**
     * 说明：Income_year_name; 年收入名称
     *
     * @return
     */
    public String getIncome_year_name() {
        return Income_year_name;
    }

    /**
     * 说明：Income_year_name; 年收入名称
     *
     * @param income_year_name
     */
    public void setIncome_year_name(String income_year_name) {
        this.Income_year_name = income_year_name;
    }

    /**
     * 说明：行业
     *
     * @return
     */
    public int getIndustry() {
        return Industry;
    }

    /**
     * 说明：行业
     *
     * @param industry
     */
    public void setIndustry(int industry) {
        this.Industry = industry;
    }

    /**
     * 说明：Industry_name;  行业名称
     *
     * @return
     */
    public String getIndustry_name() {
        return Industry_name;
    }

    /**
     * 说明：Industry_name;  行业名称
     *
     * @param industry_name
     */
    public void setIndustry_name(String industry_name) {
        this.Industry_name = industry_name;
    }

    /**
     * 说明：民族
     *
     * @return
     */
    public int getNation() {
        return Nation;
    }

    /**
     * 说明：民族
     *
     * @param nation
     */
    public void setNation(int nation) {
        this.Nation = nation;
    }

    /**
     * 说明：Nation_name； 民族名称
     *
     * @return
     */
    public String getNation_name() {
        return Nation_name;
    }

    /**
     * 说明：Nation_name； 民族名称
     *
     * @param nation_name
     */
    public void setNation_name(String nation_name) {
        this.Nation_name = nation_name;
    }

    /**
     * 说明：信仰
     *
     * @return
     */
    public int getFaith() {
        return Faith;
    }

    /**
     * 说明：信仰
     *
     * @param faith
     */
    public void setFaith(int faith) {
        this.Faith = faith;
    }

    /**
     * 说明：Faith_name； 信仰名称
     *
     * @return
     */
    public String getFaith_name() {
        return Faith_name;
    }

    /**
     * 说明：Faith_name； 信仰名称
     *
     * @param faith_name
     */
    public void setFaith_name(String faith_name) {
        this.Faith_name = faith_name;
    }

    /**
     * 说明：婚姻状态：婚姻状态;
     *
     * @return
     */
    public int getMaritalStatus() {
        return MaritalStatus;
    }

    /**
     * 说明：婚姻状态：婚姻状态;
     *
     * @param maritalStatus
     */
    public void setMaritalStatus(int maritalStatus) {
        this.MaritalStatus = maritalStatus;
    }

    /**
     * 说明：MaritalStatus_name；婚姻状态名称
     *
     * @return
     */
    public String getMaritalStatus_name() {
        return MaritalStatus_name;
    }

    /**
     * 说明：MaritalStatus_name；婚姻状态名称
     *
     * @param maritalStatus_name
     */
    public void setMaritalStatus_name(String maritalStatus_name) {
        this.MaritalStatus_name = maritalStatus_name;
    }

    /**
     * 说明：是否属于离婚未报：如果离婚或者丧偶时长<=半年：填写'是'，否则留空
     *
     * @return
     */
    public int getMarriageTime() {
        return MarriageTime;
    }

    /**
     * 说明：是否属于离婚未报：如果离婚或者丧偶时长<=半年：填写'是'，否则留空
     *
     * @param marriageTime
     */
    public void setMarriageTime(int marriageTime) {
        this.MarriageTime = marriageTime;
    }

    /**
     * 说明：MarriageTime_name；是否属于离婚未报名称
     *
     * @return
     */
    public String getMarriageTime_name() {
        return MarriageTime_name;
    }

    /**
     * 说明：MarriageTime_name；是否属于离婚未报名称
     *
     * @param marriageTime_name
     */
    public void setMarriageTime_name(String marriageTime_name) {
        this.MarriageTime_name = marriageTime_name;
    }

    /**
     * 说明：星座
     *
     * @return
     */
    public int getConstellation() {
        return Constellation;
    }

    /**
     * 说明：星座
     *
     * @param constellation
     */
    public void setConstellation(int constellation) {
        this.Constellation = constellation;
    }

    /**
     * 说明：Constellation_name；星座名称
     *
     * @return
     */
    public String getConstellation_name() {
        return Constellation_name;
    }

    /**
     * 说明：Constellation_name；星座名称
     *
     * @param constellation_name
     */
    public void setConstellation_name(String constellation_name) {
        this.Constellation_name = constellation_name;
    }

    /**
     * 说明：是否吸烟：是否吸烟
     *
     * @return
     */
    public int getSmoking() {
        return Smoking;
    }

    /**
     * 说明：是否吸烟：是否吸烟
     *
     * @param smoking
     */
    public void setSmoking(int smoking) {
        // Only 0 and 1 count toward both percent scores; any other code, even if the config knows
        // it, scores nothing.
        this.Smoking = smoking;
    }

    /**
     * 说明：Smoking_name
     *
     * @return
     */
    public String getSmoking_name() {
        return Smoking_name;
    }


    /**
     * 说明：Smoking_name
     *
     * @param smoking_name
     */
    public void setSmoking_name(String smoking_name) {
        this.Smoking_name = smoking_name;
    }

    /**
     * 说明：是否喝酒：是否喝酒
     *
     * @return
     */
    public int getDrink() {
        return Drink;
    }

    /**
     * 说明：是否喝酒：是否喝酒
     *
     * @param drink
     */
    public void setDrink(int drink) {
        this.Drink = drink;
    }

    /**
     * 说明：Drink_name；
     *
     * @return
     */
    public String getDrink_name() {
        return Drink_name;
    }

    /**
     * 说明：Drink_name；
     *
     * @param drink_name
     */
    public void setDrink_name(String drink_name) {
        this.Drink_name = drink_name;
    }


    /**
     * 说明：是否有固定作息。
     *
     * @return
     */
    public int getRoutine() {
        return Routine;
    }

    /**
     * 说明：是否有固定作息。
     *
     * @param routine
     */
    public void setRoutine(int routine) {
        this.Routine = routine;
    }

    /**
     * 说明：Routine_name;
     *
     * @return
     */
    public String getRoutine_name() {
        return Routine_name;
    }

    /**
     * 说明：Routine_name;
     *
     * @param routine_name
     */
    public void setRoutine_name(String routine_name) {
        this.Routine_name = routine_name;
    }


    /**
     * 说明：是否有养宠物。
     *
     * @return
     */
    public int getKeeppets() {
        return Keeppets;
    }

    /**
     * 说明：是否有养宠物。
     *
     * @param keeppets
     */
    public void setKeeppets(int keeppets) {
        this.Keeppets = keeppets;
    }

    /**
     * 说明：Keeppets_name; 是否有养宠物
     *
     * @return
     */
    public String getKeeppets_name() {
        return Keeppets_name;
    }

    /**
     * 说明：Keeppets_name; 是否有养宠物
     *
     * @param keeppets_name
     */
    public void setKeeppets_name(String keeppets_name) {
        this.Keeppets_name = keeppets_name;
    }

    /**
     * 说明：是否要做饭。
     *
     * @return
     */
    public int getCook() {
        return Cook;
    }

    /**
     * 说明：是否要做饭。
     *
     * @param cook
     */
    public void setCook(int cook) {
        // Cook, like the other yes-or-no codes, is read by the parse to fill Cook_name, so it must
        // be set before that call.
        this.Cook = cook;
    }

    /**
     * 说明：Cook_name；是否要做饭
     *
     * @return
     */
    public String getCook_name() {
        return Cook_name;
    }

    /**
     * 说明：Cook_name；是否要做饭
     *
     * @param cook_name
     */
    public void setCook_name(String cook_name) {
        this.Cook_name = cook_name;
    }

    /**
     * 说明：我是不是独生子女：我是不是独生子女
     *
     * @return
     */
    public int getOnlyChild() {
        return OnlyChild;
    }

    /**
     * 说明：我是不是独生子女：我是不是独生子女
     *
     * @param onlyChild
     */
    public void setOnlyChild(int onlyChild) {
        this.OnlyChild = onlyChild;
    }

    /**
     * 说明：OnlyChild_name； 我是不是独生子女
     *
     * @return
     */
    public String getOnlyChild_name() {
        return OnlyChild_name;
    }

    /**
     * 说明：OnlyChild_name； 我是不是独生子女
     *
     * @param onlyChild_name
     */
    public void setOnlyChild_name(String onlyChild_name) {
        this.OnlyChild_name = onlyChild_name;
    }

    /**
     * 说明：孩子留给对方抚养意味什么
     *
     * @return
     */
    public int getHaveChildren() {
        return HaveChildren;
    }

    /**
     * 说明：孩子留给对方抚养意味什么
     *
     * @param haveChildren
     */
    public void setHaveChildren(int haveChildren) {
        this.HaveChildren = haveChildren;
    }

    /**
     * 说明：HaveChildren_name； 孩子留给对方抚养意味什么
     *
     * @return
     */
    public String getHaveChildren_name() {
        return HaveChildren_name;
    }

    /**
     * 说明：HaveChildren_name； 孩子留给对方抚养意味什么
     *
     * @param haveChildren_name
     */
    public void setHaveChildren_name(String haveChildren_name) {
        this.HaveChildren_name = haveChildren_name;
    }

    /**
     * 说明：意味怎样看待裸婚
     *
     * @return
     */
    public int getNakedWedding() {
        return NakedWedding;
    }

    /**
     * 说明：意味怎样看待裸婚
     *
     * @param nakedWedding
     */
    public void setNakedWedding(int nakedWedding) {
        this.NakedWedding = nakedWedding;
    }

    /**
     * 说明：NakedWedding_name；意味怎样看待裸婚
     *
     * @return
     */
    public String getNakedWedding_name() {
        return NakedWedding_name;
    }

    /**
     * 说明：NakedWedding_name；意味怎样看待裸婚
     *
     * @param nakedWedding_name
     */
    public void setNakedWedding_name(String nakedWedding_name) {
        this.NakedWedding_name = nakedWedding_name;
    }

    /**
     * 说明：你能接受异地恋吗？
     *
     * @return
     */
    public int getDistanceLove() {
        return DistanceLove;
    }

    /**
     * 说明：你能接受异地恋吗？
     *
     * @param distanceLove
     */
    public void setDistanceLove(int distanceLove) {
        this.DistanceLove = distanceLove;
    }

    /**
     * 说明：DistanceLove_name； 你能接受异地恋吗？
     *
     * @return
     */
    public String getDistanceLove_name() {
        return DistanceLove_name;
    }

    /**
     * 说明：DistanceLove_name； 你能接受异地恋吗？
     *
     * @param distanceLove_name
     */
    public void setDistanceLove_name(String distanceLove_name) {
        this.DistanceLove_name = distanceLove_name;
    }

    /**
     * 说明：期望省份
     *
     * @return
     */
    public int getTarget_Province() {
        return Target_Province;
    }

    /**
     * 说明：期望省份
     *
     * @param target_Province
     */
    public void setTarget_Province(int target_Province) {
        // Resolved to Target_Province_name only when positive, and not counted by either percent
        // score.
        this.Target_Province = target_Province;
    }

    /**
     * 说明：Target_Province_name;期望省份
     *
     * @return
     */
    public String getTarget_Province_name() {
        return Target_Province_name;
    }

    /**
     * 说明：Target_Province_name;期望省份
     *
     * @param target_Province_name
     */
    public void setTarget_Province_name(String target_Province_name) {
        this.Target_Province_name = target_Province_name;
    }

    /**
     * 说明：期望城市：期望城市
     *
     * @return
     */
    public int getTarget_City() {
        return Target_City;
    }

    /**
     * 说明：期望城市：期望城市
     *
     * @param target_City
     */
    public void setTarget_City(int target_City) {
        // getUserProfilePercent counts this code, not Target_Province, as the preferred region.
        this.Target_City = target_City;
    }

    /**
     * 说明：Target_City_name; 期望城市
     *
     * @return
     */
    public String getTarget_City_name() {
        return Target_City_name;
    }

    /**
     * 说明：Target_City_name; 期望城市
     *
     * @param target_City_name
     */
    public void setTarget_City_name(String target_City_name) {
        this.Target_City_name = target_City_name;
    }

    /**
     * 说明：期望年龄：期望年龄
     *
     * @return
     */
    public int getTarget_Age() {
        return Target_Age;
    }

    /**
     * 说明：期望年龄：期望年龄
     *
     * @param target_Age
     */
    public void setTarget_Age(int target_Age) {
        this.Target_Age = target_Age;
    }

    /**
     * 说明：Target_Age_name;
     *
     * @return
     */
    public String getTarget_Age_name() {
        return Target_Age_name;
    }

    /**
     * 说明：Target_Age_name;
     *
     * @param target_Age_name
     */
    public void setTarget_Age_name(String target_Age_name) {
        this.Target_Age_name = target_Age_name;
    }

    /**
     * 说明：期望学历：期望学历
     *
     * @return
     */
    public int getTarget_Education() {
        return Target_Education;
    }

    /**
     * 说明：期望学历：期望学历
     *
     * @param target_Education
     */
    public void setTarget_Education(int target_Education) {
        this.Target_Education = target_Education;
    }

    /**
     * 说明：Target_Education_name;期望学历名称
     *
     * @return
     */
    public String getTarget_Education_name() {
        return Target_Education_name;
    }

    /**
     * 说明：Target_Education_name;期望学历名称
     *
     * @param target_Education_name
     */
    public void setTarget_Education_name(String target_Education_name) {
        this.Target_Education_name = target_Education_name;
    }

    /**
     * 说明：期望身高：期望身高
     *
     * @return
     */
    public int getTarget_Height() {
        return Target_Height;
    }

    /**
     * 说明：期望身高：期望身高
     *
     * @param target_Height
     */
    public void setTarget_Height(int target_Height) {
        this.Target_Height = target_Height;
    }

    /**
     * 说明：Target_Height_name; 期望身高
     *
     * @return
     */
    public String getTarget_Height_name() {
        return Target_Height_name;
    }

    /**
     * 说明：Target_Height_name; 期望身高
     *
     * @param target_Height_name
     */
    public void setTarget_Height_name(String target_Height_name) {
        this.Target_Height_name = target_Height_name;
    }

    /**
     * 说明：期望体重 ：期望体重
     *
     * @return
     */
    public int getTarget_Weight() {
        return Target_Weight;
    }

    /**
     * 说明：期望体重 ：期望体重
     *
     * @param target_Weight
     */
    public void setTarget_Weight(int target_Weight) {
        this.Target_Weight = target_Weight;
    }

    /**
     * 说明：Target_Weight_name; 期望体重
     *
     * @return
     */
    public String getTarget_Weight_name() {
        return Target_Weight_name;
    }

    /**
     * 说明：Target_Weight_name; 期望体重
     *
     * @param target_Weight_name
     */
    public void setTarget_Weight_name(String target_Weight_name) {
        this.Target_Weight_name = target_Weight_name;
    }

    /**
     * 说明：期望年收入：期望年收入
     *
     * @return
     */
    public int getTarget_Income_year() {
        return Target_Income_year;
    }

    /**
     * 说明：期望年收入：期望年收入
     *
     * @param target_Income_year
     */
    public void setTarget_Income_year(int target_Income_year) {
        this.Target_Income_year = target_Income_year;
    }

    /**
     * 说明：Target_Income_year_name; 期望年收入
     *
     * @return
     */
    public String getTarget_Income_year_name() {
        return Target_Income_year_name;
    }

    /**
     * 说明：Target_Income_year_name; 期望年收入
     *
     * @param target_Income_year_name
     */
    public void setTarget_Income_year_name(String target_Income_year_name) {
        this.Target_Income_year_name = target_Income_year_name;
    }

    /**
     * 说明：期望婚姻状况：期望婚姻状况
     *
     * @return
     */
    public int getTarget_MaritalStatus() {
        return Target_MaritalStatus;
    }

    /**
     * 说明：期望婚姻状况：期望婚姻状况
     *
     * @param target_MaritalStatus
     */
    public void setTarget_MaritalStatus(int target_MaritalStatus) {
        this.Target_MaritalStatus = target_MaritalStatus;
    }

    /**
     * 说明：Target_MaritalStatus_name; 期望婚姻状况
     *
     * @return
     */
    public String getTarget_MaritalStatus_name() {
        return Target_MaritalStatus_name;
    }

    /**
     * 说明：Target_MaritalStatus_name; 期望婚姻状况
     *
     * @param target_MaritalStatus_name
     */
    public void setTarget_MaritalStatus_name(String target_MaritalStatus_name) {
        this.Target_MaritalStatus_name = target_MaritalStatus_name;
    }

    /**
     * 说明：期望是否需要离婚未报：期望是否需要离婚未报
     *
     * @return
     */
    public int getTarget_MarriageTime() {
        return Target_MarriageTime;
    }

    /**
     * 说明：期望是否需要离婚未报：期望是否需要离婚未报
     *
     * @param target_MarriageTime
     */
    public void setTarget_MarriageTime(int target_MarriageTime) {
        this.Target_MarriageTime = target_MarriageTime;
    }

    /**
     * 说明：Target_MarriageTime_name; 期望是否需要离婚未报
     *
     * @return
     */
    public String getTarget_MarriageTime_name() {
        return Target_MarriageTime_name;
    }

    /**
     * 说明：Target_MarriageTime_name; 期望是否需要离婚未报
     *
     * @param target_MarriageTime_name
     */
    public void setTarget_MarriageTime_name(String target_MarriageTime_name) {
        this.Target_MarriageTime_name = target_MarriageTime_name;
    }

    /**
     * 说明：期望籍贯：期望籍贯
     *
     * @return
     */
    public int getTarget_NativePlace() {
        return Target_NativePlace;
    }

    /**
     * 说明：期望籍贯：期望籍贯
     *
     * @param target_NativePlace
     */
    public void setTarget_NativePlace(int target_NativePlace) {
        this.Target_NativePlace = target_NativePlace;
    }

    /**
     * 说明：Target_NativePlace_name; 期望籍贯
     *
     * @return
     */
    public String getTarget_NativePlace_name() {
        return Target_NativePlace_name;
    }

    /**
     * 说明：Target_NativePlace_name; 期望籍贯
     *
     * @param target_NativePlace_name
     */
    public void setTarget_NativePlace_name(String target_NativePlace_name) {
        this.Target_NativePlace_name = target_NativePlace_name;
    }

    /**
     * 经度
     *
     * @return the longitude
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * 经度
     *
     * @param longitude the longitude to set
     */
    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * 纬度
     *
     * @return the latitude
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * 纬度
     *
     * @param latitude the latitude to set
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }


    /**
     * 证件认证.
     *
     * @return the authModel
     */
    public AuthModel getAuthModel() {
        return authModel;
    }

    /**
     * 证件认证.
     *
     * @param authModel the authModel to set
     */
    public void setAuthModel(
            AuthModel authModel) {
        this.authModel = authModel;
    }

    /**
     * 获取关注列表的时间.
     *
     * @return the attentiontime
     */
    public String getAttentiontime() {
        return attentiontime;
    }

    /**
     * 获取关注列表的时间.
     *
     * @param attentiontime the attentiontime to set
     */
    public void setAttentiontime(
            String attentiontime) {
        this.attentiontime = attentiontime;
    }

    /**
     * 获取加入黑名单时间
     *
     * @return the blackTime
     */
    public String getBlackTime() {
        return blackTime;
    }

    /**
     * 获取加入黑名单时间
     *
     * @param blackTime the blackTime to set
     */
    public void setBlackTime(String blackTime) {
        this.blackTime = blackTime;
    }

    /**
     * 获取登录时间
     *
     * @return the loginTime
     */
    public String getLoginTime() {
        // Text built by QMDate.formatLoginTimeV1 from loginTimestamp during the parse;
        // setLoginTimestamp alone does not rebuild it.
        return loginTime;
    }

    /**
     * 获取登录时间
     *
     * @param loginTime the loginTime to set
     */
    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * 当前用户跟这个person之间的联系状态
     * * 黑名单：-1
     * * 发送交友邀请：0
     * * 收到交友邀请：1
     * * 交朋友中：2
     *
     * @return the userStatus
     */
    public int getUserStatus() {
        return userStatus;
    }

    /**
     * 当前用户跟这个person之间的联系状态
     * * 黑名单：-1
     * * 发送交友邀请：0
     * * 收到交友邀请：1
     * * 交朋友中：2
     *
     * @param userStatus the userStatus to set
     */
    public void setUserStatus(int userStatus) {
        // jsonToUserInfoModel overwrites this when the JSON carries "m", and only during that call
        // does the value decide whether the stored location replaces the city and province.
        this.userStatus = userStatus;
    }

    /**
     * 是否实名付费过 1 是付过费
     *
     * @return the realNamePay
     */
    public int getRealNamePay() {
        return realNamePay;
    }

    /**
     * 是否实名付费过 1 是付过费
     *
     * @param realNamePay the realNamePay to set
     */
    public void setRealNamePay(int realNamePay) {
        this.realNamePay = realNamePay;
    }

    /**
     * 会员等级过期时间
     *
     * @return the levelExpiredTime
     */
    public String getLevelExpiredTime() {
        return levelExpiredTime;
    }

    /**
     * 会员等级过期时间
     *
     * @param levelExpiredTime the levelExpiredTime to set
     */
    public void setLevelExpiredTime(
            String levelExpiredTime) {
        this.levelExpiredTime = levelExpiredTime;
    }

    public long getLevelExpiredTimestamp() {
        // Kept independently of levelExpiredTime; no conversion between the two happens here.
        return levelExpiredTimestamp;
    }

    public void setLevelExpiredTimestamp(long levelExpiredTimestamp) {
        this.levelExpiredTimestamp = levelExpiredTimestamp;
    }

    /**
     * 查看用户的时间.
     *
     * @return the visittime
     */
    public String getVisittime() {
        return visittime;
    }

    /**
     * 查看用户的时间.
     *
     * @param visittime the visittime to set
     */
    public void setVisittime(String visittime) {
        this.visittime = visittime;
    }

    public String getVisittimeFormatString() {
        // Returns only what was set; this class never formats visittime into it.
        return visittimeFormatString;
    }

    public void setVisittimeFormatString(
            String visittimeFormatString) {
        this.visittimeFormatString = visittimeFormatString;
    }

    /**
     * 查看用户的id ，uid.
     *
     * @return the visituid
     */
    public String getVisituid() {
        return visituid;
    }

    /**
     * 查看用户的id ，uid.
     *
     * @param visituid the visituid to set
     */
    public void setVisituid(String visituid) {
        this.visituid = visituid;
    }

    /**
     * Gets the amount
     *
     * @return the amount
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Sets the amount
     *
     * @param amount the amount to set
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getIsrenzheng() {
        return Isrenzheng;
    }

    public void setIsrenzheng(int isrenzheng) {
        Isrenzheng = isrenzheng;
    }

    public int getGender() {
        // A gender of 0 or below is replaced by QMShared.getGender() and stored, so 0 here behaves
        // as unset rather than as a value; a positive gender is returned unchanged.
        if (gender <= 0) {
            gender = QMShared.getGender();
        }
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public String getProvinceName() {
        // After a parse with the default status this may come from the stored location rather than
        // from province, and can then be null or empty.
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getCity() {
        return City;
    }

    public void setCity(int city) {
        // Changing the code does not refresh City_name; the parse resolves it only for positive
        // codes and may then override it from stored location.
        City = city;
    }

    public String getCity_name() {
        // May be null or empty after a parse with the default status even when City is positive,
        // since the stored location replaces the code lookup.
        return City_name;
    }

    public void setCity_name(String city_name) {
        City_name = city_name;
    }

    public int getLike() {
        // Copied from the cached model for the same uid during the parse, so it reflects the cache
        // at that moment, not later changes.
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public List<String> getPhotos_original() {
        // Null when the last parse saw no "Photos"; when that value held several entries the list
        // is fixed-size, with one entry it is a resizable ArrayList.
        return Photos_original;
    }

    public void setPhotos_original(
            List<String> photos_original) {
        Photos_original = photos_original;
    }

    public String getWeixin() {
        // Counted by getUserProfilePercent whenever non-empty; no format check is applied.
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getRealnameAuthentication() {
        return RealnameAuthentication;
    }

    public void setRealnameAuthentication(int realnameAuthentication) {
        RealnameAuthentication = realnameAuthentication;
    }

    public String getRealname_text() {
        return Realname_text;
    }

    public void setRealname_text(String realname_text) {
        Realname_text = realname_text;
    }

    public int getEducationAuthentication() {
        return EducationAuthentication;
    }

    public void setEducationAuthentication(int educationAuthentication) {
        EducationAuthentication = educationAuthentication;
    }

    public String getEducation_text() {
        return Education_text;
    }

    public void setEducation_text(String education_text) {
        Education_text = education_text;
    }

    public int getVehicleAuthentication() {
        return VehicleAuthentication;
    }

    public void setVehicleAuthentication(int vehicleAuthentication) {
        VehicleAuthentication = vehicleAuthentication;
    }

    public String getVehicle_text() {
        return Vehicle_text;
    }

    public void setVehicle_text(String vehicle_text) {
        Vehicle_text = vehicle_text;
    }

    public int getHouseAuthentication() {
        return HouseAuthentication;
    }

    public void setHouseAuthentication(int houseAuthentication) {
        HouseAuthentication = houseAuthentication;
    }

    public String getHouse_text() {
        return House_text;
    }

    public void setHouse_text(String house_text) {
        House_text = house_text;
    }

    public long getLoginTimestamp() {
        // Holds 0 when the last parse had no usable "logintime".
        return loginTimestamp;
    }

    public void setLoginTimestamp(long loginTimestamp) {
        this.loginTimestamp = loginTimestamp;
    }

    public boolean isEmpty() {
        // Only a flag stored by callers; nothing in this class sets it, and toString does not
        // print it.
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public int getVoice_ok() {
        return voice_ok;
    }

    public void setVoice_ok(int voice_ok) {
        this.voice_ok = voice_ok;
    }

    public int getVideo_ok() {
        return video_ok;
    }

    public void setVideo_ok(int video_ok) {
        this.video_ok = video_ok;
    }

    public String getVoice() {
        // Raw string from setVoice; the parse never writes it, so it can differ from voiceURL and
        // voiceDuration.
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVoiceURL() {
        return voiceURL;
    }

    public void setVoiceURL(String voiceURL) {
        this.voiceURL = voiceURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getVideoCoverImage() {
        // Empty string, not null, when the video has no cover segment, given the field
        // initializer.
        return videoCoverImage;
    }

    public void setVideoCoverImage(String videoCoverImage) {
        this.videoCoverImage = videoCoverImage;
    }

    public int getVoiceDuration() {
        // Whole part only; the fraction of the parsed duration is dropped.
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public int getVideoDuration() {
        // Keeps its earlier value when the last "video" string had no third segment.
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getGreetText() {
        return greetText;
    }

    public void setGreetText(String greetText) {
        this.greetText = greetText;
    }

    public String getNickname_sys() {
        // Read by neither percent score nor toString.
        return nickname_sys;
    }

    public void setNickname_sys(String nickname_sys) {
        this.nickname_sys = nickname_sys;
    }

    @Override
    public String toString() {
        // Reads fields directly, not through getters, so it triggers no age clamp, placeholder or
        // gender fallback and shows whatever those getters last stored. Photos_original is printed
        // under the label "Photos"; the media fields, greetText, nickname_sys, loginTimestamp and
        // isEmpty are left out, while both Birth and birth appear.
        return "UserInfoModel{" +
                "userId='" + userId + '\'' +
                ", age=" + age +
                ", headimgurl='" + headimgurl + '\'' +
                ", headimgurl_ok=" + headimgurl_ok +
                ", Levels=" + Levels +
                ", nickname='" + nickname + '\'' +
                ", nickname_ok=" + nickname_ok +
                ", phone='" + phone + '\'' +
                ", Introduce='" + Introduce + '\'' +
                ", Introduce_ok=" + Introduce_ok +
                ", Birth='" + Birth + '\'' +
                ", gender=" + gender +
                ", province=" + province +
                ", provinceName='" + provinceName + '\'' +
                ", City=" + City +
                ", City_name='" + City_name + '\'' +
                ", like=" + like +
                ", Photos=" + Photos_original +
                ", weixin='" + weixin + '\'' +
                ", qq='" + qq + '\'' +
                ", RealnameAuthentication=" + RealnameAuthentication +
                ", Realname_text='" + Realname_text + '\'' +
                ", EducationAuthentication=" + EducationAuthentication +
                ", Education_text='" + Education_text + '\'' +
                ", VehicleAuthentication=" + VehicleAuthentication +
                ", Vehicle_text='" + Vehicle_text + '\'' +
                ", HouseAuthentication=" + HouseAuthentication +
                ", House_text='" + House_text + '\'' +
                ", birth='" + birth + '\'' +
                ", Height=" + Height +
                ", Weight=" + Weight +
                ", Education=" + Education +
                ", Education_name='" + Education_name + '\'' +
                ", NativePlace=" + NativePlace +
                ", NativePlace_name='" + NativePlace_name + '\'' +
                ", Income_year=" + Income_year +
                ", Income_year_name='" + Income_year_name + '\'' +
                ", Industry=" + Industry +
                ", Industry_name='" + Industry_name + '\'' +
                ", Nation=" + Nation +
                ", Nation_name='" + Nation_name + '\'' +
                ", Faith=" + Faith +
                ", Faith_name='" + Faith_name + '\'' +
                ", MaritalStatus=" + MaritalStatus +
                ", MaritalStatus_name='" + MaritalStatus_name + '\'' +
                ", MarriageTime=" + MarriageTime +
                ", MarriageTime_name='" + MarriageTime_name + '\'' +
                ", Constellation=" + Constellation +
                ", Constellation_name='" + Constellation_name + '\'' +
                ", Smoking=" + Smoking +
                ", Smoking_name='" + Smoking_name + '\'' +
                ", Drink=" + Drink +
                ", Drink_name='" + Drink_name + '\'' +
                ", Routine=" + Routine +
                ", Routine_name='" + Routine_name + '\'' +
                ", Keeppets=" + Keeppets +
                ", Keeppets_name='" + Keeppets_name + '\'' +
                ", Cook=" + Cook +
                ", Cook_name='" + Cook_name + '\'' +
                ", OnlyChild=" + OnlyChild +
                ", OnlyChild_name='" + OnlyChild_name + '\'' +
                ", HaveChildren=" + HaveChildren +
                ", HaveChildren_name='" + HaveChildren_name + '\'' +
                ", NakedWedding=" + NakedWedding +
                ", NakedWedding_name='" + NakedWedding_name + '\'' +
                ", DistanceLove=" + DistanceLove +
                ", DistanceLove_name='" + DistanceLove_name + '\'' +
                ", Target_Province=" + Target_Province +
                ", Target_Province_name='" + Target_Province_name + '\'' +
                ", Target_City=" + Target_City +
                ", Target_City_name='" + Target_City_name + '\'' +
                ", Target_Age=" + Target_Age +
                ", Target_Age_name='" + Target_Age_name + '\'' +
                ", Target_Education=" + Target_Education +
                ", Target_Education_name='" + Target_Education_name + '\'' +
                ", Target_Height=" + Target_Height +
                ", Target_Height_name='" + Target_Height_name + '\'' +
                ", Target_Weight=" + Target_Weight +
                ", Target_Weight_name='" + Target_Weight_name + '\'' +
                ", Target_Income_year=" + Target_Income_year +
                ", Target_Income_year_name='" + Target_Income_year_name + '\'' +
                ", Target_MaritalStatus=" + Target_MaritalStatus +
                ", Target_MaritalStatus_name='" + Target_MaritalStatus_name + '\'' +
                ", Target_MarriageTime=" + Target_MarriageTime +
                ", Target_MarriageTime_name='" + Target_MarriageTime_name + '\'' +
                ", Target_NativePlace=" + Target_NativePlace +
                ", Target_NativePlace_name='" + Target_NativePlace_name + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", authModel=" + authModel +
                ", attentiontime='" + attentiontime + '\'' +
                ", blackTime='" + blackTime + '\'' +
                ", loginTime='" + loginTime + '\'' +
                ", userStatus=" + userStatus +
                ", realNamePay=" + realNamePay +
                ", levelExpiredTime='" + levelExpiredTime + '\'' +
                ", levelExpiredTimestamp=" + levelExpiredTimestamp +
                ", visittime='" + visittime + '\'' +
                ", visittimeFormatString='" + visittimeFormatString + '\'' +
                ", visituid='" + visituid + '\'' +
                ", amount=" + amount +
                ", Isrenzheng=" + Isrenzheng +
                '}';
    }
}

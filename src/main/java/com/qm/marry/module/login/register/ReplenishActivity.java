/*
 * Drives a profile-completion screen: a list of nine rows, each a JSONObject holding a title, a
 * displayed value and a selectedId key, plus a tappable avatar header. Tapping a row dispatches on
 * selectedId to a gender, config, height, date, city or nickname chooser. Each chooser callback
 * stores a numeric code or string in a field, rewrites that row's value, then notifies the
 * adapter. The fields are what gets saved; the rows only display them. The commit button validates
 * the fields, posts a UserInfoModel, then opens the real-name step and starts the socket
 * connection.
 */
package com.qm.marry.module.login.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.application.QMProvinceLogic;
import com.qm.marry.module.application.QMProvinceModel;
import com.qm.marry.module.application.QMReview;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.util.LogUtil;
import com.qm.marry.module.chat.util.PictureFileUtil;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.qm.marry.module.function.location.BaseLocationActivity;
import com.qm.marry.module.function.location.QMLocation;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.person.infomation.activity.nickname.NickNameActivity;
import com.qm.marry.module.person.infomation.logic.QNOpertaion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
    完善资料页 */
public class ReplenishActivity extends BaseLocationActivity {

    private RecyclerView _recyclerView;
    private ReplenishAdapter _adapter;
    /**
     * Rows in fixed order: gender, birth, location, income, education, height, industry, marriage,
     * nickname. Click positions are used directly as indexes into this list, and reloadNickName
     * relies on the nickname row staying at index 8.
     */
    private List<JSONObject> _dataSource;
    private RelativeLayout _headerLayout;
    private SimpleDraweeView _headerImageV;
    private TextView _commitBtn;
    /**
     * Height choices as strings from 140 to 239, filled by configData. The height picker maps the
     * chosen index back through this same list, so labels and values cannot drift apart.
     */
    private List<String> _heightArr;
    private List<String> _weightArr;
    /**
     * _provinceArr and _cityNameArr are rebuilt on every manual location pick. For each province
     * index, _cityNameArr holds the city models of that province, so the picker's options1 and
     * options2 index these two lists in step.
     */
    private List<QMProvinceModel> _provinceArr;
    private List<QMProvinceModel> _cityArr;
    private List<String> _provinceNameArr;
    private List<List<QMProvinceModel>> _cityNameArr;

    /**
     * Province and city codes. 0 means not chosen, and saveUserInfo rejects a value at or below 0
     * in either one.
     */
    private int _workProvince;
    private int _workCity;

    /**
     * 1 for male, 2 for female, 0 until chosen. The gender picker derives it as the option index
     * plus one.
     */
    private int _gender;
    /**
     * Empty means unset for both strings. They are tested with TextUtils.isEmpty before they are
     * displayed or saved.
     */
    private String _nickName = "";
    private String _birthDay = "";
    /**
     * Config codes for income, education, industry and marriage, 0 until a picker sets them. Any
     * value at or below 0 blocks saving.
     */
    private int _income;
    private String _headerImageURL;
    /**
     * File name returned by a successful avatar upload. It is what gets sent as headimgurl, and
     * outside review state saving requires it.
     */
    private String _headerFileName;
    private int _education;
    /**
     * Height in centimetres. The row shows 0cm until a height is picked.
     */
    private int _height;
    private int _industry;
    private int _marry;
    /**
     * True when the current nickname came from the system generator. saveUserInfo then sends it as
     * nickname_sys instead of nickname.
     */
    private boolean _isSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replenish);

        _recyclerView = findViewById(R.id.replenish_list_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recyclerView.setLayoutManager(mLayoutManager);
        // 配置RecyclerView

        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_replenish_header, null);
        _headerLayout = headerView.findViewById(R.id.replenish_header);
        // Layout params take pixels, so the header is 380 px tall whatever the screen density.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 380);
        _headerLayout.setLayoutParams(lp);
        _headerLayout.setOnClickListener(new View.OnClickListener() {
            // 上传头像
            @Override
            public void onClick(View view) {
                showMediaCenter();
            }
        });

        _headerImageV = headerView.findViewById(R.id.replenish_header_imageV);
        _commitBtn = findViewById(R.id.replenish_choose_btn);
        _commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes straight to saveUserInfo, which checks every field before any
                // request is made.
                saveUserInfo();
            }
        });

        setTitle("完善资料");

        // configDatasource uses _headerImageV and _headerLayout, so these calls must stay after
        // the view lookups above. configData only fills the height and weight lists, which are
        // first read when a row is tapped.
        configDatasource();
        configData();
    }

    /**
     * Styles the avatar, builds the nine display rows from the current field values, then attaches
     * the adapter with the header and the click dispatch. Unset gender, birthday and nickname show
     * placeholders. Location starts from the codes QMShared last stored.
     */
    private void configDatasource() {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        // Circle rounding takes over from the 5f corner radius. The border uses the theme colour
        // at width 1.
        roundingParams.setRoundAsCircle(true);
        roundingParams.setBorder(this.getResources().getColor(R.color.theme_color), 1.0f);
        _headerImageV.getHierarchy().setRoundingParams(roundingParams);
        _headerImageV.setActualImageResource(R.drawable.icon_jiazai);

        _dataSource = new ArrayList<>();
        try {
            JSONObject genderRow = new JSONObject();
            JSONObject birthRow = new JSONObject();
            JSONObject locationRow = new JSONObject();
            JSONObject incomeRow = new JSONObject();
            JSONObject educationRow = new JSONObject();
            JSONObject heightRow = new JSONObject();
            JSONObject industryRow = new JSONObject();
            JSONObject marryRow = new JSONObject();
            JSONObject nickNameRow = new JSONObject();

            String genderStr = "请选择";
            // Field value 2 shows female, 1 shows male, and anything else shows the placeholder.
            if (_gender == 2) genderStr = "女";
            else if (_gender == 1) genderStr = "男";
            genderRow.put("title", "性别");
            genderRow.put("value", genderStr);
            genderRow.put("selectedId", "gender");
            _dataSource.add(genderRow);

            String birthDay = "请选择";
            if (!TextUtils.isEmpty(_birthDay)) birthDay = _birthDay;
            birthRow.put("title", "出生日期");
            birthRow.put("value", birthDay);
            birthRow.put("selectedId", "birth");
            _dataSource.add(birthRow);

            String workProvinceCodeStr = QMShared.getLocationProvinceCode();
            // An empty stored code becomes 0, so parseInt has a number to read, and a code of 0
            // skips the name lookup.
            if (TextUtils.isEmpty(workProvinceCodeStr)) workProvinceCodeStr = "0";
            _workProvince = Integer.parseInt(workProvinceCodeStr);
            String provinceName = "";
            if (_workProvince > 0) {
                QMProvinceModel provinceModel = QMProvinceLogic.getProvinceWithProvinceCode(_workProvince);
                provinceName = provinceModel.getProvinceName();
            }

            String workCityCodeStr = QMShared.getLocationCityCode();
            if (TextUtils.isEmpty(workCityCodeStr)) workCityCodeStr = "0";
            _workCity = Integer.parseInt(workCityCodeStr);
            String cityName = "";
            if (_workCity > 0) {
                QMProvinceModel cityModel = QMProvinceLogic.getCityWithCityeCode(_workCity);
                cityName = cityModel.getCityName();
            }
            // The two names are joined with a space. With no stored codes, the row value is a
            // single space.
            String provinceCityName = provinceName + " " + cityName;
            locationRow.put("title", "工作生活在");
            locationRow.put("value", provinceCityName);
            locationRow.put("selectedId", "province_city");
            _dataSource.add(locationRow);

            // Looks up the config entry for the current code, which is 0 when the screen opens,
            // and shows its title.
            QMConfigModel incomeModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_INCOME, _income);
            String incomeStr = incomeModel.getTitle();
            incomeRow.put("title", "年收入");
            incomeRow.put("value", incomeStr);
            incomeRow.put("selectedId", "income");
            _dataSource.add(incomeRow);


            QMConfigModel educationModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_EDUCATION, _education);
            String educationStr = educationModel.getTitle();
            educationRow.put("title", "学历");
            educationRow.put("value", educationStr);
            educationRow.put("selectedId", "education");
            _dataSource.add(educationRow);

            // Concatenates the raw number, so an unset height shows 0cm.
            String heightStr = _height + "cm";
            heightRow.put("title", "身高");
            heightRow.put("value", heightStr);
            heightRow.put("selectedId", "height");
            _dataSource.add(heightRow);


            QMConfigModel industryModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_INDUSTRY, _industry);
            String industryStr = industryModel.getTitle();
            industryRow.put("title", "职业");
            industryRow.put("value", industryStr);
            industryRow.put("selectedId", "industry");
            _dataSource.add(industryRow);

            QMConfigModel marryModel = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_MARRY_STATUS, _marry);
            String marryStr = marryModel.getTitle();
            marryRow.put("title", "婚姻状况");
            marryRow.put("value", marryStr);
            marryRow.put("selectedId", "marry");
            _dataSource.add(marryRow);

            String nickname = "请填写";
            if (!TextUtils.isEmpty(_nickName)) nickname = _nickName;
            nickNameRow.put("title", "昵称");
            nickNameRow.put("value", nickname);
            nickNameRow.put("selectedId", "nickName");
            _dataSource.add(nickNameRow);

            _adapter = new ReplenishAdapter(_dataSource);
            // The avatar layout becomes the adapter's header view. The row click callback's
            // position is then used as an index into _dataSource.
            _adapter.setHeaderView(_headerLayout);
            // No empty view is used, since the list is built with nine rows.
            _adapter.setUseEmpty(false);
            _adapter.setAnimationEnable(true);
            _adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    didselected(position);
                }
            });
            _recyclerView.setAdapter(_adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a row tap by the row's selectedId. For config-backed rows it builds the picker labels
     * from getConfigArrayWithParentKey, and the picker callback fetches that list again and
     * indexes it with the chosen position. The two calls must therefore return the same order.
     */
    private void didselected(int position) {
        String selectedId = _dataSource.get(position).optString("selectedId");
        if ("province_city".equals(selectedId)) {
            // The location row goes through the permission explanation first rather than straight
            // to a picker.
            showLocationAlert(position);
        } else if ("nickName".equals(selectedId)) {
            goNickName();
        } else if ("gender".equals(selectedId)) {
            List<String> genderArr = new ArrayList<>();
            // Order matters: index 0 becomes gender 1 (male) and index 1 becomes gender 2 (female)
            // in showStringPickerInView.
            genderArr.add("男");
            genderArr.add("女");
            this.showStringPickerInView(genderArr, position);
        } else if ("income".equals(selectedId)) {
            List<QMConfigModel> incomeArr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INCOME);
            List<String> incomeStrArr = new ArrayList<>();
            for (int i = 0; i < incomeArr.size(); ++i) {
                incomeStrArr.add(incomeArr.get(i).getTitle());
            }
            this.showStringPickerInView(incomeStrArr, position);
        } else if ("birth".equals(selectedId)) {
            showDatePickerInView(position);
        } else if ("education".equals(selectedId)) {
            List<QMConfigModel> educationArr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_EDUCATION);
            List<String> educationStrArr = new ArrayList<>();
            for (int i = 0; i < educationArr.size(); ++i) {
                educationStrArr.add(educationArr.get(i).getTitle());
            }
            this.showStringPickerInView(educationStrArr, position);
        } else if ("marry".equals(selectedId)) {
            List<QMConfigModel> marryArr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_MARRY_STATUS);
            List<String> marryStrArr = new ArrayList<>();
            for (int i = 0; i < marryArr.size(); ++i) {
                marryStrArr.add(marryArr.get(i).getTitle());
            }
            this.showStringPickerInView(marryStrArr, position);
        } else if ("height".equals(selectedId)) {
            // Uses the prebuilt list from configData, so choosing the first entry gives height
            // 140.
            showStringPickerInView(_heightArr, position);
        } else if ("industry".equals(selectedId)) {
            List<QMConfigModel> industryArr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INDUSTRY);
            List<String> industryStrArr = new ArrayList<>();
            for (int i = 0; i < industryArr.size(); ++i) {
                industryStrArr.add(industryArr.get(i).getTitle());
            }
            this.showStringPickerInView(industryStrArr, position);
        }
    }

    /**
     * Opens a year-month-day picker preset to 25 years before now. Picks are limited to between
     * 100 and 18 years ago, so only ages 18 to 100 can be chosen. For example, in year Y the
     * picker opens at Y-25 and allows Y-100 through Y-18.
     */
    private void showDatePickerInView(int position) {
        Date date = new Date();
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);
        selectedDate.add(Calendar.YEAR, -25);
        Date selectedD = selectedDate.getTime();
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.YEAR, -100);
        Date startD = startDate.getTime();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, -18);
        Date endD = endDate.getTime();

        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // Stored as a four-digit year, two-digit month and two-digit day joined by
                // hyphens. The same string is shown in the row and later sent as birth.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                _birthDay = format.format(date);
                try {
                    JSONObject jb = _dataSource.get(position);
                    jb.put("value", _birthDay);
                    // jb is the row object itself, so this puts back the same reference before the
                    // adapter redraws.
                    _dataSource.set(position, jb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                _adapter.notifyDataSetChanged();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setTitleColor(this.getResources().getColor(R.color.color_333333))
                .setSubmitColor(this.getResources().getColor(R.color.theme_color))
                .setCancelColor(this.getResources().getColor(R.color.theme_color))
                .setTitleBgColor(this.getResources().getColor(R.color.white))
                .setBgColor(this.getResources().getColor(R.color.white))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();
        pvTime.show();
    }

    /**
     * Shows a single-column picker over customObj. The callback reads the selectedId of the row at
     * position to decide which field the chosen index options1 updates. Labels must follow the
     * order the callback re-derives: config lists are fetched again and indexed, and heights come
     * from _heightArr.
     */
    private void showStringPickerInView(List<String> customObj, final int position) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String selectedId = _dataSource.get(position).optString("selectedId");
                JSONObject jb = _dataSource.get(position);

                try {
                    if ("gender".equals(selectedId)) {
                        // options1 0 gives 1 (male), and 1 gives 2 (female).
                        _gender = options1 + 1;
                        String genderStr = "男";
                        if (_gender != 1) genderStr = "女";
                        jb.put("value", genderStr);
                        // A system nickname for the chosen gender is fetched only while no
                        // nickname exists. A later gender change keeps the existing name.
                        if (TextUtils.isEmpty(_nickName)) getSystemNickname();
                    } else if ("income".equals(selectedId)) {
                        List<QMConfigModel> incomeArr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INCOME);
                        // The bound check covers a config list that differs in size from the
                        // labels shown. An out-of-range pick leaves both the field and the row
                        // unchanged.
                        if (options1 < incomeArr.size()) {
                            QMConfigModel incomeModel = incomeArr.get(options1);
                            _income = incomeModel.getCode();
                            jb.put("value", incomeModel.getTitle());
                        }
                    } else if ("education".equals(selectedId)) {
                        List<QMConfigModel> educationArr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_EDUCATION);
                        if (options1 < educationArr.size()) {
                            QMConfigModel educationModel = educationArr.get(options1);
                            _education = educationModel.getCode();
                            jb.put("value", educationModel.getTitle());
                        }
                    } else if ("marry".equals(selectedId)) {
                        List<QMConfigModel> marryArr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_MARRY_STATUS);
                        if (options1 < marryArr.size()) {
                            QMConfigModel marryModel = marryArr.get(options1);
                            _marry = marryModel.getCode();
                            jb.put("value", marryModel.getTitle());
                        }
                    } else if ("height".equals(selectedId)) {
                        String heightValue = _heightArr.get(options1);
                        // Entries are plain numbers: index 30 gives 170, and the row shows 170cm.
                        _height = Integer.parseInt(heightValue);
                        jb.put("value", heightValue + "cm");
                    } else if ("industry".equals(selectedId)) {
                        List<QMConfigModel> industryArr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INDUSTRY);
                        if (options1 < industryArr.size()) {
                            QMConfigModel industryModel = industryArr.get(options1);
                            _industry = industryModel.getCode();
                            jb.put("value", industryModel.getTitle());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rewrites the row at position and redraws every row, whichever branch ran above.
                _dataSource.set(position, jb);
                _adapter.notifyDataSetChanged();
            }
        })
                .build();
        pvOptions.setPicker(customObj);//一级选择器
        pvOptions.show();
    }

    /**
     * On a location tap before the alert_show flag is stored, explains the permission and then
     * fills the row from device location. Once the flag is true, taps open the manual
     * province-city picker instead.
     */
    private void showLocationAlert(final int position) {
        Boolean alertShow = Config.getBoolean("alert_show", false);
        if (!alertShow) {
            Const.showUserProfileAlert(this, "为了更好的给你推荐和服务，我们需要获取定位的权限，点击确定后开始获取权限，请选择允许。", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    saveLocation(position);
                    // The flag is set after saveLocation starts, so only this confirm path moves
                    // later taps to the manual picker.
                    Config.putBoolean("alert_show", true);
                }
            });
        } else {
            showCustomPickerInView(position);
        }
    }

    /**
     * Rebuilds the province names and per-province city lists from QMProvinceLogic on every call.
     * It then shows a two-level picker whose callback saves the chosen codes and writes "province
     * city" into the row.
     */
    private void showCustomPickerInView(final int position) {
        // 城市选择器
        _provinceArr = QMProvinceLogic.getProvinceModelArray();
        _provinceNameArr = new ArrayList<>();
        _cityNameArr = new ArrayList<>();

        for (QMProvinceModel model : _provinceArr) {
            _provinceNameArr.add(model.getProvinceName());
            _cityArr = QMProvinceLogic.getCityArrayWithProvinceCode(model.getProvinceCode());
            List<QMProvinceModel> cityNameList = new ArrayList<>();

            for (QMProvinceModel city : _cityArr) {

                cityNameList.add(city);
            }
            _cityNameArr.add(cityNameList);
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                QMProvinceModel provinceModel = _provinceArr.get(options1);
                // options2 indexes the city list of province options1, so both lists must be built
                // in the same province order, as the loop above does.
                QMProvinceModel cityModel = _cityNameArr.get(options1).get(options2);
                _workProvince = provinceModel.getProvinceCode();
                _workCity = cityModel.getCityCode();

                JSONObject jb = _dataSource.get(position);
                String workLocation = provinceModel.getProvinceName() + " " + cityModel.getCityName();
                try {
                    jb.put("value", workLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                _dataSource.set(position, jb);
                _adapter.notifyDataSetChanged();

            }
        }).build();

        pvOptions.setPicker(_provinceNameArr, _cityNameArr);//二级选择器
        pvOptions.show();
    }

    /**
     * Opens a single-image chooser. An empty result does nothing; otherwise only the first image
     * is uploaded.
     */
    private void showMediaCenter() {
        PictureFileUtil.openSinglePicture(this, new PictureFileUtil.Completed() {
            @Override
            public void completed(List<LocalMedia> selectedMediaList) {
                if (selectedMediaList.size() > 0) {
                    LocalMedia localMedia = selectedMediaList.get(0);
                    LogUtil.d("获取图片路径成功:" + localMedia.getPath());
                    uploadPortrait(localMedia);
                }
            }
        });
    }

    /**
     * Uploads the chosen image's real path as a header-image file. Only response code 200 records
     * the URL and file name and shows the image, so a failed upload leaves any earlier successful
     * avatar in place.
     */
    private void uploadPortrait(LocalMedia media) {

        final Activity activity = this;
        String filePath = media.getRealPath();
        // Without a real path there is nothing to upload, so the user is asked to choose again.
        if (TextUtils.isEmpty(filePath)) {
            Const.showAlert(this, "头像路径不正确，请重新选择");
            return;
        }
        File file = new File(filePath);
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file, QNOpertaion.QN_UPLOAD_FILE_TYPE_HEADER_IMAGE, null, new QNOpertaion.Completed() {
            @Override
            public void completed(String fileURL, long fileSize, String fileName, int code) {
                if (code == 200) {
                    _headerImageURL = fileURL;
                    _headerFileName = fileName;
                    _headerImageV.setImageURI(fileURL);
                } else Const.showAlert(activity, "上传失败");
            }
        });
    }

    /**
     * Builds and posts the profile. Outside review state an uploaded avatar is required first.
     * Fields are then checked in a fixed order, and the first missing one shows its prompt and
     * stops. For example, gender set but birthday empty shows the birthday prompt and sends
     * nothing.
     */
    private void saveUserInfo() {
        UserInfoModel model = new UserInfoModel();
        model.setUserId(QMShared.currentUserId());

        // In review state the avatar check is skipped, so headimgurl may be sent while
        // _headerFileName is still unset.
        if (QMReview.getReviewState() == QMConfig.Review_State_InReview || !TextUtils.isEmpty(_headerFileName)) {

            if (TextUtils.isEmpty(_nickName)) {
                Const.showAlert(this, "请输入昵称");
                return;
            }
            if (_gender <= 0) {
                Const.showAlert(this, "请选择性别");
                return;
            }
            if (TextUtils.isEmpty(_birthDay)) {
                Const.showAlert(this, "请选择出生日期");
                return;
            }
            // Both codes must be positive, whether they came from stored location, device location
            // or the manual picker.
            if (_workProvince <= 0 || _workCity <= 0) {
                Const.showAlert(this, "请选择工作地");
                return;
            }
            if (_income <= 0) {
                Const.showAlert(this, "请选择年收入");
                return;
            }
            if (_education <= 0) {
                Const.showAlert(this, "请选择学历");
                return;
            }
            if (_height <= 0) {
                Const.showAlert(this, "请选择身高");
                return;
            }
            if (_industry <= 0) {
                Const.showAlert(this, "请选择职业");
                return;
            }
            if (_marry <= 0) {
                Const.showAlert(this, "请选择婚姻状况");
                return;
            }
            String phone = QMShared.getPhone();
            model.setGender(_gender);
            // A system-generated nickname is sent as nickname_sys and a user-typed one as
            // nickname. Only one of the two is set on the model.
            if (_isSystem) model.setNickname_sys(_nickName);
            else model.setNickname(_nickName);
            model.setBirth(_birthDay);
            model.setProvince(_workProvince);
            model.setCity(_workCity);
            model.setIncome_year(_income);
            model.setHeadimgurl(_headerFileName);
            model.setPhone(phone);
            model.setEducation(_education);
            model.setHeight(_height);
            model.setIndustry(_industry);
            model.setMaritalStatus(_marry);

            final Activity activity = this;
            final UserInfoModel userInfo = model;
            // The progress dialog is dismissed first in the callback, whatever the outcome.
            final SweetAlertDialog dialog = Const.showProgress(this);
            UserLogic.saveUserInfo(userInfo, new UserLogic.SaveUserReplenishCallBack() {
                @Override
                public void completed(UserInfoModel user, int errCode, String error) {
                    dialog.dismissWithAnimation();
                    // On success the gender is cached locally, the next screen opens and this
                    // activity finishes, then the socket connection starts.
                    if (errCode == Const.HTTP_Response_Code_Success) {
                        QMShared.saveGender(_gender);
                        goNext(userInfo);
                        connectIM();
                    } else if (errCode == Const.HTTP_Response_Code_Illegal_Error) {
                        if (TextUtils.isEmpty(error)) Const.showAlert(activity, "-1-非法操作");
                    } else if (errCode == Const.HTTP_Response_Code_Unknow_Error) {
                        if (TextUtils.isEmpty(error)) Const.showAlert(activity, "0-未知错误");
                    } else if (errCode == Const.HTTP_Response_Code_Psw_Invalid) {
                        if (TextUtils.isEmpty(error))
                            Const.showAlert(activity, "1001-密码错误或用户不存在");
                    } else if (errCode == Const.HTTP_Response_Code_UserDetail_Not_Exist) {
                        if (TextUtils.isEmpty(error))
                            Const.showAlert(activity, "1002-密码错误或用户不存在");
                    } else if (errCode == Const.HTTP_Response_Code_Banned) {
                        if (TextUtils.isEmpty(error)) Const.showAlert(activity, "1003-账户已封禁");
                    } else if (errCode == Const.HTTP_Response_Code_Lier) {
                        if (TextUtils.isEmpty(error)) Const.showAlert(activity, "1004-账户异常");
                    } else if (TextUtils.isEmpty(error)) Const.showAlert(activity, "保存失败，稍后重试");
                }
            });

        } else {
            Const.showAlert(this, "请上传头像");
        }
    }

    /**
     * Opens the nickname editor with the current name, the random-name button enabled and the
     * gender. onActivityResult matches its result by request code 200.
     */
    private void goNickName() {
        Intent intent = new Intent(this, NickNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("nickName", _nickName);
        bundle.putBoolean("showRandomBtn", true);
        bundle.putInt("gender", _gender);
        intent.putExtras(bundle);
        startActivityForResult(intent, 200);
    }

    private void goNext(UserInfoModel user) {

        // Passes the locally built model, not the user returned by the server, to the real-name
        // step. It then finishes so that back does not return to this form.
        Intent intent = new Intent(this, AuthRealNameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", user);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && 200 == requestCode) {
            String nickname = data.getStringExtra("nickName");
            if (_nickName.equals(nickname)) return;
            _nickName = nickname;
            _isSystem = data.getBooleanExtra("isSystem", false);
            reloadNickName();
        }
    }

    /**
     * Writes _nickName into index 8, the nickname row as configDatasource builds it. Reordering
     * the rows there means updating this index.
     */
    private void reloadNickName() {
        JSONObject jb = _dataSource.get(8);
        try {
            jb.put("value", _nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _dataSource.set(8, jb);
        _adapter.notifyDataSetChanged();
    }

    private void configData() {

        // 身高array
        _heightArr = new ArrayList<>();
        // Heights 140 to 239 inclusive, 100 entries. Weights below run from 40 to 199.
        for (int i = 140; i < 240; i++) {
            String height = i + "";
            _heightArr.add(height);
        }
        // 体重array
        _weightArr = new ArrayList<>();
        for (int i = 40; i < 200; i++) {
            String weight = i + "";
            _weightArr.add(weight);
        }
    }

    /**
     * Starts a location request. When it completes, reads the province and city codes from
     * QMShared whether or not isSuccess is true, parses them as configDatasource does, and writes
     * "province city" into the row at position.
     */
    private void saveLocation(final int position) {
        QMLocation qmLocation = QMLocation.configLocation(this);
        qmLocation.setmLocationCallBack(new QMLocation.ILocation() {
            @Override
            public void completed(boolean isSuccess) {
                // runOnUiThread makes the field, row and adapter updates run on the main thread,
                // whatever thread calls completed.
                ReplenishActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String workProvinceCodeStr = QMShared.getLocationProvinceCode();
                        if (TextUtils.isEmpty(workProvinceCodeStr)) workProvinceCodeStr = "0";
                        _workProvince = Integer.parseInt(workProvinceCodeStr);
                        String provinceName = "";
                        if (_workProvince > 0) {
                            QMProvinceModel provinceModel = QMProvinceLogic.getProvinceWithProvinceCode(_workProvince);
                            provinceName = provinceModel.getProvinceName();
                        }

                        String workCityCodeStr = QMShared.getLocationCityCode();
                        if (TextUtils.isEmpty(workCityCodeStr)) workCityCodeStr = "0";
                        _workCity = Integer.parseInt(workCityCodeStr);
                        String cityName = "";
                        if (_workCity > 0) {
                            QMProvinceModel cityModel = QMProvinceLogic.getCityWithCityeCode(_workCity);
                            cityName = cityModel.getCityName();
                        }

                        JSONObject jb = _dataSource.get(position);
                        String workLocation = provinceName + " " + cityName;
                        try {
                            jb.put("value", workLocation);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        _dataSource.set(position, jb);
                        _adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Asks for a generated nickname for the current gender. An empty answer is ignored; otherwise
     * it replaces the name and marks it as system-generated.
     */
    private void getSystemNickname() {
        UserLogic.getSystemNickName(_gender, new UserLogic.IGetSystemNickNameCallBack() {

            @Override
            public void completed(String nickName) {
                if (TextUtils.isEmpty(nickName)) return;
                _nickName = nickName;
                _isSystem = true;
                reloadNickName();
            }
        });
    }

    /**
     * Reached only from the success branch of saveUserInfo, after the profile has been saved.
     */
    private void connectIM() {
        QMSocket.ClientConnectServer();
    }
}

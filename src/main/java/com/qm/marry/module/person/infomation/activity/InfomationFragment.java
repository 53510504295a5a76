/*
 * Shows a user's profile as an editable list of rows and sends each edit to the server. The
 * profile model arrives in the host activity's intent and is flattened into the JSONObject rows in
 * _dataSource, which the adapter draws. Adapter position 0 is the portrait. Taps lead to a photo
 * upload, a one- or two-level picker, or another activity. Every route updates _userInfo and the
 * row text, then calls saveUserProfile, which sends only the fields that differ from the _last*
 * snapshot and then refreshes that snapshot. Row indices are hard-coded in several methods, so the
 * row order set in configDatasource is shared state.
 */
package com.qm.marry.module.person.infomation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.application.QMProvinceLogic;
import com.qm.marry.module.application.QMProvinceModel;
import com.qm.marry.module.chat.util.LogUtil;
import com.qm.marry.module.chat.util.PictureFileUtil;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.infomation.activity.choose.ChooseActivity;
import com.qm.marry.module.person.infomation.activity.contact.QMContactActivity;
import com.qm.marry.module.person.infomation.activity.monologue.MonologueActivity;
import com.qm.marry.module.person.infomation.activity.more.MoreActivity;
import com.qm.marry.module.person.infomation.activity.nickname.NickNameActivity;
import com.qm.marry.module.person.infomation.logic.QNOpertaion;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.qm.marry.module.person.SpaceItemDecoration;

/**
 *     用户详情
 * A fragment representing a list of Items.
 */
public class InfomationFragment extends Fragment {


    /**
     * Rows of the list, each a JSONObject with "title", "value" and "selectedId" keys.
     * configDatasource builds them in a fixed order: nickname 0, gender 1, birth 2, income 3,
     * region 4, marital status 5, marriage time 6, introduction 7, height 8, weight 9, education
     * 10, industry 11, WeChat/QQ 12, target 13, more 14. Other methods write into rows by these
     * literal indices, so inserting or reordering a row means updating those indices as well.
     */
    private List<JSONObject> _dataSource;

    /**
     * Picker choices as decimal strings, filled by configData. Picker option k maps to height 140
     * + k and to weight 40 + k.
     */
    private List<String> _heightArr;
    private List<String> _weightArr;
    /**
     * The profile being edited. The target, contact and more screens replace it with a whole new
     * instance, so any other reference to an earlier instance goes stale.
     */
    private UserInfoModel _userInfo;

    /**
     * Rebuilt each time the region picker opens. _cityNameArr.get(i) holds the cities of
     * _provinceArr.get(i), and the selection callback relies on that pairing to turn two option
     * indices into a province and a city.
     */
    private List<QMProvinceModel> _provinceArr;
    private List<QMProvinceModel> _cityArr;
    private List<String> _provinceNameArr;
    private List<List<QMProvinceModel>> _cityNameArr;

    /**
     * Set only after a portrait upload returns status 200.
     */
    private File _localImage;
    /**
     * Profile completion ratio copied from the model. The "more" row shows it multiplied by 100.
     */
    private float _percent;
    private String _birthDay;

    //保存上一次服务端返回的值
    private int _lastHeight;
    /**
     * With the fields below, this forms the snapshot that saveUserProfile compares against field
     * by field. configLastCode refreshes every one of them from _userInfo, so a new profile field
     * needs a snapshot field here plus matching lines in both methods.
     */
    private int _lastWeight;
    private String _lastNickName;
    private String _lastBirth;
    private int _lastIncomeCode;
    private int _lastProvinceCode;
    private int _lastCityCode;
    private int _lastMarryCode;
    private int _lastMarryTimeCode;
    private String _lastIntroduce;
    private String _lastQQ;
    private String _lastWeixin;
    // 教育
    private int _lastEducation;
    // 行业
    private int _lastIndustry;
    // 民族
    private int _lastNation;
    // 信仰
    private int _lastFaith;
    // 星座
    private int _lastConstellation;

    /**
     * Lifestyle and family flags. Unlike the code fields above, saveUserProfile treats 0 as a real
     * answer for these and sends any changed value that is 0 or more.
     */
    private int _lastSmoking;
    private int _lastDrink;
    private int _lastRoutine;
    private int _lastKeeppets;
    private int _lastCook;

    private int _lastOnlyChild;
    private int _lastHaveChildren;
    private int _lastNakedWedding;
    private int _lastDistanceLove;

    /**
     * Partner-preference codes. saveUserProfile sends one only when it is above 0 and differs from
     * its snapshot.
     */
    private int _lastTarget_Province;
    private int _lastTarget_City;
    private int _lastTarget_Age;
    private int _lastTarget_Education;
    private int _lastTarget_Height;
    private int _lastTarget_Weight;
    private int _lastTarget_Income_year;
    private int _lastTarget_MaritalStatus;
    private int _lastTarget_MarriageTime;
    private int _lastTarget_NativePlace;
    private boolean _needReload;

    private RecyclerView _recyclerView;
    /**
     * Created in onCreateView over the same _dataSource list, so a write into a row's JSONObject
     * appears on screen only after a notify call.
     */
    private InfomationAdapter _adapter;

    // 文件名
    private String _headerFileName;

    /**
     * Reads the "userInfo" serializable from the host activity's intent extras. A missing bundle
     * falls back to an empty Bundle and a missing value to a new UserInfoModel, so _userInfo is
     * never null after this call.
     */
    void configUserInfo() {
        Bundle b = getActivity().getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        UserInfoModel u = (UserInfoModel) b.getSerializable("userInfo");
        if (u == null) {
            u = new UserInfoModel();
        }
        _userInfo = u;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InfomationFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters. configUserInfo runs first because the next three calls read _userInfo.
        // configLastCode runs before configDatasource, so the snapshot holds the model's original
        // weixin and qq before configDatasource turns empty ones into "". If the model held null
        // there, the first save sees "" as a change and sends it.
        configUserInfo();
        resetPercent();

        configLastCode();
        configData();
        // Runs after resetPercent because the "more" row is built from _percent.
        configDatasource();

    }


    /**
     * Inflates the list and attaches an adapter over _dataSource and _userInfo. Everything the
     * fragment needs must already exist from onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_infomation_item_list, container, false);
        // Set the adapter
        Context context = view.getContext();
        _recyclerView = view.findViewById(R.id.list);
        _recyclerView.setLayoutManager(new LinearLayoutManager(context));


        /**
         * 监听
         */
        _adapter = new InfomationAdapter(_dataSource, _userInfo);
        // Position 0 is the portrait and opens the photo picker; any other position goes to
        // didselected. The picker branches there treat position minus one as the _dataSource
        // index.
        _adapter.setOnItemClickLitener(new InfomationAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, JSONObject item) {
                if (position == 0) {
                    // 相册
                    showMediaCenter();
                } else {
                    didselected(position, item);
                }
            }
        });
        _recyclerView.setAdapter(_adapter);

        setRecyclelerView();
        return view;
    }

    // 所有的图片,选择图片
    private void showMediaCenter() {
        // Opens a single-image picker. Only the first selected item is used, and an empty result
        // does nothing.
        PictureFileUtil.openSinglePicture(getActivity(), new PictureFileUtil.Completed() {
            @Override
            public void completed(List<LocalMedia> medias) {
                if (medias.size() > 0) {
                    // 图片选择结果回调
                    LocalMedia media = medias.get(0);
                    LogUtil.d("获取图片路径成功:" + media.getPath());
                    uploadPortrait(media);

                }
            }
        });

    }

    /**
     * Uploads the file at the media's real path through QNOpertaion with the header-image type and
     * ignores progress. Only status 200 counts as success. The returned URL goes into the model
     * and the returned file name into _headerFileName, which saveUserProfile sends as
     * "headimgurl". Nothing here clears _headerFileName, so every later save resends it.
     */
    private void uploadPortrait(LocalMedia media) {
        /// 获取文件路径
        String filepath = media.getRealPath();
        final File file = new File(filepath);
        //@mark : 上传文件
        QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file, QNOpertaion.QN_UPLOAD_FILE_TYPE_HEADER_IMAGE,
                new QNOpertaion.UploadProgressBlock() {
                    @Override
                    public void progress(double percent) {
                    }
                }, new QNOpertaion.Completed() {

                    @Override
                    public void completed(String url, long size, String filename, int statusCode) {
                        if (statusCode == 200) {
                            _headerFileName = filename;
                            //@mark : 本地下载地址(保存入库一个七牛上传地址)
                            _userInfo.setHeadimgurl(url);
                            // The flag is set to 2 before saving, so the model written to
                            // UserInfoCache after a successful save carries it.
                            _userInfo.setHeadimgurl_ok(2);
                            saveUserProfile();
                            _localImage = file;
                            // Only adapter position 0, the portrait, is redrawn.
                            _adapter.notifyItemChanged(0);
                        } else {
                            // Any status other than 200 shows an alert reading "upload failed" and
                            // leaves the model unchanged.
                            Const.showAlert(getContext(), "上传失败");
                        }
                    }
                });
    }

    /**
     * Dispatches a tap by the row's "selectedId" rather than by position. Free-text fields open an
     * editor activity, code fields open a one-column picker of config titles, and the region row
     * opens the two-level picker. Gender and birth are matched but do nothing, so those rows are
     * read-only here.
     */
    private void didselected(int i, JSONObject obj) {

        String selectedId = obj.optString("selectedId");
        if ("nickName".equals(selectedId)) {
            goNickName();
        }
        //　性别不能修改，身份证一经认证不能修改的

        //　生日
        else if ("gender".equals(selectedId) || "birth".equals(selectedId)) {

        }
        //　收入
        else if ("income".equals(selectedId)) {

            // Titles are listed in the order QMConfigCache returns them. The picker callback
            // fetches the same list again and indexes it with the chosen option, so both reads
            // must return the same order.
            List<QMConfigModel> c = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INCOME);
            List<String> arr = new ArrayList<>();
            for (int j = 0; j < c.size(); j++) {
                arr.add(c.get(j).getTitle());
            }

            // Passes i, the adapter position. The picker callback subtracts one from it to reach
            // the row.
            showStringPickerInView(arr, i);

        }
        //　所在地区
        else if ("province_city".equals(selectedId)) {
            showCustomPickerInView(i);
        } else if ("marry_status".equals(selectedId)) {


            // Same pattern as income, with the marital-status config entries.
            List<QMConfigModel> c = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_MARRY_STATUS);
            List<String> arr = new ArrayList<>();
            for (int j = 0; j < c.size(); j++) {
                arr.add(c.get(j).getTitle());
            }

            showStringPickerInView(arr, i);

        } else if ("marry_time".equals(selectedId)) {

            // Same pattern, with the marriage-time config entries.
            List<QMConfigModel> c = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_MARRIAGE_TIME);
            List<String> arr = new ArrayList<>();
            for (int j = 0; j < c.size(); j++) {
                arr.add(c.get(j).getTitle());
            }

            showStringPickerInView(arr, i);

        } else if ("introduce".equals(selectedId)) {

            goIntroduce();

        } else if ("more".equals(selectedId)) {

            goMore();

        } else if ("qq_weixin".equals(selectedId)) {

            goContact();

        } else if ("target".equals(selectedId)) {

            goTarget();

        } else if ("height".equals(selectedId)) {

            // Height and weight use the fixed string lists from configData instead of config
            // entries.
            showStringPickerInView(_heightArr, i);

        } else if ("weight".equals(selectedId)) {
            showStringPickerInView(_weightArr, i);
        } else if ("education".equals(selectedId)) {

            // Education titles. The callback maps the choice back through the same education list.
            List<QMConfigModel> c = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_EDUCATION);
            List<String> arr = new ArrayList<>();
            for (int j = 0; j < c.size(); j++) {
                arr.add(c.get(j).getTitle());
            }

            showStringPickerInView(arr, i);

        } else if ("Industry".equals(selectedId)) {

            // The selectedId "Industry" is capitalised, matching the row built in
            // configDatasource.
            List<QMConfigModel> c = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INDUSTRY);
            List<String> arr = new ArrayList<>();
            for (int j = 0; j < c.size(); j++) {
                arr.add(c.get(j).getTitle());
            }

            showStringPickerInView(arr, i);

        }
    }

    /**
     * Shows a one-column picker over list. On selection it decides which field to set from the
     * tapped position, not from the list passed in. For the income row at index 3 (position 4),
     * choosing option 2 stores the code of the third income config entry in the model and writes
     * that entry's title into row 3. After any branch, the list is redrawn and saveUserProfile
     * sends the change.
     */
    private void showStringPickerInView(final List list, final int position) {

        final OptionsPickerView pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {

                // Subtracting one skips the portrait at position 0, so real_position is an index
                // into _dataSource.
                int real_position = position - 1;
                // Rows 0 to 2 need nothing here: the nickname uses its own screen, and gender and
                // birth never open a picker.
                if (real_position == 0 || real_position == 1 || real_position == 2) {
                    //生日
                } else if (real_position == 3) {
                    //收入
                    QMConfigModel cid = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INCOME).get(options1);

                    // Stores the config code, not the title; the title goes only into the row's
                    // text.
                    _userInfo.setIncome_year(cid.getCode());

                    JSONObject o = _dataSource.get(real_position);
                    try {
                        o.put("value", cid.getTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (real_position == 4) {
                    QMConfigModel cid = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INCOME).get(options1);
                    _userInfo.setIncome_year(cid.getCode());

                    JSONObject o = _dataSource.get(real_position);
                    try {
                        o.put("value", cid.getTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (real_position == 5) {

                    QMConfigModel cid = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_MARRY_STATUS).get(options1);
                    // Marital status is stored by code and shown by title, like income.
                    _userInfo.setMaritalStatus(cid.getCode());
                    JSONObject o = _dataSource.get(real_position);
                    try {
                        o.put("value", cid.getTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (real_position == 6) {
                    // 结婚时间
                    QMConfigModel cid = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_MARRIAGE_TIME).get(options1);
                    // Marriage time is stored by code and shown by title.
                    _userInfo.setMarriageTime(cid.getCode());
                    JSONObject o = _dataSource.get(real_position);
                    try {
                        o.put("value", cid.getTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (real_position == 8) {
                    //身高
                    String v = _heightArr.get(options1);

                    // Example: option 5 is "145", stored as 145 and shown as "145cm". parseInt
                    // gets only the plain integers that configData produced.
                    _userInfo.setHeight(Integer.parseInt(v));
                    JSONObject o = _dataSource.get(real_position);
                    try {
                        o.put("value", v + "cm");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (real_position == 9) {
                    //体重
                    String v = _weightArr.get(options1);
                    // Example: option 0 is "40", stored as 40 and shown as "40kg".
                    _userInfo.setWeight(Integer.parseInt(v));
                    JSONObject o = _dataSource.get(real_position);

                    try {
                        o.put("value", v + "kg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (real_position == 10) {
                    // 教育
                    QMConfigModel cid = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_EDUCATION).get(options1);
                    // Stores the education code and shows its title in row 10.
                    _userInfo.setEducation(cid.getCode());

                    JSONObject o = _dataSource.get(real_position);

                    try {
                        o.put("value", cid.getTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (real_position == 11) {
                    // 行业
                    QMConfigModel cid = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INDUSTRY).get(options1);
                    // Stores the industry code and shows its title in row 11.
                    _userInfo.setIndustry(cid.getCode());

                    JSONObject o = _dataSource.get(real_position);

                    try {
                        o.put("value", cid.getTitle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                // The redraw comes before the save request, so the new text shows whatever the
                // server later answers.
                _adapter.notifyDataSetChanged();
                saveUserProfile();

            }
        }).build();

        pvOptions.setPicker(list);
        pvOptions.show();

    }

    // 区域选择
    private void showCustomPickerInView(final int position) {

        // Rebuilds the province names and each province's city list from QMProvinceLogic every
        // time the picker opens. _cityArr is reassigned on every loop pass, so afterwards it holds
        // only the last province's cities. The per-province copies in _cityNameArr are what the
        // picker and its callback use.
        _provinceArr = QMProvinceLogic.getProvinceModelArray();
        _provinceNameArr = new ArrayList<>();
        _cityNameArr = new ArrayList<>();
        for (QMProvinceModel p : _provinceArr) {
            // 加入省市
            _provinceNameArr.add(p.getProvinceName());

            ////////加入城市
            int code = p.getProvinceCode();
            _cityArr = QMProvinceLogic.getCityArrayWithProvinceCode(code);

            // Copying gives each province its own list object inside _cityNameArr.
            List<QMProvinceModel> arr2 = new ArrayList<>();
            for (QMProvinceModel c : _cityArr) {
                arr2.add(c);
            }

            _cityNameArr.add(arr2);
        }

        // 选择省份
        final OptionsPickerView pickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {

                // option1 indexes the province and option2 the city within that province's list.
                // The pair is valid only because _cityNameArr was built in _provinceArr's order.
                QMProvinceModel p = _provinceArr.get(option1);
                QMProvinceModel c = _cityNameArr.get(option1).get(option2);

                _userInfo.setProvince(p.getProvinceCode());
                _userInfo.setCity(c.getCityCode());

                // Row 4 is the region row. This index is literal and does not go through position.
                // The row is redrawn only by the adapter refresh in saveUserProfile's success
                // callback.
                JSONObject data = _dataSource.get(4);
                // The row shows the province name and city name joined by one space.
                String value = p.getProvinceName() + " " + c.getCityName();
                try {
                    data.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveUserProfile();

            }
        }).build();
        // The second-level data is the list of city model objects for each province.
        pickerView.setPicker(_provinceNameArr, _cityNameArr);
        pickerView.show();

    }

    private void goNickName() {

        // Passes the current nickname under "nickName" with request code 200. onActivityResult
        // reads the new name back under the same key.
        Intent i = new Intent(getContext(), NickNameActivity.class);
        Bundle b = new Bundle();
        b.putString("nickName", _userInfo.getNickname());
        i.putExtras(b);
        startActivityForResult(i, 200);
    }

    private void goIntroduce() {

        // Request code 201. The edited text comes back in the "result" extra.
        Intent i = new Intent(getContext(), MonologueActivity.class);
        Bundle b = new Bundle();
        b.putString("introduce", _userInfo.getIntroduce());
        i.putExtras(b);
        startActivityForResult(i, 201);
    }

    private void goTarget() {

        // Sends the whole model under "userInfo" with request code 202. It also registers a static
        // completion callback on ChooseActivity. Either route replaces _userInfo and calls
        // saveUserProfile, whose diff against the snapshot keeps a repeated call from resending
        // fields already saved.
        Intent i = new Intent(getContext(), ChooseActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("userInfo", _userInfo);
        i.putExtras(b);
        startActivityForResult(i, 202);
        ChooseActivity.SetSavedInfoCompleted(new ChooseActivity.SavedInfoCompleted() {
            @Override
            public void completed(UserInfoModel info) {
                _userInfo = info;
                saveUserProfile();
            }
        });
    }

    private void goContact() {
        // Request code 203. Only the activity-result path is used for contacts.
        Intent i = new Intent(getContext(), QMContactActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("userInfo", _userInfo);
        i.putExtras(b);
        startActivityForResult(i, 203);
    }

    //更多的信息
    private void goMore() {
        // Works like goTarget with MoreActivity and request code 204, also registering both a
        // result path and a static callback.
        Intent intent = new Intent(getContext(), MoreActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("userInfo", _userInfo);
        intent.putExtras(b);
        startActivityForResult(intent, 204);
        MoreActivity.SetSavedInfoCompleted(new MoreActivity.SavedInfoCompleted() {
            @Override
            public void completed(UserInfoModel info) {
                _userInfo = info;
                saveUserProfile();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled screen leaves the model and rows untouched.
        // Codes 200 to 204 match the go* methods. For 200 and 201, an unchanged string returns
        // early without saving. Codes 202 to 204 replace _userInfo with the "result" extra, or
        // with a new UserInfoModel if it is missing, and then save.
        if (Activity.RESULT_OK == resultCode) {
            if (200 == requestCode) {

                String v = data.getStringExtra("nickName");
                // An unchanged nickname returns before the model or the row is touched.
                if (_userInfo.getNickname().equals(v)) {
                    return;
                }
                _userInfo.setNickname(v);

                // Row 0 holds the nickname. The set call puts the same object back in place.
                JSONObject o = _dataSource.get(0);
                try {
                    o.put("value", _userInfo.getNickname());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                _dataSource.set(0, o);
                saveUserProfile();

            } else if (201 == requestCode) {

                String v = data.getStringExtra("result");
                if (_userInfo.getIntroduce().equals(v)) {
                    return;
                }
                _userInfo.setIntroduce(v);

                // Row 7 is the introduction row.
                JSONObject o = _dataSource.get(7);
                try {
                    o.put("value", _userInfo.getIntroduce());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveUserProfile();

            } else if (202 == requestCode) {

                // A missing bundle is replaced by an empty one so the lookup below cannot fail on
                // null.
                Bundle b = data.getExtras();
                if (b == null) {
                    b = new Bundle();
                }
                UserInfoModel u = (UserInfoModel) b.getSerializable("result");
                if (u == null) {
                    u = new UserInfoModel();
                }
                _userInfo = u;

                saveUserProfile();

            } else if (203 == requestCode) {
                // Handled like 202, except that row 12 is also rewritten from the new model.
                Bundle b = data.getExtras();
                if (b == null) {
                    b = new Bundle();
                }
                UserInfoModel u = (UserInfoModel) b.getSerializable("result");
                if (u == null) {
                    u = new UserInfoModel();
                }
                _userInfo = u;

                // 从新刷新到数据上（微信和QQ一行）
                try {
                    // Row 12 shows WeChat and QQ joined with no separator, so "ab" and "12" become
                    // "ab12". Any exception here is dropped so the save below still runs.
                    JSONObject o = _dataSource.get(12);
                    String value = _userInfo.getWeixin() + _userInfo.getQq();
                    o.put("value", value);
                    _dataSource.set(12, o);
                } catch (Exception ex) {
                }

                saveUserProfile();
            } else if (204 == requestCode) {
                //更多信息
                Bundle b = data.getExtras();
                if (b == null) {
                    b = new Bundle();
                }
                UserInfoModel u = (UserInfoModel) b.getSerializable("result");
                if (u == null) {
                    u = new UserInfoModel();
                }
                _userInfo = u;

                saveUserProfile();

            }
        }
    }

    /**
     * Sends only fields that differ from the _last* snapshot. Text fields must be non-empty and
     * code fields above 0; the lifestyle and family flags must be 0 or more. weixin and qq become
     * "" when empty, so clearing them is sent. The uid is always added, and the stored portrait
     * file name is added whenever set. Any exception while building or sending is printed and
     * swallowed.
     */
    private void saveUserProfile() {

        Map<String, Object> map = new HashMap<>();
        try {
            //昵称
            String nickName = _userInfo.getNickname();
            // Example: nickname "A" against snapshot "A" is skipped, while "B" is sent. The map
            // keys use the server's mixed casing, so copy them exactly.
            if (!TextUtils.isEmpty(nickName) && !nickName.equals(_lastNickName)) {
                map.put("nickname", nickName);
            }
            //生日
            String birthday = _userInfo.getBirth();
            if (!TextUtils.isEmpty(birthday) && !birthday.equals(_lastBirth)) {
                map.put("Birth", birthday);
            }
            //自我简介
            String intro = _userInfo.getIntroduce();
            if (!TextUtils.isEmpty(intro) && !intro.equals(_lastIntroduce)) {
                map.put("Introduce", intro);
            }
            //身高
            int height = _userInfo.getHeight();
            // Height and weight follow the code-field rule: a value of 0 or below is never sent.
            if (height > 0 && height != _lastHeight) {
                map.put("Height", height);
            }
            //体重
            int weight = _userInfo.getWeight();
            if (weight > 0 && weight != _lastWeight) {
                map.put("Weight", weight);
            }

            //微信
            String weixin = _userInfo.getWeixin();
            // Unlike the other text fields, emptiness does not skip this field. null or "" becomes
            // "" and is sent whenever the snapshot differs, which lets the user clear the contact.
            if (TextUtils.isEmpty(weixin)) {
                weixin = "";
            }
            if (!weixin.equals(_lastWeixin)) {
                map.put("weixin", weixin);
            }
            // QQ
            String qq = _userInfo.getQq();
            if (TextUtils.isEmpty(qq)) {
                qq = "";
            }
            if (!qq.equals(_lastQQ)) {
                map.put("qq", qq);
            }

            //教育水平
            int education = _userInfo.getEducation();
            if (education > 0 && education != _lastEducation) {
                map.put("Education", education);
            }

            //城市
            int city = _userInfo.getCity();
            // City and province are checked separately, so choosing another city in the same
            // province sends only "City".
            if (city > 0 && city != _lastCityCode) {
                map.put("City", city);
            }

            //省
            int province = _userInfo.getProvince();
            if (province > 0 && province != _lastProvinceCode) {
                map.put("province", province);
            }
            //收入
            int income = _userInfo.getIncome_year();
            if (income > 0 && income != _lastIncomeCode) {
                map.put("Income_year", income);
            }
            //行业
            int industry = _userInfo.getIndustry();
            if (industry > 0 && industry != _lastIndustry) {
                map.put("Industry", industry);
            }
            //民族
            int nation = _userInfo.getNation();
            if (nation > 0 && nation != _lastNation) {
                map.put("Nation", nation);
            }
            //信仰
            int faith = _userInfo.getFaith();
            if (faith > 0 && faith != _lastFaith) {
                map.put("Faith", faith);
            }
            //婚姻状态
            int marryStatus = _userInfo.getMaritalStatus();
            if (marryStatus > 0 && marryStatus != _lastMarryCode) {
                map.put("MaritalStatus", marryStatus);
            }
            //婚姻时间
            int marryTime = _userInfo.getMarriageTime();
            if (marryTime > 0 && marryTime != _lastMarryTimeCode) {
                map.put("MarriageTime", marryTime);
            }

            //星座
            int cons = _userInfo.getConstellation();
            if (cons > 0 && cons != _lastConstellation) {
                map.put("Constellation", cons);
            }
            //吸烟
            int smock = _userInfo.getSmoking();
            // 0 is a valid answer for these flags, hence >= 0. Smoking going from 1 to 0 is sent,
            // whereas Education going to 0 would be skipped.
            if (smock >= 0 && smock != _lastSmoking) {
                map.put("Smoking", smock);
            }
            //饮酒
            int drink = _userInfo.getDrink();
            if (drink >= 0 && drink != _lastDrink) {
                map.put("Drink", drink);
            }
            //作息规律
            int routine = _userInfo.getRoutine();
            if (routine >= 0 && routine != _lastRoutine) {
                map.put("Routine", routine);
            }
            //宠物
            int keeppets = _userInfo.getKeeppets();
            if (keeppets >= 0 && keeppets != _lastKeeppets) {
                map.put("Keeppets", keeppets);
            }
            //烹饪
            int cook = _userInfo.getCook();
            if (cook >= 0 && cook != _lastCook) {
                map.put("Cook", cook);
            }

            //独生子女
            int oc = _userInfo.getOnlyChild();
            if (oc >= 0 && oc != _lastOnlyChild) {
                map.put("OnlyChild", oc);
            }
            //是否有孩子
            int hc = _userInfo.getHaveChildren();
            if (hc >= 0 && hc != _lastHaveChildren) {
                map.put("HaveChildren", hc);
            }

            //裸婚
            int nw = _userInfo.getNakedWedding();
            if (nw >= 0 && nw != _lastNakedWedding) {
                map.put("NakedWedding", nw);
            }

            //接受异地恋
            int dl = _userInfo.getDistanceLove();
            if (dl >= 0 && dl != _lastDistanceLove) {
                map.put("DistanceLove", dl);
            }

            // 对方地区省份（id）
            int tp = _userInfo.getTarget_Province();
            // Preference codes follow the above-zero rule, so this method never sends a preference
            // reset to 0.
            if (tp > 0 && tp != _lastTarget_Province) {
                map.put("Target_Province", tp);
            }
            // 对方地区城市（id）
            int tc = _userInfo.getTarget_City();
            if (tc > 0 && tc != _lastTarget_City) {
                map.put("Target_City", tc);
            }

            int ta = _userInfo.getTarget_Age();
            if (ta > 0 && ta != _lastTarget_Age) {
                map.put("Target_Age", ta);
            }

            int te = _userInfo.getTarget_Education();
            if (te > 0 && te != _lastTarget_Education) {
                map.put("Target_Education", te);
            }

            int th = _userInfo.getTarget_Height();
            if (th > 0 && th != _lastTarget_Height) {
                map.put("Target_Height", th);
            }

            int tw = _userInfo.getTarget_Weight();
            if (tw > 0 && tw != _lastTarget_Weight) {
                map.put("Target_Weight", tw);
            }

            int ty = _userInfo.getTarget_Income_year();
            if (ty > 0 && ty != _lastTarget_Income_year) {
                map.put("Target_Income_year", ty);
            }
            int tm = _userInfo.getTarget_MaritalStatus();
            if (tm > 0 && tm != _lastTarget_MaritalStatus) {
                map.put("Target_MaritalStatus", tm);
            }

            int tt = _userInfo.getTarget_MarriageTime();
            if (tt > 0 && tt != _lastTarget_MarriageTime) {
                map.put("Target_MarriageTime", tt);
            }

            int tn = _userInfo.getTarget_NativePlace();
            if (tn > 0 && tn != _lastTarget_NativePlace) {
                map.put("Target_NativePlace", tn);
            }

            // 需要发送userid
            map.put("uid", _userInfo.getUserId());

            // 设置对应的头像
            if (!TextUtils.isEmpty(_headerFileName)) {
                // The uploaded file name is sent here, not the URL stored in the model.
                map.put("headimgurl", _headerFileName);
            }
            if (map.size() <= 0) return;

            // The map is already built from the old snapshot, so refreshing it now cannot drop
            // fields from this request. Because the snapshot changes before the server answers, a
            // field whose save fails is not sent again until it changes once more.
            resetPercent();
            configLastCode();
            UserLogic.saveUserProfile(map, new UserLogic.SaveUserCallBack() {
                @Override
                public void completed(int statusCode, String msg) {
                    // On success the model goes to UserInfoCache and the whole list is redrawn. On
                    // failure the server's message is shown, or "save failed" when it is empty.
                    if (statusCode == Const.HTTP_Response_Code_Success) {
                        UserInfoCache.saveUserInfoModel(_userInfo);
                        _adapter.notifyDataSetChanged();
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "保存失败";
                        }
                        Const.showAlert(getContext(), msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetPercent() {
        // Only configDatasource reads _percent into the "more" row, so refreshing it later does
        // not change the row text by itself.
        _percent = _userInfo.getUserMoreInfoPercent();
    }

    private void configLastCode() {
        // Copies, from _userInfo, the fields that saveUserProfile compares into their _last*
        // counterparts. A field added to saveUserProfile needs a line here too, or its comparison
        // keeps using the value from whenever it was last set.
        _lastHeight = _userInfo.getHeight();
        _lastWeight = _userInfo.getWeight();

        _lastNickName = _userInfo.getNickname();
        _lastBirth = _userInfo.getBirth();
        _lastIncomeCode = _userInfo.getIncome_year();

        _lastProvinceCode = _userInfo.getProvince();
        _lastCityCode = _userInfo.getCity();
        _lastMarryCode = _userInfo.getMaritalStatus();
        _lastMarryTimeCode = _userInfo.getMarriageTime();

        _lastIntroduce = _userInfo.getIntroduce();
        _lastQQ = _userInfo.getQq();
        _lastWeixin = _userInfo.getWeixin();

        _lastEducation = _userInfo.getEducation();
        _lastIndustry = _userInfo.getIndustry();
        _lastNation = _userInfo.getNation();
        _lastFaith = _userInfo.getFaith();

        _lastConstellation = _userInfo.getConstellation();
        _lastSmoking = _userInfo.getSmoking();
        _lastDrink = _userInfo.getDrink();
        _lastRoutine = _userInfo.getRoutine();
        _lastKeeppets = _userInfo.getKeeppets();
        _lastCook = _userInfo.getCook();

        _lastOnlyChild = _userInfo.getOnlyChild();
        _lastHaveChildren = _userInfo.getHaveChildren();
        _lastNakedWedding = _userInfo.getNakedWedding();
        _lastDistanceLove = _userInfo.getDistanceLove();

        _lastTarget_Province = _userInfo.getTarget_Province();
        _lastTarget_City = _userInfo.getTarget_City();
        _lastTarget_Age = _userInfo.getTarget_Age();
        _lastTarget_Education = _userInfo.getTarget_Education();
        _lastTarget_Height = _userInfo.getTarget_Height();
        _lastTarget_Weight = _userInfo.getTarget_Weight();
        _lastTarget_Income_year = _userInfo.getTarget_Income_year();
        _lastTarget_MaritalStatus = _userInfo.getTarget_MaritalStatus();
        _lastTarget_MarriageTime = _userInfo.getTarget_MarriageTime();
        _lastTarget_NativePlace = _userInfo.getTarget_NativePlace();

    }

    private void configDatasource() {
        // Rebuilds _dataSource from _userInfo in the fixed row order listed at the field. Code
        // fields show the title of their QMConfigCache entry, missing text shows "not filled", and
        // some empty choices show "please choose". It also writes "" into the model's weixin and
        // qq when they are empty. A JSONException stops the build, leaving only the rows added so
        // far.
        _dataSource = new ArrayList<>();
        try {
            // 昵称
            String nickName = _userInfo.getNickname();
            if (TextUtils.isEmpty(nickName)) {
                nickName = "未填写";
            }
            JSONObject obj = new JSONObject();
            obj.put("title", "昵称");
            obj.put("value", nickName);
            obj.put("selectedId", "nickName");
            _dataSource.add(obj);

            // 性别 不能修改
            JSONObject objGender = new JSONObject();

            String title = "性别（不可修改）";
            String value = "";

            // Gender 1 shows as male, 2 as female, and any other value as an empty string.
            if (_userInfo.getGender() == 1) {
                value = "男";
            } else if (_userInfo.getGender() == 2) {
                value = "女";
            }

            objGender.put("title", title);
            objGender.put("value", value);
            objGender.put("selectedId", "gender");
            _dataSource.add(objGender);


            // 直接显示
            title = "出生日期";
            value = _userInfo.getBirth();
            if (TextUtils.isEmpty(value)) {
                value = "未填写";
            }

            JSONObject objBirthday = new JSONObject();
            objBirthday.put("title", title);
            objBirthday.put("value", value);
            objBirthday.put("selectedId", "birth");
            _dataSource.add(objBirthday);

            // 收入
            title = "年收入";
            int incomeNum = _userInfo.getIncome_year();
            // The income title is shown as returned, without the "please choose" fallback that
            // later code rows use.
            QMConfigModel config = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_INCOME, incomeNum);
            value = config.getTitle();
            JSONObject obj_4 = new JSONObject();
            obj_4.put("title", title);
            obj_4.put("value", value);
            obj_4.put("selectedId", "income");
            _dataSource.add(obj_4);

            //所在地区
            title = "所在地区";
            String provinceName = "";
            String cityName = "";
            // Region text prefers the names on the model and falls back to looking up the province
            // and city by code. The parts are joined by one space, so with neither name known the
            // value is a single space.
            if (TextUtils.isEmpty(_userInfo.getProvinceName())) {
                provinceName = "";
            } else provinceName = _userInfo.getProvinceName();
            if (TextUtils.isEmpty(_userInfo.getCity_name())) {
                cityName = "";
            } else cityName = _userInfo.getCity_name();
            if (TextUtils.isEmpty(provinceName)) {
                provinceName = QMProvinceLogic.getProvinceWithProvinceCode(_userInfo.getProvince()).getProvinceName();
                if (TextUtils.isEmpty(provinceName)) {
                    provinceName = "";
                }
            }
            if (TextUtils.isEmpty(cityName)) {
                cityName = QMProvinceLogic.getCityWithCityeCode(_userInfo.getCity()).getCityName();
                if (TextUtils.isEmpty(cityName)) {
                    cityName = "";
                }
            }
            value = provinceName + " " + cityName;
            JSONObject city = new JSONObject();
            city.put("title", title);
            city.put("value", value);
            city.put("selectedId", "province_city");
            _dataSource.add(city);

            // 婚姻状况
            title = "婚姻状况";
            int marry = _userInfo.getMaritalStatus();
            QMConfigModel c = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_MARRY_STATUS, marry);
            // Marital status shows its config title without an empty-title fallback.
            value = c.getTitle();
            JSONObject objStatus = new JSONObject();
            objStatus.put("title", title);
            objStatus.put("value", value);
            objStatus.put("selectedId", "marry_status");
            _dataSource.add(objStatus);

            // 期望结婚时间
            title = "期望结婚时间";
            int mTime = _userInfo.getMarriageTime();

            c = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_MARRIAGE_TIME, mTime);
            value = c.getTitle();
            // An empty title is shown as "please choose".
            if (TextUtils.isEmpty(value)) {
                value = "请选择";
            }

            JSONObject objM = new JSONObject();
            objM.put("title", title);
            objM.put("value", value);
            objM.put("selectedId", "marry_time");
            _dataSource.add(objM);


            // 自我介绍
            String introduce;
            title = "自我介绍";
            introduce = _userInfo.getIntroduce();
            if (TextUtils.isEmpty(introduce)) {
                value = "未填写";
            } else value = introduce;
            JSONObject introduceObj = new JSONObject();
            introduceObj.put("title", title);
            introduceObj.put("value", value);
            introduceObj.put("selectedId", "introduce");
            _dataSource.add(introduceObj);

            //身高
            title = "身高";
            int height = _userInfo.getHeight();
            // Example: height 170 shows "170cm". A height of 0 or below shows "not filled".
            value = height + "cm";
            if (height <= 0) {
                value = "未填写";
            }
            JSONObject h = new JSONObject();
            h.put("title", title);
            h.put("value", value);
            h.put("selectedId", "height");
            _dataSource.add(h);

            //体重
            title = "体重";
            int w = _userInfo.getWeight();
            // Example: weight 55 shows "55kg". A weight of 0 or below shows "not filled".
            value = w + "kg";
            if (w <= 0) {
                value = "未填写";
            }
            JSONObject weight = new JSONObject();
            weight.put("title", title);
            weight.put("value", value);
            weight.put("selectedId", "weight");
            _dataSource.add(weight);


            //学历 教育
            title = "学历";
            int education = _userInfo.getEducation();
            c = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_EDUCATION, education);
            // Education shows its config title, or "please choose" when that title is empty.
            value = c.getTitle();
            if (TextUtils.isEmpty(value)) {
                value = "请选择";
            }

            JSONObject educationObj = new JSONObject();
            educationObj.put("title", title);
            educationObj.put("value", value);
            educationObj.put("selectedId", "education");
            _dataSource.add(educationObj);


            //行业
            title = "行业";
            value = "请选择";

            int industry = _userInfo.getIndustry();
            c = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_INDUSTRY, industry);
            // The "please choose" assigned just above is overwritten here and comes back only
            // through the empty check below.
            value = c.getTitle();
            if (TextUtils.isEmpty(value)) {
                value = "请选择";
            }

            JSONObject industryObj = new JSONObject();
            industryObj.put("title", title);
            industryObj.put("value", value);
            industryObj.put("selectedId", "Industry");
            _dataSource.add(industryObj);

            //联系方式

            if (TextUtils.isEmpty(_userInfo.getWeixin())) {
                _userInfo.setWeixin("");
            }
            if (TextUtils.isEmpty(_userInfo.getQq())) {
                _userInfo.setQq("");
            }
            // Both values were set to "" just above when empty, so the join contains neither value
            // only when both are empty, and then the row shows "not filled".
            value = _userInfo.getWeixin() + _userInfo.getQq();
            if (TextUtils.isEmpty(value)) {
                value = "未填写";
            }
            JSONObject wx = new JSONObject();
            wx.put("title", "微信和QQ");
            wx.put("value", value);
            wx.put("selectedId", "qq_weixin");
            _dataSource.add(wx);

            //择偶标准
            title = "择偶标准";
            // The target row has an empty value; tapping it opens the preference screen instead of
            // a picker.
            value = "";
            JSONObject targetObj = new JSONObject();
            targetObj.put("title", title);
            targetObj.put("value", value);
            targetObj.put("selectedId", "target");
            _dataSource.add(targetObj);

            //更多信息
            value = "完善度" + new DecimalFormat("0.0").format(_percent * 100) + "%";
            // The value built above reads "completeness" followed by _percent times 100 with one
            // decimal, so 0.5 gives "50.0%".
            JSONObject moreObj = new JSONObject();
            moreObj.put("title", "更多信息");
            moreObj.put("value", value);
            moreObj.put("selectedId", "more");
            _dataSource.add(moreObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the strings "18" to "149", 132 entries, since only i from 18 up to 149 passes the
     * check.
     */
    List<String> getAgeData() {
        List<String> arr = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            if (i > 17) {
                arr.add("" + i);
            }
        }
        return arr;
    }

    void configData() {
        _heightArr = new ArrayList<>();
        // Heights "140" to "239" give 100 entries, and weights "40" to "199" give 160. Both
        // pickers map option k straight to these indices.
        for (int i = 140; i < 240; i++) {
            _heightArr.add("" + i);
        }

        _weightArr = new ArrayList<>();
        for (int i = 40; i < 200; i++) {
            _weightArr.add("" + i);
        }
    }

    private void setRecyclelerView() {
        // Called once per onCreateView. Each call inflates a new RecyclerView, so the view gets
        // exactly one decoration, built with the value 25.
        _recyclerView.addItemDecoration(new SpaceItemDecoration(25));
    }


}

/*
 * Shows seven partner-preference rows (location, age, education, income, height, weight, marital
 * status) built from a UserInfoModel passed in the intent, and lets the user change each one by
 * tapping it. A tap opens a wheel picker: a two-level province/city picker for the location row,
 * and a single list of config titles for the other rows. Each confirmed choice writes the chosen
 * code into the model, updates the row's shown value, then calls save(). save() hands the model to
 * the static SavedInfoCompleted listener when any code differs from the last snapshot. Because the
 * listener is static and shared by every instance, it has to be set through SetSavedInfoCompleted
 * before a choice is made for that change to be reported.
 */
package com.qm.marry.module.person.infomation.activity.choose;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qm.marry.R;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.application.QMConfigModel;
import com.qm.marry.module.application.QMProvinceLogic;
import com.qm.marry.module.application.QMProvinceModel;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivity extends AppCompatActivity {

    //数据源
    private List<JSONObject> _dataSource;

    //列表视图
    private RecyclerView _recyclerView;
    //数据可视化对象
    private ChooseAdapter _adapter;

    //用户信息数据
    private UserInfoModel _userInfo;

    //地区数组
    private List<QMProvinceModel> _provinceArr;
    /**
     * Reassigned for each province while the location picker data is built, so afterwards it holds
     * only the last province's cities.
     */
    private List<QMProvinceModel> _cityArr;
    /**
     * These two lists run parallel to _provinceArr by index: entry i of each belongs to province
     * i, which the location picker relies on to map its two selected indexes back to models.
     */
    private List<String> _provinceNameArr;
    private List<List<QMProvinceModel>> _cityNameArr;

    //记录初始数据
    private int _lastIncomeCode;
    private int _lastProvinceCode;
    private int _lastCityCode;
    private int _lastAgeCode;
    private int _lastEducationCode;
    private int _lastHeightCode;
    private int _lastWeightCode;
    private int _lastMarryCode;

    /**
     * Static, so one listener is shared by all instances of this activity and outlives any single
     * one; while it is null, changes are still detected by save() but not reported.
     */
    private static SavedInfoCompleted savedInfoCompleted;

    public static void SetSavedInfoCompleted(SavedInfoCompleted completed){
        savedInfoCompleted = completed;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);



        _recyclerView = findViewById(R.id.list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recyclerView.setLayoutManager(linearLayoutManager);

        // Order matters: configLastCode and configDatasource both read _userInfo, so
        // configUserInfo must run first, and the layout manager above must already be set because
        // configDatasource attaches the adapter.
        this.configUserInfo();
        this.configLastCode();
        this.configDatasource();

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        // Finishing needs no save step of its own, since save() already ran after each confirmed
        // choice.
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                //左侧返回按钮
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON)
                    back(true);
            }
        });

    }

    void configUserInfo(){
        // Missing extras fall back to an empty Bundle so the lookup yields null instead of
        // failing, and a null model is replaced by a fresh UserInfoModel so later getters always
        // have an object.
        Bundle bundle = null!=getIntent().getExtras()?getIntent().getExtras():new Bundle();
        UserInfoModel userInfo = (UserInfoModel)bundle.getSerializable("userInfo");
        _userInfo = null != userInfo ? userInfo : new UserInfoModel();
    }

    /**
     * Snapshot of the values last reported (at first, those at open time). save() compares against
     * these and takes a new snapshot after each report.
     */
    void configLastCode(){
        _lastIncomeCode = _userInfo.getTarget_Income_year();
        _lastProvinceCode = _userInfo.getTarget_Province();
        _lastCityCode = _userInfo.getTarget_City();
        _lastAgeCode = _userInfo.getTarget_Age();
        _lastEducationCode = _userInfo.getTarget_Education();
        _lastHeightCode = _userInfo.getTarget_Height();
        _lastWeightCode = _userInfo.getTarget_Weight();
        _lastMarryCode = _userInfo.getTarget_MaritalStatus();
    }

    /**
     * Builds the rows in a fixed order whose indexes matter: showStringPickerInView maps positions
     * 1 to 6 to config keys by a switch, so reordering or inserting rows here must be mirrored
     * there. Each row holds its label under title, the display text under value, and a selectedId
     * that didselected dispatches on.
     */
    private void configDatasource(){
        _dataSource = new ArrayList<>();
        try{
            String province_nameStr = TextUtils.isEmpty(_userInfo.getTarget_Province_name()) ? "" : _userInfo.getTarget_Province_name();
            String city_nameStr = TextUtils.isEmpty(_userInfo.getTarget_City_name()) ? "" : _userInfo.getTarget_City_name();
            // A stored name takes priority; only when it is empty is the name looked up from the
            // saved code.
            if (TextUtils.isEmpty(province_nameStr)){
                QMProvinceModel province = QMProvinceLogic.getProvinceWithProvinceCode(_userInfo.getTarget_Province());
                String curr_province = province.getProvinceName();
                province_nameStr = TextUtils.isEmpty(curr_province) ? "" : curr_province;
            }
            if (TextUtils.isEmpty(city_nameStr)){
                QMProvinceModel city = QMProvinceLogic.getCityWithCityeCode(_userInfo.getTarget_City());
                String curr_city = city.getCityName();
                city_nameStr = TextUtils.isEmpty(curr_city) ? "" : curr_city;
            }
            String addr_name = province_nameStr + " " + city_nameStr;
            // With both names empty, the joined text is a single space ("" + " " + ""), which is
            // replaced by the placeholder; with only one name present, the space remains, so a
            // province alone shows as "Name ".
            addr_name = " ".equals(addr_name) ? "请选择" : addr_name;
            JSONObject item1 = new JSONObject();
            item1.put("title", "所在地");
            item1.put("value", addr_name);
            item1.put("selectedId", "province_city");
            _dataSource.add(item1);

            JSONObject item2 = new JSONObject();
            // Each remaining row looks up the config entry for the saved code under its key and
            // shows its title, or the placeholder when that title is empty.
            QMConfigModel model = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_AGE, _userInfo.getTarget_Age());
            String name = model.getTitle();
            name = TextUtils.isEmpty(name) ? "请选择" : name;
            item2.put("title", "年龄");
            item2.put("value", name );
            item2.put("selectedId", "age");
            _dataSource.add(item2);

            JSONObject item3 = new JSONObject();
            model = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_EDUCATION, _userInfo.getTarget_Education());
            name = model.getTitle();
            name = TextUtils.isEmpty(name) ? "请选择" : name;
            item3.put("title", "学历");
            item3.put("value", name);
            item3.put("selectedId", "education");
            _dataSource.add(item3);

            int incomeCode = _userInfo.getTarget_Income_year();
            name = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_INCOME, incomeCode).getTitle();
            name = TextUtils.isEmpty(name) ? "请选择" : name;
            JSONObject item4 = new JSONObject();
            item4.put("title", "收入");
            item4.put("value", name);
            item4.put("selectedId", "income");
            _dataSource.add(item4);

            model = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_HEIGHT, _userInfo.getTarget_Height());
            name = model.getTitle();
            name = TextUtils.isEmpty(name) ? "请选择" : name;
            JSONObject item5 = new JSONObject();
            item5.put("title", "身高");
            item5.put("value", name);
            item5.put("selectedId", "height");
            _dataSource.add(item5);

            model = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_WEIGHT, _userInfo.getTarget_Weight());
            name = model.getTitle();
            name = TextUtils.isEmpty(name) ? "请选择" : name;
            JSONObject item6 = new JSONObject();
            item6.put("title", "体重");
            item6.put("value", name);
            item6.put("selectedId", "weight");
            _dataSource.add(item6);

            model = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_TARGET_MARRY_STATUS, _userInfo.getTarget_MaritalStatus());
            name = model.getTitle();
            name = TextUtils.isEmpty(name) ? "请选择" : name;
            JSONObject item7 = new JSONObject();
            item7.put("title", "婚姻状况");
            item7.put("value", name);
            item7.put("selectedId", "marry");
            _dataSource.add(item7);

            // The adapter holds _dataSource itself, so later changes to a row object followed by
            // notifyItemChanged are enough to refresh the screen.
            _adapter = new ChooseAdapter(_dataSource);
            _adapter.setAnimationEnable(true);
            _adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    didselected(position);
                }
            });

            _recyclerView.setAdapter(_adapter);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }



    /**
     * Dispatches on the row's selectedId rather than its position. For config rows it passes the
     * titles in the order the cache returns them; the picker's chosen index is later applied to a
     * fresh read of the same key, so the cache must return the same order both times.
     */
    private void didselected(final int position){
        JSONObject item = _dataSource.get(position);
        String selectedId = item.optString("selectedId");
        if ( "province_city".equals(selectedId) ){
            showCustomPickerInView(position);
        }else if ( "age".equals(selectedId) ){
            List<QMConfigModel> arr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_TARGET_AGE);
            List<String> res = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++){
                res.add(arr.get(i).getTitle());
            }
            showStringPickerInView(res, position);
        }else if ( "education".equals(selectedId) ){
            List<QMConfigModel> arr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_TARGET_EDUCATION);
            List<String> res = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++){
                res.add(arr.get(i).getTitle());
            }
            showStringPickerInView(res, position);
        }else if ( "income".equals(selectedId) ){
            List<QMConfigModel> arr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_TARGET_INCOME);
            List<String> res = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++){
                res.add(arr.get(i).getTitle());
            }
            showStringPickerInView(res,position);
        }else if ( "height".equals(selectedId) ){
            List<QMConfigModel> arr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_TARGET_HEIGHT);
            List<String> res = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++){
                res.add(arr.get(i).getTitle());
            }
            showStringPickerInView(res, position);
        }else if ( "weight".equals(selectedId) ){
            List<QMConfigModel> arr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_TARGET_WEIGHT);
            List<String> res = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++){
                res.add(arr.get(i).getTitle());
            }
            showStringPickerInView(res, position);
        }else if ( "marry".equals(selectedId) ){
            List<QMConfigModel> arr = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_TARGET_MARRY_STATUS);
            List<String> res = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++){
                res.add(arr.get(i).getTitle());
            }
            showStringPickerInView(res, position);
        }

    }



    /**
     * Shows res as a one-level picker. On confirm, position selects the config key again, and
     * options1 selects the model from that key's list. The model's code goes into the matching
     * target field and its title into the row's value, then the row is redrawn and save() runs.
     * For example, tapping row 2 and choosing the third entry stores the code of the third
     * education config into Target_Education.
     */
    private void showStringPickerInView( final List res, final int position){
        OptionsPickerView pickerView = new OptionsPickerBuilder(ChooseActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String parentKey = "";
                switch (position){
                    case 0:
                        parentKey = "";
                        break;
                    case 1:
                        parentKey = QMConfig.CONFIG_KEY_TARGET_AGE;
                        break;
                    case 2:
                        parentKey = QMConfig.CONFIG_KEY_TARGET_EDUCATION;
                        break;
                    case 3:
                        parentKey = QMConfig.CONFIG_KEY_TARGET_INCOME;
                        break;
                    case 4:
                        parentKey = QMConfig.CONFIG_KEY_TARGET_HEIGHT;
                        break;
                    case 5:
                        parentKey = QMConfig.CONFIG_KEY_TARGET_WEIGHT;
                        break;
                    case 6:
                        parentKey = QMConfig.CONFIG_KEY_TARGET_MARRY_STATUS;
                        break;
                    default:
                        break;
                }
                // Re-reads the list instead of using res, so res must have been built from this
                // same key in the same order for options1 to point at the right model.
                List<QMConfigModel> lists = QMConfigCache.getConfigArrayWithParentKey(parentKey);
                QMConfigModel model = lists.get(options1);

                // Position 0 is the location row, which goes through showCustomPickerInView, so
                // nothing is set for it here.
                switch (position){
                    case 0:

                        break;
                    case 1:
                        _userInfo.setTarget_Age(model.getCode());
                        break;
                    case 2:
                        _userInfo.setTarget_Education(model.getCode());
                        break;
                    case 3:
                        _userInfo.setTarget_Income_year(model.getCode());
                        break;
                    case 4:
                        _userInfo.setTarget_Height(model.getCode());
                        break;
                    case 5:
                        _userInfo.setTarget_Weight(model.getCode());
                        break;
                    case 6:
                        _userInfo.setTarget_MaritalStatus(model.getCode());
                        break;
                    default:
                        break;
                }

                JSONObject item = _dataSource.get(position);
                try {
                    item.put("value", model.getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // item is the same object already in the list, so this keeps the reference
                // unchanged; notifyItemChanged makes the adapter rebind just that row.
                _dataSource.set(position, item);
                _adapter.notifyItemChanged(position);

                save();
            }
        }).build();
        pickerView.setPicker(res);
        pickerView.show();
    }

    /**
     * Rebuilds the province list and a per-province copy of its cities each time the picker opens.
     * On confirm, options1 selects the province and option2 the city within it. Both codes and
     * both names go into the model, and the stored names are what configDatasource prefers over a
     * code lookup. The row then shows "province city" before save() runs.
     */
    private void showCustomPickerInView(final int position){
        _provinceArr = QMProvinceLogic.getProvinceModelArray();
        _provinceNameArr = new ArrayList<>();
        _cityNameArr = new ArrayList<>();
        for ( QMProvinceModel provinceModel: _provinceArr ){
            String name = provinceModel.getProvinceName();
            _provinceNameArr.add(name);
            _cityArr = QMProvinceLogic.getCityArrayWithProvinceCode(provinceModel.getProvinceCode());
            List<QMProvinceModel> arr = new ArrayList<>();
            for ( QMProvinceModel cityModel: _cityArr ){
                arr.add(cityModel);
            }
            _cityNameArr.add(arr);
        }

        OptionsPickerView pickerView = new OptionsPickerBuilder(ChooseActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                QMProvinceModel province = _provinceArr.get(options1);
                QMProvinceModel city = _cityNameArr.get(options1).get(option2);
                _userInfo.setTarget_Province(province.getProvinceCode());
                _userInfo.setTarget_City(city.getCityCode());

                JSONObject item = _dataSource.get(position);
                String provinceName = province.getProvinceName();
                String cityName = city.getCityName();
                _userInfo.setTarget_Province_name(provinceName);
                _userInfo.setTarget_City_name(cityName);
                String locationName = provinceName + " " + cityName;
                try {
                    item.put("value", locationName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                _dataSource.set(position, item);
                _adapter.notifyItemChanged(position);

                save();
            }
        }).build();
        pickerView.setPicker(_provinceNameArr, _cityNameArr);
        pickerView.show();
    }

    /**
     * Only true finishes the activity; false leaves it open.
     */
    private void back(boolean isCompleted){
        if (isCompleted){
            finish();
        }
    }

    /**
     * Reports the model when any field differs from its last reported value and returns whether
     * one did.
     */
    private boolean save(){
            // Each of the eight codes is compared with its snapshot, and a single difference is
            // enough. Example: with a snapshot age of 3 and a model age of 5, the model is
            // reported and the snapshot is retaken, so a second call with no new choice returns
            // false.
            boolean _isChanged = false;
            if ( _lastProvinceCode != _userInfo.getTarget_Province() ){
                _isChanged = true;
            }
            if ( _lastCityCode != _userInfo.getTarget_City() ){
                _isChanged = true;
            }
            if ( _lastAgeCode != _userInfo.getTarget_Age() ){
                _isChanged = true;
            }
            if ( _lastIncomeCode != _userInfo.getTarget_Income_year() ){
                _isChanged = true;
            }
            if ( _lastEducationCode != _userInfo.getTarget_Education() ){
                _isChanged = true;
            }
            if ( _lastHeightCode != _userInfo.getTarget_Height() ){
                _isChanged = true;
            }
            if ( _lastWeightCode != _userInfo.getTarget_Weight() ){
                _isChanged = true;
            }
            if ( _lastMarryCode != _userInfo.getTarget_MaritalStatus() ){
                _isChanged = true;
            }
            // The snapshot is retaken only after a report; with no listener set, the same
            // difference keeps returning true on later calls.
            if (_isChanged && null != savedInfoCompleted) {
                savedInfoCompleted.completed(_userInfo);
                configLastCode();
            }
            return _isChanged;
    }

    /**
     * Receives the whole model, not only the changed field, after each reported change.
     */
    public interface SavedInfoCompleted{
        void completed(UserInfoModel model);
    }
}

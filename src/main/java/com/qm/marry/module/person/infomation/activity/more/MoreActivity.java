/*
 * Shows twelve lifestyle attributes of a user's profile as a vertical list, lets the user choose a
 * new value for a row from a wheel picker, and pushes the updated model to a static callback after
 * every choice. onCreate reads the UserInfoModel from the "userInfo" extra, and configDatasource
 * builds one row per attribute. Each row is a JSONObject with a title, a display value and a
 * selectedId key. A tap goes through didselected, which loads that attribute's option titles from
 * QMConfigCache, and then to showStringPickerInView. The picker's listener maps the row position
 * back to a config group, stores the chosen code in _userInfo, updates the row text and calls
 * save(). The row order in configDatasource and the position branches in the picker listener must
 * stay in step.
 */
package com.qm.marry.module.person.infomation.activity.more;

import android.os.Bundle;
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
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.QMConfigCache;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends AppCompatActivity {

    private RecyclerView _recyclerView;
    private MoreAdapter _adapter;
    /**
     * One entry per list row, in the order built by configDatasource. The picker listener indexes
     * into it by row position.
     */
    private List<MoreSectionModel> _dataSource;
    /**
     * The model that each pick changes in place. The same object is handed to the callback on
     * every save.
     */
    private UserInfoModel _userInfo;

    /**
     * A static field, so a listener set before one launch of this screen is still set for later
     * launches until it is replaced.
     */
    private static SavedInfoCompleted savedInfoCompleted;

    /**
     * Receives the profile model after each successful pick. It gets the activity's live object,
     * so later picks keep changing what it received.
     */
    public interface SavedInfoCompleted {
        public void completed(UserInfoModel model);
    }

    /**
     * Must be called before the screen is shown for the listener to see any picks. Passing null
     * turns the callbacks off.
     */
    public static void SetSavedInfoCompleted(SavedInfoCompleted completed) {
        savedInfoCompleted = completed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        _recyclerView = findViewById(R.id.more_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _recyclerView.setLayoutManager(linearLayoutManager);

        // configUserInfo has to come before configDatasource, which reads _userInfo on every row.
        configUserInfo();
        configData();
        configDatasource();

        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    back();
                }
            }
        });
    }

    /**
     * A missing extras bundle and a missing "userInfo" key both end with a new empty model, so the
     * getters in configDatasource have an object to call.
     */
    void configUserInfo() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        UserInfoModel model = (UserInfoModel) bundle.getSerializable("userInfo");
        if (model == null) {
            model = new UserInfoModel();
        }
        _userInfo = model;
    }

    void configData() {

    }

    /**
     * Builds exactly twelve rows. The loop index picks the attribute, and each index from 0 to 11
     * has a branch, so each row's value comes from a config lookup of the user's stored code.
     */
    void configDatasource() {
        _dataSource = new ArrayList<>();

        try {

            // The index used here becomes the row's adapter position, and showStringPickerInView
            // relies on it, for example 3 for smoking and 11 for distance love.
            for (int i = 0; i < 12; i++) {

                String title = "";
                String value = "未填写";
                String selectedId = "";

                if (i == 0) {
                    selectedId = "Constellation";
                    title = "星座";

                    int constellation = _userInfo.getConstellation();
                    // Turns the stored integer code into its display title by looking it up in the
                    // attribute's config group.
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_CONSTELLATION, constellation).getTitle();

                } else if (i == 1) {
                    selectedId = "Nation";
                    title = "民族";

                    int nation = _userInfo.getNation();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_NATION, nation).getTitle();

                } else if (i == 2) {
                    selectedId = "Faith";
                    title = "信仰";

                    int faith = _userInfo.getFaith();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_FAITH, faith).getTitle();

                } else if (i == 3) {
                    selectedId = "Smoking";
                    title = "是否抽烟";

                    int smoking = _userInfo.getSmoking();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_Smoking, smoking).getTitle();
                } else if (i == 4) {
                    selectedId = "Drink";
                    title = "是否饮酒";

                    int drink = _userInfo.getDrink();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_Drink, drink).getTitle();
                } else if (i == 5) {
                    selectedId = "Routine";
                    title = "作息习惯";
                    // Routine sits at index 5 here, ahead of Keeppets, and the picker listener
                    // uses the same order.
                    int routine = _userInfo.getRoutine();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_ROUTINE, routine).getTitle();

                } else if (i == 6) {
                    selectedId = "Keeppets";
                    title = "是否养宠物";

                    int keeppets = _userInfo.getKeeppets();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_Keeppets, keeppets).getTitle();
                } else if (i == 7) {
                    selectedId = "Cook";
                    title = "是否会做饭";

                    int cook = _userInfo.getCook();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_Cook, cook).getTitle();

                } else if (i == 8) {
                    selectedId = "OnlyChild";
                    title = "是否有兄弟姐妹";

                    int onlyChild = _userInfo.getOnlyChild();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_OnlyChild, onlyChild).getTitle();

                } else if (i == 9) {
                    selectedId = "HaveChildren";
                    title = "是否想要孩子";

                    int haveChildren = _userInfo.getHaveChildren();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_HaveChildren, haveChildren).getTitle();

                } else if (i == 10) {
                    selectedId = "NakedWedding";
                    title = "是否接受裸婚";

                    int nakedWedding = _userInfo.getNakedWedding();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_NakedWedding, nakedWedding).getTitle();

                } else if (i == 11) {
                    selectedId = "DistanceLove";
                    title = "是否接受异地恋";

                    int distanceLove = _userInfo.getDistanceLove();
                    value = QMConfigCache.getConfigWithParentKey(QMConfig.CONFIG_KEY_DistanceLove, distanceLove).getTitle();
                }

                // If a put throws, control jumps to the catch, which skips the remaining rows and
                // the adapter setup, so the list stays empty.
                JSONObject obj = new JSONObject();
                obj.put("title", title);
                obj.put("value", value);
                // didselected compares this key case-sensitively against its branch strings, so
                // any spelling change has to be made in both places.
                obj.put("selectedId", selectedId);

                MoreSectionModel subject = new MoreSectionModel();
                // Every row is a plain item with no section headers, so adapter positions match
                // list indexes one to one.
                subject.setHeader(false);
                subject.setObj(obj);

                _dataSource.add(subject);
            }

            _adapter = new MoreAdapter(_dataSource);
            _adapter.setAnimationEnable(true);
            // The listener is attached before the adapter is set on the RecyclerView, so taps work
            // from the first layout.
            _adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                    // The adapter position is passed straight through as the index into
                    // _dataSource, which is valid because the list has no headers.
                    MoreActivity.this.didselected(i);
                }
            });

            _recyclerView.setAdapter(_adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the tapped row's selectedId and, for a known key, collects the titles of that key's
     * config group in cache order, then opens the picker for that row. The index chosen in the
     * picker is later used against a fresh fetch of the same group, so both fetches must return
     * the same order.
     */
    private void didselected(final int position) {

        MoreSectionModel subject = _dataSource.get(position);
        JSONObject obj = subject.getObj();

        String selectedId = obj.optString("selectedId");

        // height and weight have no picker here
        if ("height".equals(selectedId)) {

        } else if ("weight".equals(selectedId)) {

        } else if ("education".equals(selectedId)) {
            // Each branch below follows the same pattern: fetch the group for one config key, keep
            // only the titles, and pass them to the picker together with the row position.
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_EDUCATION);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Industry".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_INDUSTRY);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Constellation".equals(selectedId)) {
            // Keys without a matching branch fall through with no picker and no change.
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_CONSTELLATION);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Nation".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_NATION);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Faith".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_FAITH);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Smoking".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Smoking);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Drink".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Drink);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Keeppets".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Keeppets);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Cook".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Cook);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("OnlyChild".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_OnlyChild);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("HaveChildren".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_HaveChildren);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("NakedWedding".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_NakedWedding);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("DistanceLove".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_DistanceLove);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        } else if ("Routine".equals(selectedId)) {
            List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_ROUTINE);

            List<String> _dataArray = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QMConfigModel config = list.get(i);
                _dataArray.add(config.getTitle());
            }

            showStringPickerInView(_dataArray, position);

        }
    }

    /**
     * Builds a single-column picker over the given titles. When the user confirms, it updates both
     * the model and the row at the given position. The listener chooses the config group by
     * position, not by selectedId. For example, confirming the third entry in row 3 takes index 2
     * of the smoking group, stores that entry's code with setSmoking, and shows its title in the
     * row.
     */
    private void showStringPickerInView(List _dataArray, final int position) {

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                MoreSectionModel subject = _dataSource.get(position);
                JSONObject obj = subject.getObj();

                try {
                    // Stays null when position is outside 0 to 11. In that case the row text is
                    // left alone, but save() still runs below.
                    QMConfigModel model = null;
                    if (position == 0) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_CONSTELLATION);
                        // options1 is an index into the title list built in didselected, so it
                        // lines up with the same entry in this fetch.
                        model = list.get(options1);
                        _userInfo.setConstellation(model.getCode());

                    } else if (position == 1) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_NATION);
                        model = list.get(options1);
                        _userInfo.setNation(model.getCode());

                    } else if (position == 2) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_FAITH);
                        model = list.get(options1);
                        _userInfo.setFaith(model.getCode());

                    } else if (position == 3) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Smoking);
                        model = list.get(options1);
                        _userInfo.setSmoking(model.getCode());

                    } else if (position == 4) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Drink);
                        model = list.get(options1);
                        _userInfo.setDrink(model.getCode());

                    } else if (position == 5) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_ROUTINE);
                        model = list.get(options1);
                        _userInfo.setRoutine(model.getCode());

                    } else if (position == 6) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Keeppets);
                        model = list.get(options1);
                        _userInfo.setKeeppets(model.getCode());

                    } else if (position == 7) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_Cook);
                        model = list.get(options1);
                        _userInfo.setCook(model.getCode());

                    } else if (position == 8) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_OnlyChild);
                        model = list.get(options1);
                        _userInfo.setOnlyChild(model.getCode());

                    } else if (position == 9) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_HaveChildren);
                        model = list.get(options1);
                        _userInfo.setHaveChildren(model.getCode());

                    } else if (position == 10) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_NakedWedding);
                        model = list.get(options1);
                        _userInfo.setNakedWedding(model.getCode());

                    } else if (position == 11) {
                        List<QMConfigModel> list = QMConfigCache.getConfigArrayWithParentKey(QMConfig.CONFIG_KEY_DistanceLove);
                        model = list.get(options1);
                        _userInfo.setDistanceLove(model.getCode());
                    }

                    if (model != null) {
                        // The row object is changed in place, so the list entry already holds the
                        // new title before the set call below.
                        obj.put("value", model.getTitle());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Putting back the same object keeps the list consistent, and notifyItemChanged
                // redraws just that row instead of the whole list.
                _dataSource.set(position, subject);
                _adapter.notifyItemChanged(position);

                // Called after every confirmed pick, so one visit can trigger the callback several
                // times, each time with the same model object.
                MoreActivity.this.save();
            }

        }).build();
        pvOptions.setPicker(_dataArray);
        pvOptions.show();
    }

    /**
     * Finishes without setting a result. Changes leave this screen only through the static
     * callback.
     */
    private void back() {
        this.finish();
    }

    /**
     * Returns true every time. If no callback is registered, picks change only this screen's own
     * model and are lost when it closes.
     */
    private boolean save() {

        if (savedInfoCompleted != null) {
            savedInfoCompleted.completed(_userInfo);
        }

        return true;
    }

}

/*
 * Lets the user choose one QMConfigModel from a list and returns the choice to the caller that
 * started this screen. The launching intent supplies "list", a serializable list of models, and
 * "index", an int that is sent back unchanged. The models are shown in a vertical RecyclerView,
 * and the title comes from the first model's parent key name. Tapping an item ends the screen with
 * "skip" false. The title bar's right-hand actions end it with "skip" true and normally a null
 * "result". Both ways finish with RESULT_OK, so callers must read "skip" to tell them apart.
 */
package com.qm.marry.module.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.alert.adapter.QMInfoAlertAdapter;
import com.qm.marry.module.application.QMConfigModel;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

public class QMInfoAlertActivity extends AppCompatActivity {

    // Data
    private int _selectedCode;
    /**
     * Taken from the "index" extra, defaulting to 0, and echoed back in the result bundle.
     */
    private int _currentIndex;
    /**
     * Stays null until an item is tapped.
     */
    private QMConfigModel _selectedModel;
    private List<QMConfigModel> _dataSource;
    private QMInfoAlertAdapter _adapter;

    // UI
    private RecyclerView _recyclerView;
    private TextView _titleTextView;
    private TextView _commitBtn;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow setupUI, because setupAdapter uses the RecyclerView and title view that
        // setupUI assigns; in the other order these would be null.
        this.setupUI();
        this.setupAdapter();
    }

    /***************************************************************************************************************************
     *                                                 UI                                                                       *
     ***************************************************************************************************************************/
    private void setupUI() {
        this.setContentView(R.layout.activity_info_alert);
        this._titleTextView = this.findViewById(R.id.titleTextView);
        this._recyclerView = this.findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(QMInfoAlertActivity.this);
        _recyclerView.setLayoutManager(manager);
        // The action bar is hidden because navigation goes through the CommonTitleBar set up
        // below.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Bundle extras = getIntent().getExtras();
        if (extras==null){
            extras = new Bundle();
        }

        // titlebar
        CommonTitleBar commonTitleBar = this.findViewById(R.id.titlebar);
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // the title bar's right text and right button leave without a selection
                if (action == CommonTitleBar.ACTION_RIGHT_TEXT||action == CommonTitleBar.ACTION_RIGHT_BUTTON) {
                    // A tap finishes the screen right away, so when this runs _selectedModel is
                    // normally still null and the caller gets a null "result".
                    back(true);
                }
            }
        });
    }

    private void setupAdapter(){
        Intent intent = this.getIntent();
        this._currentIndex = intent.getIntExtra("index",0);
        // If the extra is missing this is null and is replaced with an empty list below. The list
        // elements are not type-checked by the cast; they are only checked when each one is used.
        this._dataSource = (List<QMConfigModel>)intent.getSerializableExtra("list");
        if ( this._dataSource == null) {
            this._dataSource = new ArrayList<>();
        }
        this._adapter = new QMInfoAlertAdapter( this._dataSource);
        // A tap records the model and its code and then finishes at once. The tapped row is not
        // highlighted first.
        this._adapter.setmOnItemClickLitener(new QMInfoAlertAdapter.IOnclicked() {
            @Override
            public void onClicked(QMConfigModel model) {
                _selectedModel = model;
                _selectedCode = model.getCode();
                back(false);
            }
        });
        this._recyclerView.setAdapter(this._adapter);
        // Cleared first so that an empty list leaves a blank title instead of whatever text the
        // layout gave the view.
        this._titleTextView.setText("");
        if (this._dataSource.size() > 0 ) {
            QMConfigModel firstModel = this._dataSource.get(0);
            firstModel.getParentKey();
            // The title is taken from the first entry alone, so the list is treated as one group
            // sharing a parent.
            String name = firstModel.getParentKeyName();
            this._titleTextView.setText(name);
        }

    }

    /**
     * Marks as selected every entry whose code equals the tapped model's code and clears all the
     * others, then redraws the list. If two entries share a code, both end up selected.
     */
    private void didClicked(QMConfigModel model) {
        model.setSeleted(true);
        this._selectedModel = model;
        this._selectedCode = model.getCode();
        for(QMConfigModel modelInner : this._dataSource) {
            modelInner.setSeleted(false);
            if (modelInner.getCode() == model.getCode()) {
                modelInner.setSeleted(true);
            }
        }
        this._adapter.notifyDataSetChanged();
    }


    // 返回上一级
    private void back(boolean isSkip) {
        // Bundle keys: "result" is the selected model or null, "index" is the incoming index, and
        // "skip" tells whether the user chose nothing.
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        // putSerializable takes a null value, and QMConfigModel must be Serializable for this to
        // compile.
        bundle.putSerializable("result",this._selectedModel);
        bundle.putInt("index",this._currentIndex);
        bundle.putBoolean("skip",isSkip);
        intent.putExtras(bundle);
        // setResult has to come before finish so the caller's onActivityResult gets this intent.
        this.setResult(RESULT_OK,intent);
        this.finish();
    }

}

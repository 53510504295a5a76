/*
 * Shows official notices as a vertical list and opens a tapped notice's link. onCreate sets up the
 * title bar and layout manager, then configDataSource asks QMOfficalLogic for the list. That
 * callback runs synchronously, storing the list in _dataSource and building the adapter, so the
 * adapter is attached before onCreate returns. A tap maps the adapter position back into
 * _dataSource, and goWeb uses the model's loading flag to choose between the in-app web screen and
 * an outside viewer.
 */
package com.qm.marry.module.chat.chatlist.offical;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qm.marry.R;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.List;

public class QMOfficialActivity extends AppCompatActivity {
    /**
     * Set only by the QMOfficalLogic callback and read by didselected; it is the same list passed
     * to the adapter, so click positions index it directly.
     */
    private List<QMOfficialModel> _dataSource;

    private RecyclerView _recyclerView;
    private QMOfficialAdapter _adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_m_official);

        CommonTitleBar titleBar = findViewById(R.id.titlebar);

        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                switch (action){
                    // The left title-bar button closes this screen; every other action falls to
                    // the default and does nothing.
                    case CommonTitleBar.ACTION_LEFT_BUTTON:{
                        finish();
                    }
                    default:break;
                }
            }
        });

        _recyclerView = findViewById(R.id.list_offical);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        _recyclerView.setLayoutManager(manager);
        configDataSource();
    }

    private void configDataSource(){
        QMOfficalLogic.getOfficialNotifications(new QMOfficalLogic.Completed() {
            @Override
            public void completed(List<QMOfficialModel> datasource) {
                _dataSource = datasource;
                configAdapter();
            }
        });
    }

    private void configAdapter(){
        _adapter = new QMOfficialAdapter(_dataSource);
        _adapter.setAnimationEnable(true);
        _adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                QMOfficialActivity.this.didselected(position);
            }
        });
        _recyclerView.setAdapter(_adapter);
    }
    private void didselected(int idx){
        // Positions at or past the end are ignored; for example, with 3 notices, idx 3 does
        // nothing.
        if(idx < this._dataSource.size()){
            QMOfficialModel model = this._dataSource.get(idx);
            goWeb(model);
        }
    }
    private void goWeb(QMOfficialModel model){
        int loading = model.getLoading();//0 应用内网页 1 跳转至默认浏览器
        String link = model.getLink();
        // A null or empty link makes the tap do nothing, which matches the adapter hiding the
        // click hint for such rows.
        if(TextUtils.isEmpty(link)){
            return;
        }

        // Any positive loading value, not just 1, opens the link with ACTION_VIEW in an outside
        // app; 0 or a negative value loads it in QMCustomWebActivity under the "url" extra.
        if(loading>0){
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, QMCustomWebActivity.class);
            intent.putExtra("url", link);
            startActivity(intent);
        }
    }
}

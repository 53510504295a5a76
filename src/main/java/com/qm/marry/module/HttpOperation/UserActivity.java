/*
 * Screen that shows the activity_destiny layout and registers itself as the click listener of its
 * ListView. configDataSource runs inside a try/catch during onCreate, so any exception it throws
 * is logged rather than stopping the screen.
 */
package com.qm.marry.module.HttpOperation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qm.marry.R;
import com.qm.marry.module.destiny.model.UserInfoModel;

import java.util.List;

public class UserActivity extends Activity implements AdapterView.OnItemClickListener {

    private List<UserInfoModel> dataSource;
    private ListView gridView;
    private GridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_destiny);
        gridView = findViewById(R.id.list);
        // Runs before the click listener is set; a failure here does not stop the listener from
        // being registered.
        try {
            this.configDataSource();
        } catch (Exception e) {
            e.printStackTrace();
        }
        gridView.setOnItemClickListener(this);
    }

    private void configDataSource() throws Exception {

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

}

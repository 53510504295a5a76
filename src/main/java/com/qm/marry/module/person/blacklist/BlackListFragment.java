/*
 * Shows the cached blacklist in a RecyclerView and lets the user remove an entry through a long
 * press followed by a confirmation dialog. The list is read from QMBlackCache in the constructor
 * and again after every deletion. reload pushes it into the adapter only once both the adapter and
 * the RecyclerView exist. onCreateView builds the adapter on the first inflation and reuses it on
 * later ones. The adapter's long-press callback leads to prepareDelete, whose confirm button calls
 * delete.
 */
package com.qm.marry.module.person.blacklist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.function.cache.QMBlackCache;

import java.util.List;

public class BlackListFragment extends Fragment {

    private RecyclerView _recyclerView;
    private BlacklistAdapter _dapter;
    private List<JSONObject> _dataSource;

    private void configDataSource() {
        this._dataSource = QMBlackCache.getAllBlackList();
        this.reload();
    }

    private void reload() {
        // The constructor calls configDataSource before any view exists, so this guard skips the
        // adapter update at that point.
        if (this._dapter != null && this._recyclerView != null) {
            this._dapter.reloadData(_dataSource);
            this._dapter.notifyDataSetChanged();
        }
    }

    public BlackListFragment() {
        this.configDataSource();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blacklist_list, container, false);

        // The list is set up only when the layout's root is a RecyclerView; otherwise the view is
        // returned with no adapter.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            this._recyclerView = (RecyclerView) view;
            this._recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // The long-press listener is wired only when the adapter is first created, because
            // later inflations reuse the same adapter.
            if (this._dapter == null){
                this._dapter = new BlacklistAdapter(_dataSource);
                this._dapter.setOnLongClickLitener(new BlacklistAdapter.OnLongClickLitener() {
                    @Override
                    public void onLongClick(View view, int position, JSONObject item) {
                        prepareDelete(item);
                    }
                });
                this._recyclerView.setAdapter(this._dapter);
            }
            else {
                this._dapter.reloadData(_dataSource);
                this._dapter.notifyDataSetChanged();
                this._recyclerView.setAdapter(this._dapter);
            }
        }
        return view;
    }

    private void prepareDelete(JSONObject item){
        // The cancel button only closes the dialog. The confirm button closes it and then deletes
        // the entry.
        Const.showAlert(this.getContext(), "确认解除黑名单？", "取消", "解除", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                BlackListFragment.this.delete(item);
            }
        });
    }

    private void delete(JSONObject item) {
        // The cache is updated first, so the configDataSource call below re-reads a list that no
        // longer holds this user.
        QMBlackCache.deleteBlackWithUserId(item.getString("targetId"));
        this._dataSource.remove(item);
        this.configDataSource();
    }
}

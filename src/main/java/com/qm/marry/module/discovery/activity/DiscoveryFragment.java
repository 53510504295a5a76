/*
 * Fragment that lists discovery entries: a locally built recent-visitors entry followed by items
 * fetched from the network, shown through DiscoveryAdapter. onCreate first fills _dataSource with
 * the local entry and then starts the fetch. The fetch callback appends the fetched items, builds
 * the adapter and attaches it to the RecyclerView created in onCreateView. Clicks dispatch on the
 * item's local id: an empty id opens the item's URL, and known ids open native screens.
 */
package com.qm.marry.module.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMConfig;
import com.qm.marry.module.discovery.logic.QMDiscoveryLogic;
import com.qm.marry.module.discovery.model.QMDiscoverModel;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.module.like.activity.LikeActivity;
import com.qm.marry.module.visiting.activity.VisitingActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends Fragment {
    
    private RecyclerView _recyclerView;
    private List<QMDiscoverModel> _dataSource;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 装载本地数据：如查看访客
        configLocalDataSource();
        
        // 装载网络数据
        configDataSource();
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery_list, container, false);
        Context context = view.getContext();
        _recyclerView = view.findViewById(R.id.list);
        _recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return view;
    }
    
    // 网络数据
    private void configDataSource() {
    
        // When Const.Review_State_InReview equals 1, no fetch is made and no adapter is ever set,
        // so the list stays empty even though the local entry exists.
        if (Const.Review_State_InReview != 1) {
            QMDiscoveryLogic.getMultiples(new QMDiscoveryLogic.Completed() {
                @Override
                public void completed(List<QMDiscoverModel> items) {
                    // A null result still builds the adapter, so the local entries appear on their
                    // own.
                    if (null != items) {
                        for(QMDiscoverModel model : items){
                            _dataSource.add(model);
                        }
                    }
                    
                    DiscoveryAdapter adapter = new DiscoveryAdapter(_dataSource);
                    adapter.setOnItemClickLitener(new DiscoveryAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int pos, QMDiscoverModel qmDiscoverModel) {
                            // An empty id marks a web entry; ids that match none of the three
                            // values are ignored.
                            String local_id = qmDiscoverModel.getLocalId();
                            if (TextUtils.isEmpty(local_id)){
                                goWeb(qmDiscoverModel);
                            }else if (local_id.equals("10001")) {
                                goSearch();
                            }else if (local_id.equals("10002")) {
                                goLike();
                            }else if (local_id.equals("10003")) {
                                goVisitor();
                            }
                        }
                    });
                    // _recyclerView is assigned only in onCreateView; if the callback runs before
                    // that view exists, the adapter is not attached.
                    if (null != _recyclerView) {
                        _recyclerView.setAdapter(adapter);
                    }
                }
            });
        }
    }
    
    // 本地数据装载
    private void configLocalDataSource() {
    
        // A new list is created here, so this method must run before configDataSource, whose
        // callback appends to this list.
        _dataSource = new ArrayList<>();
        // The visitor entry is added unless the stored flag is true; it is shown by default when
        // the key is absent.
        boolean isHideVisitor = Config.getBoolean(QMConfig.APP_MODULE_KEY_Latest_Visitor, false);
        if (!isHideVisitor){
            QMDiscoverModel model = new QMDiscoverModel();
            model.setLocalId("10003");
            model.setLocalIcon(R.drawable.zuijjinfangke);
            model.setTitle("最近访客");
            model.setContent("");
            _dataSource.add(model);
        }
    }
    
    private void goLike(){
    
        Intent intent = new Intent(getActivity(), LikeActivity.class);
        startActivity(intent);
        
    }
    private void goVisitor(){
    
        Intent intent = new Intent(getActivity(), VisitingActivity.class);
        startActivity(intent);
        
    }
    private void goSearch(){
        
    }
    private void goWeb(QMDiscoverModel model){
    
        int loading = model.getLoading();
        String url = model.getUrl();
        
        // Entries without a URL do nothing when clicked.
        if (TextUtils.isEmpty(url)){
            return;
        }
        // A positive loading value opens the URL through ACTION_VIEW in an outside app. Zero or a
        // negative value opens it in the in-app web activity, passed under the extra key url.
        if (loading > 0){
            // 外调浏览器查看
            Uri uri = Uri.parse( url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }else {
            // 应用内webView查看
            Intent intent = new Intent(getContext(), QMCustomWebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}

/*
 * Shows a list of agreement and contact entries. onCreate builds a fixed list of JSON items, and
 * onCreateView wraps that list in AboutAdapter. Clicks are routed by each item's "actionId" to a
 * method that opens QMCustomWebActivity with a "url" extra. The list has to exist before
 * onCreateView runs, since the adapter keeps the reference it is given.
 */
package com.qm.marry.module.person.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.function.webview.QMCustomWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class AboutFragment extends Fragment {
    /**
     * Built once in onCreate; its order is the display order below the header row.
     */
    private List<JSONObject> _dataSource;
    private RecyclerView _recyclerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configDataSource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_list, container, false);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            _recyclerView = (RecyclerView) view;
            _recyclerView.setLayoutManager(new LinearLayoutManager(context));
            final AboutAdapter adapter = new AboutAdapter(_dataSource);
            adapter.setOnItemClickLitener(new AboutAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position, JSONObject object) {
                    // optString gives an empty string for a missing actionId, which matches no
                    // branch, so the click does nothing.
                    String actionId = object.optString("actionId");
                    // "pf" is handled explicitly as a no-op; none of the items built in
                    // configDataSource carries it.
                    if ("pf".equals(actionId)) {// 不做处理
                    } else if ("zc".equals(actionId)) {// 注册协议
                        goRegister();
                    } else if ("ys".equals(actionId)) {// 隐私政策
                        goPrivacy();
                    }else if ("ff".equals(actionId)) {// 支付隐私协议
                        goPaymentPrivacy();
                    }else if ("lx".equals(actionId)) {// 联系我们
                        goUs();
                    }
                }
            });
            _recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Creates four items: register, privacy, payment and contact. Each holds title, icon, viewType
     * and actionId; the adapter shows the title and the click handler reads the actionId.
     */
    private void configDataSource() {
        _dataSource = new ArrayList<>();
        try{

            // 注册协议
            JSONObject object = new JSONObject();
            object.put("title", "注册协议");
            object.put("icon", R.drawable.wdxc);
            object.put("viewType", 1);
            object.put("actionId", "zc");
            _dataSource.add(object);


            // 隐私政策
            JSONObject frg0 = new JSONObject();
            frg0.put("title", "隐私协议");
            frg0.put("icon", R.drawable.rzzx);
            frg0.put("viewType", 1);
            frg0.put("actionId", "ys");
            _dataSource.add(frg0);


            JSONObject frg3 = new JSONObject();
            frg3.put("title", "付费协议");
            frg3.put("icon", R.drawable.fxghy);
            frg3.put("viewType", 2);
            frg3.put("actionId", "ff");
            JSONObject frg4 = new JSONObject();
            frg4.put("title", "联系我们");
            frg4.put("icon", R.drawable.fxghy);
            frg4.put("viewType", 2);
            frg4.put("actionId", "lx");
            // frg3 and frg4 are added only after both are built; the order of these add calls, not
            // the order of creation, decides their rows.
            _dataSource.add(frg3);
            _dataSource.add(frg4);

        } catch (JSONException e) {
            // If a put fails, the list keeps only the items added before the failure.
            e.printStackTrace();
        }
    }

    /**
     * This and the other go* methods all open the same web activity and differ only in the "url"
     * extra they pass.
     */
    private void goUs() {
        Intent intent = new Intent(getActivity(), QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.docs.example/marry/Res/ContactUs/");
        startActivity(intent);
    }

    private void goRegister() {
        Intent intent = new Intent(getActivity(), QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.docs.example/marry/Res/register/");
        startActivity(intent);
    }

    private void goPrivacy() {
        Intent intent = new Intent(getActivity(), QMCustomWebActivity.class);
        intent.putExtra("url", "http://agreement.docs.example/marry/Res/privacy/");
        startActivity(intent);
    }

    /**
     * 支付协议
     */
    private  void  goPaymentPrivacy(){
        Intent intent=new Intent(getActivity(),QMCustomWebActivity.class);
        intent.putExtra("url","http://agreement.docs.example/marry/Res/payment");
        startActivity(intent);

    }

}

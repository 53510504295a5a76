/*
 * Shows the feedback form through FeedBackAdapter in a RecyclerView with item spacing, and sends
 * valid input with QMFeedBackLogic.saveFeedBack. Submission checks run in this order: content
 * non-empty, contact non-empty, contact matching a mobile, QQ or email pattern, and content of at
 * most 100 characters. The first failing check shows an alert and stops. A progress dialog covers
 * the request and is dismissed in the callback.
 */
package com.qm.marry.module.person.feedback.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.person.feedback.logic.QMFeedBackLogic;
import com.qm.marry.module.person.SpaceItemDecoration;

public class FeedbackFragment extends Fragment {

    private RecyclerView _recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_list, container, false);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            this._recyclerView = (RecyclerView) view;
            this._recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // Declared final so the anonymous listener can pass this same adapter to goCommit.
            final FeedBackAdapter adapter = new FeedBackAdapter();

            adapter.setOnItemClickLitener(new FeedBackAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick() {
                    goCommit(adapter);
                }
            });

            this._recyclerView.setAdapter(adapter);

            this.setRecyclelerView();
        }
        return view;
    }

    /**
     * Reads both inputs through the adapter, so row 0 must already be bound.
     */
    private void goCommit(FeedBackAdapter adapter) {

        String content = adapter.getContent();
        String contact = adapter.getContact();

        if(TextUtils.isEmpty(content)){
            Const.showAlert(this.getActivity(),"请输入您要反馈的问题");
            return;
        }

        if(TextUtils.isEmpty(contact)){
            Const.showAlert(this.getContext(),"请留下您的联系方式");
            return;
        }
        else {
            // The empty branch means one matching pattern is enough to pass.
            if (Regular.validateMobile(contact) || Regular.validateQQ(contact) || Regular.validateEmail(contact)) {
            } else {
                Const.showAlert(this.getActivity(), "请输入正确的联系方式");
                return;
            }
        }

        // length counts UTF-16 chars: 100 is accepted and 101 is rejected.
        if(content.length() > 100){
            Const.showAlert(this.getActivity(),"不能超过100字符");
            return;
        }

        // The progress dialog appears only after every check has passed.
        final SweetAlertDialog dialog = Const.showProgress(this.getActivity());

        QMFeedBackLogic.saveFeedBack(content, contact, new QMFeedBackLogic.CallBack() {
            @Override
            public void completed(int code, String msg) {
                // The dialog is dismissed first, whatever the result.
                dialog.dismiss();

                // Only code 200 counts as success, and it closes the hosting activity. On failure,
                // an empty message is replaced by a default text. Once the fragment has left its
                // activity, only the success toast shows.
                if(code == Const.HTTP_Response_Code_Success){
                    Const.showToast("反馈成功！");
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                else if (getActivity() != null) {
                    if(TextUtils.isEmpty(msg)){
                        msg = "反馈失败，请稍后重试.";
                    }
                    Const.showAlert(getActivity(),msg);
                }
            }
        });
    }


    /**
     * Needs _recyclerView to be set, which onCreateView does before calling this method.
     */
    public void setRecyclelerView(){
        this._recyclerView.addItemDecoration(new SpaceItemDecoration(30));
    }
}

/*
 * Shows the account settings list as a vertical RecyclerView and sends each tap to one of two
 * account screens. onCreateView inflates the layout, attaches a linear layout manager and an
 * AccountRootAdapter, and the adapter's click callback picks the target: position 0 opens the
 * password screen and any other position opens the user check that starts the phone change. Both
 * launches send an isForget flag of false, which makes the password screen require the stored
 * phone number.
 */
package com.qm.marry.module.person.account;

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
import com.qm.marry.module.person.account.changephone.QMVerifyUserActivity;

public class AccountRootFragment extends Fragment {

    
    private RecyclerView _recyclerView;

    
    public AccountRootFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_root_list, container, false);
        
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // RecyclerView的控制界面初始化
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // 初始化列表内容
            AccountRootAdapter adapter = new AccountRootAdapter();
            adapter.setOnItemClickLitener(new AccountRootAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // Only row 0 goes to the password screen; rows 1, 2 and so on all open the
                    // phone check.
                    if (pos == 0) {
                        goResetPassword();
                    } else {
                        goBindPhone();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    private void goResetPassword() {
        Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
        Bundle bundle=new Bundle();
        // false makes ResetPasswordActivity check the typed phone against the stored one before it
        // accepts a new password.
        bundle.putBoolean("isForget", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goBindPhone() {
        Intent intent = new Intent(getActivity(), QMVerifyUserActivity.class);
        Bundle bundle=new Bundle();
        bundle.putBoolean("isForget", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    
}

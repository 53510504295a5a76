/*
 * Shows a greeting dialog with up to two recommended users side by side. On the greet button it
 * queues greeting messages to them and closes. onCreate builds the views and then asks
 * QMGreetLogic for users. The callback stores the users in _dataSource, trims the list to two and
 * fills the left card, and fills the right card only when a second user exists. The send result is
 * reported through a static GreetMessageSendCompleted set with setOnMessageSendBlock.
 */
package com.qm.marry.module.greet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.activity.ChatActivity;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.greet.logic.QMGreetLogic;
import com.qm.marry.module.greet.model.GreetMessageSendCompleted;

import java.util.List;

public class QMGreetAlertActivity extends AppCompatActivity {

    /**
     * The block is kept in a static field, so it outlives this activity and serves every later
     * instance until it is replaced; when it is null, no result is reported.
     */
    public static void setOnMessageSendBlock(GreetMessageSendCompleted onMessageSendBlock) {
        QMGreetAlertActivity.onMessageSendBlock = onMessageSendBlock;
    }

    private static GreetMessageSendCompleted onMessageSendBlock;



    /**
     * Tells whether the user lookup returned at least one user; onCreate passes an implementation
     * that does nothing.
     */
    public interface IGreetCompleted {
        void completed(boolean success);
    }

    private RelativeLayout bgView;
    private SimpleDraweeView _leftHeaderImageV;
    private SimpleDraweeView _rightHeaderImageV;

    private ImageView clozeBtn;
    private TextView greetBtn;

    private ImageView _leftVipStatueImageV;
    private TextView _leftNameLabel;
    private TextView _leftAgeLabel;
    private TextView _leftHeightLabel;
    private TextView _leftCityLabel;
    private RelativeLayout _leftMasksView;

    private ImageView _rightVipStatueImageV;
    private TextView _rightNameLabel;
    private TextView _rightAgeLabel;
    private TextView _rightHeightLabel;
    private TextView _rightCityLabel;

    private RelativeLayout _rightMasksView;
    /**
     * Users shown on the cards; after configDataSource it holds at most two entries, with index 0
     * on the left and index 1 on the right.
     */
    private List<UserInfoModel> _dataSource;
    private List<UserInfoModel> _tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupUI();
        // The success flag is ignored here; an empty result just leaves both cards as the layout
        // drew them.
        configDataSource(new IGreetCompleted() {
            @Override
            public void completed(boolean success) {
            }
        });
    }

    private void back() {
        finish();
    }

    private void setupUI() {
        setContentView(R.layout.activity_qm_greet_alert);
        bgView = findViewById(R.id.greet_bgView);
        clozeBtn = findViewById(R.id.cloze_alert);
        greetBtn = findViewById(R.id.greet_btn);

        _leftHeaderImageV = findViewById(R.id.greet_leftImageV);
        _leftVipStatueImageV = findViewById(R.id.greet_leftVipImageV);
        _leftNameLabel = findViewById(R.id.greet_leftNameTextView);
        _leftAgeLabel = findViewById(R.id.greet_leftAgeTextView);
        _leftHeightLabel = findViewById(R.id.greet_leftHeightTextView);
        _leftCityLabel = findViewById(R.id.greet_leftCityTextView);
        _leftMasksView = findViewById(R.id.greet_leftMaskView);

        _rightHeaderImageV = findViewById(R.id.greet_rightImageV);
        _rightVipStatueImageV = findViewById(R.id.greet_rightVipImageV);
        _rightNameLabel = findViewById(R.id.greet_rightNameTextView);
        _rightAgeLabel = findViewById(R.id.greet_rightAgeTextView);
        _rightHeightLabel = findViewById(R.id.greet_rightHeightTextView);
        _rightCityLabel = findViewById(R.id.greet_rightCityTextView);
        _rightMasksView = findViewById(R.id.greet_rightMaskView);

        clozeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        greetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goGreet();
            }
        });


    }

    private void reloadData() {
        // Needs at least one user in _dataSource, which configDataSource checks before it calls
        // this method.
        resetLeftUI();
        // 只有一个用户时不填充右侧
        if (_dataSource.size() > 1) resetRightUI();
    }

    private void resetLeftUI() {
        UserInfoModel model = _dataSource.get(0);
        String headerImg = model.getHeadimgurl();

        // With an empty URL the image view keeps whatever the layout gave it.
        if (!TextUtils.isEmpty(headerImg)) _leftHeaderImageV.setImageURI(headerImg);

        // Levels at or above USER_LEVEL_VIP show the member badge; INVISIBLE hides it for other
        // users but keeps its layout space, so the card does not shift.
        if (model.getLevels() >= Const.USER_LEVEL_VIP) {
            _leftVipStatueImageV.setVisibility(View.VISIBLE);
            _leftVipStatueImageV.setImageResource(R.drawable.huiyuan);
        } else {
            _leftVipStatueImageV.setVisibility(View.INVISIBLE);
        }

        String nickName = model.getNickname();
        // Falls back to the user id when there is no nickname.
        if (TextUtils.isEmpty(nickName)) nickName = model.getUserId();
        _leftNameLabel.setText(nickName);


        int age = model.getAge();
        // Ages below 18, including 0, are shown as 18; for example, 0 becomes "18岁".
        if (age < 18) {
            age = 18;
        }
        String ageString = "" + age + "岁";
        _leftAgeLabel.setText(ageString);

        int height = model.getHeight();
        // A height of 0 or less shows "--", while 170 shows "170cm".
        if (height > 0) {
            _leftHeightLabel.setText(height + "cm");
        } else {
            _leftHeightLabel.setText("--");
        }

        String provinceName = model.getProvinceName();
        if (TextUtils.isEmpty(provinceName)) provinceName = "";
        // Province names longer than two characters keep only the first two; the city follows
        // after a space, so with both empty the label is a single space.
        if (provinceName.length() > 2) provinceName = provinceName.substring(0, 2);

        String cityName = model.getCity_name();
        if (TextUtils.isEmpty(cityName)) cityName = "";

        _leftCityLabel.setText(provinceName + " " + cityName);

    }

    /**
     * Same layout rules as resetLeftUI, applied to the second user at index 1; reloadData calls it
     * only when at least two users exist.
     */
    private void resetRightUI() {

        UserInfoModel model = _dataSource.get(1);
        String headerImg = model.getHeadimgurl();

        if (!TextUtils.isEmpty(headerImg)) {
            _rightHeaderImageV.setImageURI(headerImg);
        }

        if (model.getLevels() >= Const.USER_LEVEL_VIP) {
            _rightVipStatueImageV.setVisibility(View.VISIBLE);
            _rightVipStatueImageV.setImageResource(R.drawable.huiyuan);
        } else {
            _rightVipStatueImageV.setVisibility(View.INVISIBLE);
        }

        String nickName = model.getNickname();
        if (TextUtils.isEmpty(nickName)) nickName = model.getUserId();
        _rightNameLabel.setText(nickName);

        int age = model.getAge();
        if (age < 18) {
            age = 18;
        }
        String ageString = "" + age + "岁";
        _rightAgeLabel.setText(ageString);

        int height = model.getHeight();
        if (height > 0) {
            _rightHeightLabel.setText(height + "cm");
        } else {
            _rightHeightLabel.setText("--");
        }

        String provinceName = model.getProvinceName();
        if (TextUtils.isEmpty(provinceName)) provinceName = "";
        if (provinceName.length() > 2) provinceName = provinceName.substring(0, 2);

        String cityName = model.getCity_name();
        if (TextUtils.isEmpty(cityName)) cityName = "";

        _rightCityLabel.setText(provinceName + " " + cityName);

    }

    private void configDataSource(final IGreetCompleted completed) {


        QMGreetLogic.getGreetUsers(new QMGreetLogic.IGreetUsersCompleted() {
            @Override
            public void completed(List<UserInfoModel> user_infos, String errMsg) {
                // The callback expects a non-null list, because size() is read at once.
                _dataSource = user_infos;
                if (_dataSource.size() <= 0) {
                    completed.completed(false);
                    return;
                }
                // Success is reported before the list is trimmed and the cards are filled.
                completed.completed(true);


                if (_dataSource.size() > 2) {
                    _dataSource.size();
                    // subList keeps a view of the first two users; for example, five users leave
                    // indices 0 and 1.
                    _dataSource = _dataSource.subList(0, 2);
                }
                reloadData();
            }
        });
    }

    /**
     * Opens ChatActivity with the user's id as sessionId and the nickname, or the id when the
     * nickname is empty, as title; it returns without opening when the id is empty or matches the
     * current user.
     */
    private void doChat(UserInfoModel model) {
        String currUser = QMShared.currentUserId();
        String sessionId = model.getUserId();
        if (TextUtils.isEmpty(sessionId)) return;
        if (sessionId.equals(currUser)) return;

        String targetName = model.getNickname();
        if (TextUtils.isEmpty(targetName)) targetName = sessionId;

        Intent intent = new Intent(this, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", sessionId);
        bundle.putString("title", targetName);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    private void goGreet() {
        // A click handler already runs on the UI thread, so runOnUiThread runs the send at once,
        // and the messages are queued before back() finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendMessageInQueue();
            }
        });
        back();


    }

    private void sendMessageInQueue() {
        // A new QMGreetLogic is created for each send, and the result reaches the static block
        // only when one is set.
        new QMGreetLogic().sendMessageInQueue(_dataSource, new QMGreetLogic.IGreetMessageSendCompleted() {
            @Override
            public void completed(boolean success) {
                if (onMessageSendBlock != null) onMessageSendBlock.completed(success);
            }
        });
    }

}

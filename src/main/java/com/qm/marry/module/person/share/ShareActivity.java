/*
 * Shows share text fetched from the server and lets the user send a web link through the WeChat
 * SDK. onCreate sets the layout, starts an asynchronous fetch whose result fills the title and
 * detail views, and registers the WeChat API. Tapping the share button opens a three-item
 * ShareListDialogFragment. Choosing an item fetches a share model for that type, builds a webpage
 * message with a PNG thumbnail and sends it, then dismisses the dialog. Replies from WeChat arrive
 * through onNewIntent or the launching intent, are passed to handleIntent, and end in onResp,
 * which shows a toast.
 */
package com.qm.marry.module.person.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.person.share.logic.QMShareLogic;
import com.qm.marry.module.person.share.model.QMShareModel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private ImageView share_bg_imageV;
    private TextView  share_title_textView;
    private TextView  share_detail_textView;
    private TextView  share_btn;

    private JSONObject _shareInfo;

    private IWXAPI iwxapi;
    /**
     * The same id is used both to create the API object and to register the app, so they must
     * match.
     */
    private String APP_ID = Const.WXAppKey_Login_Only;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // configView has to come before configDataSource, because the fetch callback writes into
        // the text views that configView looks up.
        configView();
        configDataSource();
        registerWx();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        CommonTitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
    }

    private void configView() {
        setContentView(R.layout.activity_share);
        share_bg_imageV = findViewById(R.id.share_bg_imageV);
        share_title_textView = findViewById(R.id.share_title_textView);
        share_btn = findViewById(R.id.share_btn);
        share_detail_textView = findViewById(R.id.share_detail_textView);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goShare();
            }
        });
    }

    private void configShareInfo() {
        // Until share info arrives, or if the callback supplies null, the texts stay as the layout
        // defines them.
        if (_shareInfo == null) return;
        share_title_textView.setText(_shareInfo.optString("title"));
        share_detail_textView.setText(_shareInfo.optString("content"));
    }

    private void configDataSource() {
        QMShareLogic.getShareInfo(new QMShareLogic.CallBack() {
            @Override
            public void completed(JSONObject jsonObject) {
                _shareInfo = jsonObject;
                configShareInfo();
            }
        });
    }

    private void goShare() {
        // Asking for 3 items gives dialog positions 0, 1 and 2.
        final ShareListDialogFragment fragment = ShareListDialogFragment.newInstance(3);
        fragment.set_shareItemBlock(new ShareListDialogFragment.ShareAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Turns the 0-based position into a 1-based share type: position 0 becomes 1 and
                // position 2 becomes 3.
                final int shareType = position + 1;
                QMShareLogic.getShareInfoWithType(shareType, new QMShareLogic.ShareCallBack() {
                    @Override
                    public void completed(QMShareModel shareModel) {
                        share(shareType,shareModel);
                        // The dialog closes only after the share info for that type has come back
                        // and share has been called.
                        fragment.dismiss();
                    }
                });
            }
        });
        fragment.show(getSupportFragmentManager(), "ShareListDialogFragment");
    }

    //MARK: - 微信
    private void registerWx() {
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // Passing the launching intent lets the activity handle a reply from WeChat if WeChat
        // started it.
        iwxapi.handleIntent(getIntent(), this);
        iwxapi.registerApp(APP_ID);
    }

    private void share(int shareType, QMShareModel shareModel) {
        // The install check comes before the null-model check, so the alert appears even when no
        // model was returned.
        if (!iwxapi.isWXAppInstalled()) {
            Const.showAlert(this,"您还没有安装微信");
            return;
        }
        if (shareModel == null) return;
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareModel.getUrl();

        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = shareModel.getTitle();
        mediaMessage.description = shareModel.getContent();

        // The thumbnail is decoded again on every share and recycled by bmpToByteArray once it has
        // been compressed.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.aixin);
        mediaMessage.thumbData = bmpToByteArray(thumb, true);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;

        // If shareType matches neither constant, scene keeps the request's default value.
        if (shareType == QMShareModel.SHARE_TO_Wechat) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (shareType == QMShareModel.SHARE_TO_Wechat_Circle){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        iwxapi.sendReq(req);
    }

    /**
     * Builds a transaction id from the type plus the current milliseconds, e.g. "webpage" and 123
     * give "webpage123". If type is null, only the number is used.
     */
    private String buildTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG, where the quality value 100 has no effect because PNG is
     * lossless. With needRecycle true, the bitmap must not be used after this call. The bytes are
     * taken before close, so they are returned even if close throws.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] bytes = output.toByteArray();
        try {
            output.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // started the activity.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        String result = "";
        // Each SDK error code maps to a toast message. Codes not listed fall through to the
        // generic default text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消分享";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享被拒绝";
                break;
            default:
                result = "发送返回";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows a report form: a content box limited to 100 characters, a contact field and a grid of
 * images picked from the device. On submit, the form is checked, and then each picked image is
 * uploaded from a background thread, one per second. A shared counter is decremented as each
 * upload answers or fails to start, and when it reaches zero the successful keys are joined with
 * ">>>". The joined keys are sent with the content, contact and target id, which comes from the
 * "targetId" extra. On success the screen shows a toast and closes; on failure it shows an alert
 * and stays open.
 */
package com.qm.marry.module.report.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.Regular;
import com.qm.marry.module.chat.util.PictureFileUtil;
import com.qm.marry.module.person.infomation.logic.QNOpertaion;
import com.qm.marry.module.report.adapter.ReportGridAdapter;
import com.qm.marry.module.report.logic.QMReportLogic;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends AppCompatActivity {

    private GridView report_gridView;
    private TextView report_commit_btn;
    private EditText report_content_edit;
    private EditText report_contact_edit;
    private RelativeLayout report_image_tip_rl;

    /**
     * Starts empty so submit can be checked before any pick; each pick replaces the whole list
     * rather than adding to it.
     */
    private List<LocalMedia> _imageArr = new ArrayList<>();
    /**
     * Holds only non-empty keys from successful uploads and is recreated at the start of each
     * upload round.
     */
    private List<String> _imageURLArray;

    private ReportGridAdapter _adapter;

    /**
     * Guards the counter increment and each upload start against the UI thread.
     */
    private Object _lock = new Object();
    /**
     * The number of uploads that have not yet answered; commit runs when it drops to zero or
     * below.
     */
    private int _taskNumber;

    private StringBuffer _photoString;
    private String _targetId = "";
    private String _content;
    private String _contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }

        CommonTitleBar titleBar = findViewById(R.id.titlebar);

        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Only the left button finishes the screen.
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON){
                    finish();
                }
            }
        });

        report_gridView = findViewById(R.id.report_gridView);
        report_commit_btn = findViewById(R.id.report_commit_btn);
        report_content_edit = findViewById(R.id.report_content_edit);
        report_contact_edit = findViewById(R.id.report_contact_edit);

        // Limits typing to 100 characters; submitAction checks the length again.
        report_content_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        report_image_tip_rl = findViewById(R.id.report_image_tip_rl);
        report_image_tip_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity.this.showImagePicker();
            }
        });

        report_commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity.this.submitAction();
            }
        });

        configBundle();
    }

    private void showImagePicker(){
        final Context context = this;
        // The picker is given 3 as its count. The grid adapter is created on the first result;
        // later results reload it and refresh the grid.
        PictureFileUtil.openPicture(this,3,new PictureFileUtil.Completed(){
            @Override
            public void completed(List<LocalMedia> imageArr) {
                _imageArr = imageArr;
                if (_adapter == null){
                    _adapter = new ReportGridAdapter(imageArr,context);
                    report_gridView.setAdapter(_adapter);
                }else {
                    _adapter.reloadData(imageArr);
                    _adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void configBundle() {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            _targetId = "";
            return;
        }
        String targetId = bundle.getString("targetId");
        // A missing extra, or an empty one, becomes an empty string rather than null.
        _targetId = !TextUtils.isEmpty(targetId) ? targetId : "";
    }

    /**
     * The checks run in order: content present, contact present, contact format, content length,
     * at least one image. The first one that fails shows an alert and stops.
     */
    private void submitAction() {
        _content = report_content_edit.getText().toString();
        _contact = report_contact_edit.getText().toString();
        if (TextUtils.isEmpty(_content)){
            Const.showAlert(this,"请输入您要反馈的问题");
            return;
        }
        if (TextUtils.isEmpty(_contact)){
            Const.showAlert(this,"请留下您的联系方式");
            return;
        }
        // The contact is accepted if any one of the mobile, QQ or email checks passes.
        if (!Regular.validateMobile(_contact) && !Regular.validateQQ(_contact) && !Regular.validateEmail(_contact)){
            Const.showAlert(this,"请输入正确的联系方式");
            return;
        }
        if (_content.length() > 100){
            Const.showAlert(this,"不能超过100字符");
            return;
        }
        if (_imageArr.size() <= 0){
            Const.showAlert(this,"请上传凭证");
            return;
        }
        this.updateImage();
    }
    private void updateImage(){
        // A fresh list, so a retried submit sends only keys from this round.
        _imageURLArray = new ArrayList<>();
        final SweetAlertDialog dialog = Const.showProgress(this);
        synchronized (_lock){
            // With three images and a counter at 0, the counter becomes 3 and the third answer
            // brings it to 0.
            _taskNumber += _imageArr.size();
        }

        // Each upload's answer, or an upload that could not start, counts down here.
        final QNOpertaion.Completed countDown = new QNOpertaion.Completed() {
            @Override
            public void completed(String fileUrl, long fileSize, String fileKey, int code) {
                // A failed upload or an empty key still counts down, so the report goes out with
                // fewer photos instead of waiting.
                if (code == 200){
                    if (!TextUtils.isEmpty(fileKey)){
                        _imageURLArray.add(fileKey);
                    }
                }
                _taskNumber -= 1;
                // The last answer, whether it succeeded or not, triggers commit and then dismisses
                // the progress dialog.
                if (_taskNumber <= 0){
                    ReportActivity.this.commit();
                    dialog.dismiss();
                }
            }
        };

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < _imageArr.size(); i++){
                    try {
                        // Each upload waits one second, so three uploads start about 1, 2 and 3
                        // seconds after submit.
                        Thread.sleep(1000);
                        synchronized (_lock){
                            // The picked media's real path is used to open the file for upload.
                            String path = _imageArr.get(i).getRealPath();

                            File file = new File(path);
                            QNOpertaion.UpLoadFileToQiniuRepositoryWithData(file,QNOpertaion.QN_UPLOAD_FILE_TYPE_IM_IMAGE, null, countDown);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An upload that could not start counts down as a failed one, on the UI
                        // thread as the upload callbacks do.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDown.completed(null, 0, null, -1);
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    private void commit(){
        _photoString = new StringBuffer();
        // Joins the keys in order; with keys "a", "b" and "c" the result is "a>>>b>>>c", with no
        // separator after the last.
        for (int i = 0 ; i < _imageURLArray.size() ; i++){
            String photo = _imageURLArray.get(i);
            if (!TextUtils.isEmpty(photo)){
                if (i == _imageURLArray.size() - 1){
                    _photoString.append(photo);
                }else {
                    _photoString.append(photo);
                    _photoString.append(">>>");
                }
            }
        }
        final Context context = this;
        // The report goes out with the target id, which may be empty, as the report type, the
        // joined keys, and the content and contact read at submit.
        QMReportLogic.saveReport(_targetId, Const.REPORT_TYPE_Report, _photoString.toString(), _content, _contact, new QMReportLogic.ICompleted() {
            @Override
            public void completed(int code, String message) {
                // On failure the screen stays open with its inputs kept, so the user can submit
                // again.
                if (code == Const.HTTP_Response_Code_Success){
                    Const.showToast("上传成功");
                    finish();
                }else {
                    Const.showAlert(context,"上传失败，请重试");
                }
            }
        });
    }
}

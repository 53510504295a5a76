/*
 * Shows a three-column photo grid in one of two modes chosen by the isTargetUser extra. For
 * another user, the targetPhoto string list from the intent is shown read-only with
 * tap-to-preview. For the current user, the album is loaded through AlbumLogic, with an add
 * button, tap-to-preview and long-press delete. Adding opens the picker, and a background thread
 * then submits one UploadsPicTask per image to a ten-thread pool a second apart; each upload
 * callback records the file key and lowers _taskNumber, and at zero the keys are joined, saved
 * through AlbumLogic.saveALbums and the list is fetched again. onDestroy shuts the pool down,
 * which also ends further submissions.
 */
package com.qm.marry.module.person.album;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.shinichi.library.ImagePreview;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.chat.util.PictureFileUtil;
import com.qm.marry.module.person.album.logic.AlbumLogic;
import com.qm.marry.module.person.album.model.AlbumModel;
import com.qm.marry.module.person.infomation.logic.QNOpertaion;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class AlbumActivity extends AppCompatActivity {

    /**
     * Column count handed to the GridLayoutManager.
     */
    private int mColumnCount = 3;
    private RecyclerView _recyclerView;
    private TextView album_btn;

    /**
     * Rows shown by the adapter; each AlbumLogic reload replaces the list, and preview and delete
     * index into it by adapter position, so it must stay in step with the adapter.
     */
    private List<AlbumModel> _dataSource;
    private AlbumAdapter _adapter;
    /**
     * Built up from the uploaded keys joined by ">>>" just before the save request; commit resets
     * it to empty before each batch.
     */
    private String _photoString = "";

    /**
     * File keys returned by the successful uploads of the current batch; commit clears the list
     * when a new batch starts and reuses the object.
     */
    private List<String> _imageURLArray;
    private int _uploadIndex;

    /**
     * Set once in onCreate from the extras; false when the intent has no extras.
     */
    private boolean _isTargetUser;
    private List<String> _targetPhotoArr;

    /**
     * Monitor the upload tasks synchronize on; commit replaces it with a new object for each batch
     * before any task is submitted.
     */
    private Object _lock;
    /**
     * Uploads still outstanding: raised by the batch size when a batch starts and lowered once per
     * upload callback; the save runs when it reaches zero or below.
     */
    private int _taskNumber;
    private ExecutorService _executorService;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdownNow, further execute calls throw RejectedExecutionException, which the
        // submitting thread in commit treats as the signal to stop.
        _executorService.shutdownNow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);

        _recyclerView = findViewById(R.id.album_list_rv);
        GridLayoutManager manager = new GridLayoutManager(this,
                mColumnCount,
                GridLayoutManager.VERTICAL,
                false);
        _recyclerView.setLayoutManager(manager);

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.hide();
        }

        album_btn = findViewById(R.id.album_btn);

        // Extras may be absent; an empty Bundle gives isTargetUser false and targetPhoto null,
        // which selects the own-album mode where targetPhoto is not read.
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            bundle = new Bundle();
        }

        _isTargetUser = bundle.getBoolean("isTargetUser");

        _targetPhotoArr = bundle.getStringArrayList("targetPhoto");

        // The own album shows the add button and fetches its list asynchronously. Another user's
        // album hides the button while keeping its layout space (INVISIBLE) and builds the list at
        // once from the extras.
        if (!_isTargetUser) {
            album_btn.setVisibility(View.VISIBLE);
            album_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commit();
                }
            });

            configDataSource();

        } else {

            album_btn.setVisibility(View.INVISIBLE);
            configTargetUserAlbum();
        }


        CommonTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    AlbumActivity.this.finish();
                }
            }
        });

        _executorService = Executors.newFixedThreadPool(10);

        checkPermission();
    }

    private void checkPermission() {
        // On API 23 and later, both storage permissions are requested together as soon as either
        // one is not granted; the break ensures a single request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,};

            for (int i = 0; i < permissions.length; i++) {
                int res = ContextCompat.checkSelfPermission(this, permissions[i]);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            permissions,
                            200);
                    break;
                }
            }
        }
    }

    /**
     * Builds one AlbumModel per URL in targetPhoto, so that list must be non-null here. No
     * long-press handler is attached, so another user's photos cannot be deleted from this screen.
     */
    private void configTargetUserAlbum() {

        _dataSource = new ArrayList<>();

        for (int i = 0; i < _targetPhotoArr.size(); i++) {
            String url = _targetPhotoArr.get(i);
            final AlbumModel model = new AlbumModel();
            model.setUrl(url);

            _dataSource.add(model);
        }

        _adapter = new AlbumAdapter(_dataSource, _isTargetUser);
        _adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                showImageBrowser(position);
            }
        });

        _recyclerView.setAdapter(_adapter);
    }

    private void configDataSource() {
        // Passes false to getNormalAlbumList. The first reply creates the adapter with its tap and
        // long-press handlers; later replies, such as the reload after a save, push the new list
        // into the existing adapter.
        AlbumLogic.getNormalAlbumList(false, new AlbumLogic.CallBack() {
            @Override
            public void completed(List<AlbumModel> array, List<String> urlArray) {
                _dataSource = array;

                if (_adapter == null) {
                    _adapter = new AlbumAdapter(_dataSource, _isTargetUser);
                    _adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                            showImageBrowser(position);
                        }
                    });

                    _adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                            prepareDelete(position);
                            return true;
                        }
                    });
                    _recyclerView.setAdapter(_adapter);
                } else {
                    // reloadData swaps the list through setList; notifyDataSetChanged then redraws
                    // every cell.
                    _adapter.reloadData(_dataSource);
                    _adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Previews every photo in current list order, starting at the tapped index.
     */
    private void showImageBrowser(final int position) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < _dataSource.size(); i++) {
            list.add(_dataSource.get(i).getUrl());
        }

        ImagePreview.getInstance()
                // 上下文
                .setContext(this)

                // 设置从第几张开始看（索引从0开始）
                .setIndex(position)

                // 不显示下载按钮
                .setShowDownButton(false)

                // 图片的路径
                .setImageList(list)

                // 开始
                .start();
    }

    /**
     * Caps the album at 20 photos: at 20 or more it alerts and stops, otherwise the picker allows
     * min(9, 20 - current). Example: with 14 photos the picker allows 6, and with 5 it allows 9.
     */
    private void commit() {
        if (_dataSource == null) {
            _dataSource = new ArrayList<>();
        }

        if (_dataSource.size() >= 20) {
            Const.showAlert(this, "相册最多20张");
            return;
        }

        final Context context = this;
        PictureFileUtil.openPicture(this, Math.min(9, 20 - _dataSource.size()), new PictureFileUtil.Completed() {
            @Override
            public void completed(final List<LocalMedia> imgList) {
                if (imgList.size() > 0) {

                    if (_imageURLArray == null) {
                        _imageURLArray = new ArrayList<>();
                    } else {
                        _imageURLArray.clear();
                    }

                    final SweetAlertDialog progressHUD = Const.showProgress(context);

                    // Added rather than assigned. For a batch of 3 started with no uploads
                    // pending, the count goes from 0 to 3 and the save runs after the third
                    // callback.
                    _taskNumber += imgList.size();
                    _lock = new Object();
                    _photoString = "";

                    // 每隔一秒提交一张图片的上传任务
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sleeps one second before each submission, so the first upload starts
                            // about a second after picking and a batch of n is fully queued after
                            // about n seconds.
                            for (int i = 0; i < imgList.size(); i++) {
                                try {

                                    Thread.sleep(1000);

                                    _executorService.execute(new UploadsPicTask(imgList.get(i), context, progressHUD));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (RejectedExecutionException e) {
                                    // The screen was closed and onDestroy shut the executor down.
                                    return;
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }

    synchronized private void uploadImageList(List<LocalMedia> imgList) {
        final SweetAlertDialog progress = Const.showProgress(this);

        _taskNumber += imgList.size();

        _photoString = "";

        for (int i = 0; i < imgList.size(); i++) {
            String path = imgList.get(i).getRealPath();

            final AlbumActivity context = this;
            QNOpertaion.UpLoadFileToQiniuRepositoryWithData(new File(path), QNOpertaion.QN_UPLOAD_FILE_TYPE_NORMAL_ALBUM, null, new QNOpertaion.Completed() {
                @Override
                public void completed(String fileUrl, long fileSize, String fileKey, int resultCode) {

                    synchronized (_lock) {
                        if (resultCode == Const.HTTP_Response_Code_Success && !TextUtils.isEmpty(fileKey)) {
                            _imageURLArray.add(fileKey);
                        }

                        _taskNumber -= 1;

                        if (_taskNumber <= 0) {

                            saveALbums(context);

                            progress.dismiss();
                        }
                    }
                }
            });

        }
    }

    /**
     * Appends the non-empty keys to _photoString, with ">>>" after every key except the one at the
     * last index; for keys [a, b, c] the result is "a>>>b>>>c". This relies on commit having reset
     * _photoString to empty.
     */
    private void saveALbums(final Context context) {
        for (int i = 0; i < _imageURLArray.size(); i++) {
            String url = _imageURLArray.get(i);
            if (!TextUtils.isEmpty(url)) {
                if (i == _imageURLArray.size() - 1) {
                    _photoString = _photoString + url;
                } else {
                    _photoString = _photoString + url + ">>>";
                }
            }
        }

        // On success the whole album is fetched again rather than the items being added locally,
        // so new photos appear as the server returns them; on failure only an alert is shown.
        AlbumLogic.saveALbums(_photoString, new AlbumLogic.ISaveCompleted() {
            @Override
            public void completed(int code) {
                if (code == Const.HTTP_Response_Code_Success) {
                    reloadAlbum();
                } else {
                    Const.showAlert(context, "上传失败，请重试");
                }
            }
        });
    }

    private void reloadAlbum() {
        configDataSource();
    }

    /**
     * One task per picked image. It runs on a pool thread, starts the upload of the file at
     * getRealPath while holding _lock, and its completion callback does the counting that ends the
     * batch.
     */
    private class UploadsPicTask implements Runnable {

        private LocalMedia mLocalMedia;
        private SweetAlertDialog _dialog;
        private Context _context;

        private UploadsPicTask(LocalMedia localMedia, Context context, SweetAlertDialog dialog) {
            mLocalMedia = localMedia;
            _context = context;
            _dialog = dialog;
        }

        @Override
        public void run() {
            synchronized (_lock) {
                String path = mLocalMedia.getRealPath();
                QNOpertaion.UpLoadFileToQiniuRepositoryWithData(new File(path), QNOpertaion.QN_UPLOAD_FILE_TYPE_NORMAL_ALBUM, null, new QNOpertaion.Completed() {
                    @Override
                    public void completed(String fileUrl, long fileSize, String fileKey, int resultCode) {

                        // Only successful uploads with a non-empty key are kept, but a failed
                        // upload still lowers the count, so the batch saves whatever succeeded.
                        // Example: with 3 picked and 1 failing, the count reaches 0 after three
                        // callbacks and 2 keys are saved.
                        if (resultCode == Const.HTTP_Response_Code_Success && !TextUtils.isEmpty(fileKey)) {
                            _imageURLArray.add(fileKey);
                        }

                        _taskNumber -= 1;

                        // The callback that brings the count to zero or below saves the album and
                        // closes the progress dialog that commit opened.
                        if (_taskNumber <= 0) {

                            saveALbums(_context);

                            _dialog.dismiss();
                        }

                    }
                });

            }
        }
    }

    private void prepareDelete(final int position) {
        // Cancel only closes the dialog; confirm reads the item at position from _dataSource when
        // it is tapped and deletes it.
        Const.showAlert(this, "确定要删除吗？删除将不可恢复!", "取消", "删除", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();

                AlbumModel item = _dataSource.get(position);

                removePhotoWithAlbumItem(item);
            }
        });
    }

    private void removePhotoWithAlbumItem(final AlbumModel item) {
        String url = item.getUrl();

        if (TextUtils.isEmpty(url)) {
            Const.showAlert(this, "删除失败，请重试");
            return;
        }

        // The key sent is the text after the last slash, so a URL ending in /abc.jpg gives
        // abc.jpg.
        String keys[] = url.split("/");
        String key = keys[keys.length - 1];

        if (TextUtils.isEmpty(key)) {
            Const.showAlert(this, "删除失败，请重试");
            return;
        }

        final Context context = this;
        AlbumLogic.deleteAlbum(key, new AlbumLogic.IDeletedCompleted() {
            @Override
            public void completed(int code) {
                // On success the item is removed from _dataSource and the adapter reloaded
                // locally, with no new fetch from the server.
                if (code == Const.HTTP_Response_Code_Success) {
                    _dataSource.remove(item);
                    Const.showToast("已删除");
                    _adapter.reloadData(_dataSource);
                    _adapter.notifyDataSetChanged();
                } else {
                    Const.showAlert(context, "删除失败，请重试");
                }
            }
        });
    }
}

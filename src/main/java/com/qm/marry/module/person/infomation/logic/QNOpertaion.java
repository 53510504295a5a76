/*
 * Uploads files and byte arrays to Qiniu storage. Each upload first asks the app's upload
 * endpoint, sending the user id, login token and a numeric file type, for a Qiniu upload token,
 * storage key and download URL, then hands the data to a shared UploadManager and reports through
 * Completed with 200 or -1. Static entry points forward to one lazily created instance that also
 * holds the single progress callback and one cached UploadOptions, so the block set by the latest
 * call receives progress for every upload in flight. GetUploadInfoWithFileType and UploadWithData
 * split the two steps for callers that fetch the token separately.
 */
package com.qm.marry.module.person.infomation.logic;

import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qm.marry.module.HttpOperation.QMURL;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.application.QMToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class QNOpertaion {

    /**
     * volatile plus the second null check under the lock lets the double-checked creation publish
     * a fully built instance.
     */
    private static volatile QNOpertaion opertaion;
    /**
     * Last built upload options and the index they carry; configUploadOption rebuilds them
     * whenever a different index is requested.
     */
    private UploadOptions _uploadOption;
    private int _uploadOptionIndex;
    private UploadManager _manager;
    /**
     * Overwritten by every upload call; the cached options' progress handler reads this field when
     * progress arrives, not when the options were built.
     */
    public UploadProgressBlock _uploadProgressBlock;


    public static QNOpertaion shareInstance() {

        if (opertaion == null) {
            synchronized (QNOpertaion.class) {
                if (opertaion == null) {
                    QNOpertaion instance = new QNOpertaion();
                    // The manager is set before the instance is published, so no thread sees a
                    // singleton without one.
                    instance._manager = new UploadManager();
                    opertaion = instance;
                }
            }
        }
        return opertaion;
    }

    public static int QN_UPLOAD_FILE_TYPE_HEADER_IMAGE     = 1 ;    //头像
    public static int QN_UPLOAD_FILE_TYPE_NORMAL_ALBUM     = 2 ;    //普通相册
    public static int QN_UPLOAD_FILE_TYPE_SECRET_ALBUM     = 3 ;    //保密相册
    public static int QN_UPLOAD_FILE_TYPE_NORMAL_VIDEO     = 4 ;    //普通视频
    public static int QN_UPLOAD_FILE_TYPE_SECRET_VIDEO     = 5 ;    //保密视频
    public static int QN_UPLOAD_FILE_TYPE_SELF_INTRODUCTION= 6 ;    //自我介绍
    public static int QN_UPLOAD_FILE_TYPE_AUTH_FILE        = 7 ;    //认证文件
    public static int QN_UPLOAD_FILE_TYPE_IM_AUDIO         = 8 ;    //聊天语音
    public static int QN_UPLOAD_FILE_TYPE_IM_IMAGE         = 9 ;    //chat image
    public static int QN_UPLOAD_FILE_TYPE_IM_VIDEO         = 10;    //chat video
    public static int QN_UPLOAD_FILE_TYPE_VIDEO_THUMBNAIL  = -1;    //视频封面





    /**
     * 一次性直接上传文件到七牛仓库
     * @param file
     * @param fileType
     * @param progressBlock
     * @param completed
     */
    public static void UpLoadFileToQiniuRepositoryWithData(File file, int fileType, final UploadProgressBlock progressBlock, final Completed completed){
         // Every static entry point forwards to the singleton, so all uploads share one manager,
         // progress field and options cache.
         shareInstance().upLoadFileToQiniuRepositoryWithData(file,fileType,progressBlock,completed);
    }

    private void upLoadFileToQiniuRepositoryWithData(final File file, int fileType, final UploadProgressBlock progressBlock, final Completed completed){

        // Set before the null check, so even a rejected call replaces the progress block of an
        // upload still running.
        _uploadProgressBlock = progressBlock;

        // A null file fails at once with code -1 and makes no network request.
        if (file == null) {
            completed.completed(null,0,null,-1);
            return;
        }

        API api = QMURL.getOtherRetrofit().create(API.class);

        // Query parameters for the upload endpoint: act carries the numeric file type, type the
        // extension chosen below.
        Map<String, String> map = new HashMap();
        map.put("act", fileType + "");
        map.put("version", Const.getVersion());
        map.put("appid", Const.APPId);
        map.put("itemid", Const.ItemId);
        map.put("userid", QMShared.currentUserId() + "");
        map.put("token", QMToken.getLocalToken());
        // Header, album, auth and chat images map to .jpg, chat audio and self-introduction to
        // .aac, normal and chat video to .mp4; any other value, such as 5, sends no type
        // parameter.
        if (fileType == QN_UPLOAD_FILE_TYPE_IM_IMAGE ||
                fileType == QN_UPLOAD_FILE_TYPE_HEADER_IMAGE ||
                fileType == QN_UPLOAD_FILE_TYPE_NORMAL_ALBUM ||
                fileType == QN_UPLOAD_FILE_TYPE_SECRET_ALBUM ||
                fileType == QN_UPLOAD_FILE_TYPE_AUTH_FILE ) {

            map.put("type", ".jpg");

        } else if (fileType == QN_UPLOAD_FILE_TYPE_IM_AUDIO || fileType == QN_UPLOAD_FILE_TYPE_SELF_INTRODUCTION){

            map.put("type", ".aac");

        } else if (fileType == QN_UPLOAD_FILE_TYPE_IM_VIDEO || fileType == QN_UPLOAD_FILE_TYPE_NORMAL_VIDEO) {

            map.put("type", ".mp4");
        }

        Call<ResponseBody> res = api.upLoadFileToQiniuRepositoryWithData(map);

        // The Qiniu upload starts only inside this callback, once token, key and URL have arrived.
        QMURL.get(res, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject json) {

                // If the reply has no body object, body is null and the next call throws, which
                // the catch turns into a -1 result.
                try {
                    JSONObject body = json.optJSONObject("body");
                    String tokenStr = body.optString("token");
                    String key = body.optString("key");
                    final String url = body.optString("url");              // 下载路径
                    // Success needs a non-empty key and a non-null response; then the endpoint's
                    // URL, the local file length and the stored key are reported with 200.
                    // Example: a 2048-byte file yields completed(url, 2048, key, 200).
                    _manager.put(file, key, tokenStr, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (!TextUtils.isEmpty(key) && response != null) {
                                String qnPath = key;
                                Log.i("upload", "-----QNPath:" + qnPath);
                                long length = file.length();
                                completed.completed(url,length,qnPath,200);
                            } else {
                                completed.completed(null,0,null,-1);
                            }
                        }
                    }, configUploadOption(0));

                } catch (Exception exception) {
                    completed.completed(null,0,null,-1);
                }
            }
        });

    }




   public static void  GetUploadInfoWithFileType(int fileType, final UploadProgressBlock progressBlock, final ICompleted completed){
        shareInstance().getUploadInfoWithFileType(fileType,progressBlock,completed);
   }

    /**
     * Runs only the first step: reports the URL, Qiniu token and key with 200, or three nulls with
     * -1 when parsing throws; nothing is uploaded here.
     */
    private void getUploadInfoWithFileType(int fileType, final UploadProgressBlock progressBlock, final ICompleted completed){

        API api = QMURL.getOtherRetrofit().create(API.class);

        Map<String, String> map = new HashMap();
        map.put("act", fileType + "");
        map.put("version", Const.getVersion());
        map.put("appid", Const.APPId);
        map.put("itemid", Const.ItemId);
        map.put("userid", QMShared.currentUserId() + "");
        map.put("token", QMToken.getLocalToken());
        if (fileType == QN_UPLOAD_FILE_TYPE_IM_IMAGE ||
                fileType == QN_UPLOAD_FILE_TYPE_HEADER_IMAGE ||
                fileType == QN_UPLOAD_FILE_TYPE_NORMAL_ALBUM ||
                fileType == QN_UPLOAD_FILE_TYPE_SECRET_ALBUM ||
                fileType == QN_UPLOAD_FILE_TYPE_AUTH_FILE ) {

            map.put("type", ".jpg");

        } else if (fileType == QN_UPLOAD_FILE_TYPE_IM_AUDIO || fileType == QN_UPLOAD_FILE_TYPE_SELF_INTRODUCTION){

            map.put("type", ".aac");

        } else if (fileType == QN_UPLOAD_FILE_TYPE_IM_VIDEO || fileType == QN_UPLOAD_FILE_TYPE_NORMAL_VIDEO) {

            map.put("type", ".mp4");
        }

        // Same endpoint and parameters as the upload methods, so the returned token fits
        // UploadWithData.
        Call<ResponseBody> res = api.upLoadFileToQiniuRepositoryWithData(map);

        QMURL.get(res, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject json) {

                try {
                    JSONObject body = json.optJSONObject("body");
                    String tokenStr = body.optString("token");
                    String key = body.optString("key");
                    final String url = body.optString("url");              // 下载路径
                    completed.completed(url,tokenStr,key,200);
                } catch (Exception exception) {
                    completed.completed(null,null,null,-1);
                }
            }
        });

    }






    // 上传文件到七牛
    public static void UploadWithData(final File file,
                                    final String url,
                                    final String token,
                                    final String key,
                                    final UploadProgressBlock progressBlock,
                                    final Completed completed){

        shareInstance().uploadWithData(file,url,token,key,progressBlock,completed);

    }
    /**
     * Second step for a caller that already holds URL, token and key, such as those from
     * GetUploadInfoWithFileType; the URL is not sent anywhere, only handed back on success.
     */
    private void uploadWithData(final File file,
                                  final String url,
                                  final String token,
                                  final String key,
                                  final UploadProgressBlock progressBlock,
                                  final Completed completed){

        _uploadProgressBlock = progressBlock;

        if (file == null) {
            completed.completed(null,0,null,-1);
            return;
        }

        // Same success test as the other uploads: a non-empty key and a non-null response give 200
        // with the file length.
        _manager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {

                if (!TextUtils.isEmpty(key) && response != null) {
                    String qnPath = key;
                    Log.i("upload", "-----QNPath:" + qnPath);
                    long length = file.length();
                    completed.completed(url,length,qnPath,200);
                } else {
                    completed.completed(null,0,null,-1);
                }
            }
        }, configUploadOption(0));

    }





    // 一次性获取上传信息, 上传单个文件到七牛
    public static void  UpLoadMutibleFileToQiniuWithData(File file, int index, int fileType, final UploadProgressBlock progressBlock, final Completed completed){
          shareInstance().upLoadMutibleFileToQiniuWithData(file,index,fileType,progressBlock,completed);
    }

    /**
     * Same flow as the single-file upload, except the token request goes through the other
     * Retrofit instance and the upload options carry the given index as x:index.
     */
    private void upLoadMutibleFileToQiniuWithData(final File file, final int index, int fileType, final UploadProgressBlock progressBlock, final Completed completed){

        _uploadProgressBlock = progressBlock;

        if (file == null) {
            completed.completed(null,0,null,-1);
            return;
        }

        API api = QMURL.getMarryRetrofit().create(API.class);

        Map<String, String> map = new HashMap();
        map.put("act", fileType + "");
        map.put("version", Const.getVersion());
        map.put("appid", Const.APPId);
        map.put("itemid", Const.ItemId);
        map.put("userid", QMShared.currentUserId() + "");
        map.put("token", QMToken.getLocalToken());
        if (fileType == QN_UPLOAD_FILE_TYPE_IM_IMAGE ||
                fileType == QN_UPLOAD_FILE_TYPE_HEADER_IMAGE ||
                fileType == QN_UPLOAD_FILE_TYPE_NORMAL_ALBUM ||
                fileType == QN_UPLOAD_FILE_TYPE_SECRET_ALBUM ||
                fileType == QN_UPLOAD_FILE_TYPE_AUTH_FILE ) {

            map.put("type", ".jpg");

        } else if (fileType == QN_UPLOAD_FILE_TYPE_IM_AUDIO || fileType == QN_UPLOAD_FILE_TYPE_SELF_INTRODUCTION){

            map.put("type", ".aac");

        } else if (fileType == QN_UPLOAD_FILE_TYPE_IM_VIDEO || fileType == QN_UPLOAD_FILE_TYPE_NORMAL_VIDEO) {

            map.put("type", ".mp4");
        }

        Call<ResponseBody> res = api.upLoadFileToQiniuRepositoryWithData(map);

        QMURL.get(res, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject json) {

                try {
                    JSONObject body = json.optJSONObject("body");
                    String tokenStr = body.optString("token");
                    String key = body.optString("key");
                    final String url = body.optString("url");              // 下载路径

                    _manager.put(file, key, tokenStr, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (!TextUtils.isEmpty(key) && response != null) {
                                String qnPath = key;
                                Log.i("upload", "QNPath:" + url);
                                long length = file.length();
                                completed.completed(url,length,qnPath,200);
                            } else {
                                completed.completed(null,0,null,-1);
                            }
                        }
                    }, configUploadOption(index));


                } catch (Exception exception) {
                    completed.completed(null,0,null,-1);
                }
            }
        });
    }





    // 直接上传, ==== 先直接获取七牛token等信息, 然后再上传到七牛
    public static void UpLoadBytes(byte[] bytes, int fileType, final UploadProgressBlock progressBlock, final Completed completed){
        shareInstance().upLoadBytes(bytes,fileType,progressBlock,completed);
    }

    /**
     * Same flow as the file upload but for an in-memory array; the reported size is the array
     * length.
     */
    private void upLoadBytes(final byte[] bytes, int fileType, final UploadProgressBlock progressBlock, final Completed completed){

        _uploadProgressBlock = progressBlock;

        if (bytes == null) {
            completed.completed(null,0,null,-1);
            return;
        }

        API api = QMURL.getOtherRetrofit().create(API.class);

        Map<String, String> map = new HashMap();

        map.put("act", fileType + "");
        // A video thumbnail (-1) is requested under the normal video act 4 while its type, set
        // below, is .jpg.
        if (fileType == QN_UPLOAD_FILE_TYPE_VIDEO_THUMBNAIL) {
            map.put("act", QN_UPLOAD_FILE_TYPE_NORMAL_VIDEO + "");
        }

        map.put("version", Const.getVersion());
        map.put("appid", Const.APPId);
        map.put("itemid", Const.ItemId);
        map.put("userid", QMShared.currentUserId() + "");
        map.put("token", QMToken.getLocalToken());
        if (fileType == QN_UPLOAD_FILE_TYPE_IM_IMAGE ||
                fileType == QN_UPLOAD_FILE_TYPE_HEADER_IMAGE ||
                fileType == QN_UPLOAD_FILE_TYPE_NORMAL_ALBUM ||
                fileType == QN_UPLOAD_FILE_TYPE_SECRET_ALBUM ||
                fileType == QN_UPLOAD_FILE_TYPE_AUTH_FILE ) {

            map.put("type", ".jpg");

        } else if (fileType == QN_UPLOAD_FILE_TYPE_IM_AUDIO || fileType == QN_UPLOAD_FILE_TYPE_SELF_INTRODUCTION){

            map.put("type", ".aac");

        } else if (fileType == QN_UPLOAD_FILE_TYPE_IM_VIDEO || fileType == QN_UPLOAD_FILE_TYPE_NORMAL_VIDEO) {

            map.put("type", ".mp4");
        } else if (fileType == QN_UPLOAD_FILE_TYPE_VIDEO_THUMBNAIL) {

            map.put("type", ".jpg");
        }

        Call<ResponseBody> res = api.upLoadFileToQiniuRepositoryWithData(map);

        QMURL.get(res, new QMURL.CallBack() {
            @Override
            public void completed(JSONObject json) {

                try {
                    JSONObject body = json.optJSONObject("body");
                    String tokenStr = body.optString("token");
                    String key = body.optString("key");
                    final String url = body.optString("url");              // 下载路径

                    _manager.put(bytes, key, tokenStr, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (!TextUtils.isEmpty(key) && response != null) {
                                String qnPath = key;
                                Log.i("upload", "-----QNPath:" + qnPath);
                                // Size comes from the array itself, since there is no file to
                                // measure.
                                long length = bytes.length;
                                completed.completed(url,length,qnPath,200);
                            } else {
                                completed.completed(null,0,null,-1);
                            }
                        }
                    }, configUploadOption(0));


                } catch (Exception exception) {
                    completed.completed(null,0,null,-1);
                }
            }
        });


    }





    /**
     * 上传进度
     */
    public interface UploadProgressBlock{
        void progress(double percent);
    }

    /**
     * 上传完成
     */
    public interface Completed {
        /**
         * 上传完成结果回调
         * @param url 文件下载地址
         * @param size 文件大小
         * @param qnPath 七牛储存地址
         * @param code 上传结果
         */
        void completed(String url, long size, String qnPath, int code);

    }

    /**
     * 一次性获取上传信息 完成
     */
    public interface ICompleted {
        /**
         * 获取上传信息结果回调
         * @param url 文件下载地址
         * @param token 七牛token
         * @param key 七牛储存地址
         * @param rusultCode  结果 -1 失败
         */
        void completed(String url, String token, String key, int rusultCode);
    }


    public interface API {
        @GET("https://upload.example/api/Upload")
        Call<ResponseBody> upLoadFileToQiniuRepositoryWithData(@QueryMap Map<String, String> params);
    }

    /**
     * Built on the first call and returned unchanged on later calls with the same index.
     */
    UploadOptions configUploadOption(int index) {
        // Example: calls with index 0, 0, 3 build options on the first and third call, and the
        // second returns the first object. Each build sends x:index and forwards percent to the
        // current progress block.
        if (_uploadOption == null || _uploadOptionIndex != index) {
            _uploadOptionIndex = index;

            Map<String, String> params = new HashMap<>();
            params.put("x:index", index + "");
            _uploadOption = new UploadOptions(params, null, false
                    , new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    // Checked at each progress event, so callers may pass no progress block.
                    if (_uploadProgressBlock != null) {
                        _uploadProgressBlock.progress(percent);
                    }
                }
            }, null);
        }

        return _uploadOption;
    }


}

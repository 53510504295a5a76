package com.qm.marry.module.chat.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.qm.marry.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry points for the media and file pickers. Each selector method reports once through
 * Completed, and the list it passes is never null. A null Completed silently drops the result.
 */
public class PictureFileUtil {
    /**
     * 打开相册
     *
     * @param activity     上下文
     * @param selectNum    未使用，最多固定选择 9 张
     * @param completed 加载完成扫描结果监听
     */
    public static void openGalleryPic(Activity activity, int selectNum,
                                      Completed completed) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine(

                ))
                .theme(R.style.picture_my_style)
                .maxSelectNum(9)// 最大图片选择数
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false); && enableCrop(false);有效
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        // A null result becomes an empty list, so Completed callers never need a
                        // null check.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (completed != null) {
                            completed.completed(list);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported as an empty list, so callers cannot tell it apart
                        // from an empty selection.
                        if (completed != null) {
                            completed.completed(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * 打开相册裁剪单选图片
     *
     * @param fragment     上下文
     * @param completed 加载完成扫描结果监听
     */
    public static void openHeaderMediaCenter(Fragment fragment, Completed completed) {
        // This is the only picker launched from a Fragment. It picks one image, allows the camera
        // and forces a 1:1 crop, which suits a square header picture.
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine(

                ))
                .theme(R.style.picture_my_style)
                .maxSelectNum(1)// 最大图片选择数
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(true)// 是否裁剪
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .withAspectRatio(1, 1)// 裁剪比例 column
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false); && enableCrop(false);有效
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (completed != null) {
                            completed.completed(list);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (completed != null) {
                            completed.completed(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * 打开相册
     *
     * @param activity     上下文
     * @param completed 加载完成扫描结果监听
     */
    public static void openSinglePicture(Activity activity, Completed completed) {
        // This picks one image and crops it square. With isSingleDirectReturn in SINGLE mode, the
        // result returns on the first pick without a confirm step.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isPageStrategy(false)// 是否开启分页策略
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .isPreviewImage(false)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isSingleDirectReturn(true)//PictureConfig.SINGLE模式下是否直接返回
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .isEnableCrop(true)// 是否裁剪
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .withAspectRatio(1, 1)// 裁剪比例 column
                .cropImageWideHigh(1, 1)// 裁剪宽高比，设置如果大于图片本身宽高则无效
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .setLanguage(0)// 设置语言为中文
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .isAutomaticTitleRecyclerTop(true)// 连续点击标题栏RecyclerView自动回到顶部,默认false
                .isGif(true)// 是否显示gif图片
                .setRecyclerAnimationMode(1)// RecyclerView 动画效果
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false); && enableCrop(false);有效
                .isPageStrategy(true, 10, true)// 是否开启分页策略
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        // The same rule applies in every picker: a null list is replaced by an
                        // empty one before Completed is called.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (completed != null) {
                            completed.completed(list);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (completed != null) {
                            completed.completed(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * 打开相册 选择多种类型
     *
     * @param activity     上下文
     * @param selectNum    最大选择数
     * @param completed 加载完成扫描结果监听
     */
    public static void openPicture(Activity activity, int selectNum, Completed completed) {
        // This picker accepts images, video and audio. selectNum is the only caller-controlled
        // limit, and no minimum is set. Unlike the other methods, compression runs asynchronously,
        // cropping is off and the Android Q sandbox copy is disabled.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .imageSpanCount(3)// 每行显示个数
                .maxSelectNum(selectNum)// 最大图片选择数量
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .isPreviewImage(false)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .isSingleDirectReturn(true)//单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .isEnableCrop(false)// 是否裁剪
                .synOrAsy(false)//同步true或异步false 压缩 默认同步
                .withAspectRatio(1, 1)// 裁剪比例 column
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .isPageStrategy(true, 10, true)// 是否开启分页策略
                .isAndroidQTransform(false)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false); && enableCrop(false);有效
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        // The list may hold mixed media types, so callers must check each
                        // LocalMedia's type before use.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (completed != null) {
                            completed.completed(list);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (completed != null) {
                            completed.completed(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * 打开音频媒体
     *
     * @param activity     上下文
     * @param completed 返回监听
     */
    public static void openGalleryAudio(Activity activity, Completed completed) {
        // This picks exactly one audio item. Camera output goes to the fixed path "/CustomPath",
        // and compression is on.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAudio())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_my_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .enablePreviewAudio(true) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (completed != null) {
                            completed.completed(list);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (completed != null) {
                            completed.completed(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * 打开视频媒体
     *
     * @param activity     上下文
     * @param completed 返回监听
     */
    public static void openVideoMedia(Activity activity, Completed completed) {
        // This picks exactly one video with preview playback. No theme is set here, unlike the
        // audio and header pickers.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .enablePreviewAudio(true) // 是否可播放音频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .hideBottomControls(false)// 是否显示uCrop工具栏 true or false
                .isPreviewVideo(true)// 是否预览视频(播放) true or false
                .isWeChatStyle(true)// 是否开启微信图片选择主题 true or false
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (completed != null) {
                            completed.completed(list);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (completed != null) {
                            completed.completed(new ArrayList<>());
                        }
                    }
                });
    }


    /**
     * 打开文件
     *
     * @param activity    上下文
     * @param requestCode 请求码
     */
    public static void openFile(final Activity activity, final int requestCode) {
        // Unlike the selector methods, this returns nothing through Completed. The chosen file
        // comes back to the activity's result handling under requestCode, so that code must match
        // what the activity checks.
        new MaterialFilePicker()
                .withActivity(activity)
                .withRequestCode(requestCode)
                .withFilterDirectories(true) // Set directories filterable
                .withHiddenFiles(true) // Show hidden files and folders
                .start();
    }

    /**
     * Called once per picker launch with the chosen media. The list is empty on cancel and never
     * null from this class.
     */
    public interface Completed {
        void completed(List<LocalMedia> list);
    }
}

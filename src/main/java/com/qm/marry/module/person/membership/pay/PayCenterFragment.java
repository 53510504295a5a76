/*
 * Runs a purchase screen for one commodity. It reads the commodity from the host activity's
 * intent, fetches the payment methods into a RecyclerView, and shows the name, the struck-through
 * original price and the charged price. The commit button places an order for the picked method.
 * The reply is either rendered as an HTML form in the embedded WebView or loaded as a URL with a
 * Referer header, and payment-app schemes are handed to the system. The stored order number and
 * the in-progress flag let onResume ask the user and then poll the order state, retrying or
 * closing the activity by result.
 */
package com.qm.marry.module.person.membership.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.qm.marry.R;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.module.function.cache.UserInfoCache;
import com.qm.marry.module.person.membership.model.CommodityModel;
import com.qm.marry.module.person.membership.pay.logic.QMPayment;
import com.qm.marry.module.person.membership.pay.model.QMPayTypeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared state: _dataSource and _adapter are set only when the pay-type list arrives, and
 * _selectedPayType stays 0 until a row is clicked. _payOnProgress is only ever set to true here,
 * so once an order reply has come back, every later onResume shows the completion prompt again.
 */
public class PayCenterFragment extends Fragment {
    private View _parentView;
    private RecyclerView _recyclerView;

    // 商品model
    private CommodityModel _commodityModel;

    // 支付方式数据
    private List<QMPayTypeModel> _dataSource;

    // 已选支付方式
    private int _selectedPayType;

    // 价格相关控件
    private TextView pay_center_product_name_textview, pay_center_price_name_textview, pay_center_price_value_textview;

    // 确定购买按钮
    private TextView paycenter_commit_textView;

    // 是否正在支付、是否支付成功
    private boolean _payOnProgress;
    /**
     * Set to true only when the order state query reports success, and false for every other
     * state.
     */
    private boolean _pay_succ;

    // 支付列表适配器
    private PayCenterAdapter _adapter;

    // webview
    private WebView _webView;

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the payment app or page. Both dialog
        // buttons dismiss and query the order, so "cancel" and "done" lead to the same status
        // check.
        if (_payOnProgress) {
            // 刷新订单状态
            Const.showAlert(getContext(), "支付完成", "取消", "已完成支付", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    payResultCallBack();
                }
            }, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    payResultCallBack();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pay-type request starts here, before any view exists. Its callback uses
        // _recyclerView and the price text views, so it needs onCreateView to have run first.
        configDataSource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pay_center_list, container, false);
        _parentView = view;

        Context context = view.getContext();
        _recyclerView = (RecyclerView) view.findViewById(R.id.list);
        _recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // 商品名称
        pay_center_product_name_textview = view.findViewById(R.id.pay_center_product_name_textview);
        pay_center_price_name_textview = view.findViewById(R.id.pay_center_price_name_textview);
        pay_center_price_value_textview = view.findViewById(R.id.pay_center_price_value_textview);
        // setFlags replaces the paint's whole flag set with strike-through only, rather than
        // adding it to the existing flags.
        pay_center_price_name_textview.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        paycenter_commit_textView = view.findViewById(R.id.paycenter_commit_textView);

        // webview 设置
        _webView = view.findViewById(R.id.paycenter_webview);
        // JavaScript, DOM storage and window opening are enabled so pages loaded by goweb and
        // goWxH5 can run their scripts. LOAD_NO_CACHE makes each order page load from the network.
        WebSettings settings = _webView.getSettings();
        // 允许js脚本
        settings.setJavaScriptEnabled(true);
        // 缩放页面到屏幕
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 设置默认文字编码
        settings.setDefaultTextEncodingName("UTF-8");
        // 允许访问内容提供者
        settings.setAllowContentAccess(true);
        // 不使用APP缓存
        settings.setAppCacheEnabled(false);
        // 不使用内置缩放控件
        settings.setBuiltInZoomControls(false);
        // 自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        // 允许访问文件数据
        settings.setAllowFileAccess(true);
        // DOM存储支持
        settings.setDomStorageEnabled(true);

        paycenter_commit_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        return view;
    }

    // 配置商品以及支付方式模型
    private void configDataSource() {
        // A missing extras bundle becomes an empty one, so getSerializable returns null and a
        // blank CommodityModel is used. _commodityModel is therefore never null after this method.
        Bundle bundle = this.getActivity().getIntent().getExtras();
        if (null == bundle) {
            bundle = new Bundle();
        }
        CommodityModel commodityModel = (CommodityModel) bundle.getSerializable("commodityModel");
        if (null == commodityModel) {
            commodityModel = new CommodityModel();
        }
        _commodityModel = commodityModel;

        // The progress dialog stays up until the pay-type list is delivered to the callback.
        final SweetAlertDialog dialog = Const.showProgress(getActivity());
        QMPayment.getPayTypeList(new QMPayment.CallBack() {
            @Override
            public void completed(final List<QMPayTypeModel> _list) {
                dialog.dismiss();

                // The list is kept as shared state, and reloadSelected changes the selection flag
                // on its items in place.
                _dataSource = _list;

                // 创建适配器并设置子项监听，选择已选支付方式
                _adapter = new PayCenterAdapter(_dataSource, _commodityModel);
                _adapter.setOnItemClickLitener(new PayCenterAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position, QMPayTypeModel model) {
                        reloadSelected(model);
                    }
                });
                _recyclerView.setAdapter(_adapter);

                // Product name and prices are filled only after the pay-type list arrives, so
                // these text views stay as inflated until then.
                configProductInfo();
            }
        });
    }

    // 设置已选
    private void reloadSelected(QMPayTypeModel model) {
        // Every item whose payType equals the clicked one is marked selected, and all others are
        // cleared. For example, with types 1 and 2, clicking 2 leaves item 1 unselected, item 2
        // selected and _selectedPayType set to 2.
        model.setSeleted(true);
        _selectedPayType = model.getPayType();
        for (QMPayTypeModel qmPayTypeModel : _dataSource) {
            qmPayTypeModel.setSeleted(qmPayTypeModel.getPayType() == model.getPayType());
        }
        // The whole list is redrawn because the previously selected row also changed.
        _adapter.notifyDataSetChanged();
    }

    // 配置商品名称、价格等
    private void configProductInfo() {
        String title = _commodityModel.getTitle();

        pay_center_product_name_textview.setText(title);
        // The original price is shown exactly as stored, with no scaling.
        pay_center_price_name_textview.setText("¥" + _commodityModel.getOriginal_price());
        // Total fee is treated as hundredths and divided as a double, so 1990 shows "¥19.9" and
        // 2000 shows "¥20.0".
        pay_center_price_value_textview.setText("¥" + _commodityModel.getTotal_fee() / 100.);
    }

    // 确定购买按钮
    private void commit() {
        // 检查支付方式
        if (_selectedPayType <= 0) {
            // _selectedPayType starts at 0, so an order is refused until a pay type with a
            // positive value has been picked.
            Const.showAlert(getContext(), "请选择支付方式");
            return;
        }

        // 开始下单支付请求
        final SweetAlertDialog dialog = Const.showProgress(getActivity());
        // The button stays disabled until the order reply comes back, which blocks duplicate
        // orders from repeated taps.
        paycenter_commit_textView.setEnabled(false);

        // 支付金额
        _commodityModel.getTotal_fee();
        // 商品id
        _commodityModel.getListId();
        // 调起支付方式，支付渠道
        QMPayment.payment(_commodityModel, _selectedPayType, new QMPayment.PayCallBack() {
            @Override
            public void completed(JSONObject obj) {
                paycenter_commit_textView.setEnabled(true);
                // The in-progress flag is set before the reply is checked, so even a reply with an
                // empty payform or URL makes the next onResume prompt for a status check.
                dialog.dismiss();
                // 是否正在支付
                _payOnProgress = true;

                // 支付宝
                if (_selectedPayType == QMPayTypeModel.PAY_TYPE_Alipay_wap) {
                    // For the Alipay branch, payform holds the HTML to render and url is used as
                    // its base URL.
                    String payform = obj.optString("payform");
                    String url = obj.optString("url");

                    String out_trade_no = obj.optString("out_trade_no");
                    // The order number is stored before the payform check, so payResultCallBack
                    // can still query it when the form is missing.
                    if (!TextUtils.isEmpty(out_trade_no)) {
                        // 暂存订单号
                        Config.putString("temp_out_trade_no", out_trade_no);
                    }

                    // On an empty payform nothing is loaded. The dialog is already gone and the
                    // button is enabled again, so the user can try again.
                    if (TextUtils.isEmpty(payform)) {
                        // 错误的请求
                        return;
                    }

                    goweb(payform, url);

                }
                // 微信
                else if (_selectedPayType == QMPayTypeModel.PAY_TYPE_Wechat_H5) {

                    // For the WeChat branch, payurl is the page to open and url is sent as its
                    // Referer. Both must be non-empty before anything loads.
                    String url = obj.optString("url");
                    String payUrl = obj.optString("payurl");

                    String out_trade_no = obj.optString("out_trade_no");
                    if (!TextUtils.isEmpty(out_trade_no)) {
                        // 暂存订单号
                        Config.putString("temp_out_trade_no", out_trade_no);
                    }

                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(payUrl)) {
                        // 错误的请求
                        return;
                    }

                    goWxH5(payUrl, url);

                }
            }
        });
    }

    // 加载数据到webview
    void goweb(String data, String base_url) {
        // An empty base URL falls back to a fixed default, so relative links and scripts in the
        // form resolve against a real origin.
        if (TextUtils.isEmpty(base_url)) {
            base_url = "https://pay.example/api/Pays_H5";
        }
        _webView.loadDataWithBaseURL(base_url, data, "text/html", "utf-8", null);

        // Returning true in both branches means the WebView never navigates on its own. Alipay
        // scheme URLs go to the system, and every other URL is reloaded in this same view.
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //先判断支付宝
                if (url.startsWith("alipays://") || url.startsWith("alipay://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector keeps the intent implicit, and with
                        // the BROWSABLE category it can only reach activities that accept
                        // browsable links.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        // If no app handles the scheme, the exception is only printed and the page
                        // stays as it was.
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });

    }

    // 微信H5
    void goWxH5(String url, String referer) {
        // The Referer is sent only on this first request, because later navigations go through
        // view.loadUrl without extra headers.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", referer);
        _webView.loadUrl(url, extraHeaders);

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //先判断微信
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://")) {
                    try {
                        Intent intent = new Intent();

                        intent.setAction(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(url));

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }

    // 支付结果回调
    private void payResultCallBack() {
        // 获取暂存的订单号
        String out_trade_no = Config.getString("temp_out_trade_no", "");
        // The stored number is empty when no order has been placed or after a closed or missing
        // order cleared it.
        if (TextUtils.isEmpty(out_trade_no)) {
            Const.showToast("无订单数据");
            return;
        }

        // The activity is captured before the asynchronous query, so the result dialogs use the
        // context from the time of the call.
        final Context context = getActivity();
        final SweetAlertDialog dialog = Const.showProgress(getActivity());
        QMPayment.getPayResult(out_trade_no, new QMPayment.PayResultCallBack() {
            @Override
            public void completed(int pay_state) {
                dialog.dismiss();

                // Success closes the activity. Fail, unpaid and unknown states offer a retry that
                // queries the same stored order again. Closed and non-existent orders clear the
                // stored number, so the next check shows "无订单数据".
                if (pay_state == QMPayment.Pay_Result_Succ) {
                    _pay_succ = true;
                    Const.showToast("购买成功！");
                    // On success the whole activity closes, not just this fragment, unless it was
                    // left already.
                    if (getActivity() != null) getActivity().finish();
                } else if (pay_state == QMPayment.Pay_Result_Fail) {
                    Const.showAlert(context, "购买失败！请稍后重试", "取消", "重试", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            payResultCallBack();
                        }
                    });
                    // The stored order number is kept here, so the retry and later onResume checks
                    // can query the same order.
                    _pay_succ = false;
                } else if (pay_state == QMPayment.Pay_Result_UnPay) {
                    Const.showAlert(context, "尚未支付！请稍后重试", "取消", "重试", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            payResultCallBack();
                        }
                    });
                    _pay_succ = false;
                } else if (pay_state == QMPayment.Pay_Result_Order_Closed) {
                    Const.showAlert(context, "交易已关闭！");
                    // Clearing the number stops later checks from querying an order the server
                    // reports as closed.
                    Config.putString("temp_out_trade_no", "");
                    _pay_succ = false;
                } else if (pay_state == QMPayment.Pay_Result_Order_NotExist) {
                    Const.showAlert(context, "订单不存在！");
                    Config.putString("temp_out_trade_no", "");
                    _pay_succ = false;
                } else {
                    _pay_succ = false;
                    Const.showAlert(context, "购买失败！请稍后重试", "取消", "重试", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            payResultCallBack();
                        }
                    });
                }
            }
        });
    }

    // 更新用户信息
    private void reloadUserInfo() {
        // 拉取最新用户信息
        UserLogic.getCurrenctUserProfile(new UserLogic.UserProfileCallBack() {
            @Override
            public void completed(final UserInfoModel model, boolean isNetwork) {
                // The profile is cached only when it has a non-empty user id, but the permission
                // request below runs either way and its callback does nothing.
                if (!TextUtils.isEmpty(model.getUserId())) {
                    UserInfoCache.saveUserInfoModel(model);
                }
                // 更新权限缓存
                UserLogic.getCurrenctUserPermission(model, new UserLogic.UserPermissionCallBack() {
                    @Override
                    public void completed(UserInfoModel userInfoModel) {
                    }
                });
            }
        });
    }
}

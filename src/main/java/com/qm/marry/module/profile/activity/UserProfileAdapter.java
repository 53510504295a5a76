/*
 * Renders a fixed thirteen-row profile screen for one user in a RecyclerView, where each row's
 * position is also its view type and selects its own layout. The host passes in the viewed user's
 * model, the viewer's own model and click callbacks. onBindViewHolder reads the viewed model for
 * every row, and reads the viewer's level only to decide how the last-login label behaves. The
 * album and auth rows keep long-lived inner adapters in fields, so their state, such as toggled
 * auth entries, survives rebinds of the same model.
 */
package com.qm.marry.module.profile.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ihidea.multilinechooselib.MultiLineChooseLayout;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;
import com.qm.marry.module.destiny.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row count never changes. A row with nothing to show is collapsed to zero height rather than
 * removed, which keeps each position equal to its view type.
 */
public class UserProfileAdapter extends RecyclerView.Adapter<UserProfileAdapter.ViewHolder> {

    /**
     * Profile being displayed; every row reads from it. The auth row also compares it by reference
     * with _authModel to decide whether to rebuild its entries.
     */
    private UserInfoModel _userInfoModel;
    /**
     * The viewer's own profile; only its level is read, to decide whether the last-login time is
     * shown or offered as a tap.
     */
    private UserInfoModel _currentUserInfoModel;
    /**
     * Album grid adapter, created on the first album bind and refilled in place on later binds, so
     * the same instance keeps the click callback it was given at creation.
     */
    private ProfileAlbumAdpter _adpter;
    /**
     * Created on the first bind of the auth row, and again on the first bind after reloadData
     * brings another model. Its entries come from the model present at that moment (_authModel).
     */
    private ProfileAuthAdapter _authAdpter;
    /**
     * Auth entries shared with _authAdpter. Row clicks flip their isShow flags in place, and the
     * flags last until a different model is bound.
     */
    private List<JSONObject> _authDataSource;
    /**
     * Model the current auth entries were built from. It is compared by reference, so a reloadData
     * with an equal but distinct object still rebuilds the entries and resets the toggles.
     */
    private UserInfoModel _authModel;
    /**
     * Used only to read the display width for the album height calculation.
     */
    private Context _context;
    /**
     * Assigned through the setter. The header row binds whatever value is present at that moment,
     * which is null if the setter was never called.
     */
    private View.OnClickListener _onHeaderClickListener;
    /**
     * Receives album taps both from the GridView itself and from the album adapter's own callback.
     */
    private AdapterView.OnItemClickListener _onItemClickListener;
    /**
     * Must be set whenever a viewer below VIP level can tap the login-time prompt, because that
     * click handler calls it without a null check.
     */
    private final LoginTimeClicked _loginTimeClicked;
    private final IWechatAction _wechatAction;
    private final IVoiceAction _voiceAction;
    private final IVideoAction _videoAction;

    private String _chennal = Const.Channel();

    private boolean isOppO(){
        return "appstore_qm_oppo_01".equals(_chennal);
    }

    /**
     * Only stores the models and callbacks; no views exist until RecyclerView asks for holders.
     * The header click listener is not a parameter and comes from set_onHeaderClickListener.
     */
    public UserProfileAdapter(Context context,
                              UserInfoModel model,
                              UserInfoModel currentUserInfoModel,
                              AdapterView.OnItemClickListener onItemClickListener,
                              LoginTimeClicked loginTimeClicked,
                              IWechatAction wechatAction,
                              IVoiceAction voiceAction,IVideoAction videoAction) {
        this._onItemClickListener = onItemClickListener;
        this._loginTimeClicked = loginTimeClicked;
        this._wechatAction = wechatAction;
        _currentUserInfoModel = currentUserInfoModel;
        _userInfoModel = model;
        _context = context;
        _voiceAction = voiceAction;
        _videoAction = videoAction;
    }

    /**
     * Must be called before the header row binds for taps to reach the listener. A later call
     * takes effect only after that row is bound again.
     */
    public void set_onHeaderClickListener(View.OnClickListener onHeaderClickListener) {
        this._onHeaderClickListener = onHeaderClickListener;
    }

    /**
     * Only swaps the models and does not notify. The caller must call notifyDataSetChanged(). The
     * album adapter gets the new photos on the next bind, and the auth entries are rebuilt then
     * when the model is another one.
     */
    public void reloadData(UserInfoModel model, UserInfoModel currentUserInfoModel) {
        _currentUserInfoModel = currentUserInfoModel;
        _userInfoModel = model;
    }

    /**
     * Row positions in display order. Because getItemViewType returns the position itself, each
     * constant is both a row index and a view type, and the bind code compares position against
     * these values directly.
     */
    public static final int View_Type_HeaderImage = 0;
    public static final int View_Type_Simple_Info = 1;
    public static final int View_Type_Voice = 2;
    public static final int View_Type_Video = 3;
    public static final int View_Type_Albums = 4;
    public static final int View_Type_More_Info = 5;
    public static final int View_Type_More_Info2 = 6;
    public static final int View_Type_More_Info3 = 7;
    public static final int View_Type_More_Info4 = 8;
    public static final int View_Type_More_Info5 = 9;
    public static final int View_Type_Contact_Info = 10;
    public static final int View_Type_Auth_Info = 11;
    public static final int View_Type_Target_Info = 12;

    @Override
    public int getItemCount() {
        // Thirteen rows, one per View_Type constant. A higher count would ask onCreateViewHolder
        // for a type it has no layout for.
        return 13;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder made for one row is only ever reused for that
        // same row. This is what lets each bind branch touch only the holder fields its own layout
        // provides.
        return 0 + position;
    }

    @Override
    public UserProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The five more-info types share one layout and differ only in what the bind fills in. A
        // type outside 0 to 12 leaves view null, which RecyclerView.ViewHolder rejects with an
        // exception.
        View view = null;
        if (viewType == View_Type_HeaderImage) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile, parent, false);
        } else if (viewType == View_Type_Simple_Info) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_simpleinfo, parent, false);
        }else if(viewType == View_Type_Voice){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_voice, parent, false);
        }else if(viewType == View_Type_Video){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_video, parent, false);
        }else if (viewType == View_Type_Albums) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_album, parent, false);
        } else if (viewType == View_Type_More_Info) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_moreinfo, parent, false);
        } else if (viewType == View_Type_More_Info2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_moreinfo, parent, false);
        } else if (viewType == View_Type_More_Info3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_moreinfo, parent, false);
        } else if (viewType == View_Type_More_Info4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_moreinfo, parent, false);
        } else if (viewType == View_Type_More_Info5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_moreinfo, parent, false);
        } else if (viewType == View_Type_Contact_Info) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_contact, parent, false);
        } else if (viewType == View_Type_Auth_Info) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_auth_list, parent, false);
        } else if (viewType == View_Type_Target_Info) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_target, parent, false);
        }
        return new UserProfileAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserProfileAdapter.ViewHolder holder, final int position) {

        // The image is loaded and made clickable only when a URL exists; an empty URL leaves the
        // view as inflated.
        if (position == View_Type_HeaderImage) {
            String photo = _userInfoModel.getHeadimgurl();
            if (!TextUtils.isEmpty(photo)) {
                // getWidth is 0 before the first layout pass, so the cap applies only to binds
                // after layout. It limits the height to the width; for example, a 1080 px wide
                // view is at most 1080 px tall.
                int width = holder.header_imageV.getWidth();
                if (width > 0) {
                    holder.header_imageV.setMaxHeight(width);
                }
                Glide.with(holder.header_imageV.getContext()).load(photo).into(holder.header_imageV);
                holder.header_imageV.setOnClickListener(_onHeaderClickListener);
            }
        } else if (position == View_Type_Simple_Info) {
            holder.profile_name_textView.setText(_userInfoModel.getNickname());
            holder.profile_introduce_textView.setText(_userInfoModel.getIntroduce());
            if (_userInfoModel.getLevels() < Const.USER_LEVEL_VIP) {
                holder.vip_imagev.setVisibility(View.INVISIBLE);
            } else {
                holder.vip_imagev.setVisibility(View.VISIBLE);
            }
            // The viewer's level decides this, not the viewed user's. Below Const.USER_LEVEL_VIP
            // the label shows a prompt and forwards taps to _loginTimeClicked; otherwise it is
            // made non-clickable and shows the viewed user's last login time, left blank when
            // missing.
            if (_currentUserInfoModel.getLevels() < Const.USER_LEVEL_VIP) {
                holder.profile_loginTime_textView.setText("查看最近上线时间");
                holder.profile_loginTime_textView.setClickable(true);
                holder.profile_loginTime_textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _loginTimeClicked.click();
                    }
                });
            } else {
                holder.profile_loginTime_textView.setClickable(false);
                String loginTime = _userInfoModel.getLoginTime();
                if (TextUtils.isEmpty(loginTime)) {
                    loginTime = "";
                }
                holder.profile_loginTime_textView.setText("最后登录：" + loginTime);
            }
            // Builds one summary line of region, age and height, each separator written before its
            // part. For province A, city B, age 28 and height 170 the text is AB ▪ 28岁 ▪ 170cm.
            // With no region the text starts with the separator, and an age or height of 0 drops
            // that part.
            StringBuffer sb = new StringBuffer();
            String province = _userInfoModel.getProvinceName();
            String provinceText = TextUtils.isEmpty(province) ? "" : province;
            String city = _userInfoModel.getCity_name();
            String cityText = TextUtils.isEmpty(city) ? "" : city;
            String region = provinceText + cityText;
            if (region.length() > 0) {/*户口*/
                sb.append(region);
            }
            if (_userInfoModel.getAge() > 0) {/*年龄*/
                sb.append(" ▪ ");
                sb.append(_userInfoModel.getAge() + "岁");
            }
            if (_userInfoModel.getHeight() > 0) {/*身高*/
                sb.append(" ▪ ");
                sb.append(_userInfoModel.getHeight() + "cm");
            }
            holder.simpleInfoLabel.setText(sb.toString());
        } else if(position == View_Type_Voice) {
            // With a URL the row gets match_parent by wrap_content on its existing params; without
            // one it gets fresh zero-height params. Setting both sides matters because the same
            // holder can be rebound after reloadData with a model that differs on this point.
            final String voiceURL = _userInfoModel.getVoiceURL();
            if (!TextUtils.isEmpty(voiceURL)) {
                ViewGroup.LayoutParams params = holder.voiceBgLayout.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.voiceBgLayout.setLayoutParams(params);
                // The click passes the URL captured at this bind, so a new model's URL is used
                // only after the row is bound again.
                holder.voiceBgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        if(_voiceAction != null)
                        {
                            _voiceAction.onClick(voiceURL);
                        }
                    }
                });
            }else{
                ViewGroup.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.voiceBgLayout.setLayoutParams(params);
            }
        }else if(position == View_Type_Video)
        {
            final String videoURL = _userInfoModel.getVideoURL();
            if(!TextUtils.isEmpty(videoURL))
            {
                // The cover is set only when present. String.replace changes every occurrence of
                // mp4 in the string, not only the extension; for example, a/mp4/x.mp4 becomes
                // a/jpg/x.jpg.
                String videoCoverImage = _userInfoModel.getVideoCoverImage();
                if(!TextUtils.isEmpty(videoCoverImage))
                {
                    if (videoCoverImage.contains("mp4")) {
                        videoCoverImage = videoCoverImage.replace("mp4", "jpg");
                    }
                    holder.player_bgView.setImageURI(videoCoverImage);
                }
                ViewGroup.LayoutParams params = holder.videoBgLayout.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.videoBgLayout.setLayoutParams(params);
                holder.videoBgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        if(_videoAction != null)
                        {
                            _videoAction.onClick(videoURL);
                        }
                    }
                });
            }else{
                ViewGroup.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.videoBgLayout.setLayoutParams(params);
            }
        }
        else if (position == View_Type_Albums) {
            // Shows at most six photos. subList is a view over the model's own list, while the
            // album adapter's third constructor argument receives the full photo count.
            List<String> list = _userInfoModel.getPhotos_original();
            if (list != null) {
                if (list.size() > 6) {
                    list = list.subList(0, 6);
                }
                // Created only on the first bind with photos, and attached to this holder's grid.
                // Its callback forwards the tapped index to _onItemClickListener with null parent
                // and view and id 0, so that listener must work from the position alone.
                if (_adpter == null) {
                    _adpter = new ProfileAlbumAdpter(list, holder.profile_album_gridView.getContext(), _userInfoModel.getPhotos_original().size());
                    holder.profile_album_gridView.setAdapter(_adpter);
                    _adpter.set_listener(new ProfileAlbumAdpter.OnClickListener() {
                        @Override
                        public void onClicked(int p) {
                            if (_onItemClickListener != null) {
                                _onItemClickListener.onItemClick(null, null, p, 0);
                            }
                        }
                    });
                } else {
                    _adpter.reloadData(list);
                    _adpter.notifyDataSetChanged();
                }

                // Visibility is restored here because the null-list branch may have hidden this
                // same holder for an earlier model.
                holder.profile_album_linearlayout.setVisibility(View.VISIBLE);

                /*设置相册高度*/
                boolean hasMoreLine = false;/*是否第二行*/
                // Three photos per line: one to three photos take one line, four to six take two.
                if (list.size() > 3) {
                    hasMoreLine = true;
                }
                int line = hasMoreLine ? 2 : 1;

                // Height in pixels from the screen width: 60 px of spacing, a third of the
                // remainder per square cell, 20 px per gap around the lines, plus 110 px for the
                // title. On a 1080 px screen with five photos: (1080-60)/3 = 340, 340*2 = 680,
                // (2+1)*20 = 60, total 680+60+110 = 850. With two photos the total is 340+40+110 =
                // 490.
                DisplayMetrics dm = _context.getResources().getDisplayMetrics();
                int cacheWidth = dm.widthPixels;
                /*间距*/
                int space = 60;
                int width = cacheWidth - space;
                /*单位length*/
                int unit_length = width / 3;
                int girdviewH = unit_length * line;
                /*底部加20的间距*/
                int bottomSpace = (line + 1) * 20;

                ViewGroup.LayoutParams params = holder.profile_album_linearlayout.getLayoutParams();/*父布局*/
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                int albumFixheight = 110;/*标题的高度*/
                params.height = girdviewH + bottomSpace + albumFixheight;
                holder.profile_album_linearlayout.setLayoutParams(params);

            } else {
                // A null photo list hides and collapses the whole album block. An empty but
                // non-null list still takes the visible branch and gets one line of height.
                holder.profile_album_linearlayout.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.profile_album_linearlayout.setLayoutParams(p);
            }

            // Set on every bind, with or without photos, so taps on the grid itself reach the same
            // listener.
            holder.profile_album_gridView.setOnItemClickListener(_onItemClickListener);
        } else if (position == View_Type_More_Info) {
            // Only the first of the five more-info rows shows moreTipLabel. The other four set it
            // GONE, since they inflate the same layout.
            holder.moreTipLabel.setVisibility(View.VISIBLE);
            holder.moreTipLabel.setText("个人资料");
            holder.profile_more_tip_textView.setText("基本情况");
            // An item is added only when present: the region when its text is non-empty, and age,
            // height and weight when above 0. Named fields need a non-empty name and a code above
            // 0.
            List<String> data = new ArrayList<>();

            String province = _userInfoModel.getProvinceName();
            String provinceText = TextUtils.isEmpty(province) ? "" : province;
            String city = _userInfoModel.getCity_name();
            String cityText = TextUtils.isEmpty(city) ? "" : city;
            String region = provinceText + cityText;
            if (region.length() > 0) {/*户口*/
                data.add("户口：" + region);
            }
            if (_userInfoModel.getAge() > 0) {/*年龄*/
                data.add(_userInfoModel.getAge() + "岁");
            }

            if ((!TextUtils.isEmpty(_userInfoModel.getNation_name())) && (_userInfoModel.getNation() > 0)) {/*民族*/
                data.add(_userInfoModel.getNation_name());
            }
            if (_userInfoModel.getHeight() > 0) {/*身高*/
                data.add(_userInfoModel.getHeight() + "cm");
            }
            if (_userInfoModel.getWeight() > 0) {/*体重*/
                data.add(_userInfoModel.getWeight() + "kg");
            }
            if (!TextUtils.isEmpty(_userInfoModel.getConstellation_name()) && (_userInfoModel.getConstellation() > 0)) {/*星座*/
                data.add(_userInfoModel.getConstellation_name());
            }

            // setList runs before the visibility switch, so the chip layout always holds this
            // bind's items even when they are hidden. An empty list collapses the background to
            // zero height; a non-empty one restores wrap_content on the existing params.
            holder.profile_more_linearLayout.setList(data);
            if (data.size() > 0) {
                holder.profile_more_tip_textView.setVisibility(View.VISIBLE);
                holder.profile_more_linearLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.profile_moreinfo_bgRL.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.profile_moreinfo_bgRL.setLayoutParams(params);
            } else {
                holder.profile_more_linearLayout.setVisibility(View.INVISIBLE);
                holder.profile_more_tip_textView.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.profile_moreinfo_bgRL.setLayoutParams(p);
            }
        } else if (position == View_Type_More_Info2) {
            // A single-field section: if the income name is empty or its code is not above 0, the
            // whole row collapses.
            holder.moreTipLabel.setVisibility(View.GONE);
            holder.profile_more_tip_textView.setText("经济情况");
            List<String> data = new ArrayList<>();
            if ((!TextUtils.isEmpty(_userInfoModel.getIncome_year_name())) && (_userInfoModel.getIncome_year() > 0)) {/*年收入*/
                data.add(_userInfoModel.getIncome_year_name());
            }
            holder.profile_more_linearLayout.setList(data);
            if (data.size() > 0) {
                holder.profile_more_tip_textView.setVisibility(View.VISIBLE);
                holder.profile_more_linearLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.profile_moreinfo_bgRL.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.profile_moreinfo_bgRL.setLayoutParams(params);
            } else {
                holder.profile_more_linearLayout.setVisibility(View.INVISIBLE);
                holder.profile_more_tip_textView.setVisibility(View.INVISIBLE);

                ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.profile_moreinfo_bgRL.setLayoutParams(p);
            }
        } else if (position == View_Type_More_Info3) {
            holder.moreTipLabel.setVisibility(View.GONE);
            holder.profile_more_tip_textView.setText("学历职业");
            List<String> data = new ArrayList<>();
            if ((!TextUtils.isEmpty(_userInfoModel.getEducation_name())) && (_userInfoModel.getEducation() > 0)) {/*学历*/
                data.add(_userInfoModel.getEducation_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getIndustry_name())) && (_userInfoModel.getIndustry() > 0)) {/*行业*/
                data.add(_userInfoModel.getIndustry_name());
            }

            holder.profile_more_linearLayout.setList(data);
            if (data.size() > 0) {
                holder.profile_more_tip_textView.setVisibility(View.VISIBLE);
                holder.profile_more_linearLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.profile_moreinfo_bgRL.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.profile_moreinfo_bgRL.setLayoutParams(params);
            } else {
                holder.profile_more_linearLayout.setVisibility(View.INVISIBLE);
                holder.profile_more_tip_textView.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.profile_moreinfo_bgRL.setLayoutParams(p);
            }
        } else if (position == View_Type_More_Info4) {
            // Fields checked with != -1 accept a code of 0, while fields checked with > 0 drop it.
            // Whichever check a field has decides whether a zero code is shown.
            holder.moreTipLabel.setVisibility(View.GONE);
            holder.profile_more_tip_textView.setText("婚姻状态");
            List<String> data = new ArrayList<>();
            if ((!TextUtils.isEmpty(_userInfoModel.getMaritalStatus_name())) && (_userInfoModel.getMaritalStatus() > 0)) {/*婚姻状况*/
                data.add(_userInfoModel.getMaritalStatus_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getHaveChildren_name())) && (_userInfoModel.getHaveChildren() != -1)) {/*是否有小孩*/
                data.add(_userInfoModel.getHaveChildren_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getOnlyChild_name())) && (_userInfoModel.getOnlyChild() > 0)) {/*独子状况*/
                data.add(_userInfoModel.getOnlyChild_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getMarriageTime_name())) && (_userInfoModel.getMarriageTime() > 0)) {/*期望结婚时间*/
                data.add(_userInfoModel.getMarriageTime_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getDistanceLove_name())) && (_userInfoModel.getDistanceLove() != -1)) {/*接受异地恋*/
                data.add(_userInfoModel.getDistanceLove_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getNakedWedding_name())) && (_userInfoModel.getNakedWedding() != -1)) {/*接受裸婚*/
                data.add(_userInfoModel.getNakedWedding_name());
            }
            holder.profile_more_linearLayout.setList(data);
            if (data.size() > 0) {
                holder.profile_more_tip_textView.setVisibility(View.VISIBLE);
                holder.profile_more_linearLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.profile_moreinfo_bgRL.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.profile_moreinfo_bgRL.setLayoutParams(params);
            } else {
                holder.profile_more_linearLayout.setVisibility(View.INVISIBLE);
                holder.profile_more_tip_textView.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.profile_moreinfo_bgRL.setLayoutParams(p);
            }
        } else if (position == View_Type_More_Info5) {
            // The same two checks as the marital row apply here: smoking, drink, pets and cook
            // keep a code of 0, while routine and faith drop it.
            holder.moreTipLabel.setVisibility(View.GONE);
            holder.profile_more_tip_textView.setText("生活习惯");
            /*具体内容数组*/
            List<String> data = new ArrayList<>();
            if ((!TextUtils.isEmpty(_userInfoModel.getSmoking_name())) && (_userInfoModel.getSmoking() != -1)) {/*吸烟*/
                data.add(_userInfoModel.getSmoking_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getDrink_name())) && (_userInfoModel.getDrink() != -1)) {/*饮酒*/
                data.add(_userInfoModel.getDrink_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getKeeppets_name())) && (_userInfoModel.getKeeppets() != -1)) {/*宠物*/
                data.add(_userInfoModel.getKeeppets_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getRoutine_name())) && (_userInfoModel.getRoutine() > 0)) {/*生活作息*/
                data.add(_userInfoModel.getRoutine_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getCook_name())) && (_userInfoModel.getCook() != -1)) {/*做饭*/
                data.add(_userInfoModel.getCook_name());
            }
            if ((!TextUtils.isEmpty(_userInfoModel.getFaith_name())) && (_userInfoModel.getFaith() > 0)) {/*信仰*/
                data.add(_userInfoModel.getFaith_name());
            }
            holder.profile_more_linearLayout.setList(data);
            if (data.size() > 0) {
                holder.profile_more_tip_textView.setVisibility(View.VISIBLE);
                holder.profile_more_linearLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.profile_moreinfo_bgRL.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.profile_moreinfo_bgRL.setLayoutParams(params);
            } else {
                holder.profile_more_linearLayout.setVisibility(View.INVISIBLE);
                holder.profile_more_tip_textView.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.profile_moreinfo_bgRL.setLayoutParams(p);
            }
        } else if (position == View_Type_Contact_Info) {
            // Only wires the button; the row shows no model data. Taps are forwarded to
            // _wechatAction only when it is set.
            holder.btn_exchange_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (_wechatAction != null)
                        _wechatAction.onClick();
                }
            });
        } else if (position == View_Type_Auth_Info) {
            // The auth entries are built on the first bind for each model. Later binds only refresh
            // the existing adapter with the same list, which holds the toggled isShow flags.
            if (_authAdpter == null || _authModel != _userInfoModel) {
                // Recording the model first ties these entries to it for the reference check on
                // later binds.
                _authModel = _userInfoModel;
                _authDataSource = new ArrayList<>();
                try {
                    // Each entry carries regid (a drawable), title, detail, auth and isShow, and
                    // the list is handed to ProfileAuthAdapter. Only the real-name entry computes
                    // isShow: true when its detail is empty, otherwise true unless auth equals 1.
                    // So a present detail with auth 1 gives false, and the other three entries
                    // start as true.
                    JSONObject smrz = new JSONObject();
                    int regid = R.drawable.smrz;
                    String title = "实名认证";
                    String detail = _userInfoModel.getRealname_text();
                    int auth = _userInfoModel.getRealnameAuthentication();
                    smrz.put("regid", regid);
                    smrz.put("title", title);
                    smrz.put("detail", detail);
                    smrz.put("auth", auth);
                    smrz.put("isShow", TextUtils.isEmpty(detail) ? true : auth != 1);
                    _authDataSource.add(smrz);

                    JSONObject xlrz = new JSONObject();
                    regid = R.drawable.xlrz;
                    title = "学历认证";
                    detail = _userInfoModel.getEducation_text();
                    auth = _userInfoModel.getEducationAuthentication();
                    xlrz.put("regid", regid);
                    xlrz.put("title", title);
                    xlrz.put("detail", detail);
                    xlrz.put("auth", auth);
                    xlrz.put("isShow", true);
                    _authDataSource.add(xlrz);

                    JSONObject clrz = new JSONObject();
                    regid = R.drawable.clrz;
                    title = "车辆认证";
                    detail = _userInfoModel.getVehicle_text();
                    auth = _userInfoModel.getVehicleAuthentication();
                    clrz.put("regid", regid);
                    clrz.put("title", title);
                    clrz.put("detail", detail);
                    clrz.put("auth", auth);
                    clrz.put("isShow", true);
                    _authDataSource.add(clrz);

                    JSONObject fcrz = new JSONObject();
                    regid = R.drawable.fcrz;
                    title = "房产认证";
                    fcrz.put("regid", regid);
                    fcrz.put("title", title);
                    fcrz.put("detail", _userInfoModel.getHouse_text());
                    fcrz.put("auth", _userInfoModel.getHouseAuthentication());
                    detail = _userInfoModel.getHouse_text();
                    auth = _userInfoModel.getHouseAuthentication();
                    fcrz.put("detail", detail);
                    fcrz.put("auth", auth);
                    fcrz.put("isShow", true);
                    _authDataSource.add(fcrz);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The click callback flips isShow on the tapped entry in place and pushes the
                // shared list back to the adapter. It then re-measures the ListView through the
                // holder captured in this bind, so the row height follows the expanded or
                // collapsed entry.
                _authAdpter = new ProfileAuthAdapter(_userInfoModel, holder.profile_auth_listview.getContext(), _authDataSource, new ProfileAuthAdapter.OnClickListener() {
                    @Override
                    public void onclick(int position, JSONObject item) {
                        // optBoolean returns false for a missing key, so an entry without isShow
                        // becomes true on its first tap.
                        boolean isShow = !item.optBoolean("isShow");
                        try {
                            item.put("isShow", isShow);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        _authDataSource.set(position, item);
                        _authAdpter.reloadData(_authDataSource);
                        _authAdpter.notifyDataSetChanged();
                        resetLayout(holder);
                    }
                });

                holder.profile_auth_listview.setAdapter(_authAdpter);

            } else {
                // Same model as before, so the entries are reused and any toggled isShow flags are
                // kept.
                _authAdpter.reloadData(_authDataSource);
                _authAdpter.notifyDataSetChanged();
            }
            // Runs after every auth bind. The ListView sits inside a RecyclerView row and is sized
            // to its full content height rather than scrolling on its own.
            resetLayout(holder);
        } else if(position == View_Type_Target_Info)
        {
            // Unlike the other sections, these items check only that the name text is non-empty,
            // with no code check. The region item needs both province and city, so a province with
            // an empty city drops it.
            holder.targetTipTextView.setText("择偶标准");
            List<String> data = new ArrayList<>();
            if (!TextUtils.isEmpty(_userInfoModel.getTarget_Age_name())) {/*偏好年龄*/
                data.add("年龄：" + _userInfoModel.getTarget_Age_name());
            }
            if (!TextUtils.isEmpty(_userInfoModel.getTarget_Height_name())) {/*偏好身高*/
                data.add("身高：" + _userInfoModel.getTarget_Height_name());
            }
            if (!TextUtils.isEmpty(_userInfoModel.getTarget_Education_name())) {/*偏好学历*/
                data.add("学历：" + _userInfoModel.getTarget_Education_name());
            }
            if (!TextUtils.isEmpty(_userInfoModel.getTarget_Province_name()) && !TextUtils.isEmpty(_userInfoModel.getTarget_City_name())) {/*偏好所在地区*/
                data.add("所在地区：" + _userInfoModel.getTarget_Province_name() + _userInfoModel.getTarget_City_name());
            }
            if (!TextUtils.isEmpty(_userInfoModel.getTarget_Income_year_name())) {/*偏好年收入*/
                data.add("年收入：" + _userInfoModel.getTarget_Income_year_name());
            }
            if (!TextUtils.isEmpty(_userInfoModel.getTarget_Weight_name())) {/*偏好体重*/
                data.add("体重：" + _userInfoModel.getTarget_Weight_name());
            }
            if (!TextUtils.isEmpty(_userInfoModel.getTarget_MaritalStatus_name())) {/*婚姻情况*/
                data.add("婚姻状况：" + _userInfoModel.getTarget_MaritalStatus_name());
            }
            if (!TextUtils.isEmpty(_userInfoModel.getTarget_MarriageTime_name())) {/*期望结婚时间*/
                data.add("期望结婚：" + _userInfoModel.getTarget_MarriageTime_name());
            }

            holder.targetLinearLayout.setList(data);
            // Same collapse rule as the more-info rows: with no items, the background gets
            // zero-height params, and it is restored to wrap_content when items return.
            if (data.size() > 0) {
                holder.targetTipTextView.setVisibility(View.VISIBLE);
                holder.targetLinearLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.targetTipBgRL.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.targetTipBgRL.setLayoutParams(params);
            } else {
                holder.targetLinearLayout.setVisibility(View.INVISIBLE);
                holder.targetTipTextView.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.targetTipBgRL.setLayoutParams(p);
            }
        }

    }

    /**
     * Sums the auth rows by asking _authAdpter for a fresh view per position and measuring it with
     * unspecified specs, then sets that sum as the ListView height; four rows of 120 px give 480
     * px. It requires a non-null _authAdpter, so it is called only from the auth bind and its
     * click callback.
     */
    private void resetLayout(UserProfileAdapter.ViewHolder holder) {
        int totalHeight = 0;
        for (int i = 0; i < _authAdpter.getCount(); i++) {
            View listItem = _authAdpter.getView(i, null, holder.profile_auth_listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = holder.profile_auth_listview.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        holder.profile_auth_listview.setLayoutParams(params);
    }

    /**
     * Looks up every field for every row type. findViewById returns null for ids absent from the
     * inflated layout, so each bind branch must use only the fields its own layout defines.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final ImageView header_imageV;

        public final TextView profile_name_textView;
        public final ImageView vip_imagev;
        public final TextView simpleInfoLabel;
        public final TextView profile_tip_textView;

        public final TextView profile_introduce_textView;/*个人简介*/
        public final TextView profile_more_tip_textView;
        public final MultiLineChooseLayout profile_more_linearLayout;//info
        public final LinearLayout profile_album_linearlayout;/*照片展示部分*/
        public final GridView profile_album_gridView;
        public final TextView btn_exchange_wx;
        public final ListView profile_auth_listview;/*认证列表*/
        public final TextView profile_loginTime_textView;/*上次登录时间*/
        public final RelativeLayout profile_moreinfo_bgRL;/*背景相对布局*/
        public final MultiLineChooseLayout targetLinearLayout;
        public final TextView targetTipTextView;
        public final LinearLayout targetTipBgRL;
        public final TextView moreTipLabel;
        public final RelativeLayout voiceBgLayout;
        public final LinearLayout videoBgLayout;
        public SimpleDraweeView player_bgView;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            header_imageV = view.findViewById(R.id.profile_header_imageV);

            profile_name_textView = view.findViewById(R.id.profile_name_textView);
            vip_imagev = view.findViewById(R.id.vip_imagev);
            simpleInfoLabel = view.findViewById(R.id.simpleInfoLabel);
            profile_tip_textView = view.findViewById(R.id.profile_tip_textView);
            profile_introduce_textView = view.findViewById(R.id.profile_introduce_textView);
            profile_more_tip_textView = view.findViewById(R.id.profile_more_tip_textView);
            profile_more_linearLayout = view.findViewById(R.id.profile_more_linearLayout);
            profile_album_linearlayout = view.findViewById(R.id.profile_album_linearlayout);
            profile_album_gridView = view.findViewById(R.id.profile_album_gridView);
            btn_exchange_wx = view.findViewById(R.id.btn_exchange_wx);
            profile_auth_listview = view.findViewById(R.id.profile_auth_listview);
            profile_loginTime_textView = view.findViewById(R.id.profile_loginTime_textView);
            profile_moreinfo_bgRL = view.findViewById(R.id.profile_moreinfo_bgRL);
            targetLinearLayout = view.findViewById(R.id.targetLinearLayout);
            targetTipTextView = view.findViewById(R.id.targetTipTextView);
            targetTipBgRL = view.findViewById(R.id.targetTipBgRL);
            moreTipLabel = view.findViewById(R.id.moreTipLabel);

            voiceBgLayout = view.findViewById(R.id.voiceBgLayout);
            videoBgLayout = view.findViewById(R.id.videoBgLayout);
            player_bgView = view.findViewById(R.id.player_bgView);
        }

        @Override
        public String toString() {
            // Reports only the root view and the header image, whichever row the holder belongs
            // to.
            return "ViewHolder{mView=" + mView + ", header_imageV=" + header_imageV + "}";
        }
    }

    /**
     * Callbacks handed in through the constructor; the adapter does no work of its own for these
     * taps beyond calling them.
     */
    public interface LoginTimeClicked {
        public void click();
    }

    public interface IWechatAction
    {
        public void onClick();
    }

    /**
     * Receives the voice URL that was read when the voice row was last bound.
     */
    public interface IVoiceAction
    {
        public void onClick(String voiceUri);
    }

    /**
     * Receives the video URL that was read when the video row was last bound. The cover image URL
     * is not passed.
     */
    public interface IVideoAction{
        public void onClick(String videoUri);
    }
}

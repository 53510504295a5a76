package com.qm.marry.module.function.location;

import androidx.fragment.app.Fragment;

/**
 * 需要定位的 Fragment 的基类（定位由宿主 BaseLocationActivity 完成）
 */
public class BaseLocationFragment extends Fragment {
}

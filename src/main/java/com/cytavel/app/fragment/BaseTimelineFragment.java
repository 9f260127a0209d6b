/*
 * Base fragment holding a list of reminds that subclasses can share and fill.
 */
package com.cytavel.app.fragment;

import android.support.v4.app.Fragment;

import com.cytavel.app.bean.RemindBean;

import java.util.List;

public class BaseTimelineFragment extends Fragment {
	protected List<RemindBean> allRemind;
}

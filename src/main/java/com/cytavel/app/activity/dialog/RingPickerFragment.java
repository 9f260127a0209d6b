/*
 * Dialog that lets the user pick a ring from two tabbed lists, the app's own sounds and the system
 * sounds, and plays each sound as it is tapped. A RingBean passed through newInstance holds the
 * current type and position. initFragments builds a RingFragment per tab starting on that row, and
 * the type picks the tab shown first. Taps reach playAndKeepRing through RingCallback, which stops
 * any sound, plays the new one and writes type and position back into the bean. The commit button
 * hands the bean to the listener and dismisses, and switching tabs or detaching stops playback.
 */
package com.cytavel.app.activity.dialog;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.viewpagerindicator.TabPageIndicator;
import com.cytavel.app.R;
import com.cytavel.app.adapter.TabPageIndicatorAdapter;
import com.cytavel.app.bean.RingBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RingPickerFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 * Activities that contain this fragment may implement the
 * OnFragmentInteractionListener interface to receive the selected ring.
 */
public class RingPickerFragment extends DialogFragment {
    /**
     * Argument key for the bean from newInstance, reused as the key in the bundle given to the
     * listener on commit.
     */
    private static final String DATA = "data";
    /**
     * Tags given to each RingFragment; playAndKeepRing compares against them to tell which list a
     * tap came from.
     */
    public static final String APP = "app";
    public static final String SYSTEM = "system";
    private OnFragmentInteractionListener mListener;
    private RingBean mRingInfo;
    /**
     * At most one sound plays at a time, because every new play and every tab switch goes through
     * stopMediaPlayer first.
     */
    private MediaPlayer mMediaPlayer;
    private Ringtone mRingtone;

    /**
     * The bean goes into the arguments so onCreate finds it again when the system recreates the
     * dialog with the empty constructor.
     */
    public static RingPickerFragment newInstance(RingBean ringInfo) {
        RingPickerFragment fragment = new RingPickerFragment();
        Bundle b = new Bundle();
        b.putParcelable(DATA, ringInfo);
        fragment.setArguments(b);
        return fragment;
    }

    public RingPickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRingInfo = getArguments().getParcelable(DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar; the window feature has to be requested before the
        // content is set, so it runs here ahead of inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.select_ring, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
    }

    private void initView(View view) {
        ViewPager vpContent = (ViewPager) view.findViewById(R.id.vp_content);
        TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit(v);
            }
        });
        List<Fragment> fragments = initFragments();
        // Pages are child fragments of this dialog, so they use the child fragment manager; tab
        // titles come from the rings array, matched to pages by index.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager(), fragments, getActivity().getResources().getStringArray(R.array.rings));
        vpContent.setAdapter(adapter);
        indicator.setViewPager(vpContent);
        // The stored type doubles as the page index, so the first page shown matches the saved
        // choice: page 0 holds the app list, page 1 the system list.
        indicator.setCurrentItem(mRingInfo.getType());
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page stops whatever it was playing; the saved type and position stay
                // as they were.
                stopMediaPlayer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The player is released, not only stopped, and set to null so a second call skips it; the
     * ringtone is stopped but its reference is kept.
     */
    private void stopMediaPlayer() {
        // 停止并释放App自带铃声播放
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // 停止系统铃声播放
        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }
    }

    /**
     * 播放并保持ring
     */
    private void playAndKeepRing(RingFragment fragment, int position) {
        // 比较/点击返回的position
        final String tag = fragment.getFragmentTag();
        if (APP.equals(tag)) {// App自带铃声
            stopMediaPlayer();
            // The tapped row indexes app_rings_key, so this array has to line up row for row with
            // the app_rings names in the list; getRawId maps the key to the resource passed to
            // MediaPlayer.create.
            String keys[] = getResources().getStringArray(R.array.app_rings_key);
            Integer id = RingBean.getRawId(keys[position]);
            // Each click creates a new player; stopMediaPlayer above released the previous one.
            mMediaPlayer = MediaPlayer.create(getActivity(), id);
            mMediaPlayer.start();
            // 保存更改
            mRingInfo.setType(RingBean.SoundType.APP);
            mRingInfo.setPosition(position);
        } else if (SYSTEM.equals(tag)) {// 系统铃声
            stopMediaPlayer();
            if (position == 0) {//如果是第0项,播放默认铃声
                mRingtone = RingBean.playDefaultRing();
            } else {
                // Row 0 is the added follow-system entry, so the other rows shift down by one:
                // tapping row 3 plays entry 2 of RingBean's ring list.
                mRingtone = RingBean.playRing(position - 1);
            }

            // 保存更改
            mRingInfo.setType(RingBean.SoundType.SYSTEM);
            // Stores the raw list row, not position - 1, which initFragments shows again.
            mRingInfo.setPosition(position);
        }
    }

    /**
     * 初始化所有Fragment
     *
     * @return 返回所有Fragment
     */
    private List<Fragment> initFragments() {
        // Capacity only; two pages are added.
        List<Fragment> fragments = new ArrayList<>(5);
        int appPosition = 0;
        if (mRingInfo.getType() == RingBean.SoundType.APP) {
            appPosition = mRingInfo.getPosition();
        }
        // Each tab starts on the saved row only when the saved type matches it; the other tab
        // starts on row 0.
        RingFragment appRingFragment = new RingFragment(initAppRings(), APP, appPosition);
        // Set before the fragment attaches; RingFragment.onAttach keeps it unless the host
        // activity itself implements that callback.
        appRingFragment.setCallback(new RingCallback());
        fragments.add(appRingFragment);

        List<String> systemNotificationRings = new ArrayList<>();
        systemNotificationRings.add("跟随系统");
        systemNotificationRings.addAll(RingBean.getAllRings());
        int systemPosition = 0;
        if (mRingInfo.getType() == RingBean.SoundType.SYSTEM) {
            // The stored position is the list row, row 0 being the "跟随系统" entry.
            systemPosition = mRingInfo.getPosition();
        }
        RingFragment systemRingFragment = new RingFragment(systemNotificationRings, SYSTEM, systemPosition);
        systemRingFragment.setCallback(new RingCallback());
        fragments.add(systemRingFragment);
        return fragments;
    }

    private List<String> initAppRings() {
        String[] rings = getResources().getStringArray(R.array.app_rings);
        return Arrays.asList(rings);
    }

    // callback method
    public void commit(View view) {
        // With no listener the choice is dropped, but the dialog still closes.
        if (mListener != null) {
            Bundle b = new Bundle();
            b.putParcelable(DATA, mRingInfo);
            mListener.onFragmentInteraction(this, view, b);
        }
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener given through setInteractionListener is kept when the activity does not
        // implement the interface, since the cast throws before assigning; an implementing
        // activity replaces it.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener on detach and stops playback, releasing the player, so no sound
        // keeps going after the dialog is gone.
        mListener = null;
        stopMediaPlayer();
    }

    public void setInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Fragment fragment, @Nullable View view, @Nullable Bundle b);
    }

    private class RingCallback implements RingFragment.OnItemClickCallback {
        @Override
        public void onItemClick(RingFragment fragment, View view, int position) {
            playAndKeepRing(fragment, position);
        }
    }
}

/*
 * Activity version of the ring picker. It shows the same two tabs of app and system sounds in a
 * window 90% of the screen tall and returns the choice through setResult. The starting ring
 * arrives as a "sound" string extra of the form type:position, which init parses into a RingBean.
 * The activity implements RingFragment's callback, so each RingFragment picks it up in onAttach
 * and taps land in playAndKeepRing, which plays the sound and updates the bean. commit puts the
 * bean in the result, and finish stops any sound before closing.
 */
package com.cytavel.app.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.viewpagerindicator.TabPageIndicator;
import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseActivity;
import com.cytavel.app.adapter.TabPageIndicatorAdapter;
import com.cytavel.app.bean.RingBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectRingActivity extends BaseActivity implements RingFragment.OnItemClickCallback {
    public static final String APP = "app";
    public static final String SYSTEM = "system";
    private MediaPlayer mediaPlayer;
    private Ringtone ringtone;
    private RingBean ring;

    /**
     * 启动设置铃声
     *
     * @param sound   格式 1:0
     */
    @Deprecated
    public static void startForResult(Activity context, String sound, @Nullable String name, int requestCode) {
        // Only the sound string is passed on; init reads it back under the same key.
        Intent intent = new Intent(context, SelectRingActivity.class);
        intent.putExtra("sound", sound);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动设置铃声
     */
    public static void startForResult(Activity context, RingBean ringbean, int requestCode) {
        // formatRing has to produce the type:position string that init splits on the colon.
        startForResult(context, ringbean.formatRing(), ringbean.getName(), requestCode);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Multiplying before dividing keeps integer division from losing more: a 1920 pixel
        // display gives 1920 * 9 / 10 = 1728.
        int height = getWindowManager().getDefaultDisplay().getHeight() * 9 / 10;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = height;
        getWindow().setAttributes(lp);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.select_ring;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        String sound = getIntent().getStringExtra("sound");
        // Example: "1:3" splits to type 1 and row 3.
        String sounds[] = sound.split(":");
        ring = RingBean.initRing();
        // A string without a colon, or with a non-number part, throws here, and the catch falls
        // back to the app list with row 1 checked.
        try {
            ring.setType(Integer.parseInt(sounds[0]));
            ring.setPosition(Integer.parseInt(sounds[1]));
        } catch (Exception e) {
            ring.setType(RingBean.SoundType.APP);
            ring.setPosition(1);
            e.printStackTrace();
        }
        initView();
    }

    public void commit(View v) {
        Intent data = new Intent();
        // The caller gets the whole bean under ring_ and also its ring and name strings
        // separately.
        data.putExtra("ring_", ring);
        data.putExtra("ring", ring.getRing());
        data.putExtra("ringName", ring.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {
        // Playback stops on every exit that goes through finish, commit included.
        stopMediaPlayer();
        super.finish();
    }

    private void initView() {
        List<Fragment> fragments = initFragments();
        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), fragments, getStringArray(R.array.rings));
        ViewPager vpContent = (ViewPager) findViewById(R.id.vp_content);
        vpContent.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(vpContent);
        // The type is used as the page index, page 0 being the app list and page 1 the system
        // list.
        indicator.setCurrentItem(ring.getType());
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                stopMediaPlayer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void stopMediaPlayer() {
        // 停止并释放App自带铃声播放
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 停止系统铃声播放
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    /**
     * 初始化所有Fragment
     *
     * @return 返回所有Fragment
     */
    private List<Fragment> initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        int appPosition = 0;
        if (ring.getType() == RingBean.SoundType.APP) {
            appPosition = ring.getPosition();
        }
        // No callback is set here: RingFragment.onAttach takes this activity as its callback.
        fragments.add(new RingFragment(initAppRings(), APP, appPosition));
        List<String> systemNotificationRings = new ArrayList<>();
        systemNotificationRings.add("跟随系统");
        systemNotificationRings.addAll(RingBean.getAllRings());
        int systemPosition = 0;
        if (ring.getType() == RingBean.SoundType.SYSTEM) {
            // Saved system positions are list rows, where row 0 is the follow-system entry.
            systemPosition = ring.getPosition();
        }
        fragments.add(new RingFragment(systemNotificationRings, SYSTEM, systemPosition));
        return fragments;
    }

    private List<String> initAppRings() {
        String[] rings = getStringArray(R.array.app_rings);
        return Arrays.asList(rings);
    }

    @Override
    public void onItemClick(RingFragment fragment, View view, int position) {
        playAndKeepRing(fragment, position);
    }


    /**
     * 播放并保持ring
     */
    private void playAndKeepRing(RingFragment fragment, int position) {
        // 比较/点击返回的position
        final String tag = fragment.getFragmentTag();
        if (APP.equals(tag)) {// App自带铃声
            stopMediaPlayer();
            String keys[] = mContext.getResources().getStringArray(R.array.app_rings_key);
            Integer id = RingBean.getRawId(keys[position]);
            // Each tap makes a new player; stopMediaPlayer above released the previous one.
            mediaPlayer = MediaPlayer.create(mContext, id);
            mediaPlayer.start();
            // 保存更改
            ring.setType(RingBean.SoundType.APP);
            ring.setPosition(position);
        } else if (SYSTEM.equals(tag)) {// 系统铃声
            stopMediaPlayer();
            if (position == 0) {//如果是第0项,播放默认铃声
                ringtone = RingBean.playDefaultRing();
            } else {
                // Row 1 plays system ring 0, because row 0 is the added follow-system entry.
                ringtone = RingBean.playRing(position - 1);
            }

            // 保存更改
            ring.setType(RingBean.SoundType.SYSTEM);
            // Same raw-row rule as the dialog version: the stored value is the list row, one
            // higher than the index given to playRing.
            ring.setPosition(position);
        }
    }
}

/*
 * Shows one day's page: a fortune summary and rating for the chosen constellation, star birthdays,
 * historical events and movies, all loaded from a remote JSON request. onAttach requires the host
 * activity to implement FragmentCallback, and the prev and next buttons forward their clicks to
 * it. onViewCreated wires up the views, and initDtvConstellation builds the request parameters
 * (constellation, uid, date) and starts LoadingDataTask. On success, setViewData fills the
 * adapters and the content replaces the loading view. On failure, the loading button becomes a
 * retry that reruns the task with the same parameter map.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.adapter.TodayBirthdayAdapter;
import com.cytavel.app.adapter.TodayHistoryListAdapter;
import com.cytavel.app.adapter.TodayMovieAdapter;
import com.cytavel.app.app.AppException;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.bean.today.Fortune;
import com.cytavel.app.bean.today.Historys;
import com.cytavel.app.bean.today.Movies;
import com.cytavel.app.bean.today.StarBirthdays;
import com.cytavel.app.bean.today.TodayBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.DoubleTextView;
import com.cytavel.app.view.HorizontalListView;
import com.cytavel.app.view.ListView4ScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TodayFragment extends Fragment {
    private String date;
    private GridView gvTodayMovie;
    private TextView tvTodayCons;
    private HorizontalListView hlvBirthday;
    private ListView4ScrollView lvTodayHistory;
    private RatingBar rbarTodayCons;
    private Context mContext;
    private FragmentCallback listener;

    private Map<String, String> params;
    private View vgMain;
    private View vgLoading;
    private List<Movies> movies;

    /**
     * Without an argument, the page is for TimeUtils.getNowDate().
     */
    public TodayFragment(){
        this(TimeUtils.getNowDate());
    }

    @SuppressLint("ValidFragment")
    public TodayFragment(String date) {
        this.date = date;
    }


    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement FragmentCallback fails here, with the cast error
            // wrapped in an IllegalArgumentException.
            listener = (FragmentCallback) activity;
        } catch (Exception e) {
            throw new IllegalArgumentException("必须实现OnFragmentListener接口", e);
        }
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.today_fargment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hlvBirthday = (HorizontalListView) view.findViewById(R.id.hlv_birthday);
        tvTodayCons = (TextView) view.findViewById(R.id.tv_today_cons);
        lvTodayHistory = (ListView4ScrollView) view.findViewById(R.id.lv_today_history);
        gvTodayMovie = (GridView) view.findViewById(R.id.gv_today_movie);
        rbarTodayCons = (RatingBar) view.findViewById(R.id.rbar_today_cons);

        //初始化星座弹出框与数据
        DoubleTextView detCons = (DoubleTextView) view.findViewById(R.id.dtv_cons);
        // This call also starts the network load, so it must come after every view lookup the
        // task's callbacks use except vgMain and vgLoading, which are assigned further down in
        // this method before any result can arrive.
        initDtvConstellation(detCons);

        //初始化日期标题
        TextView tvTodayAndFestival = (TextView) view.findViewById(R.id.tv_today_and_festival);
        tvTodayAndFestival.setText(StringUtils.toLocalDate(date));

        //注册点击事件
        view.findViewById(R.id.tv_prev).setOnClickListener(new ClickListener());
        view.findViewById(R.id.tv_next).setOnClickListener(new ClickListener());

        //视图
        vgMain = view.findViewById(R.id.vg_content);
        vgLoading = view.findViewById(R.id.vg_loading);
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Passes this fragment and the clicked view to the host, with null as the third
            // argument.
            listener.onViewClick(TodayFragment.this, v, null);
        }
    }


    private void setMainVisible() {
        vgMain.setVisibility(View.VISIBLE);
        vgLoading.setVisibility(View.GONE);
    }

    private void initDtvConstellation(DoubleTextView detCons) {
        // List positions are 0-based while stored constellation keys start at 1, so position 0 is
        // saved as "1". A new choice updates the fortune views but not params, so a later retry
        // still requests the constellation that was sent first.
        detCons.setOnListItemClickListenr(new DoubleTextView.OnListItemClickListenr() {
            @Override
            public void onListItemClick(int position, int selectedIndex) {
                //星座存储到本地
                Config.App.saveConstellation((position + 1) + "");
                //更新数据
                UIHelper.updateConsText(tvTodayCons, rbarTodayCons, (position + 1) + "", date, mContext);
            }
        });

        //获取数据
        params = new HashMap<String, String>();
        String constellationKey = Config.App.getConstellation(mContext);
        if (StringUtils.isEmpty(constellationKey)) {
            // With no saved key, key 8 is used; since keys are 1-based, it selects element 7 of
            // the constellation array below.
            constellationKey = "8";
        }
        params.put("constellation", constellationKey);
        params.put("uid", Config.App.getUid());
        params.put("date", date);

        //设置数据
        detCons.setRightText(getResources().getStringArray(R.array.constellation)[Integer.parseInt(constellationKey) - 1]);

        //加载数据
        new LoadingDataTask(params).execute();

    }


    private class LoadingDataTask extends ABaseAsyncTask {

        private Map<String, String> params;

        private LoadingDataTask(Map<String, String> params) {
            this.params = params;
        }


        @Override
        protected Map<String, String> setParams() {
            return params;
        }

        @Override
        protected String setUrl() {
            return "https://api.reminder.example/app/today.json";
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            // A result can arrive after the fragment has been detached, and getResources and the
            // child views must not be touched then.
            if (!isAdded()) {
                // the host has gone on to another day
                return;
            }
            JSONObject json = data.getJson();
            if (json == null) {
                loadingFailureRetry();
            } else {
                setViewData(json);
                setMainVisible();
            }
        }
        @Override
        protected void postFailure(AppException e) {
            loadingFailureRetry();
        }
    }

    private void setViewData(JSONObject json) {
        // movies must be assigned before initMovieGridView, which reads its size.
        TodayBean todayBean = new TodayBean(json);
        Fortune fortune = todayBean.getFortune();
        List<Historys> historys = todayBean.getHistorys();
        List<StarBirthdays> birthdays = todayBean.getStarBirthdays();
        movies = todayBean.getMovies();
        if (fortune != null) {
            tvTodayCons.setText(fortune.getSummary());
            // The fortune level arrives as a string and is parsed for the rating bar, so a
            // non-numeric level throws NumberFormatException.
            rbarTodayCons.setRating(Float.parseFloat(fortune.getLevel()));
        }

        //设置图片大小
        initMovieGridView();

        hlvBirthday.setAdapter(new TodayBirthdayAdapter(birthdays, mContext));
        gvTodayMovie.setAdapter(new TodayMovieAdapter(movies, mContext));
        lvTodayHistory.setAdapter(new TodayHistoryListAdapter(mContext, historys));
    }

    /**
     * The progress indicator is made INVISIBLE rather than GONE, so it keeps its layout space. A
     * retry disables the button until the next failure makes it clickable again, so one click
     * starts only one task.
     */
    private void loadingFailureRetry() {
        final Button btnLoading = (Button) vgLoading.findViewById(R.id.btn_loading);
        btnLoading.setClickable(true);
        final View pbLoading = vgLoading.findViewById(R.id.pb_loading);
        pbLoading.setVisibility(View.INVISIBLE);
        btnLoading.setText("加载失败,点击重试");
        btnLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pbLoading.setVisibility(View.VISIBLE);
                btnLoading.setClickable(false);
                new LoadingDataTask(params).execute();
            }
        });
    }

    private void initMovieGridView() {
        //设置内容View
        int movieCount = movies.size();
        // One column per movie keeps all movies in a single row.
        gvTodayMovie.setNumColumns(movieCount);

        float space = getResources().getDimension(R.dimen.today_layout_margin);
        //获取合适的大小
        float movieColWidth = getResources().getDimension(R.dimen.movie_image_width);
        gvTodayMovie.setColumnWidth((int) movieColWidth);

        //获取gridview的合适大小
        float movieWidth = (movieColWidth + space) * movieCount - space;

        //设置
        gvTodayMovie.setLayoutParams(new LinearLayout.LayoutParams((int) movieWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}

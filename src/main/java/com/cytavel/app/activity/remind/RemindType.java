/*
 * Lists the remind categories. Each has a numeric string code, a Chinese label, an optional array
 * of preset remind-time choices, and an OnClickListener that decides which screen opens for click,
 * edit and remind-Ta actions. The static helpers find a type by scanning values() for a matching
 * code or label, then delegate to that type's listener. This lets UI code route a RemindBean by
 * its rType string alone. Constants with a null time array offer no preset choices.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;

import com.cytavel.app.R;
import com.cytavel.app.activity.WeatherRemindActivity;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindSetBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.LocalPicType;

import java.util.List;

public enum RemindType {
	/**
	 * MOVIE and FESTIVAL receive the same BASE_REMIND_SET_BEAN array instance, so a change made
	 * through one type's array shows up in the other.
	 */
	MOVIE("1010", "电影提醒", RemindTypeArgs.BASE_REMIND_SET_BEAN, new OnClickListener() {
        @Override
        public void setOnClickListener(Activity mContext) {
            FilmRemindActivity.start(mContext, RemindType.MOVIE.getCode());
        }
    }),

	FESTIVAL("1004", "节日提醒", RemindTypeArgs.BASE_REMIND_SET_BEAN, new OnClickListener() {
        @Override
        public void setOnClickListener(Activity mContext) {
            FestivalRemindActivity.start(mContext, RemindType.FESTIVAL.getCode());
        }
    }),

	/**
	 * The empty setEditListener override means editing an exam remind opens no screen.
	 */
	EXAM("1009", "考试报名提醒", new RemindSetBean[]{new RemindSetBean("第一时间", "0")}, new OnClickListener() {
        @Override
        public void setOnClickListener(Activity mContext) {
            ExamRemindActivity.start(mContext, RemindType.EXAM.getCode());
        }

        @Override
        public void setEditListener(Activity context, RemindBean bean) {
        }
    }),

	/**
	 * canEdit and canRemindTa both return false, so canEdit("1011") is false and
	 * setRemindTaListener shows the toast instead of opening a screen. ZHONGYI and DONGMAN behave
	 * the same way.
	 */
	TV("1011", "追剧提醒", RemindTypeArgs.BASE_REMIND_SET_TIME, new OnClickListener() {
		
		@Override
		public void setOnClickListener(Activity mContext) {
			TVRemindActivity.start(mContext, RemindType.TV.getCode());
		}

        @Override
        public boolean canEdit() {
            return false;
        }

        @Override
        public boolean canRemindTa() {
            return false;
        }
    }),

    ZHONGYI("1016", "热门综艺", RemindTypeArgs.BASE_REMIND_SET_TIME, new OnClickListener() {

        @Override
        public void setOnClickListener(Activity mContext) {
            ZYRemindActivity.start(mContext, RemindType.ZHONGYI.getCode());
        }

        @Override
        public boolean canEdit() {
            return false;
        }

        @Override
        public boolean canRemindTa() {
            return false;
        }
    }),

    DONGMAN("1017", "动漫提醒", RemindTypeArgs.BASE_REMIND_SET_TIME, new OnClickListener() {

        @Override
        public void setOnClickListener(Activity mContext) {
            DMRemindActivity.start(mContext, RemindType.DONGMAN.getCode());
        }

        @Override
        public boolean canEdit() {
            return false;
        }

        @Override
        public boolean canRemindTa() {
            return false;
        }
    }),

	/**
	 * The first preset's time is "09:00" rather than "0", so getSelectArrayString returns null for
	 * this type despite its three entries.
	 */
	YANCHANGHUI("1013", "演唱会提醒", new RemindSetBean[]{new RemindSetBean("当天9点", "09:00"),
			new RemindSetBean("提前一天20:00", "20:00", "1"),
			new RemindSetBean("提前一周20:00", "20:00", "7")}, new OnClickListener() {
		
		@Override
		public void setOnClickListener(Activity mContext) {
			YCHRemindActivity.start(mContext, RemindType.YANCHANGHUI.getCode());
		}

    }),

    /**
     * Two presets with the first time "0", so getSelectArrayString("1022") returns both texts.
     */
    CAIPIAO("1022", "彩票开奖提醒", new RemindSetBean[]{new RemindSetBean("每期开奖", "0"),
            new RemindSetBean("只提醒下一期", "1")}, new OnClickListener() {

        @Override
        public void setOnClickListener(Activity mContext) {
            CPRemindActivity.start(mContext, RemindType.CAIPIAO.getCode());
        }

        @Override
        public boolean canEdit() {
            return false;
        }
    }),

    /**
     * Only one preset, so getSelectArrayString returns null here even though that preset's time is
     * "0".
     */
    ZHUANJI("1014", "最新专辑/单曲提醒", new RemindSetBean[]{new RemindSetBean("第一时间", "0")}, new OnClickListener() {
        @Override
        public void setOnClickListener(Activity mContext) {
            ZJRemindActivity.start(mContext, RemindType.ZHUANJI.getCode());
        }

        @Override
        public boolean canEdit() {
            return false;
        }

    }),

	WEIBO("1008", "微博更新提醒", new RemindSetBean[]{new RemindSetBean("原创动态", "0"),
			new RemindSetBean("全部动态", "1")}, new OnClickListener() {
		
		@Override
		public void setOnClickListener(Activity mContext) {
			WeiboRemindActivity.start(mContext, RemindType.WEIBO.getCode());
		}

        @Override
        public boolean canEdit() {
            return false;
        }
    }),

    CAR("1015", "新车上市提醒", new RemindSetBean[]{new RemindSetBean("全部车型", "0"),
            new RemindSetBean("不提醒改款车", "1")}, new OnClickListener() {

        @Override
        public void setOnClickListener(Activity mContext) {
            // Looks for an already added car remind whose dId equals this type's code. If none
            // exists, it opens the not-added detail screen with an RDataBean built here. Otherwise
            // it opens the added-detail screen for the first match.
            String rType = RemindType.CAR.getCode();
            RemindDbDao dao = new RemindDbDao(mContext);
            String where = " dId = '" + rType + "' and rType = 1015 ";
            List<RemindBean> beans = dao.findRemindByWhere(where);
            if (beans.isEmpty()) {
                RDataBean bean = new RDataBean();
                bean.setId(rType);
                bean.setRType(rType);
                bean.setName("新车上市提醒");
                bean.setRepeat("9");
                bean.setIcon(LocalPicType.getName(R.drawable.ic_car));
                NotAddedRemindDetailActivity.start(mContext, bean);
            } else {
                AddedRemindDetailActivity.start(mContext, beans.get(0));
            }

        }

        @Override
        public boolean canEdit() {
            return false;
        }

    }),

	/**
	 * WEATHER overrides no click handler, only edit and remind-Ta. Both open the weather screen
	 * with the bean.
	 */
	WEATHER("1001", "天气提醒", null, new OnClickListener() {
        @Override
        public void setEditListener(Activity context, RemindBean bean) {
            WeatherRemindActivity.start(context, bean);
        }

        @Override
        public void setRemindTaListener(Activity context, RemindBean bean) {
            // Sets isTa on the caller's own bean before passing it on, so the change stays on that
            // object after the screen opens.
            bean.setIsTa(1);
            WeatherRemindActivity.start(context, bean);
        }
    }),

	BIRTHDAY("1003", "生日提醒", null, new OnClickListener() {
        @Override
        public void setOnClickListener(Activity mContext) {
            // A click opens the birthday main screen with no type code, while edit and remind-Ta
            // open the add screen with the bean.
            BirthdayMainActivity.start(mContext);
        }

        @Override
        public void setEditListener(Activity context, RemindBean bean) {
            AddBirthdayRemindSelf.start(context, bean);
        }

        @Override
        public void setRemindTaListener(Activity context, RemindBean bean) {
            bean.setIsTa(1);
            AddBirthdayRemindSelf.start(context, bean);
        }
    }),

	TRAFFIC("1007", "交通违章提醒", null, new OnClickListener() {
        @Override
        public void setEditListener(Activity context, RemindBean bean) {
            AddTrafficRemindActivity.start(context, bean);
        }
    }),

	QQZONE("1012", "QQ空间更新提醒", null, new OnClickListener() {
        @Override
        public void setEditListener(Activity context, RemindBean bean) {
            AddQQZoneRemindActivity.start(context, bean);
        }

    }),

	JOB("1006", "招聘提醒", null, new OnClickListener() {
        @Override
        public void setEditListener(Activity context, RemindBean bean) {
            AddJobRemindActivity.start(context, bean);
        }

        @Override
        public boolean canRemindTa() {
            return false;
        }
    }),

	OTHER("1005", "手动添加提醒", null, new OnClickListener() {
        @Override
        public void setEditListener(Activity context, RemindBean bean) {
            String icon = bean.getIcon();
            // OTHER reminds are told apart only by their stored icon name, matched against six
            // drawables. Any other icon opens nothing, and getIcon must not be null because equals
            // is called on it.
            if (icon.equals(LocalPicType.getName(R.drawable.ic_alarm))) { //闹铃
                AlarmAddActivity.start(context, bean);
            } else if (icon.equals(LocalPicType.getName(R.drawable.ic_custom))) {
                NewRemindActivity.start(context, bean);
            } else if (icon.equals(LocalPicType.getName(R.drawable.ic_water))) {
                WaterDrinkRemindActivity.start(context, bean);
            } else if (icon.equals(LocalPicType.getName(R.drawable.ic_capsule))) {// 药丸
                PillsTakeRemindActivity.start(context, bean);
            } else if (icon.equals(LocalPicType.getName(R.drawable.ic_add_ta))) {
                AddRemindTaActivity.start(context, bean);
            } else if (icon.equals(LocalPicType.getName(R.drawable.ic_loop_alarm))) {
                AddLoopAlarmActivity.start(context, bean);
            }
        }

        @Override
        public void setRemindTaListener(Activity context, RemindBean bean) {
            bean.setIsTa(1);
            AddRemindTaActivity.start(context, bean);
        }
    })
	
	;

    /**
     * These constants repeat the codes of MOVIE, FESTIVAL, BIRTHDAY and TV and must match them for
     * comparisons elsewhere to agree.
     */
    public static final String MOVIE_CODE = "1010";
    public static final String FESTIVAL_CODE = "1004";
    public static final String BIRTHDAY_CODE = "1003";
    public static final String TV_CODE = "1011";

    public static final String OTHER_TIME = "其他时间";

    /**
     * Returns the label of the first type with this code, or "" when none matches, e.g.
     * getLabel("1007") gives TRAFFIC's label.
     */
    public static String getLabel(String code) {
        for (RemindType type : RemindType.values()) {
            if (type.getCode().equals(code)) {
                return type.getLabel();
            }
        }
        return "";
    }

    /**
     * Matches by label, not code. Because every label here is distinct, at most one listener runs,
     * and an unknown label does nothing.
     */
    public static void setOnClickListener(Activity mContext, String label) {
        for (RemindType type : RemindType.values()) {
            if (type.getLabel().equals(label)) {
                type.getOnClickListener().setOnClickListener(mContext);
            }
        }
    }

    /**
     * Routes by the bean's rType. An rType that matches no code is silently ignored.
     */
    public static void setEditListener(Activity mContext, RemindBean remind) {
        for (RemindType type : RemindType.values()) {
            if (type.getCode().equals(remind.getRType())) {
                type.getOnClickListener().setEditListener(mContext, remind);
            }
        }
    }

    /**
     * An unknown rType gives false, the same result as a type that forbids editing.
     */
    public static boolean canEdit(String rType) {
        boolean canEdit = false;
        for (RemindType type : RemindType.values()) {
            if (type.getCode().equals(rType)) {
                canEdit = type.getOnClickListener().canEdit();
                break;
            }
        }
        return canEdit;
    }
    
    public static boolean canRemindTa(String rType) {
    	boolean canRemindTa = false;
    	for (RemindType type : RemindType.values()) {
    		if (type.getCode().equals(rType)) {
    			canRemindTa = type.getOnClickListener().canRemindTa();
    			break;
    		}
    	}
    	return canRemindTa;
    }

    public static void setRemindTaListener(Activity mContext, RemindBean remind) {
    	// The permission check runs first, so TV, ZHONGYI, DONGMAN, JOB and any unknown rType get
    	// the toast and never reach a listener.
    	if (!canRemindTa(remind.getRType())) {
    		UIHelper.toastMessage("该提醒过于频繁，快告诉小伙伴自己下载客户端提醒吧！");
    		return;
    	}
        for (RemindType type : RemindType.values()) {
            if (type.getCode().equals(remind.getRType())) {
                type.getOnClickListener().setRemindTaListener(mContext, remind);
            }
        }
    }

    /**
     * Returns the preset texts only when there are at least two presets and the first one's time
     * is "0"; otherwise it returns null. For example, WEIBO gives its two texts, while MOVIE's
     * first time "09:00" gives null.
     */
    public static String[] getSelectArrayString(String code) {
        String[] strings = null;
        RemindSetBean[] beans = getRemindTimeTexts(code);
        if (beans != null && beans.length > 1 && "0".equals(beans[0].getTime())) {
            strings = new String[beans.length];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = beans[i].getText();
            }
        }
        return strings;
    }

    /**
     * Returns null both for an unknown code and for types built with a null array, such as WEATHER
     * or OTHER.
     */
    public static RemindSetBean[] getRemindTimeTexts(String code) {
        RemindSetBean[] remindTimeTexts = null;
        for (RemindType type : RemindType.values()) {
            if (type.getCode().equals(code)) {
                remindTimeTexts = type.getRemindTimeTexts();
                break;
            }
        }
        return remindTimeTexts;
    }

    /**
     * An unknown label yields a fixed Chinese text rather than null, so a caller's comparison
     * against real codes finds no match.
     */
    public static String getCode(String label) {
        for (RemindType type : RemindType.values()) {
            if (type.getLabel().equals(label)) {
                return type.getCode();
            }
        }
        return "未知的类型名";
    }

    private String code;
    private String label;
    private OnClickListener onClickListener;
    private RemindSetBean[] remindTimeTexts;

    private RemindType(String code, String label, RemindSetBean[] remindTimeTexts, OnClickListener onClickListener) {
        this.code = code;
        this.label = label;
        this.remindTimeTexts = remindTimeTexts;
        this.onClickListener = onClickListener;
    }

    public String getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so this changes the code for the whole process
     * and every later lookup by code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Returns the stored array itself, so writing into it changes the presets for every caller,
     * including types that share the array.
     */
    public RemindSetBean[] getRemindTimeTexts() {
        return remindTimeTexts;
    }
}

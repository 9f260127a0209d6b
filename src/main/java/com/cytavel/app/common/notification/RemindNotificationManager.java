/*
 * Shows reminder notifications in two styles: one ongoing pinned notification under a fixed id,
 * and auto-cancelling custom notifications whose ids cycle through a small range. Both styles use
 * a RemoteViews layout filled by getRemoteViews. When an icon is an http URL, the bitmap is loaded
 * on a new thread and a message carries the data back to the handler, which builds the
 * notification with the intent stored in pinnedIntent or normalIntent. Custom and normal
 * notifications share one NotificationCompat.Builder, so each call resets its content, intent and
 * defaults before building.
 */
package com.cytavel.app.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.MyMessageBean;
import com.cytavel.app.bean.RemindShowBean;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.NotifyUIHelper;
import com.cytavel.app.util.ImageUtils;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.ScreenUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

/**
 * 提醒通知管理
 */
public class RemindNotificationManager {

    /**
     * Single instance created lazily by getInstance; it keeps the context from the first call, and
     * later contexts are ignored.
     */
    private static RemindNotificationManager mNotificationManager;
    private static final int START_ID = 1000;
    /**
     * Custom notification ids run from START_ID to START_ID + RANGE - 1, that is 1000 to 1049.
     */
    private static final int RANGE = 50;    //编号跨度

    private Context context;
    private NotificationManager nm;
    /**
     * Shared builder reused by every custom and normal notification; its fields carry over between
     * calls unless they are overwritten.
     */
    private NotificationCompat.Builder builder;
    /**
     * Last id handed out by generateNotificationId; the three-argument showCustomNotification also
     * posts under it.
     */
    private int currentNotificationId = START_ID;
    /**
     * Saved by showPinnedNotification(firstRemind, intent) so the handler can use it after an
     * asynchronous icon load.
     */
    private Intent pinnedIntent = null;     //常驻消息栏意图
    private Intent normalIntent = null;     //普通通知栏意图

    private RemindNotificationManager(Context context) {
        this.context = context;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
    }

    public static RemindNotificationManager getInstance(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = new RemindNotificationManager(context);
        }
        return mNotificationManager;

    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the instance; worker threads post loaded bitmaps here so the notification is
     * built on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IntentHelper.CODE_NORMAL_NOTIFY: {
                    RemindShowBean remind = (RemindShowBean) msg.obj;
                    Uri sound = RingBean.getSoundUri(remind.getSound());

                    // Uses the stored normalIntent rather than an argument, because the message
                    // carries only the bean.
                    showCustomNotification(normalIntent, remind.getIconBitmap(),
                            remind.getName(), remind.getDetContent(), null, R.drawable.icon,
                            remind.getBarContent(), sound);
                    break;
                }
                case IntentHelper.CODE_PINNED_NOTIFY: {
                    //网络图片
                    NotifyUIHelper.NotifFirthRemind remind = (NotifyUIHelper.NotifFirthRemind) msg.obj;
                    showPinnedNotification(remind.iconBitmap, remind.title, remind.content,
                            remind.time, pinnedIntent);
                    break;
                }
            }
        }
    };

    /**
     * 显示常驻消息
     *
     * @param icon
     * @param title
     * @param content
     * @param time
     * @param intent   点击跳转意图,如果为null,则跳转首页
     */
    public Notification showPinnedNotification(Bitmap icon, String title, String content,
                                               String time, Intent intent) {

        RemoteViews views = getRemoteViews(icon, title, content, time);

        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        }

        // The fixed request code together with FLAG_CANCEL_CURRENT replaces any earlier pinned
        // PendingIntent, so the newest intent and its extras are the ones fired.
        PendingIntent pi = PendingIntent.getActivity(
                context, IntentHelper.CODE_PINNED_NOTIFY, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Built on its own builder, so the ongoing and non-cancelling settings never reach the
        // shared builder.
        Notification pinnedNotification = getPinnedNotification(views, pi, R.drawable.ic_notification);
        pinnedNotification.contentView = views;
        // The fixed id means showing it again replaces the current pinned notification rather than
        // adding a second one.
        nm.notify(IntentHelper.CODE_PINNED_NOTIFY, pinnedNotification);

        return pinnedNotification;
    }

    /**
     * 显示第一次进入常驻消息
     */
    public Notification showPinnedNotification(final NotifyUIHelper.NotifFirthRemind firstRemind, Intent intent) {
        // Stored before the branch because the http path reads it later in the handler.
        pinnedIntent = intent;
        String iconTemp = firstRemind.icon;
        if (iconTemp == null) {
            iconTemp = LocalPicType.getName(R.drawable.icon);
        }
        final String icon = iconTemp;
        // There are three icon sources: an http URL loaded on a thread, a path under external
        // storage loaded as a file URI, or otherwise a drawable name resolved through
        // LocalPicType.
        if (icon.startsWith("http")) {
            //网络图片
            //加载内容图片用到handler,需要再启动一个线程
            new Thread() {
                @Override
                public void run() {
                    firstRemind.iconBitmap = ImageEngine.loadImageSync(icon);
                    Message msg = handler.obtainMessage(IntentHelper.CODE_PINNED_NOTIFY);
                    msg.obj = firstRemind;
                    handler.sendMessage(msg);
                }
            }.start();
            // The notification is shown later by the handler, so no Notification exists to return
            // here.
            return null;
        } else {
            Bitmap iconBitmap;
            if (icon.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                //SD卡图片
                String uri = "file://" + icon;
                iconBitmap = ImageEngine.loadImageSync(uri);
                return showPinnedNotification(iconBitmap, firstRemind.title,
                        firstRemind.content, firstRemind.time, intent);
            } else {
                //資源图片
                iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                        LocalPicType.getDrawableNotNull(icon));
                return showPinnedNotification(iconBitmap, firstRemind.title,
                        firstRemind.content, firstRemind.time, intent);
            }
        }
    }

    /**
     * 显示常驻消息,默认样式
     */
    public void showPinnedNotification() {
        Intent intent = new Intent(context, MainActivity.class);
        // With all nulls, getRemoteViews falls back to the app icon and the current time and
        // leaves the layout's own title and content text.
        showPinnedNotification(null, null, null, null, intent);
    }

    /**
     * 取消常驻消息
     */
    public void cancelPinnedNotification() {
        nm.cancel(IntentHelper.CODE_PINNED_NOTIFY);
    }

    /**
     * 获取一个常驻消息栏消息
     *
     * @param views
     * @param pIntent
     * @param smallIcon
     */
    private Notification getPinnedNotification(RemoteViews views, PendingIntent pIntent,
                                               int smallIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pIntent)   //设置通知栏
                .setAutoCancel(false)   //点击后不消失
                .setOngoing(true)       //设置为一个正在进行的通知
                .setContent(views)
                .setPriority(NotificationCompat.PRIORITY_MAX)   //最高级别
                .setSmallIcon(smallIcon);   //设置小图标
        return builder.build();
    }

    /**
     * 显示自定义消息栏
     *
     * @param bean
     * @param intent 点击后去到的Activity意图
     */
    public void showCustomNotification(final RemindShowBean bean, @Nullable Intent intent) {
        // Saved for the handler, which uses it once an http icon has loaded; each later call
        // overwrites it.
        this.normalIntent = intent;
        final String icon = bean.getIcon();
        Uri sound = RingBean.getSoundUri(bean.getSound());
        // The emptiness check comes first, so a null icon takes the local-drawable branch instead
        // of failing on startsWith.
        if (StringUtils.notEmpty(icon) && icon.startsWith("http")) {
            //加载内容图片用到handler,需要再启动一个线程
            new Thread() {
                @Override
                public void run() {
                    Bitmap bitmap = ImageEngine.loadImageSync(icon);

                    Message msg = handler.obtainMessage(IntentHelper.CODE_NORMAL_NOTIFY);
                    bean.setIconBitmap(bitmap);
                    msg.obj = bean;
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            // An unknown or empty icon name yields null here and falls back to the app icon.
            Integer iconId = LocalPicType.getDrawable(icon);
            if (iconId == null) {
                iconId = R.drawable.icon;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
            showCustomNotification(intent, bitmap, bean.getName(), bean.getDetContent(), null,
                    R.drawable.icon, bean.getBarContent(), sound);
        }
    }

    /**
     * 显示自定义消息栏
     *
     * @param bean
     * @param intent 点击后去到的Activity意图
     */
    public void showCustomNotification(MyMessageBean bean, @Nullable Intent intent) {

        RemindShowBean showBean = toRemindShowBean(bean);

        showCustomNotification(showBean, intent);
    }

    /**
     * 将接收到的消息bean转变为 显示消息bean
     *
     * @param bean 接收到的消息bean
     */
    public RemindShowBean toRemindShowBean(MyMessageBean bean) {

        // Fields with no source in the message get fixed values; the sound string is resolved
        // later by RingBean.getSoundUri.
        RemindShowBean showBean = new RemindShowBean();
        showBean.setId(bean.getId());
        showBean.setIcon(bean.getIcon());
        showBean.setrType(bean.getRType());
        showBean.setName(bean.getTitle());
        showBean.setUrlName("稍后提醒");
        showBean.setBarContent(bean.getTitle());   //消息栏内容
        showBean.setDetContent(bean.getContent());
        showBean.setWayType(1);
        showBean.setSound("0:00");
        return showBean;
    }

    /**
     * 显示普通通知栏消息
     *
     * @param intent
     * @param smallIcon
     * @param ticker
     * @param title
     * @param msg
     */
    public void showNormalNotification(Intent intent, int smallIcon, String ticker, String title,
                                       String msg, Uri soundUri) {

        // Content is set before the intent; setCompatBuilderIntent returns a fresh id that serves
        // as both the PendingIntent request code and the notification id.
        setCompatBuilderContent(smallIcon, ticker, title, msg, soundUri);

        int id = setCompatBuilderIntent(intent);

        show(builder, id);
    }

    /**
     * 显示自定义通知栏消息
     *
     * @param title
     * @param content
     */
    public void showCustomNotification(Intent intent, @Nullable Bitmap iconBitmap, String title,
                                       String content, @Nullable String time, @Nullable int smallIcon,
                                       @Nullable String ticker, @Nullable Uri soundUri) {

        RemoteViews views = getRemoteViews(iconBitmap, title, content, time);

        // An empty ticker falls back to the title.
        String tempTicker = StringUtils.isEmpty(ticker) ? title : ticker;

        // getCustomNotification advances currentNotificationId, so the notify below uses the id
        // just generated, which matches the PendingIntent's request code.
        Notification notification = getCustomNotification(views, intent, smallIcon,
                tempTicker, soundUri);

        nm.notify(currentNotificationId, notification);
    }


    /**
     * 获取一个远程视图
     *
     * @param iconBitmap
     * @param name
     * @param content
     * @param time
     */
    private RemoteViews getRemoteViews(Bitmap iconBitmap, String name, String content, String time) {
        RemoteViews views = new RemoteViews(
                context.getPackageName(), R.layout.notification);
        if (iconBitmap != null) {
            // Corners are rounded with a 5dp radius converted to pixels for the device density.
            Bitmap bitmap = ImageUtils.toRoundCorner(iconBitmap, (int) ScreenUtils
                    .dpToPx(context, 5));
            views.setImageViewBitmap(R.id.iv_icon, bitmap);
        } else {
            // With no bitmap, the app icon is used and rounded the same way.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            bitmap = ImageUtils.toRoundCorner(bitmap, (int) ScreenUtils.dpToPx(context, 5));
            views.setImageViewBitmap(R.id.iv_icon, bitmap);
        }

        // A null title or content leaves the text defined in the layout.
        if (name != null) {
            views.setTextViewText(R.id.tv_title, name);
        }

        if (content != null) {
            views.setTextViewText(R.id.tv_content, content);
        }

        // A null time shows the current time from TimeUtils.
        if (time == null) {
            time = TimeUtils.getNowTime();
        }
        views.setTextViewText(R.id.tv_time, time);
        return views;
    }

    private Notification getCustomNotification(RemoteViews remoteViews, Intent intent,
                                         int smallIcon, String ticker, Uri soundUri) {
        // Called first so currentNotificationId is advanced before the caller reads it.
        setCompatBuilderIntent(intent);

        // Title and text are null because the RemoteViews set as contentView supplies the visible
        // layout.
        setCompatBuilderContent(smallIcon, ticker, null, null, soundUri);

        Notification notification = builder.build();
        notification.contentView = remoteViews;
        return notification;
    }

    private void setCompatBuilderContent(int smallIcon, String ticker, String title, String content
            , Uri soundUri) {
        // A small icon of 0 selects ic_notification.
        if (smallIcon != 0) {
            builder.setSmallIcon(smallIcon);
        } else {
            builder.setSmallIcon(R.drawable.ic_notification);
        }
        builder.setTicker(ticker); //第一次提示消息的时候显示在通知栏上
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The builder is shared, so the defaults are set anew for each notification.
        int defaults = 0;
        // An explicit sound is set on the builder; without one, the system default sound goes into
        // the defaults bitmask. For example, no soundUri with vibration enabled gives
        // DEFAULT_SOUND | DEFAULT_VIBRATE.
        if (soundUri != null) {
            builder.setSound(soundUri);
        } else {
            defaults = Notification.DEFAULT_SOUND;
        }

        if (Config.App.isVibrate(context)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
    }

    private int setCompatBuilderIntent(Intent intent) {
        // Every call consumes a new id, even when the intent is null.
        int requestCode = generateNotificationId();
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a non-activity context, and NO_HISTORY
            // keeps the opened activity out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // FLAG_CANCEL_CURRENT replaces any PendingIntent already holding this request code,
            // which happens once the ids wrap around.
            PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            setCompatBuilderIntent(pi);
        }
        return requestCode;
    }


    private void setCompatBuilderIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
    }

    private void show(NotificationCompat.Builder builder, int notificationId) {
        // Posting under an id that is already shown replaces that notification.
        nm.notify(notificationId, builder.build());
    }


    public void clear(int notificationId) {
        // Cancels one notification by id, such as a value from getCurrentNotificationId.
        nm.cancel(notificationId);
    }


    private int generateNotificationId() {
        // Pre-increments, then wraps: from 1049 the counter reaches 1050, which equals START_ID +
        // RANGE, so it resets and 1000 is returned; the first id ever returned is 1001.
        currentNotificationId++;
        if (currentNotificationId >= START_ID + RANGE) {
            currentNotificationId = START_ID;
        }
        return currentNotificationId;
    }

    /**
     * 获取通知 ID
     */
    public int getCurrentNotificationId() {
        // Returns the last id handed out, or START_ID before any custom or normal notification has
        // been shown.
        return currentNotificationId;
    }


}

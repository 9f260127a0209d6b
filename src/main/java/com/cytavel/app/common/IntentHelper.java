/*
 * Collects the intent extra keys, broadcast action name, and request and result codes shared
 * between screens. It also has two helpers: one starts province selection for a result, and one
 * builds a PendingIntent that opens an activity with a Parcelable extra.
 */
package com.cytavel.app.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.cytavel.app.activity.SelectProvinceActivity;

public class IntentHelper {

    public static final String BASE_REMIND_DEF = "base_remind_def";

    public static final String REMIND_DATA = "remind_data";

    public static final String DATA = "data";

    public static final String TYPE = "type";

    public static final String PUSH = "push";

    /**
     * Action string, not an extra key; it is compared against intent actions elsewhere.
     */
    public static final String HOME_FLUSH = "com.cytavel.app.TIMELINE";

    public static String DELETE_REMIND = "delete_remind";

    public static final int RESULT_FROM_PROVINCE = 10;

    public static final int RESULT_FROM_CITY = 12;

    public static int RESULT_CODE_EDIT = 0x01000001;

    public static final int CODE_NORMAL_NOTIFY = 4883;

    public static final int CODE_PINNED_NOTIFY = 0x10001313;

    public static final int REQUEST_CODE_HEADER = 4660;

    public static final int REQUEST_CODE_CAMERA = 8224;

    public static final int REQUEST_CODE_ADDRESSBOOK = 8225;

    public static final int REQUEST_CODE_EDIT_REMIND = 8227;

    public static final int REQUEST_CODE_TIME = 19;

    public static final int REQUEST_CODE_MOULD = 3;

    public static final int REQUEST_CODE_CITY = 5397;

    public static final int REQUEST_CODE_DATE = 10007;

    public static final int REQUEST_CODE_DATA = 5654;

    public static final int REQUEST_CODE_JOB = 5655;

    public static final int REQUEST_CODE_7 = 5911;

    public static final int REQUEST_CODE_4 = 4884;

    public static final int REQUEST_CODE_GRALLERY = 6425;

    public static final int REQUEST_CODE_RING = 6168;

    public static String MOVEUPDAY = "moveUpDay";

    public static String REMINDTIME = "remindTime";

    /**
     * The chosen result comes back in the caller's onActivityResult under the given requestCode.
     */
    public static void startSelectProvinceActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, SelectProvinceActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The data goes under the DATA key. Every call uses request code REQUEST_CODE_DATA with
     * FLAG_CANCEL_CURRENT, and Android matches pending intents without comparing extras. So a new
     * call for the same activity class cancels the earlier PendingIntent, and any notification
     * still holding it will no longer fire.
     */
    public static PendingIntent getPendingIntent(Context context, Class<? extends Activity> clazz, Parcelable data) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(DATA, data);
        return PendingIntent.getActivity(context, REQUEST_CODE_DATA, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


}

/*
 * Base for reminder-management fragments: it keeps the attached activity, opens a RemindDbDao for
 * it in onCreate and closes that database in onDestroy if still open. The dao is built from the
 * activity stored in onAttach, which the fragment lifecycle calls before onCreate. setIcon shows
 * an icon from either a resource id packed into a string or an image address.
 */
package com.cytavel.app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.StringUtils;

public class BaseRemindManagerFragment extends Fragment {

    protected RemindDbDao dao;
    protected Activity context;

    protected ABaseRemindAdapter getAdapter(){
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new RemindDbDao(context);
    }

    @Override
    public void onDestroy() {
        if(dao.isOpenDb()){
            dao.closeDb();
        }
        super.onDestroy();
    }


    /**
     * Strings starting with "yun" carry a resource id after the prefix, so "yun123" sets resource
     * 123; any other text goes to ImageEngine. An empty string leaves the view unchanged, and
     * non-numeric text after the prefix makes parseInt throw.
     */
    protected void setIcon(ImageView ivIcon, String iconStr) {
        if(StringUtils.notEmpty(iconStr)){
            if(iconStr.startsWith("yun")){
                int iconId = Integer.parseInt(iconStr.substring(3));
                ivIcon.setImageResource(iconId);
            }else{
               ImageEngine.loadImage(iconStr, ivIcon);
            }
        }
    }
}

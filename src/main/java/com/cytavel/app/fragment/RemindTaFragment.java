/*
 * Settings page that edits the Ta contact and the remind-me flag of a RemindBean. The bean arrives
 * as the parcelable argument "data" and is unpacked in onAttach, so it is ready before any view
 * exists. The checkbox writes into the bean as soon as it changes. getData copies the two text
 * fields into the same bean and returns it, and setData fills those fields from a bundle's
 * "mobile" and "name" entries.
 */
package com.cytavel.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cytavel.app.R;
import com.cytavel.app.activity.util.MoreSettringLayoutHelper;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.view.AddressBookEditText;

public class RemindTaFragment extends MoreSettringLayoutHelper.MoreSettingFragment {
    private AddressBookEditText mAbetTaName, mAbetTaMobile;

    private RemindBean mRemind;

    /**
     * The bean goes into the arguments under "data", the same key that unpackBundle reads back.
     * The arguments bundle is kept when the framework recreates the fragment.
     */
    public static RemindTaFragment newInstance(RemindBean remind) {
        Bundle b = new Bundle();
        b.putParcelable("data", remind);

        RemindTaFragment frag = new RemindTaFragment();
        frag.setArguments(b);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        unpackBundle();
    }

    private void unpackBundle() {
        Bundle args = getArguments();
        if (args != null) {
            mRemind = args.getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remind_ta_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mAbetTaName = (AddressBookEditText) view.findViewById(R.id.abet_ta_name);
        mAbetTaMobile = (AddressBookEditText) view.findViewById(R.id.abet_ta_mobile);
        mAbetTaMobile.setContext(getActivity());
        mAbetTaName.setContext(getActivity());

        CheckBox boxRemindMe = (CheckBox) view.findViewById(R.id.cb_remind_me);
        boxRemindMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored in the bean immediately; getData does not read the checkbox
                // again.
                mRemind.setRemindMeBoolean(isChecked);
            }
        });
    }

    @Override
    public BaseBean getData() {
        // Needs both the view fields from onViewCreated and mRemind from onAttach. It changes the
        // bean in place and returns that same object.
        mRemind.setTaName(mAbetTaName.getText());
        mRemind.setTaMobile(mAbetTaMobile.getText());
        return mRemind;
    }

    @Override
    public void setData(Bundle data) {
        // A null bundle is ignored. The edit-text fields are used directly, so this may only be
        // called after onViewCreated.
        if (data != null) {
            String mobile = data.getString("mobile");
            String name = data.getString("name");

            mAbetTaMobile.setText(mobile);
            mAbetTaName.setText(name);
        }
    }

}

/*
 * Ties a compound button to a settings fragment. Checking it adds the fragment to a container the
 * first time, or shows it if already added, and unchecking hides it. getData reads the fragment's
 * bean. setResultData turns a contact-picker result intent into a bundle with name and mobile and
 * passes it to the fragment's setData.
 */
package com.cytavel.app.activity.util;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.CompoundButton;

import com.cytavel.app.bean.base.BaseBean;

public class MoreSettringLayoutHelper {

    private MoreSettingFragment mFragment;

    public static abstract class MoreSettingFragment extends Fragment {
        public abstract BaseBean getData();

        public void setData(Bundle data) {

        }
    }

    public static MoreSettringLayoutHelper getInstance(CompoundButton cb, int containerViewId,
                                               MoreSettingFragment fragment,
                                               FragmentManager manager ) {
        return new MoreSettringLayoutHelper(cb,containerViewId,fragment,manager);
    }

    private MoreSettringLayoutHelper(CompoundButton cb, final int containerViewId,
                               final MoreSettingFragment fragment,
                               final FragmentManager manager) {

        this.mFragment = fragment;

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // isAdded chooses between show and add, so repeated checks reuse the one
                    // fragment instance. The fragment's class name serves as its tag.
                    if (fragment.isAdded()) {
                        manager.beginTransaction().show(fragment).commit();
                    }else {
                        manager.beginTransaction()
                                .add(containerViewId, fragment, fragment.getClass().getName())
                                .commit();
                    }


                } else {
                    // Hiding, not removing, keeps the fragment and its state for the next check.
                    manager.beginTransaction()
                            .hide(fragment)
                            .commit();
                }
            }
        });
    }

    public BaseBean getData() {
        return mFragment.getData();
    }

    public void setResultData(Intent data) {
        mFragment.setData(unpackIntent(data));
    }

    /**
     * Reads the display name and id from the contact row at the intent's URI, then queries phone
     * rows for that id and takes only the first. For example, a contact with two numbers yields
     * whichever row the provider returns first.
     */
    private Bundle unpackIntent(Intent data) {

        /* data中带有所选联系人的Uri,从中查出name,mobile */
        final Uri contactsUri = data.getData();
        String name = null;
        String mobile = null;
        String contactId = null;
        /* 查找此联系人 */
        Cursor cursor = mFragment.getActivity().getContentResolver()
                .query(contactsUri, null, null, null, null);
        // Name, id and mobile stay null when the cursor is empty.
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts
                    .DISPLAY_NAME));
            /* 联系人ID*/
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        // Without a contact id the phone query is skipped, and mobile stays null.
        Cursor mobileCursor = contactId == null ? null : mFragment.getActivity().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone
                                .CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
        if (mobileCursor != null && mobileCursor.moveToNext()) {
            mobile = mobileCursor.getString(mobileCursor.getColumnIndex(
                    ContactsContract.CommonDataKinds
                            .Phone.NUMBER));
        }
        // Both cursors are closed before the bundle is built. Either of its two keys, name and
        // mobile, may hold null.
        cursor.close();
        if (mobileCursor != null) {
            mobileCursor.close();
        }
        Bundle contact = new Bundle();
        contact.putString("name", name);
        contact.putString("mobile", mobile);
        return contact;
    }
}

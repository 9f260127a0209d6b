/*
 * A compound view pairing a text field with a tappable icon that opens the system contact picker.
 * Construction reads the hint and icon from XML attributes, then inflates the layout into this
 * frame. setContext must supply the hosting Activity before the icon is tapped, because the pick
 * request is started from it. The picked contact comes back to that Activity's onActivityResult
 * under IntentHelper.REQUEST_CODE_ADDRESSBOOK, and the host can then fill the field with setText.
 */
package com.cytavel.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytavel.app.R;
import com.cytavel.app.common.IntentHelper;

public class AddressBookEditText extends FrameLayout {

  private EditText etLeft;
  private ImageView ivRight;

  private String   leftText;
  private Drawable rightDrawable;

  private OnDrawableClickListener mListener;
  private Activity activity;

  public AddressBookEditText(Context context) {
    super(context);
    initAttrs(context, null);
  }

  public AddressBookEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttrs(context, attrs);
  }

  public AddressBookEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttrs(context, attrs);
  }

  /**
   * Attribute 0 becomes the field's hint and attribute 1 the icon; without XML attributes the hint
   * is empty. Both fields are set before initLayout so the inflated views can use them.
   */
  private void initAttrs(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs,
              R.styleable.AddressBookEditText);
      leftText = typedArray.getString(0);
      rightDrawable = typedArray.getDrawable(1);
      typedArray.getBoolean(2, false);
      typedArray.recycle();
    } else {
      leftText = "";
    }

    // Falls back to the stock contacts icon when the attribute is missing or no attributes were
    // passed.
    if (rightDrawable == null) {
      rightDrawable = context.getResources().getDrawable(R.drawable.ic_select_contacts);
    }


    initLayout(context);
  }

  private void initLayout(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.addressbook_textedit_view, this);
    etLeft  = (EditText) findViewById(R.id.et_left);
    ivRight = (ImageView) findViewById(R.id.iv_right);

    etLeft.requestFocus();
    etLeft.setHint(leftText);
    ivRight.setImageDrawable(rightDrawable);
    ivRight.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // ACTION_PICK on the contacts URI lets the user choose one contact; activity is null until
        // setContext runs.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent, IntentHelper.REQUEST_CODE_ADDRESSBOOK);
      }
    });
  }

  public String getText(){
    return etLeft.getText().toString();
  }

  public void setText(String text){
    etLeft.setText(text);
  }

  public void setContext (Activity activity){
    this.activity=activity;
  }

  public interface OnDrawableClickListener {
    void onClick(View v);
  }
}

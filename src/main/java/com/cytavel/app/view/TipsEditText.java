/*
 * Wraps an EditText, whose hint comes from a left-text attribute, and a right-side ImageView whose
 * clicks are forwarded to an optional OnDrawableClickListener. Attributes are read before the
 * layout is inflated, and the text and focus-listener calls go straight to the inner field.
 */
package com.cytavel.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytavel.app.R;

public class TipsEditText extends FrameLayout {
	private String leftText;
	private Drawable rightDrawable;
	private EditText etLeft;
	private ImageView ivRight;
	private OnDrawableClickListener mListener;

	public TipsEditText(Context context) {
		super(context);
		initAttrs(context, null);
	}

	public TipsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public TipsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	/**
	 * Reads the AddressBookEditText styleable by index. Without an attribute set the hint becomes
	 * an empty string, and in both cases a missing right drawable falls back to
	 * ic_select_contacts.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.AddressBookEditText);
			leftText = ta.getString(0);
			rightDrawable = ta.getDrawable(1);
			ta.recycle();
		} else {
			leftText = "";
		}
		if(rightDrawable == null){
			rightDrawable = context.getResources().getDrawable(R.drawable.ic_select_contacts);
		}
		initLayout(context);
	}

	private void initLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.addressbook_textedit_view, this);

		etLeft = (EditText) findViewById(R.id.et_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		// The text field asks for focus as soon as this view is built.
		etLeft.requestFocus();
		etLeft.setHint(leftText);
		ivRight.setImageDrawable(rightDrawable);
		// mListener is read at click time, so a listener set after construction still receives
		// clicks; with none set, the click does nothing.
		ivRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onClick(v);
				}
			}
		});
	}

	public String getText() {
		return etLeft.getText().toString();
	}

	public void setText(String text) {
		etLeft.setText(text);
	}

	/**
	 * Overridden so that focus changes of the inner text field, not of this container, reach the
	 * listener.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		etLeft.setOnFocusChangeListener(listener);
	}

	public void setContext(Activity context){
	}

	public void setOnDrawableClickListener(OnDrawableClickListener listener){
		mListener = listener;
	}

	public interface OnDrawableClickListener{
		public void onClick(View v);
	}
}

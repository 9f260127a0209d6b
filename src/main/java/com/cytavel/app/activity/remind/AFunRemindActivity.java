/*
 * Adds a drop-down with three buttons to a sticky-list reminder screen. The title bar's right
 * button builds the popup once through newPop, labelled from the subclass's PopAddRemindBean, and
 * shows it under the title bar. The first button enters multi-choice with -1. The other two open
 * the star or category reminder screen with type and the bean's matching label. Each of the three
 * then closes the popup, and every click also reaches the superclass. The request parameters are
 * an empty map.
 */
package com.cytavel.app.activity.remind;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cytavel.app.R;
import com.cytavel.app.activity.CategoryRemindActivity;
import com.cytavel.app.activity.StarRemindActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class AFunRemindActivity extends AStickyListRemindActivity{
	/**
	 * Built on the first right-button tap and reused after that; popBean is filled at the same
	 * moment.
	 */
	private PopupWindow pop = null;
	private PopAddRemindBean popBean;
	@Override
	protected Map<String, String> getRequestParams() {
		return new HashMap<String, String>();
	}
	@Override
	protected void onClickTitlebarRightButton(View v) {
		// After the first call newPop returns the cached window, so the bean is read only once.
		pop = newPop();
		pop.showAsDropDown(findViewById(R.id.titlebar));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_movie:
				intoMultiChoice(-1);
				pop.dismiss();
				break;
			case R.id.btn_star:
				StarRemindActivity.start(mContext, type, popBean.star);
				pop.dismiss();
				break;
			case R.id.btn_category:
				CategoryRemindActivity.start(mContext, type, popBean.category);
				pop.dismiss();
				break;
			default:
				break;
		}
		// Runs for every id, the three popup buttons included, so the superclass sees those clicks
		// too.
		super.onClick(v);
	}
	
	/**
	 * Closes the popup only when it has been created and is showing.
	 */
	private void dismiss(){
		if(pop!=null && pop.isShowing()){
			pop.dismiss();
		}
	}
	
	protected PopupWindow newPop(){
		if (pop == null) {
			pop = new PopupWindow(mContext);
			View contentView = View.inflate(mContext, R.layout.pop_add_remind, null);
			
			Button btnMovie = (Button) contentView.findViewById(R.id.btn_movie);
			Button btnStar = (Button) contentView.findViewById(R.id.btn_star);
			Button btnCategory = (Button) contentView.findViewById(R.id.btn_category);
			
			popBean = getPopAddRemindBean();
			btnMovie.setText(popBean.afun);
			btnStar.setText(popBean.star);
			btnCategory.setText(popBean.category);
			
			// setCompoundDrawables uses the drawable's bounds as they are, so they are set first
			// to its minimum size; the icon sits above the first button's text.
			Drawable drawable = getResources().getDrawable(popBean.afunIcon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btnMovie.setCompoundDrawables(null, drawable, null, null);
			
			contentView.findViewById(R.id.btn_movie).setOnClickListener(this);
			contentView.findViewById(R.id.btn_star).setOnClickListener(this);
			contentView.findViewById(R.id.btn_category).setOnClickListener(this);
			pop.setContentView(contentView);
			
			pop.setFocusable(true);
			// Being focusable with a non-null background lets a tap outside the window or the back
			// key close it.
			pop.setBackgroundDrawable(new ColorDrawable());
			// The window fills the full width and height below its anchor.
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
		}
		return pop;
	}
	
	protected abstract PopAddRemindBean getPopAddRemindBean();
}

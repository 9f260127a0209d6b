/*
 * Callback for a click inside a list row, with its data and position.
 */
package com.cytavel.app.adapter;

import android.view.View;

public interface OnItemViewClickListener {
	
	public void onViewClick(View v, Object data, int position);

}

/*
 * Callback through which a fragment reports a click on one of its views.
 */
package com.cytavel.app.fragment;

import android.view.View;

public interface OnFragmentListener {
    void onFragmentViewClickListener(View view);
}

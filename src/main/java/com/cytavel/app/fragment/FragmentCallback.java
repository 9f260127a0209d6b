/*
 * Interface a host activity implements so a fragment can report a clicked view, with optional
 * arguments.
 */
package com.cytavel.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public interface FragmentCallback {

	void onViewClick(Fragment fragment, View v, @Nullable Bundle args);
}

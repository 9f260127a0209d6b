/*
 * Lets a guide fragment report a tapped button, an optional data Bundle and its tag to the host.
 */
package com.cytavel.app.ui.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public interface OnCallbackListener {
    void onClick(View v, @Nullable Bundle data, @Nullable String tag);
}

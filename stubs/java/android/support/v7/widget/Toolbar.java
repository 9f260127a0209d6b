/*
 * Stand-in for appcompat's android.support.v7.widget.Toolbar: the framework's android.widget.Toolbar does the
 * work (title, colours, navigation icon, menu item clicks).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

	public interface OnMenuItemClickListener extends android.widget.Toolbar.OnMenuItemClickListener {
	}

	public Toolbar(Context context) {
		super(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		super.setOnMenuItemClickListener(listener);
	}
}

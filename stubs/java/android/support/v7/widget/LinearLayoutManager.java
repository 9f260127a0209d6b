/*
 * Stand-in for recyclerview-v7's LinearLayoutManager: the vertical list layout that the RecyclerView
 * stand-in uses (only the vertical orientation is laid out).
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
	public static final int VERTICAL = 1;

	/**
	 * Orientation and reverseLayout are ignored here, unlike recyclerview's LinearLayoutManager,
	 * which lays out by them.
	 */
	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
	}
}

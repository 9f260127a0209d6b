/*
 * Stand-in for the AndroidSwipeLayout library's SimpleSwipeListener (not served by Maven Central).
 */
package com.daimajia.swipe;

public class SimpleSwipeListener {

	public void onOpen(SwipeLayout layout) {
	}
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.cytavel.app.fragment;

public class TimeSelectFragment {
}

/*
 * Wraps one async task outcome: a single result value or an AppException.
 */
package com.cytavel.app.bean.android;

import com.cytavel.app.app.AppException;

public class AsyncTaskResultBean<E> {
    public E data;
    public AppException e;
}

/*
 * Binder subclass that adds no behaviour: onTransact defers straight to Binder, and start is
 * empty.
 */
package com.cytavel.app.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.NonNull;

public class GlobalService extends Binder {


    public GlobalService() {
    }

    @Override
    protected boolean onTransact(int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
        return super.onTransact(code, data, reply, flags);
    }

    private void start() {

    }
}

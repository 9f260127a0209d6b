/*
 * Holds three message codes for request outcomes (1 ok, 0 failure, -1 error) and a success/failure
 * callback interface.
 */
package com.cytavel.app.common;

public class HttpHelper {

    interface HandleResult{
        void onSuccess();
        void onFailure();
    }

    public static final int WHAT_OK = 1;

    public static final int WHAT_FAILURE = 0;

    public static final int WHAT_ERROR = -1;
}

/*
 * Exception that carries either an explicit text or a numeric error code. getError prefers the
 * text; otherwise it looks up a string resource named "code" plus the code, falling back to an
 * unknown-error string followed by the code. getMessage appends that result to the superclass
 * message.
 */
package com.cytavel.app.app.error;

import android.content.res.Resources;
import android.text.TextUtils;

import com.cytavel.app.R;
import com.cytavel.app.app.AppContext;

/**
 * 公用的Exception
 */
public class GlobalException extends Exception {

    private int error_code;

    private String error;

    public GlobalException() {}

    /**
     * The text goes only into error, not into the superclass message, so getError returns it while
     * super.getMessage() stays unset.
     */
    public GlobalException(String detailMessage) {
        super();
        error = detailMessage;
    }

    public GlobalException(Throwable throwable) {
        super(throwable);
    }

    public GlobalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        error = detailMessage;
    }

    public String getError() {
        String msg = "";
        // 首先看error里面有没有自己定义的
        if (!TextUtils.isEmpty(error)) {
            msg = error;
        } else {
            // 如果error里面没有,则根据error_code从字符串资源中取文字描述
            String code = "code" + error_code;
            // getIdentifier yields 0 when no such resource exists, so getString(0) throws
            // NotFoundException and the fallback runs; e.g. code 404 looks up "code404".
            int id = AppContext.getInstance().getResources().getIdentifier(code, "string", AppContext.getInstance().getPackageName());
            try {
                msg = AppContext.getInstance().getString(id);
            } catch (Resources.NotFoundException e) {
                msg = AppContext.getInstance().getString(R.string.unknown_error_error_code) + error_code;
            }
        }
        return msg;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + getError();
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}

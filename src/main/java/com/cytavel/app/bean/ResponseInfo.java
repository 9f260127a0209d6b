/*
 * Two public string fields, ret and error, with no behavior.
 */
package com.cytavel.app.bean;

public class ResponseInfo {
    public String ret;
    public String error;
}

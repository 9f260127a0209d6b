/*
 * Immutable holder for a field name, with flags that mark the field as an int or a float.
 */
package com.cytavel.app.bean.base.annotation;

public class MyField {

    private String name;
    private boolean isInt;
    /**
     * Boxed, but both constructors set it from a primitive, so it is never null.
     */
    private Boolean isFloat;

    /**
     * The float flag is false with this constructor.
     */
    public MyField(String name, boolean isInt) {
        this(name, isInt, false);
    }

    public MyField(String name, boolean isInt, boolean isFloat) {
        this.name = name;
        this.isInt = isInt;
        this.isFloat = isFloat;
    }

    public String getName() {
        return name;
    }

    public boolean isInt() {
        return isInt;
    }

    public Boolean isFloat() { return isFloat; }
}

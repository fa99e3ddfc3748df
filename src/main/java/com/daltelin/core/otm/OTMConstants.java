/*
 * Integer codes for the element types of class members and for member access levels; OBTypeInfo
 * compares getElementType results against CLS_METHOD, CLS_PROP and CLS_EVENT when it filters
 * inherited members.
 */
package com.daltelin.core.otm;

public interface OTMConstants
{
    public static final int CLS_METHOD = 1;
    public static final int CLS_VAR = 2;
    public static final int CLS_TTAB = 3;
    public static final int CLS_BUF = 4;
    public static final int CLS_QRY = 5;
    public static final int CLS_DSET = 6;
    public static final int CLS_DSRC = 7;
    public static final int CLS_FRM = 8;
    public static final int CLS_BROWSE = 9;
    public static final int CLS_PROP = 10;
    public static final int CLS_EVENT = 11;
    
    /**
     * Access-level codes from public (0) to package-private (4).
     */
    public static final int MEMBER_PUBLIC = 0;
    public static final int MEMBER_PROTECTED = 1;
    public static final int MEMBER_PRIVATE = 2;
    public static final int MEMBER_PACKAGE_PROTECTED = 3;
    public static final int MEMBER_PACKAGE_PRIVATE = 4;

}

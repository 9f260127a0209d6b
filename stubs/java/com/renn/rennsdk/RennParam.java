/*
 * Stand-in for the Renren SDK's request parameter base type.
 */
package com.renn.rennsdk;

public class RennParam {
}

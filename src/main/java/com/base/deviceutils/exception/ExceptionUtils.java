/*
 * Pairs each result constant with a code and a message: SUCCESS carries "C0000", and NULL (for
 * empty content) carries "C0001". The constructor takes the code first and the message second.
 */
package com.base.deviceutils.exception;

public enum  ExceptionUtils {
    /**
     * 成功
     * */
    SUCCESS("C0000","成功"),
    /**
     * 内容为空
     * */
    NULL("C0001","内容为空");
    private String exceptionString;
    private String execptionCode;
     ExceptionUtils(String execptionCode ,String exceptionString ){
        this.exceptionString =exceptionString;
        this.execptionCode = execptionCode;
    }

    public String getExceptionString() {
        return exceptionString;
    }

    public String getExecptionCode() {
        return execptionCode;
    }
}

/*
 * Holds one error message that is set in the constructor and has no setter, and toString prints it
 * as ADError{message=...} for log output.
 */
package com.dalsalia.huyusdk.base.util;

/**
 * 广告错误信息，加载失败或不展示时回调给监听器
 */
public class ADError {

    private String message;

    public ADError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ADError{message=" + message + '}';
    }
}

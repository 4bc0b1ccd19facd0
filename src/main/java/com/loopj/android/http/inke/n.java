package com.loopj.android.http.inke;

class n {
    // throws an AssertionError with the message when the expression is false
    public static void a(boolean expression, String message) {
        if (!expression) {
            throw new AssertionError(message);
        }
    }

    // returns the reference, or throws when it is null
    public static <T> T a(T reference, String message) {
        if (reference == null) {
            // The message names the missing value: "url" gives "url should not be null!".
            throw new IllegalArgumentException(message + " should not be null!");
        } else {
            return reference;
        }
    }
}

/*
 * Stand-in for the cocos2d-x engine's Lua bridge. With no Lua here, each call is logged under the
 * tag "Cocos2dxLuaJavaBridge" with its handle (and text), so a run can read what Lua was sent.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
        // Always 0 here, as no Lua runs; in cocos2d-x this is a native call into Lua.
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
        return 0;
    }
}

/*
 * Stand-in for the Cocos2d-x Lua/Java bridge (the engine is not rebuilt here). There is no Lua here: each
 * call is logged under the tag "Cocos2dxLuaJavaBridge" with the function id and the value.
 */
package org.cocos2dx.lib;

import android.util.Log;

/**
 * The engine declares these as native int methods; these return nothing.
 */
public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void retainLuaFunction(int luaFunctionId) {
        Log.i(TAG, "retainLuaFunction " + luaFunctionId);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
    }

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
    }
}

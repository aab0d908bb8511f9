package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's Lua bridge, which can't be had here. There is no Lua side:
 * each call prints what Lua would receive.
 */
public class Cocos2dxLuaJavaBridge {

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("Lua function " + luaFunctionId + " <- " + value);
	}

	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		System.out.println("Lua " + luaFunctionName + " <- " + value);
	}

	/**
	 * Cocos2d-x drops the Lua reference here; this only prints.
	 */
	public static void releaseLuaFunction(int luaFunctionId) {
		System.out.println("Lua function " + luaFunctionId + " released");
	}
}

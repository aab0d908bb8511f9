/* Stand-in for the Cocos2d-x engine's native library "game", which can't be had here: it holds
 * nothing, so that System.loadLibrary("game") in Sgcard finds a library to load. */

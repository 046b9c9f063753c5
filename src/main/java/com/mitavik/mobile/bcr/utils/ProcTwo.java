/*
 * Callback with two typed arguments and no result, run through invoke.
 */
package com.mitavik.mobile.bcr.utils;

public interface ProcTwo<Param, Param2> {
	void invoke(Param param, Param2 param2);
}

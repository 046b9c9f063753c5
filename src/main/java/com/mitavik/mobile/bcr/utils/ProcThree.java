/*
 * Callback with three typed arguments and no result, run through invoke.
 */
package com.mitavik.mobile.bcr.utils;

public interface ProcThree<Param,Param2,Param3> {
	public void invoke(Param param, Param2 param2, Param3 param3);
}

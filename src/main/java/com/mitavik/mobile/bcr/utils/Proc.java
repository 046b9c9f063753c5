package com.mitavik.mobile.bcr.utils;

/** Interface for a procedure with one parameter.
 * 
 * For simple procedures use Param = Void. 
 */
public interface Proc<Param>
{
	/**
	 * Returns Void, so implementations must end with return null.
	 */
	Void invoke(Param p);
}

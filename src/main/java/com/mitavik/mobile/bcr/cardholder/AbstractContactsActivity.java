/*
 * Activity base that adds nothing to the storage check it inherits from CheckSdcardActivity.
 */
package com.mitavik.mobile.bcr.cardholder;

public class AbstractContactsActivity extends CheckSdcardActivity
{ 
}

/*
 * Three-valued flag enum with the constants YES, NO and OK, and no other members.
 */
package com.belsatec.android.common;

public enum EBOOLEAN {
	YES, NO, OK;
}

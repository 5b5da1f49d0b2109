/*
 * Defines no constants; its private constructor blocks instantiation from other classes.
 */
package com.belsatec.android.io.obex.client;

/**
 * OBEXプロトコルの通信クライアントの定数
 *
 */
public class Dc3pIrSimpleClientConstants {

	private Dc3pIrSimpleClientConstants(){
	}

}

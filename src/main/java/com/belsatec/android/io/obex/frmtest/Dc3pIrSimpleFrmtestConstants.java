/*
 * Holds no constants; the private constructor keeps the class from being instantiated.
 */
package com.belsatec.android.io.obex.frmtest;

public class Dc3pIrSimpleFrmtestConstants {

	private Dc3pIrSimpleFrmtestConstants() {
	} // -constructor.


} // -class Dc3pIrSimpleFrmtestConstants.

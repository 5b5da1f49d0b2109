/*
 * Checked exception for DC3p errors that can be built with or without a message and adds no state
 * of its own.
 */
package com.belsatec.android.io.obex;

/**
 * DC3p用の例外<br>
 * Exceptions for DC3p<br>
 *
 */
public class Dc3pIrSimpleException extends Exception {

	private static final long serialVersionUID = 1L;

	public Dc3pIrSimpleException() {
		super();
	}

	public Dc3pIrSimpleException(String value) {
		super(value);
	}
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

public class tempMock {
}

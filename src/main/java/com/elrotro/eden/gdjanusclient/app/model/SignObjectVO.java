package com.elrotro.eden.gdjanusclient.app.model;

/**
 * The signed object of a room's sign info; the app reads none of its fields.
 */
public class SignObjectVO {
}

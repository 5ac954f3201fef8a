package com.elrotro.eden.gdjanusclient.app.model;

import java.util.List;

/**
 * Envelope of a reply whose data is a list of T.
 */
public class DataResult<T> extends ActionResult<List<T>> {
}

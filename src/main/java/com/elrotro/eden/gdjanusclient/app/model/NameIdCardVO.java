package com.elrotro.eden.gdjanusclient.app.model;

/**
 * Body of the real-name confirmation request; the app sends none of its fields yet.
 */
public class NameIdCardVO {
}

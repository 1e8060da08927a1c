package com.zaltarix.ixmat.android.community.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base class of the handlers that ResultHandlerFactory picks for a parsed result; it keeps the
 * activity and the result.
 */
public abstract class ResultHandler {
  protected final Activity activity;
  protected final ParsedResult result;

  /**
   * Package-private, so only classes in this package can extend it; both values are kept as given.
   */
  ResultHandler(Activity activity, ParsedResult result) {
    this.activity = activity;
    this.result = result;
  }
}

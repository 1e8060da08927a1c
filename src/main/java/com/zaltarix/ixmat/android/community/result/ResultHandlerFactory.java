/*
 * Picks a result handler for a scan. makeResultHandler parses the raw ZXing result through
 * parseResult, then tests the parsed type against a fixed sequence of cases and builds the
 * matching handler class.
 */
package com.zaltarix.ixmat.android.community.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {

  public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    ParsedResultType type = result.getType();
    if (type.equals(ParsedResultType.ADDRESSBOOK)) {
      return new AddressBookResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
    	return new EmailAddressResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.PRODUCT)) {
      return new ProductResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.URI)) {
      return new URIResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.TEXT)) {
      return new TextResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.GEO)) {
      return new GeoResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.TEL)) {
      return new TelResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.SMS)) {
    	return new SMSResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.CALENDAR)) {
      return new CalendarResultHandler(activity, result);
    }
    if (type.equals(ParsedResultType.ISBN)) {
      return new ISBNResultHandler(activity, result);
    }

    // TEXT and every parsed type without its own branch end up here, so this method never returns
    // null from its own branches.
    return new TextResultHandler(activity, result);
  }

  /**
   * Delegates to ZXing's ResultParser, which chooses the ParsedResult subtype whose getType
   * makeResultHandler then switches on.
   */
  public static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}

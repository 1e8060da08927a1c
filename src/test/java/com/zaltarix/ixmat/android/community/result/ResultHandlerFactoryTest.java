/*
 * Checks that ResultHandlerFactory maps each kind of scanned text to its handler class, wrapping
 * every text in a QR code Result with no raw bytes or points.
 */
package com.zaltarix.ixmat.android.community.result;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlerFactoryTest {

	@Test
	public void picksTheHandlerOfTheParsedType() {
		// The activity is only built, without its lifecycle being run, and serves as the context
		// the factory is given.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The two 13-digit numbers differ in their prefix: the one starting with 978 is expected
		// to give the ISBN handler and the other the product handler. Text matching none of the
		// other forms goes to the text handler.
		Object[][] cases = {
				{ "https://example.com/page", URIResultHandler.class },
				{ "mailto:someone@example.com", EmailAddressResultHandler.class },
				{ "someone@example.com", EmailAddressResultHandler.class },
				{ "tel:+4930123456", TelResultHandler.class },
				{ "smsto:+4930123456:hi", SMSResultHandler.class },
				{ "geo:52.52,13.40", GeoResultHandler.class },
				{ "4006381333931", ProductResultHandler.class },
				{ "9783161484100", ISBNResultHandler.class },
				{ "BEGIN:VCARD\nFN:Ann\nEND:VCARD", AddressBookResultHandler.class },
				{ "BEGIN:VEVENT\nSUMMARY:Meeting\nEND:VEVENT", CalendarResultHandler.class },
				{ "Hello, world", TextResultHandler.class } };
		for (Object[] c : cases) {
			Result result = new Result((String) c[0], null, null, BarcodeFormat.QR_CODE);
			// The case's text is the assertion message, so a failure names the input that picked
			// the wrong handler.
			assertEquals((String) c[0], c[1], ResultHandlerFactory.makeResultHandler(activity, result).getClass());
		}
	}
}

/*
 * Stand-in for the old barcode-library API that the readers were written against (no registry
 * serves it): only the members that this project calls.
 */
package com.google.zxing.client.result;

import com.google.zxing.Result;
import java.util.regex.Pattern;

/**
 * Classifies the text of a decoded symbol.
 */
public final class ResultParser {
	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern DIGITS = Pattern.compile("\\d{8}|\\d{12,13}");
	private static final Pattern URI = Pattern.compile("([a-zA-Z][a-zA-Z0-9+.-]*://|www\\.)\\S+"
			+ "|[\\w-]+(\\.[\\w-]+)*\\.[a-zA-Z]{2,}(:\\d+)?(/\\S*)?");

	private ResultParser() {
	}

	/**
	 * Unlike ZXing, whose parseResult returns a subclass for each kind of content carrying the
	 * fields it parsed, this stub returns only a type, chosen from prefixes and patterns.
	 */
	public static ParsedResult parseResult(Result result) {
		String text = result.getText() == null ? "" : result.getText().trim();
		String lower = text.toLowerCase();
		ParsedResultType type;
		if (lower.startsWith("begin:vcard") || lower.startsWith("mecard:"))
			type = ParsedResultType.ADDRESSBOOK;
		else if (lower.contains("begin:vevent"))
			type = ParsedResultType.CALENDAR;
		else if (lower.startsWith("mailto:") || lower.startsWith("matmsg:") || EMAIL.matcher(text).matches())
			type = ParsedResultType.EMAIL_ADDRESS;
		else if (lower.startsWith("geo:"))
			type = ParsedResultType.GEO;
		else if (lower.startsWith("tel:"))
			type = ParsedResultType.TEL;
		else if (lower.startsWith("sms:") || lower.startsWith("smsto:"))
			type = ParsedResultType.SMS;
		else if (DIGITS.matcher(text).matches())
			type = text.length() == 13 && (text.startsWith("978") || text.startsWith("979"))
					? ParsedResultType.ISBN : ParsedResultType.PRODUCT;
		else if (URI.matcher(text).matches())
			type = ParsedResultType.URI;
		else
			type = ParsedResultType.TEXT;
		return new ParsedResult(type);
	}
}

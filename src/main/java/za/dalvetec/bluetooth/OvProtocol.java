/*
 * Defines each request/response exchange as text framed by angle brackets: requests are sent as
 * ">…<" and expected replies are regex patterns framed as "<…>". When a request's content is
 * itself a pattern, requestWithData substitutes caller data into it. Replies are tested with
 * ovBtMatchContained and their values pulled out with ovBtExtractResultData. PaygState turns a
 * reply word into an enum, falling back to UNKNOWN.
 */
package za.dalvetec.bluetooth;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OvProtocol {

	public enum OvBtExchange {
		HANDSHAKE("HAND", "OK", null),
		END_SESSION("END", null, null),
		OEM_ID("OPID", "OPID:\\s*[a-zA-Z0-9]+\\s*", null),
		PAYG_ID("PPID", "PPID:\\s*(PX)?[-]?[0-9]+\\s*", null),
		OUT_CONTROL_STATE("OCS", "OCS:\\s*[a-zA-Z]+\\s*", null),
		PAYG_STATE("PS", "PS:\\s*[a-zA-Z]+\\s*", null),
		REMAINING_DAYS_PAID("RPD", "RPD:\\s*(PX)?[-]?[0-9]+(D[0-9]+H[0-9]+M)?\\s*", null),
		TOTAL_DAYS_PAID("TDP", "TDP:\\s*(PX)?[-]?[0-9]+\\s*", null),
		LAST_VALID_CODE("LVC", "LVC:\\s*[-]?[0-9a-fA-F]+\\s*", null),
		/**
		 * The request here is a pattern, so request() returns the raw regex text;
		 * requestWithData("12345") yields ">WOTP:12345<".
		 */
		NEW_PASSCODE("WOTP:\\s*(PX)?[-]?[0-9]+\\s*", "RE:\\s*(PX)?[-]?[0-9]+\\s*", "RE:FAIL"),
		INFO_LIST("INF", "INF:\\s*[0-9a-zA-Z\\-\\:,\\s]+\\s*", null);

		private String requestContent;
		private String succeededResponseContent;
		private String failedResponseContent;

		OvBtExchange(String requestContent, String succeededResponseContent, String failedResponseContent) {
			this.requestContent = requestContent;
			this.succeededResponseContent = succeededResponseContent;
			this.failedResponseContent = failedResponseContent;
		}

		public String request() {
			return ">" + requestContent + "<";
		}

		public String requestWithData(String data) {
			return ">" + replaceRegex(requestContent, data) + "<";
		}

		/**
		 * Returns null when the exchange expects no reply, as with END_SESSION.
		 */
		public String succeededResponse() {
			if (succeededResponseContent == null) {
				return null;
			}

			return "<" + succeededResponseContent + ">";
		}

		public String failedResponse() {
			if (failedResponseContent == null) {
				return null;
			}

			return "<" + failedResponseContent + ">";
		}

		/**
		 * Null data becomes "", which simply deletes the placeholder; content with no recognised
		 * placeholder is returned unchanged.
		 */
		private String replaceRegex(String content, String data) {
			if (data == null) {
				data = "";
			}

			if (content.contains("\\s*(PX)?[-]?[0-9]+\\s*")) {
				return content.replace("\\s*(PX)?[-]?[0-9]+\\s*", data);
			} else if (ovBtMatchContained(request(), "\\s*[-]?[0-9a-fA-F]+\\s*")) {
				return content.replace("\\s*[-]?[0-9a-fA-F]+\\s*", data);
			} else if (ovBtMatchContained(request(), "\\s*[a-zA-Z]+\\s*")) {
				return content.replace("\\s*[a-zA-Z]+\\s*", data);
			} else if (ovBtMatchContained(request(), "\\s*[0-9a-zA-Z\\-\\:,\\s]+\\s*")) {
				return content.replace("\\s*[0-9a-zA-Z\\-\\:,\\s]+\\s*", data);
			}

			return content;
		}

		/**
		 * Both sides turn angle brackets into parentheses, and ".*" on each end makes the match
		 * "found anywhere in the text". A null regex, as for exchanges without a failure reply,
		 * gives false.
		 */
		public static boolean ovBtMatchContained(String text, String regex) {
			if (regex == null) {
				return false;
			}

			String pattern = ".*" + regex.replace("<", "\\(").replace(">", "\\)") + ".*";
			return text.replace("<", "(").replace(">", ")").matches(pattern);
		}

		// Returns the value following the request's key prefix, without whitespace and leading zeros;
		// a day/hour/minute value yields only its day count.
		public static String ovBtExtractResultData(String response, String request) {
			// The prefix is everything up to and including the first colon; a request with no
			// colon, such as "HAND", yields "".
			int colonIndex = request.indexOf(":");
			if (colonIndex == -1) {
				return "";
			}

			String prefix = request.substring(0, colonIndex + 1);
			int prefixIndex = response.indexOf(prefix);
			if (prefixIndex == -1) {
				return "";
			}

			int start = prefixIndex + prefix.length();
			int endIndex = response.indexOf(">", start);
			if (endIndex == -1) {
				return "";
			}

			// Example: "<RPD: 0012D3H4M>" with prefix "<RPD:" gives "12D3H4M", and the matcher
			// below returns "12". "00D5H0M" strips to "D5H0M", which becomes "0".
			String value = response.substring(start, endIndex).replaceAll("\\s", "").replaceFirst("^0*", "");
			if (value.equals("") || value.matches("^D[0-9]+H[0-9]+M")) {
				value = "0";
			}

			Matcher matcher = Pattern.compile("([0-9]+)D[0-9]+H[0-9]+M").matcher(value);
			return matcher.find() ? matcher.group(1) : value;
		}
	}

	public enum PaygState {
		PAYG,
		FREE,
		UNKNOWN;

		public static PaygState parse(String value) {
			PaygState state = UNKNOWN;

			try {
				// The English locale keeps upper-casing independent of the device language; a null
				// or unmatched name leaves UNKNOWN.
				if (value != null) state = PaygState.valueOf(value.toUpperCase(Locale.ENGLISH));
			} catch (Exception e) {
			}

			return state;
		}
	}
}

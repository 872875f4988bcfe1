package android.support.v7;

import java.nio.charset.StandardCharsets;

import com.renmeno.clientAPI.Channel;

/**
 * Builds an XML document in memory. Every call returns this,
 * so a whole element can be chained: startTag("id").text(id).endTag("id").
 */
public class HttpState {
	private final StringBuffer xml = new StringBuffer();

	public HttpState startTag(String tag) {
		xml.append('<').append(tag).append('>');
		return this;
	}

	public HttpState endTag(String tag) {
		xml.append("</").append(tag).append('>');
		return this;
	}

	/** Appends the text with &amp;, &lt; and &gt; escaped. */
	public HttpState text(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				xml.append("&amp;");
			} else if (c == '<') {
				xml.append("&lt;");
			} else if (c == '>') {
				xml.append("&gt;");
			} else {
				xml.append(c);
			}
		}
		return this;
	}

	public HttpState value(int value) {
		xml.append(value);
		return this;
	}

	public HttpState value(long value) {
		xml.append(value);
		return this;
	}

	/** Written as "true" or "false", which the list and policy readers both accept. */
	public HttpState value(boolean value) {
		xml.append(value);
		return this;
	}

	/** The document written so far ("" when nothing was written). */
	@Override
	public String toString() {
		return xml.toString();
	}

	/** Writes the document as UTF-8; the channel is left open. */
	public void writeTo(Channel channel) throws AppException {
		byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
		channel.write(bytes, bytes.length);
	}
}

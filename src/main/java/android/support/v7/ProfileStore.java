package android.support.v7;

/**
 * Builds the XML requests of the messaging engine: openTag("to").text(dei).closeTag("to"); toString
 * gives the document.
 */
public class ProfileStore {
	private final StringBuilder xml = new StringBuilder();

	public ProfileStore openTag(String tag) {
		xml.append('<').append(tag).append('>');
		return this;
	}

	public ProfileStore closeTag(String tag) {
		xml.append("</").append(tag).append('>');
		return this;
	}

	/** Appends the text with &amp;, &lt; and &gt; escaped. */
	public ProfileStore text(String text) {
		xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		return this;
	}

	@Override
	public String toString() {
		return xml.toString();
	}
}

/*
 * Tests loadLanguagePack on the shared LanguageStrings singleton, using an XML document with a
 * French and a German pack. Only the French pack has btn_ok, and the German one adds a tag no
 * field matches.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;

import com.renmeno.android.lib.common.XmlParser;

import org.junit.Test;

public class LanguageStringsTest {
	private static final String PACK = "<packs>"
			+ "<language_pack><language>fr</language><login_title>Connexion</login_title><btn_ok>Oui</btn_ok></language_pack>"
			+ "<language_pack><language>de</language><login_title>Anmelden</login_title><no_such_tag>x</no_such_tag></language_pack>"
			+ "</packs>";

	@Test
	public void loadsOnlyTheRequestedPackAndSkipsUnknownTags() throws Exception {
		XmlParser xml = new XmlParser();
		LanguageStrings strings = LanguageStrings.getInstance();
		// ok is saved first because the singleton keeps values from earlier loads and tests.
		String ok = strings.ok;
		// "DE" must select the de pack despite the case. loginTitle takes its title, the unknown
		// tag is skipped without failing, and ok is left unchanged because the chosen pack has no
		// btn_ok.
		strings.loadLanguagePack(xml.parse(PACK), xml, "DE");
		assertEquals("Anmelden", strings.loginTitle);
		assertEquals(ok, strings.ok);
	}

	@Test
	public void englishRequestAppliesOnlyTheEnglishPack() throws Exception {
		XmlParser xml = new XmlParser();
		LanguageStrings strings = LanguageStrings.getInstance();
		String ok = strings.ok;
		// With de renamed to en, an "en" request applies that pack alone. loginTitle becomes
		// Anmelden, while the French btn_ok is not applied.
		strings.loadLanguagePack(xml.parse(PACK.replace("<language>de</language>", "<language>en</language>")), xml, "en");
		assertEquals("Anmelden", strings.loginTitle);
		assertEquals(ok, strings.ok);
	}
}

/*
 * Unit tests of UrlPolicy rules: no rules allow everything, blocked rules override allowed ones,
 * and host and path matching is checked.
 */
package android.support.v7;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class UrlPolicyTest {
	@Test
	public void withoutRulesEveryUrlIsAllowed() {
		assertTrue(new UrlPolicy().isAllowed("http://any.example/x"));
	}

	@Test
	public void blockedRuleMatchesTheHostAndItsSubdomainsAndWinsOverAllowed() {
		UrlPolicy policy = new UrlPolicy();
		// news.example admits its www subdomain, but its /private path and every ads.example host,
		// with or without a port, are blocked. badnews.example is not a subdomain of news.example,
		// so with allowed rules present it is refused.
		policy.setRules(Arrays.asList("news.example"), Arrays.asList("news.example/private", "ads.example"));
		assertTrue(policy.isAllowed("https://www.news.example/today"));
		assertFalse(policy.isAllowed("http://news.example/private/1"));
		assertFalse(policy.isAllowed("http://cdn.ads.example:8080/x"));
		assertFalse(policy.isAllowed("http://badnews.example/"));
	}

	@Test
	public void allowedRulesLetOnlyTheirUrlsThrough() {
		UrlPolicy policy = new UrlPolicy();
		policy.setRules(Arrays.asList("http://intra.example/docs"), null);
		// Host case is ignored and the rule's path works as a prefix, so /docs/a with a query
		// passes. A user part before @ does not make another host match intra.example.
		assertTrue(policy.isAllowed("http://INTRA.example/docs/a?q=1"));
		assertFalse(policy.isAllowed("http://intra.example/admin"));
		assertFalse(policy.isAllowed("http://user@other.example/docs"));
	}
}

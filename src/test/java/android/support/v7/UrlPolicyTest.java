package android.support.v7;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class UrlPolicyTest {
	@Test
	public void withoutRulesEveryUrlIsAllowed() {
		assertTrue(new UrlPolicy().e("http://any.example/x"));
	}

	@Test
	public void blockedRuleMatchesTheHostAndItsSubdomainsAndWinsOverAllowed() {
		UrlPolicy policy = new UrlPolicy();
		policy.setRules(Arrays.asList("news.example"), Arrays.asList("news.example/private", "ads.example"));
		assertTrue(policy.e("https://www.news.example/today"));
		assertFalse(policy.e("http://news.example/private/1"));
		assertFalse(policy.e("http://cdn.ads.example:8080/x"));
		assertFalse(policy.e("http://badnews.example/"));
	}

	@Test
	public void allowedRulesLetOnlyTheirUrlsThrough() {
		UrlPolicy policy = new UrlPolicy();
		policy.setRules(Arrays.asList("http://intra.example/docs"), null);
		assertTrue(policy.e("http://INTRA.example/docs/a?q=1"));
		assertFalse(policy.e("http://intra.example/admin"));
		assertFalse(policy.e("http://user@other.example/docs"));
	}
}

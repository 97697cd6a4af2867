/*
 * Checks TwitterLocalSearch on small timelines built from hand-written status JSON. It covers
 * index building and replacement, ranked search, token trimming, keyword and hashtag trends,
 * positive and negative netting, trend status marks, stop words for each index, and closing. Each
 * test makes its own search object, so no state carries between tests.
 */
package com.calvenix.analysis.twt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import twitter4j.Status;

public class TwitterLocalSearchTest {

	private static String tweet(long id, String strScreenName, String strText)
	{
		// The text is pasted in without escaping, so it must hold no quotes or backslashes; the id
		// is used for both the status and the user.
		return "{\"id\":" + id + ",\"text\":\"" + strText + "\",\"user\":{\"id\":" + id
				+ ",\"screen_name\":\"" + strScreenName + "\"}}";
	}

	private static String retweet(long id, String strScreenName, String strText)
	{
		// Swaps the closing brace so retweeted_status lands inside the outer object; for example,
		// id 4 nests status 1004 by "origin".
		return tweet(id, strScreenName, strText).replaceFirst("\\}$",
				",\"retweeted_status\":" + tweet(id + 1000, "origin", strText) + "}");
	}

	private static ArrayList<String> list(String... strValues)
	{
		return new ArrayList<String>(Arrays.asList(strValues));
	}

	@Test
	public void createSearchIndexLeavesOutExcludedIdsAndReplacesTheEarlierIndex() throws Exception
	{
		TwitterLocalSearch search = new TwitterLocalSearch();
		// Excluding id "2" keeps bob's tweet out of both the returned table and the index.
		Hashtable<String, Status> htTweets = search.createSearchIndex(new Timeline()
				.add(tweet(1, "ann", "Lucene is fast")).add(tweet(2, "bob", "lucene again")), list("2"));
		assertEquals(list("1"), new ArrayList<String>(htTweets.keySet()));
		assertArrayEquals(new String[] {"1"}, search.searchForTweets("lucene", 10));

		// A second build replaces the first index, so "lucene" no longer matches.
		search.createSearchIndex(new Timeline().add(tweet(3, "cat", "only java here")), null);
		assertArrayEquals(new String[0], search.searchForTweets("lucene", 10));
		assertArrayEquals(new String[] {"3"}, search.searchForTweets("java", 10));
	}

	@Test
	public void searchForTweetsRanksByScoreAndCapsTheResult() throws Exception
	{
		TwitterLocalSearch search = new TwitterLocalSearch();
		search.createSearchIndex(new Timeline().add(tweet(1, "ann", "a good day, a long walk and rain"))
				.add(tweet(2, "bob", "Good! good!")).add(tweet(3, "cat", "bad")), null);
		// The query is lower-cased like the tweets. Tweet 2, which has "good" twice in two words,
		// outranks the longer tweet 1, and tweet 3 does not match.
		assertArrayEquals(new String[] {"2", "1"}, search.searchForTweets("GOOD", 10));
		assertArrayEquals(new String[] {"2"}, search.searchForTweets("good", 1));
	}

	@Test
	public void analyzerTrimsTokensKeepingHashtagsMentionsAndLinks() throws Exception
	{
		TwitterLocalSearch search = new TwitterLocalSearch();
		search.createSearchIndex(new Timeline()
				.add(tweet(1, "ann", "#Java, Good! (great) @Bob: -- http://bit.ly/abc")), null);
		// Traced through TrimFilter: "#Java," gives "#java", "(great)" gives "great", "@Bob:"
		// gives "@bob", "--" is dropped, and the link keeps its slashes.
		assertEquals("[#java:1, @bob:1, good:1, great:1, http://bit.ly/abc:1]",
				Arrays.toString(search.getTrendingKeywords(10, true, true, false)));
	}

	@Test
	public void keywordAndHashTrendsCountTweetsButIndexOnlyOthersTweets() throws Exception
	{
		Timeline timeline = new Timeline()
				.add(tweet(1, "ann", "I like #Java, and java http://bit.ly/x"))
				.add(tweet(2, "Me", "#java rocks a lot"))
				.add(tweet(3, "bob", "java and #lucene"))
				.add(retweet(4, "cat", "java news"));
		TwitterLocalSearch search = new TwitterLocalSearch(list("and"), null);
		// Trends count all four tweets, including tweet 3 and user "Me". "java" appears in tweets
		// 1, 3 and 4, giving java:3, since tweet 2 has only "#java". Only tweet 1 reaches the
		// table and the index: 3 is excluded by id, 2 by "me" despite the capital, and 4 because
		// it is a retweet and the last argument is true.
		Object[] objTrends = search.getKeywordAndHashTrends(timeline, 2, 5, true, list("3"), "me", true);
		assertEquals("[java:3, like:1]", Arrays.toString((KeywordFreq[]) objTrends[0]));
		assertEquals("[#java:2, #lucene:1]", Arrays.toString((KeywordFreq[]) objTrends[1]));
		assertEquals("[1]", ((Hashtable<?, ?>) objTrends[2]).keySet().toString());
		assertArrayEquals(new String[] {"1"}, search.searchForTweets("java", 10));

		// With no exclusions and the last argument false, all four statuses are indexed, the
		// retweet included.
		objTrends = search.getKeywordAndHashTrends(timeline, 2, 5, true, null, null, false);
		assertEquals(4, ((Hashtable<?, ?>) objTrends[2]).size());
		assertArrayEquals(new String[] {"4"}, search.searchForTweets("news", 10));
	}

	@Test
	public void trendingKeywordsLeaveOutHashtagsLinksAndSingleCharactersWhenAsked() throws Exception
	{
		TwitterLocalSearch search = new TwitterLocalSearch();
		search.createSearchIndex(new Timeline().add(tweet(1, "ann", "go #go x http://bit.ly/q"))
				.add(tweet(2, "bob", "go now")), null);
		assertEquals("[go:2, #go:1, http://bit.ly/q:1, now:1, x:1]",
				Arrays.toString(search.getTrendingKeywords(10, true, true, false)));
		// These flags drop "#go", the link and the one-letter "x", leaving only plain words.
		assertEquals("[go:2, now:1]", Arrays.toString(search.getTrendingKeywords(10, false, false, true)));
	}

	@Test
	public void trendingHashTagsCountTweetsHoldingThem() throws Exception
	{
		TwitterLocalSearch search = new TwitterLocalSearch();
		search.createSearchIndex(new Timeline().add(tweet(1, "ann", "#b #a #a"))
				.add(tweet(2, "bob", "#A, b")), null);
		// "#a" counts once per tweet, so its repeat and the capital in "#A," add nothing; the bare
		// "b" in tweet 2 is not "#b".
		assertEquals("[#a:2, #b:1]", Arrays.toString(search.getTrendingHastTags(5)));
		assertEquals("[#a:2]", Arrays.toString(search.getTrendingHastTags(1)));
	}

	@Test
	public void positiveNegativeTweetsAreNettedWithTheirExplainPlans() throws Exception
	{
		TwitterLocalSearch search = new TwitterLocalSearch();
		Hashtable<String, Status> htTweets = search.createSearchIndex(new Timeline()
				.add(tweet(1, "ann", "good, great and great but bad"))
				.add(tweet(2, "bob", "good but awful awful"))
				.add(tweet(3, "cat", "good and bad"))
				.add(tweet(4, "dan", "bad bad bad"))
				.add(tweet(5, "eve", "Good day")), null);
		List<String> lPositive = list("good", "great");
		Object[] objPosNeg = search.getPositiveNegetaiveTweets(htTweets, lPositive,
				list("bad", "awful"), list("4"), 10, 10, true);
		KeywordFreq[] positive = (KeywordFreq[]) objPosNeg[0];
		KeywordFreq[] negative = (KeywordFreq[]) objPosNeg[1];
		// Tweet 1 nets good 1 and great 2 against bad 1, and tweet 5 has one good. Tweet 2's two
		// "awful" outweigh one "good", so it lands on the negative side. Tweet 3 ties and appears
		// on neither side, and tweet 4 is excluded.
		assertEquals("[great:2:2:1, good:1:1:5]", Arrays.toString(positive));
		assertEquals("(good:1) (great:2) - (bad:1) ", positive[0].getStrExplainPlan());
		assertEquals("[awful:2:1:2]", Arrays.toString(negative));
		assertEquals("(awful:2) - (good:1) (NEG)", negative[0].getStrExplainPlan());

		// "terrible" matches nothing, so the negative side is null, tweet 1 loses its minus term,
		// and only one positive tweet is returned.
		objPosNeg = search.getPositiveNegetaiveTweets(htTweets, lPositive, list("terrible"), null, 10, 1, false);
		assertEquals("[great:2:3:1]", Arrays.toString((KeywordFreq[]) objPosNeg[0]));
		assertNull(objPosNeg[1]);
	}

	@Test
	public void keywordStatusComparesWithTheEarlierRun()
	{
		KeywordFreq[] keyFreqs = {new KeywordFreq("up", 3), new KeywordFreq("down", 1),
				new KeywordFreq("same", 2), new KeywordFreq("new", 2)};
		Hashtable<String, Integer> htPrevFreq = new Hashtable<String, Integer>();
		htPrevFreq.put("up", 2);
		htPrevFreq.put("down", 2);
		htPrevFreq.put("same", 2);
		// up rose from 2 to 3 (U), down fell from 2 to 1 (D), same stayed at 2 (-), and new has no
		// earlier count (*).
		new TwitterLocalSearch().updateKeywordStatus(keyFreqs, htPrevFreq);
		char[] cStats = new char[keyFreqs.length];
		for (int i = 0; i < keyFreqs.length; i++)
			cStats[i] = keyFreqs[i].getcKeyWordStat();
		assertArrayEquals(new char[] {'U', 'D', '-', '*'}, cStats);
	}

	@Test
	public void stopWordsApplyToTheirOwnIndex() throws Exception
	{
		Timeline timeline = new Timeline().add(tweet(1, "ann", "RT the news"));
		TwitterLocalSearch search = new TwitterLocalSearch(list("the"), list("rt"));
		// The constructor's first list stops words in the trend index, read here, and the second
		// stops them in the search index, read by getTrendingKeywords.
		Object[] objTrends = search.getKeywordAndHashTrends(timeline, 10, 10, false, null, null, false);
		assertEquals("[news:1, rt:1]", Arrays.toString((KeywordFreq[]) objTrends[0]));
		assertEquals("[news:1, the:1]", Arrays.toString(search.getTrendingKeywords(10, true, true, false)));

		search.setStopWordsSearchIndex(list("news"));
		search.setStopWordsTrendIndex(null);
		// Each setter takes effect on this rebuild: the trend index now stops nothing, and the
		// search index stops "news".
		objTrends = search.getKeywordAndHashTrends(timeline, 10, 10, false, null, null, false);
		assertEquals("[news:1, rt:1, the:1]", Arrays.toString((KeywordFreq[]) objTrends[0]));
		assertEquals("[rt:1, the:1]", Arrays.toString(search.getTrendingKeywords(10, true, true, false)));
	}

	@Test
	public void closeStoreClosesTheIndex() throws Exception
	{
		TwitterLocalSearch search = new TwitterLocalSearch();
		search.createSearchIndex(new Timeline().add(tweet(1, "ann", "hello")), null);
		search.closeStore();
		// Any search after closeStore must fail with Lucene's AlreadyClosedException.
		try {
			search.searchForTweets("hello", 1);
			fail("searched a closed store");
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof org.apache.lucene.store.AlreadyClosedException);
		}
	}
}

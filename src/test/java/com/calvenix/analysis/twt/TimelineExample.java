/*
 * Runs the search end to end on a saved timeline. It loads the statuses, prints the top keywords
 * and hashtags, searches with args[1], and prints positive and negative tweets with their explain
 * plans. The id-to-status table that comes back as the third trend element is used to print each
 * result's text. The store is closed only after every search.
 */
package com.calvenix.analysis.twt;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;

import twitter4j.Status;

/**
 * Uses the library as a caller does, on a saved timeline: args[0] is a file of one status JSON a
 * line, read in place of twitter4j's timeline call; args[1] is the search query.
 */
public class TimelineExample {

	public static void main(String[] args) throws Exception
	{
		Timeline timeline = new Timeline();
		for (String strLine : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8))
		{
			// Blank lines hold no status JSON and would fail to parse.
			if (strLine.trim().length() > 0)
				timeline.add(strLine);
		}

		TwitterLocalSearch search = new TwitterLocalSearch(Arrays.asList("the", "a", "and", "is", "to", "of"), null);
		// Element 0 holds keyword trends, 1 hashtag trends and 2 the table of tweet id to status.
		// This call also builds the index that searchForTweets reads, so it must run first.
		Object[] objTrends = search.getKeywordAndHashTrends(timeline, 5, 5, true, null, null, true);
		System.out.println("Top keywords: " + Arrays.toString((KeywordFreq[]) objTrends[0]));
		System.out.println("Top hashtags: " + Arrays.toString((KeywordFreq[]) objTrends[1]));

		@SuppressWarnings("unchecked")
		Hashtable<String, Status> htTweets = (Hashtable<String, Status>) objTrends[2];
		System.out.println("Search for " + args[1] + ":");
		for (String strId : search.searchForTweets(args[1], 10))
			System.out.println("  " + strId + " " + htTweets.get(strId).getText());

		Object[] objPosNeg = search.getPositiveNegetaiveTweets(htTweets, Arrays.asList("good", "great", "love"),
				Arrays.asList("bad", "slow", "hate"), null, 50, 5, true);
		String[] strSides = {"Positive", "Negative"};
		for (int i = 0; i < strSides.length; i++)
		{
			System.out.println(strSides[i] + " tweets:");
			// A side with no tweets comes back as null rather than an empty array.
			if (objPosNeg[i] == null)
				continue;
			for (KeywordFreq keyFreq : (KeywordFreq[]) objPosNeg[i])
				System.out.println("  " + keyFreq + "  " + keyFreq.getStrExplainPlan() + " "
						+ htTweets.get(keyFreq.getStrTweetId()).getText());
		}
		search.closeStore();
	}
}

/*
 * Keeps an in-memory Lucene index of tweets and mines it for trends and keyword-scored tweet
 * lists. createSearchIndex or getKeywordAndHashTrends rebuilds the shared index from a batch of
 * statuses, and searchForTweets and the getTrending methods then read it, so a build has to run
 * first. getPositiveNegetaiveTweets runs each keyword as a phrase search, scores hits by counting
 * literal occurrences in the text, and nets positive against negative scores per tweet. sortTrends
 * orders and trims every result list.
 */
package com.calvenix.analysis.twt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

import twitter4j.ResponseList;
import twitter4j.Status;

public class TwitterLocalSearch {
	
	private static final boolean DEBUG = false;
	/**
	 * Shared index: fully replaced by createSearchIndex and getKeywordAndHashTrends, and read by
	 * searchForTweets and the getTrending methods.
	 */
	private RAMDirectory ramIndexDIR = null;
	private List<String> stopWordsTrendIndex;
	/**
	 * Used both to write the search index and to parse queries against it, so query terms are
	 * reduced the same way as indexed text.
	 */
	private List<String> stopWordsSearchIndex;
	
	public TwitterLocalSearch()
	{
		ramIndexDIR = new RAMDirectory();
	}
	
	public TwitterLocalSearch(List<String> stopWordsTrendIndex, List<String> stopWordsSearchIndex)
	{
		this();
		this.stopWordsTrendIndex = stopWordsTrendIndex;
		this.stopWordsSearchIndex = stopWordsSearchIndex;
	}
	
	public void setStopWordsTrendIndex(List<String> stopWordsTrendIndex) {
		this.stopWordsTrendIndex = stopWordsTrendIndex;
	}

	public void setStopWordsSearchIndex(List<String> stopWordsSearchIndex) {
		this.stopWordsSearchIndex = stopWordsSearchIndex;
	}

	/**
	 * Every other method uses ramIndexDIR, so this is the last call.
	 */
	public void closeStore()
	{
		ramIndexDIR.close();
	}
	/**
	 * Creates the search index from the given tweets, skipping excluded ones
	 */
	public Hashtable<String, Status> createSearchIndex(ResponseList<Status> tweets, ArrayList<String> alExcludeTweets) throws Exception
	{
		Analyzer indexAnTwt = new TwitterAnalyzer(stopWordsSearchIndex);
		// Create is true, so any index already in ramIndexDIR is discarded and only this batch is
		// searchable.
		IndexWriter writer = new IndexWriter(ramIndexDIR, indexAnTwt,
				true, IndexWriter.MaxFieldLength.LIMITED);
		
		boolean bExculdeEnable = false;
		if (alExcludeTweets != null && alExcludeTweets.size() > 0)
		{
			bExculdeEnable = true;
		}
		
		Hashtable<String, Status> htAllTweets = new Hashtable<String, Status>();
		for (int i = 0; i < tweets.size(); i++) {
			Status stat = tweets.get(i);
			
			if (bExculdeEnable && alExcludeTweets.contains(String.valueOf(stat.getId())))
			{
				continue;
			}
			
			writer.addDocument(TweetDocument.Document(stat));
			// A repeated id is indexed twice but keeps one map entry, the later status.
			htAllTweets.put(String.valueOf(stat.getId()), stat);
		}
		writer.optimize();
		writer.close();
		
		return htAllTweets;
	}
	
	public String[] searchForTweets(String strSearchString, int maxResult) throws Exception
	{
		// A fresh read-only reader per call sees the latest build; it is closed before returning.
		IndexReader reader = IndexReader.open(ramIndexDIR, true);
		Searcher searcher =  new IndexSearcher(reader);
	
		Analyzer analyzer = new TwitterAnalyzer(stopWordsSearchIndex);
		QueryParser parser = new QueryParser(Version.LUCENE_CURRENT,TweetDocument.TWEET_DOC_FIELD_CONTENTS, analyzer); 
	    Query query = parser.parse(strSearchString); 
		// At most maxResult hits, best score first, so the ids come back in relevance order and
		// the array may be shorter.
		TopScoreDocCollector collector = TopScoreDocCollector.create(maxResult, true);
		searcher.search(query, collector);		
		ScoreDoc[] hits = collector.topDocs().scoreDocs;
		String[] strAllIds = new String[hits.length];
		for (int i = 0; i < hits.length; ++i) {
			int docId = hits[i].doc;
			Document d = searcher.doc(docId);
			strAllIds[i] = d.get(TweetDocument.TWEET_DOC_FIELD_ID);
		}
		searcher.close();
		reader.close();
		
		return strAllIds;
	}	
	
	public Object[] getKeywordAndHashTrends(List<Status> tweets, int numOfTrendsKeyWords, int numOfTrendsHashTags, boolean bIgnoreSingleChar, ArrayList<String> alExcludeTweets, String strScreenNameSelf, boolean bExcludeReTweets) throws Exception 
	{
		// Throwaway index used only for term counting; it is closed before returning.
		RAMDirectory tempRamDirectory = new RAMDirectory();
		Analyzer indexAnTwt = new TwitterAnalyzer(stopWordsTrendIndex);
		IndexWriter writerTrend = new IndexWriter(tempRamDirectory, indexAnTwt,
				true, IndexWriter.MaxFieldLength.LIMITED);
		// This replaces the shared search index as createSearchIndex would.
		IndexWriter writerSearch = new IndexWriter(ramIndexDIR, new TwitterAnalyzer(stopWordsSearchIndex),
				true, IndexWriter.MaxFieldLength.LIMITED);
		
		boolean bExculdeEnable = false;
		if (alExcludeTweets != null && alExcludeTweets.size() > 0)
		{
			bExculdeEnable = true;
		}
		
		Hashtable<String, Status> htAllTweets = new Hashtable<String, Status>();
		for (int i = 0; i < tweets.size(); i++) {
			Status stat = tweets.get(i);
			
			writerTrend.addDocument(TweetDocument.Document(stat));
			// Excluded tweets, the user's own tweets and re-tweets still count toward trends, because they
			// are already in the trend index; they are left out only of the search index and the
			// returned map.
			if (bExculdeEnable && alExcludeTweets.contains(String.valueOf(stat.getId())))
			{
				continue;
			}
			// The own-account check ignores case and is skipped when strScreenNameSelf is null.
			if (strScreenNameSelf != null && stat.getUser().getScreenName().equalsIgnoreCase(strScreenNameSelf))
			{
				continue;
			}
			if (bExcludeReTweets && stat.isRetweet())
			{
				continue;
			}
			// a fresh document is needed: the contents reader was consumed by the trend writer
			writerSearch.addDocument(TweetDocument.Document(stat));
			htAllTweets.put(String.valueOf(stat.getId()), stat);
		}
		writerTrend.optimize();
		writerTrend.close();
		writerSearch.optimize();
		writerSearch.close();
		
		IndexReader ir = IndexReader.open(tempRamDirectory, true);		
		TermEnum tm = ir.terms();

		ArrayList<KeywordFreq> arKeyFreqKeyWords = new ArrayList<KeywordFreq>();
		ArrayList<KeywordFreq> arKeyFreqHashTags = new ArrayList<KeywordFreq>();
		// Only contents terms are kept, and docFreq counts tweets holding a term, not occurrences,
		// so a word repeated in one tweet adds 1.
		while (tm.next()) {
			Term term = tm.term();
			if (!term.field().equals(TweetDocument.TWEET_DOC_FIELD_CONTENTS))
				continue;
			if (bIgnoreSingleChar && term.text().length() < 2)
				continue;
			if (term.text().startsWith("http://bit.ly"))
				continue;
			// Hashtags are kept apart so numOfTrendsHashTags trims them separately from plain
			// keywords.
			if (term.text().startsWith("#"))
			{
				KeywordFreq keyFreq = new KeywordFreq(term.text(), ir.docFreq(term));
				arKeyFreqHashTags.add(keyFreq);
			}
			else
			{
				KeywordFreq keyFreq = new KeywordFreq(term.text(), ir.docFreq(term));
				arKeyFreqKeyWords.add(keyFreq);				
			}

		}
		tm.close();
		ir.close();
		
		tempRamDirectory.close();
		// Slot 0 holds keyword trends and slot 1 hashtag trends, both KeywordFreq arrays; slot 2
		// is the id-to-status map of tweets that went into the search index.
		Object[] objReturn = new Object[3];
		objReturn[0] = sortTrends(arKeyFreqKeyWords, numOfTrendsKeyWords);
		objReturn[1] = sortTrends(arKeyFreqHashTags, numOfTrendsHashTags);
		objReturn[2] = htAllTweets;
		return objReturn;
	}
	
	/**
	 * Reads the search index, so unlike getKeywordAndHashTrends it reflects only tweets kept by
	 * the last build.
	 */
	public KeywordFreq[] getTrendingKeywords(int numOfTrends, boolean includeHashTags, boolean includeBitly, boolean bIgnoreSingleChar) throws Exception {

		IndexReader ir = IndexReader.open(ramIndexDIR, true);		
		TermEnum tm = ir.terms();

		ArrayList<KeywordFreq> arKeyFreq = new ArrayList<KeywordFreq>();
		while (tm.next()) {
			Term term = tm.term();
			if (!term.field().equals(TweetDocument.TWEET_DOC_FIELD_CONTENTS))
				continue;
			if (bIgnoreSingleChar && term.text().length() < 2)
				continue;
			if (!includeHashTags && term.text().startsWith("#"))
				continue;
			if (!includeBitly && term.text().startsWith("http://bit.ly"))
				continue;
			KeywordFreq keyFreq = new KeywordFreq(term.text(), ir.docFreq(term));
			arKeyFreq.add(keyFreq);

		}
		tm.close();
		ir.close();
		
		return sortTrends(arKeyFreq, numOfTrends);
	}

	/**
	 * Same walk as getTrendingKeywords but keeps only terms beginning with "#", with no length or
	 * link filter.
	 */
	public KeywordFreq[] getTrendingHastTags(int numOfTrends) throws Exception {

		IndexReader ir = IndexReader.open(ramIndexDIR, true);		
		TermEnum tm = ir.terms();

		ArrayList<KeywordFreq> arKeyFreq = new ArrayList<KeywordFreq>();
		while (tm.next()) {
			Term term = tm.term();
			if (!term.field().equals(TweetDocument.TWEET_DOC_FIELD_CONTENTS))
				continue;
			if (!term.text().startsWith("#"))
				continue;
			KeywordFreq keyFreq = new KeywordFreq(term.text(), ir.docFreq(term));
			arKeyFreq.add(keyFreq);

		}
		tm.close();
		ir.close();
		
		return sortTrends(arKeyFreq, numOfTrends);
	}
	
	/**
	 * Settles tweets found by both keyword lists so each ends up on at most one side.
	 */
	public Object[] getPositiveNegetaiveTweets(Hashtable<String, Status> htAllTweets, List<String> lPositveKeyWords, List<String> lNegativeKeyords, List<String> lExculdeTweets, int maxSearchResult, int maxTwtReturn, boolean includeExplain) throws Exception
	{
		//Get all tweets(key:tweetId, value KeywordFreq) matching the positive keyworks
		Hashtable<String, KeywordFreq> htUniquePositiveDocs = getKeywordMatchedScoredTweets(htAllTweets, lPositveKeyWords, lExculdeTweets, maxSearchResult, includeExplain);
		
		//Get all tweets(key:tweetId, value KeywordFreq) matching the negative keyworks
		Hashtable<String, KeywordFreq> htUniqueNegativeDocs = getKeywordMatchedScoredTweets(htAllTweets, lNegativeKeyords, lExculdeTweets, maxSearchResult, includeExplain);
		
		// Positive removals wait in this list because the positive keys are being iterated;
		// removing from the negative map, which is not being walked, is allowed inside the loop.
		List<String> lPosRemoveList = new ArrayList<String>();
		for (String pKey : htUniquePositiveDocs.keySet())
		{
			if (htUniqueNegativeDocs.containsKey(pKey))
			{	//if both positive and negative scores are found for same tweet.
				KeywordFreq keyFreqPos = htUniquePositiveDocs.get(pKey);
				KeywordFreq keyFreqNeg = htUniqueNegativeDocs.get(pKey);
				// Compares accumulated totals: positive 5 against negative 2 leaves the tweet
				// positive with 3, while 2 against 5 leaves it negative with 3, and equal totals
				// drop it from both.
				int iCalcScore = keyFreqPos.getiFreqCTotal() - keyFreqNeg.getiFreqCTotal();
				if (iCalcScore > 0)
				{
					keyFreqPos.setiFreqCTotal(iCalcScore);     //Score diff
					htUniqueNegativeDocs.remove(pKey); // remove it from negative list
					if (includeExplain)
						keyFreqPos.addToStrExplainPlan(new StringBuilder("- ").append(keyFreqNeg.getStrExplainPlan()).toString());
				}
				
				else if (iCalcScore < 0)
				{
					keyFreqNeg.setiFreqCTotal(Math.abs(iCalcScore)); //Score diff
					lPosRemoveList.add(pKey); // remove it from positive list, keep it in negative list
					if (includeExplain)
						keyFreqNeg.addToStrExplainPlan(new StringBuilder("- ").append(keyFreqPos.getStrExplainPlan()).append("(NEG)").toString());
				}					
				
				else
				{
					lPosRemoveList.add(pKey); //remove from positive list					
					htUniqueNegativeDocs.remove(pKey); //remove from negative list 
				}
			}
		}
		
		for (String key : lPosRemoveList)
		{
			htUniquePositiveDocs.remove(key);
		}
		
		//Send Positive tweets and negative list list
		Object[] objPosNeg = new Object[2];
		// Both sides are ordered by iFreq, the best single-keyword count, not by the net total; an
		// empty side yields null rather than an empty array.
		objPosNeg[0] = htUniquePositiveDocs.size() > 0 ? sortTrends(Collections.list(htUniquePositiveDocs.elements()), maxTwtReturn) : null;
		objPosNeg[1] = htUniqueNegativeDocs.size() > 0 ? sortTrends(Collections.list(htUniqueNegativeDocs.elements()), maxTwtReturn) : null;
		
		return objPosNeg;
		
	}
	/**
	 * Returns tweet id and its score based on matching keywords
	 */
	private Hashtable<String, KeywordFreq> getKeywordMatchedScoredTweets(Hashtable<String, Status> htAllTweets, List<String> lKeyWords, List<String> lExculdeTweets, int maxSearchResult, boolean includeExplain) throws Exception
	{
		Hashtable<String, KeywordFreq> htUniqueDocs = new Hashtable<String, KeywordFreq>();
		boolean bExcludeNeeded = false;
		String strTweetText = null;
		
		if (lExculdeTweets != null && lExculdeTweets.size() > 0)
		{
			bExcludeNeeded = true;
		}
		
		// Each keyword is searched as a quoted phrase, and its hits are then rescored by literal
		// counting in the raw text.
		for (String strQuery : lKeyWords)
		{
			String strQueryForm = new StringBuilder("\"").append(strQuery).append("\"").toString();
			String[] strTwtIds = searchForTweets(strQueryForm, maxSearchResult);
			
			for(String strTwtId : strTwtIds)
			{
				if (bExcludeNeeded && lExculdeTweets.contains(strTwtId)) {
					continue;
				}
				//get tweet
				strTweetText = htAllTweets.get(strTwtId).getText();
				int iScore = 0;
				int indx = 0;
				// Counts non-overlapping, case-insensitive matches: "go" in "Go go gopher" is
				// found at 0, 3 and 6, giving 3, and "aa" in "aaa" gives 1. A hit with no literal
				// match still gets an entry with score 0.
				do
				{
					indx = strTweetText.toLowerCase().indexOf(strQuery.toLowerCase(), indx); 
						if (indx != -1)
						{
							indx += strQuery.length(); //add char found index and continue search. 
							iScore += 1;							
						}
						else
						{
						// When counting ends, the entry is merged: iFreq and strKeyword keep the
						// best single keyword, while iFreqCTotal sums scores over every keyword in
						// this list.
						if (htUniqueDocs.containsKey(strTwtId)) {	//Tweet id already exists
								KeywordFreq keyFreqCntExisting = htUniqueDocs.get(strTwtId);
								//if matched keyword weight is more than already existing weight for the same tweet, 
								//add the higher weight and matching keyword
								if (keyFreqCntExisting.getIFreq() < iScore) 
								{ 	
									keyFreqCntExisting.setStrKeyword(strQuery);
									keyFreqCntExisting.setiFreq(iScore);
								}
								if (includeExplain) 
								{
									keyFreqCntExisting.addToStrExplainPlan(new StringBuilder("(").append(strQuery).append(":")
											.append(iScore).append(") ").toString());
								} 
								keyFreqCntExisting.addCTotal(iScore);
								keyFreqCntExisting.setStrTweetId(strTwtId);
							} 
							else 
							{ //tweet doesn't exist in the list. add it.
								 KeywordFreq keyFreqCnt = new KeywordFreq(strQuery, iScore);
								 keyFreqCnt.setStrTweetId(strTwtId);
								 keyFreqCnt.addCTotal(iScore);
								 if (includeExplain)
								 {
								   keyFreqCnt.addToStrExplainPlan(new StringBuilder("(").append(strQuery).append(":").append(iScore).append(") ").toString());
								 }
								 htUniqueDocs.put(strTwtId, keyFreqCnt);
							}
						break;
						}
					
				}while(true);
			}
		}
		
		return htUniqueDocs;
		
	}
	
	/**
	 * Sorts the caller's list in place, largest iFreq first, and the stable sort keeps ties in
	 * list order. Counts 3, 7, 7 with numOfTrends 2 give 7, 7; asking for more than the list holds
	 * returns all of it.
	 */
	private KeywordFreq[] sortTrends(ArrayList<KeywordFreq> arKeyFreq, int numOfTrends)
	{
		Collections.sort(arKeyFreq, new Comparator<KeywordFreq>() {
			public int compare(KeywordFreq o1, KeywordFreq o2) {
				return (o2.getIFreq() - o1.getIFreq());
			}
		});

		if (numOfTrends > arKeyFreq.size())
			numOfTrends = arKeyFreq.size();

		KeywordFreq[] allKeywords = new KeywordFreq[numOfTrends];

		for (int i = 0; i < numOfTrends; i++) {
			allKeywords[i] = arKeyFreq.get(i);
		}
		
		return allKeywords;
	}

	/**
	 * A keyword seen before with 4 and now with 6 becomes STAT_UP, and equal counts give
	 * STAT_SAME. Keywords missing from htPrevFreq keep their status, STAT_NEW by default.
	 */
	public void updateKeywordStatus(KeywordFreq[] keyWordFreqs,
			Hashtable<String, Integer> htPrevFreq) {
		for (KeywordFreq keywordFreq : keyWordFreqs) {

			if (htPrevFreq.containsKey(keywordFreq.getStrKeyword())) {
				System.out.println(keywordFreq.getStrKeyword());
				int iVal = keywordFreq.getIFreq()
						- htPrevFreq.get(keywordFreq.getStrKeyword());
				if (iVal > 0)
					keywordFreq.setcKeyWordStat(KeywordFreq.STAT_UP);
				else if (iVal < 0)
					keywordFreq.setcKeyWordStat(KeywordFreq.STAT_DOWN);
				else if (iVal == 0)
					keywordFreq.setcKeyWordStat(KeywordFreq.STAT_SAME);
			}
		}
	}
}

/*
 * Turns a twitter4j status into a Lucene document with a stored, unanalyzed id field and an
 * analyzed contents field built from the tweet text.
 */
package com.calvenix.analysis.twt;

import java.io.FileNotFoundException;
import java.io.StringReader;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

import twitter4j.Status;

public class TweetDocument {

	public static final String TWEET_DOC_FIELD_ID = "id";
	public static final String TWEET_DOC_FIELD_CONTENTS = "contents";

	private TweetDocument()
	{
		
	}
	
	public static Document Document(Status tweet) throws FileNotFoundException 
	{
		Document doc = new Document();
		// add a stored, non-analyzed field holding the tweet id
		doc.add(new Field(TWEET_DOC_FIELD_ID,String.valueOf(tweet.getId()), Field.Store.YES,Field.Index.NOT_ANALYZED));
		// Built from a Reader, contents are indexed but not stored, and the document can feed only
		// one writer.
		doc.add(new Field(TWEET_DOC_FIELD_CONTENTS, new StringReader(
				tweet.getText())));

		return doc;
	}

}

/*
 * Builds the chain that turns tweet text into index terms: a white-space tokenizer feeds a
 * lower-casing filter, then TrimFilter, then a stop filter over the set made once in the
 * constructor. Stop words are matched after trimming, so "and," is stopped as well as "and". Every
 * stream this analyzer returns shares that one stop set.
 */
package com.calvenix.analysis.twt;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;

/**
 * Splits a tweet on white space into lower-cased words, trims characters other than letters and
 * digits from both ends of each word while keeping a leading '#' (hashtag) or '@' (mention), and
 * drops the words left empty and the stop words. Links stay whole, e.g. "http://bit.ly/abc".
 */
public class TwitterAnalyzer extends Analyzer {

	/**
	 * Never changed after construction; a null list in the constructor gives an empty set, so no
	 * word is stopped.
	 */
	private Set<Object> stopSet;

	public TwitterAnalyzer(List<String> stopWords)
	{
		this.stopSet = StopFilter.makeStopSet(stopWords != null ? stopWords : Collections.<String>emptyList(), true);
	}

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader)
	{
		// Trimming has to come before the stop filter, or punctuation left on a stop word would
		// let it through.
		TokenStream stream = new TrimFilter(new LowerCaseFilter(new WhitespaceTokenizer(reader)));
		return new StopFilter(true, stream, stopSet);
	}

	/**
	 * Reads each term from the shared attribute and rewrites it in place, or skips it.
	 */
	private static class TrimFilter extends TokenFilter {

		private TermAttribute termAtt;

		TrimFilter(TokenStream input)
		{
			super(input);
			termAtt = addAttribute(TermAttribute.class);
		}

		@Override
		public boolean incrementToken() throws IOException
		{
			// Loops so that a token trimmed to nothing is skipped and the next one is pulled,
			// rather than an empty term being returned.
			while (input.incrementToken())
			{
				char[] buffer = termAtt.termBuffer();
				int iStart = 0;
				int iEnd = termAtt.termLength();
				// Example: "(great)" has length 7, so iStart stops at 1 and iEnd at 6, leaving
				// "great".
				while (iStart < iEnd && !Character.isLetterOrDigit(buffer[iStart]))
					iStart++;
				while (iEnd > iStart && !Character.isLetterOrDigit(buffer[iEnd - 1]))
					iEnd--;
				// A token with no letter or digit, such as "--", leaves the two indexes equal and
				// is dropped.
				if (iStart == iEnd)
					continue;
				// Only the one character right before the first kept one is restored, so "#java,"
				// gives "#java" and "@bob:" gives "@bob".
				if (iStart > 0 && (buffer[iStart - 1] == '#' || buffer[iStart - 1] == '@'))
					iStart--;
				termAtt.setTermBuffer(buffer, iStart, iEnd - iStart);
				return true;
			}
			return false;
		}
	}
}

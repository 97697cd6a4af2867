/*
 * Carries one keyword with its counts, used both as a row in trend lists and as a per-tweet score
 * record. In trend lists iFreq is a document count. In scored tweets iFreq is the best
 * single-keyword match count, iFreqCTotal the summed score, strTweetId the tweet, and the explain
 * buffer a trail of matches.
 */
package com.calvenix.analysis.twt;

public class KeywordFreq {

	public static final char STAT_NEW = '*';
	public static final char STAT_UP = 'U';
	public static final char STAT_DOWN = 'D';
	public static final char STAT_SAME = '-';

	private String strKeyword;
	private String strTweetId;
	private StringBuffer strbuffExplainPlan;
	private int iFreq;
	private int iFreqCTotal;
	/**
	 * Stays STAT_NEW unless updateKeywordStatus finds a previous count for the keyword.
	 */
	private char cKeyWordStat = STAT_NEW;

	public char getcKeyWordStat() {
		return cKeyWordStat;
	}

	public void setcKeyWordStat(char cKeyWordStat) {
		this.cKeyWordStat = cKeyWordStat;
	}
	
	public KeywordFreq(String strKeyword, int iFreq) {
		super();
		this.strKeyword = strKeyword;
		this.iFreq = iFreq;
	}

	public String getStrKeyword() {
		return strKeyword;
	}
	
	public void setStrKeyword(String strKeyword)
	{
		this.strKeyword = strKeyword;
	}

	public int getIFreq() {
		return iFreq;
	}

	public void setiFreq(int iFreq) {
		this.iFreq = iFreq;
	}

	public int getiFreqCTotal() {
		return iFreqCTotal;
	}

	public void setiFreqCTotal(int iFreqCTotal) {
		this.iFreqCTotal = iFreqCTotal;
	}
	
	public void addCTotal(int iFreqCTotal) {
		this.iFreqCTotal += iFreqCTotal;
	}
	
	public void setStrTweetId(String strTweetId)
	{
		this.strTweetId = strTweetId;
	}
	
	public String getStrTweetId()
	{
		return this.strTweetId;		
	}
	
	public String getStrExplainPlan()
	{
		// The buffer is created by the first addToStrExplainPlan call, so that call has to come
		// first.
		return this.strbuffExplainPlan.toString();
	}
	
	public void addToStrExplainPlan(String strPlanToken)
	{
		if (this.strbuffExplainPlan == null)
			this.strbuffExplainPlan = new StringBuffer();
		this.strbuffExplainPlan.append(strPlanToken);
	}
	
	@Override
	public String toString() {
		// Zero totals and null ids are left out: "java:3" alone, or "java:3:5:12" with total 5 and
		// id 12.
		return new StringBuilder(String.valueOf(this.strKeyword)).append(":").append(iFreq)
		.append(iFreqCTotal != 0 ? ":"+iFreqCTotal : "")
		.append(strTweetId != null ? ":"+strTweetId : "").toString();
	}
}

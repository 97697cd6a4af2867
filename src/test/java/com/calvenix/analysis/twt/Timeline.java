/*
 * Lets the tests and the example build a twitter4j ResponseList from status JSON strings and hand
 * it to TwitterLocalSearch as a timeline.
 */
package com.calvenix.analysis.twt;

import java.util.ArrayList;

import twitter4j.RateLimitStatus;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;
import twitter4j.TwitterResponse;

/**
 * Stand-in for the ResponseList that twitter4j's timeline call returns: a list of statuses made
 * from saved status JSON, with no rate limit since no server is asked.
 */
public class Timeline extends ArrayList<Status> implements ResponseList<Status> {

	private static final long serialVersionUID = 1L;

	/**
	 * Parses one status and returns this list so adds can be chained; malformed JSON throws
	 * TwitterException.
	 */
	public Timeline add(String strStatusJson) throws TwitterException
	{
		add(TwitterObjectFactory.createStatus(strStatusJson));
		return this;
	}

	public RateLimitStatus getRateLimitStatus() {
		return null;
	}

	public int getAccessLevel() {
		return TwitterResponse.NONE;
	}
}

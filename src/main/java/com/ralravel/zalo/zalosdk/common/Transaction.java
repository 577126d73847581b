package com.ralravel.zalo.zalosdk.common;

/**
 * A payment attempt kept until its final status is known. from is "source,channel"; statusUrl is
 * URL-encoded.
 */
public class Transaction {
	public String appTranxID;
	public String zacTranxID;
	public String UDID;
	public String from;
	public String statusUrl;
	public int status;
	public long amount;
}

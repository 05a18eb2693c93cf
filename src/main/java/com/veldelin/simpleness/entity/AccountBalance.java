/*
 * Holds the balance reply: a success flag plus the balance and the school balance, both as
 * doubles.
 */
package com.veldelin.simpleness.entity;

/**
 * 账户余额(Gson)
 */
public class AccountBalance {
	public boolean success;
	public double balance;
	public double orgBalance;
}

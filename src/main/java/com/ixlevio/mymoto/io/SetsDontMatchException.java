package com.ixlevio.mymoto.io;

/*
 * Exception for errors in different command sets
 */
public class SetsDontMatchException extends Exception{
	/**
	 * Checked exception carrying only a message, so callers must catch or declare it.
	 */
	public SetsDontMatchException(String msg){
		super(msg);
	}
}//SetsDontMatchException

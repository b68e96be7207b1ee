package com.ixlevio.mymoto.command;

/**
 * Sends the confirmation command "Y".
 */
public class Confirm extends Base {

  /**
   * Sent exactly as given, without the two-digit service prefix that the 01xx commands carry.
   */
  public Confirm() {
    super("Y");
  }

}

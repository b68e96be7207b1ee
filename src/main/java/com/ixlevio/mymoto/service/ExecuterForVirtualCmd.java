/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixlevio.mymoto.service;

public class ExecuterForVirtualCmd {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.ixlevio.mymoto.service;

public class UserLogger {
}

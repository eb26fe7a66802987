/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.oblarex.channel;

public class PayParam {
}

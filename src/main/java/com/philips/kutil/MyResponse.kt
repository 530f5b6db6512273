/*
 * Pairs a status code with a response body that may be null.
 */
package com.philips.kutil

data class MyResponse(val statusCode: Int, val body: String?)

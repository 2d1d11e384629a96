/*
 * Holds a status code and a reason text as immutable properties.
 */
package kr.co.brareza.service

class ResponseHeader (
    val statusCode: Int,
    val reason: String
)

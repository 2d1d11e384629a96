/*
 * Pairs a response header with its body as read-only properties.
 */
package kr.co.brareza.service

class ResponseBottomInfo(
    val header: ResponseHeader,
    val body: ResponseBody,
)

/*
 * Request codes shared by the UI package for activity results.
 */
package kr.co.brareza.ui

const val REQ_IMAGE = 1003

const val REQ_PARENT_RELOAD = 999

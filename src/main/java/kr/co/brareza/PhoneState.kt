/*
 * Holds a state's name and value, compared by value as a data class.
 */
package kr.co.brareza

data class PhoneState(val stateName: String, val state: String)

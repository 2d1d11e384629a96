/*
 * Holds the preferences key under which the messaging token is saved.
 */
@file:JvmName("FirebaseMessageServiceKt")

package kr.co.brareza.service

const val FCM_KEY = "fcm_key"

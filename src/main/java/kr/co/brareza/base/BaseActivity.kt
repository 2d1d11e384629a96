/*
 * Open AppCompatActivity subclass adding nothing; BaseWebActivity extends it.
 */
package kr.co.brareza.base

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()

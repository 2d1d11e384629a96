/*
 * Koin module providing one shared private SharedPreferences instance application-wide.
 */
package kr.co.brareza

import android.content.Context

import org.koin.dsl.module

val preferenceModule = module {
    single { TanosApplication.context.getSharedPreferences("tanos2", Context.MODE_PRIVATE) }
}

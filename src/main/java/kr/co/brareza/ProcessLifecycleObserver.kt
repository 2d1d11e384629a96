/*
 * Lifecycle observer with no overrides, so every callback keeps its empty default.
 */
package kr.co.brareza

import androidx.lifecycle.DefaultLifecycleObserver

class ProcessLifecycleObserver : DefaultLifecycleObserver

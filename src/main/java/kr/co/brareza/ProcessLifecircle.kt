package kr.co.brareza

import androidx.lifecycle.DefaultLifecycleObserver

class ProcessLifecircle : DefaultLifecycleObserver

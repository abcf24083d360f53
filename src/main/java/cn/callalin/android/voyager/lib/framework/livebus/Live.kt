package cn.callalin.android.voyager.lib.framework.livebus

import android.arch.lifecycle.MutableLiveData

/**
 * The live value LiveBus keeps for one event class.
 */
class Live<T> : MutableLiveData<T>()

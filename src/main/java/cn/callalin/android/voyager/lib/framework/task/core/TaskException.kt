/*
 * Open Exception subclass that carries only a message and can be extended.
 */
package cn.callalin.android.voyager.lib.framework.task.core

open class TaskException(msg: String) : Exception(msg)

/*
 * Runs a suspend block on the IO or Main dispatcher inside the owner's lifecycleScope, so the work
 * is cancelled when the owner is destroyed.
 */
package com.rennezo.libcamera.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun LifecycleOwner.executeOnIoThread(action: suspend () -> Unit) {
    lifecycleScope.launch {
        withContext(Dispatchers.IO) {
            action()
        }
    }
}

fun LifecycleOwner.executeOnMainThread(action: suspend () -> Unit) {
    lifecycleScope.launch {
        withContext(Dispatchers.Main) {
            action()
        }
    }
}

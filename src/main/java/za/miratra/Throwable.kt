/*
 * Treats a throwable as a bad network when it is a timeout, stream reset, unknown host or
 * end-of-stream failure, or when it is an ActivatorException whose supportCode reports
 * isBadNetwork.
 */
package za.miratra

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import okhttp3.internal.http2.StreamResetException

import za.renlenix.ActivatorException

val Throwable.isBadNetwork: Boolean get() =
	this is SocketTimeoutException
			|| this is StreamResetException
			|| (this is SSLException && message?.contains("timed out") == true)
			|| message?.contains("end of stream") == true
			|| this is UnknownHostException
			|| (this as? ActivatorException)?.supportCode?.isBadNetwork == true

/*
 * Declares the qrcode module's Application subclass, which adds no behaviour of its own.
 */
package com.calvonex.smart.module.qrcode.common

import android.app.Application

class QrcodeApp : Application()

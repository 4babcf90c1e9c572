/*
 * Declares an Application subclass that adds no behaviour of its own.
 */
package com.calvonex.smart.module.main.common

import android.app.Application

class MainApp : Application()

/*
 * Declares the application class, an Application subclass that adds no behavior.
 */
package com.calvonex.smart.module.search.common

import android.app.Application

class APP : Application()

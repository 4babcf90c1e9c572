package com.calvonex.smart.module.search.util

import android.content.Context
import com.just.agentweb.AgentWeb

/**
 * The JS object "android" of HomeWebActivity's pages. The app names no JS method, so it only
 * holds the page's AgentWeb and context.
 */
class AndroidInterface(val agentWeb: AgentWeb, val context: Context)

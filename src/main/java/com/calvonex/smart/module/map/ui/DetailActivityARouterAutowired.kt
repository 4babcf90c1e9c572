/*
 * Injects routed extras into DetailActivity, copying EXHIBIT_ID and from from its intent.
 */
package com.calvonex.smart.module.map.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as DetailActivity
        substitute.exhibit_id = substitute.intent.getIntExtra("EXHIBIT_ID", substitute.exhibit_id)
        // A missing extra keeps the field's existing default value.
        substitute.from = substitute.intent.getStringExtra("from") ?: substitute.from
    }
}

/*
 * A fragment, routed through ARouter at "/search/InfoFragment", that wires three rows to actions
 * and shows or hides three info texts depending on AppConfig.language. The language row finishes
 * the host activity, the feedback row opens FeedBackActivity with no extras, and the questionnaire
 * row opens HomeWebActivity on a question page.
 */
package com.calvonex.smart.module.search.ui

import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.calvonex.basic.base.AppConfig
import com.calvonex.basic.base.BaseFragment
import com.calvonex.smart.module.search.R

import kotlinx.android.synthetic.main.fragment_info.*
import org.jetbrains.anko.internals.AnkoInternals

@Route(path = "/search/InfoFragment")
class InfoFragment : BaseFragment() {

    companion object {
        /**
         * The arguments Bundle is attached empty, with no keys put in it.
         */
        fun newInstance(): InfoFragment {
            val args = Bundle()
            val fragment = InfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_info
    }


    override fun initUIData(view: View) {
        rlLanguage.setOnClickListener {
            //语言切换
            _mActivity.finish()
        }
        rlFeedback.setOnClickListener {
            AnkoInternals.internalStartActivity(
                _mActivity,
                FeedBackActivity::class.java,
                arrayOf<Pair<String, Any?>>()
            )
        }
        // The l= parameter of the address carries AppConfig.language, the same value the
        // visibility check below tests.
        rlQuestionnaire.setOnClickListener {
            HomeWebActivity.open(
                _mActivity,
                getString(R.string.service_question),
                "http://app.example/wapp/#/service/feedback/question?p=a&l=${AppConfig.language}"
            )
        }
        // The texts show only when AppConfig.language is 1; any other value hides them with GONE,
        // so they also give up their layout space.
        if (AppConfig.language == 1) {
            tvInfo1.visibility = View.VISIBLE
            tvInfo2.visibility = View.VISIBLE
            tvInfo3.visibility = View.VISIBLE
        } else {
            tvInfo1.visibility = View.GONE
            tvInfo2.visibility = View.GONE
            tvInfo3.visibility = View.GONE
        }
    }
}

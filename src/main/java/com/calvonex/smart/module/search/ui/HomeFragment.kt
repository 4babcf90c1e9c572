/*
 * Drives the home screen of the search module. It sets up two horizontal lists and a paged banner,
 * fills them from one home request, and sends taps to detail screens, web pages or map apps.
 * initUIData wires the lists and click handlers once, then calls getData. getData either fills the
 * banner, its row of dots and both adapters, or switches the ViewAnimator to its error child when
 * the device is offline or the request fails. The dots in mDotsLl are rebuilt on every load, one
 * per banner entry, so changeTextAndDot can find them by banner position. The traffic entry shows
 * a bottom dialog of installed map apps, or opens a web map when none is installed.
 */
package com.calvonex.smart.module.search.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewAnimator

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvonex.basic.base.AppConfig
import com.calvonex.basic.base.BaseFragment
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.tool.AppUtil
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.HomeBean
import com.calvonex.smart.module.search.bean.ThemeBean
import com.calvonex.smart.module.search.net.HttpHelper
import com.calvonex.smart.module.search.view.MZBannerView
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

import org.jetbrains.anko.startActivity

/**
 * 首页
 */
@Route(path = "/search/HomeFragment")
class HomeFragment : BaseFragment() {
    /**
     * Builds the fragment with an empty argument bundle; nothing in this class reads arguments
     * back.
     */
    companion object {
        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The ids looked up below (rvHall, rvEx, banner, mDotsLl, vaHome, rlNetError and the text
     * entries) must all exist in this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Each adapter is created on first access, when initUIData attaches it to its list; each
     * successful load replaces its data through setNewData.
     */
    private val hallAdapter: MainHallAdapter by lazy { MainHallAdapter() }
    private val exAdapter: MainEXAdapter by lazy { MainEXAdapter() }
    /**
     * Holds the banner entries from the last successful load. Its size equals the number of dots,
     * and changeTextAndDot relies on that.
     */
    val bannerList = mutableListOf<ThemeBean>()

    /**
     * Every lookup goes through requireView(), so this must run after the view exists. The
     * adapters are attached before the first getData call, which then fills them.
     */
    override fun initUIData(view: View) {
        var hallManager = LinearLayoutManager(_mActivity)
        hallManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rvHall).layoutManager = hallManager
        requireView().findViewById<RecyclerView>(R.id.rvHall).adapter = hallAdapter
        var exManager = LinearLayoutManager(_mActivity)
        exManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rvEx).layoutManager = exManager
        requireView().findViewById<RecyclerView>(R.id.rvEx).adapter = exAdapter
        // This is the first load; tvRefresh below repeats it.
        getData()
        requireView().findViewById<TextView>(R.id.tvMuseum).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the museum introduction page in HomeWebActivity and passes
                // AppConfig.language as the l query parameter, so the page follows the app
                // language.
                HomeWebActivity.open(_mActivity, getString(R.string.main_museum), "http://guide.example/wapp/#/info/gbgk/museumintro?l=${AppConfig.language.toString()}")
            }
        })
        requireView().findViewById<TextView>(R.id.tvVisit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the visit guide page in the same way, with the same language parameter.
                HomeWebActivity.open(_mActivity, getString(R.string.main_visit), "http://guide.example/wapp/#/info/gbgk/visitguideA?l=${AppConfig.language.toString()}")
            }
        })
        requireView().findViewById<TextView>(R.id.tvTraffic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 已安装任一地图应用时弹出选择框，否则打开网页地图
                if (AppUtil.isAppInstalled(_mActivity!!, "com.baidu.BaiduMap") || AppUtil.isAppInstalled(_mActivity!!, "com.tencent.map") || AppUtil.isAppInstalled(_mActivity!!, "com.autonavi.minimap")) {
                    showDialog()
                } else startMap(_mActivity!!)
            }
        })
        requireView().findViewById<TextView>(R.id.tvAllHall).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ExhibitionActivity.open(_mActivity)
            }
        })
        requireView().findViewById<TextView>(R.id.tvAllex).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                _mActivity.startActivity<JPActivity>()
            }
        })
        requireView().findViewById<TextView>(R.id.tvRefresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Retries the whole load, which rebuilds the banner, the dots and both lists.
                getData()
            }
        })
    }

    /**
     * Checks connectivity first, so an offline device gets the error view and a toast without any
     * request. Otherwise it subscribes to HttpHelper.home() through HttpSubsciber, passing the
     * fragment's lifecycle with the callback.
     */
    fun getData() {
        when {
            CommonUtil.isNetworkConnected() -> {
                HttpHelper.home()
                        .subscribe(HttpSubsciber(object : HttpCallback<HomeBean>() {
                            override fun onSuccess(t: HomeBean) {
                                // Child 0 of vaHome is the content and child 1 the error view;
                                // onError and the offline branch set the opposite.
                                requireView().findViewById<ViewAnimator>(R.id.vaHome).displayedChild = 0
                                requireView().findViewById<RelativeLayout>(R.id.rlNetError).visibility = View.GONE
                                // A later load replaces the pages and dots of an earlier one.
                                bannerList.clear()
                                requireView().findViewById<LinearLayout>(R.id.mDotsLl).removeAllViews()
                                bannerList.addAll(t.lb)
                                // Adds one dot per entry, with only the first marked selected. For
                                // three entries, dot 0 is selected and dots 1 and 2 are not.
                                for (i in 0 until bannerList.size) {
                                    newDot(i)
                                }
                                // The creator hands each banner page a new EXBannerViewHolder.
                                requireView().findViewById<MZBannerView>(R.id.banner).setPages(bannerList, object : MZHolderCreator<MZViewHolder<*>> {
                                    override fun createViewHolder(): EXBannerViewHolder {
                                        return EXBannerViewHolder()
                                    }

                                })
                                // Keeps the dots in step with the visible page. onPageSelected is
                                // the only callback here with a body.
                                requireView().findViewById<MZBannerView>(R.id.banner).addPageChangeLisnter(object : ViewPager.OnPageChangeListener {
                                    override fun onPageScrollStateChanged(state: Int) {
                                    }

                                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                                    }

                                    override fun onPageSelected(position: Int) {
                                        changeTextAndDot(position)
                                    }

                                })
                                hallAdapter.setNewData(t.hot)
                                // The click reads t.hot from this same response, so position
                                // indexes the list the adapter was given.
                                hallAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                                    ExhibitionDetailActivity.open(_mActivity!!, t.hot[position].exhibition_id)
                                })
                                exAdapter.setNewData(t.jp)
                                // Navigates by route to the detail screen of the map module,
                                // passing the exhibit id and a from value of first.
                                exAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                                    ARouter.getInstance().build("/map/DetailActivity")
                                            .withInt("EXHIBIT_ID", t.jp[position].exhibit_id)
                                            .withString("from", "first")
                                            .navigation()
                                })
                            }

                            // Switches to the error view and shows a toast. The banner and both
                            // lists keep whatever an earlier load put in them.
                            override fun onError(vararg msg: String) {
                                requireView().findViewById<ViewAnimator>(R.id.vaHome).displayedChild = 1
                                requireView().findViewById<RelativeLayout>(R.id.rlNetError).visibility = View.VISIBLE
                                Toast.makeText(_mActivity, msg[1], Toast.LENGTH_SHORT).show()
                            }
                        }, lifecycle))
            }
            else -> {
                // The offline path does the same as onError but shows the shared no-network string
                // from the basic module.
                requireView().findViewById<ViewAnimator>(R.id.vaHome).displayedChild = 1
                requireView().findViewById<RelativeLayout>(R.id.rlNetError).visibility = View.VISIBLE
                Toast.makeText(_mActivity, _mActivity.getString(com.calvonex.basic.R.string.common_net_error_p), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Appends one dot to mDotsLl. Only index 0 starts selected, so the first dot matches the first
     * page before any page change arrives.
     */
    internal fun newDot(i: Int) {
        val img = ImageView(_mActivity)
        if (i == 0) {
            img.setImageResource(R.drawable.shape_banner_home_selected)
        } else {
            img.setImageResource(R.drawable.shape_banner_home_unselected)
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // This margin is in pixels, not dp, so the space between dots changes with screen density.
        params.leftMargin = 16
        img.layoutParams = (params)
        requireView().findViewById<LinearLayout>(R.id.mDotsLl).addView(img)
    }

    /**
     * Repaints every dot so that only the one at posiition is selected. With 4 entries and
     * position 2, dots 0, 1 and 3 become unselected and dot 2 selected. The loop reads children 0
     * until bannerList.size; that matches the dot count because onSuccess rebuilds both together.
     */
    fun changeTextAndDot(posiition: Int) {
        for (i in 0 until bannerList.size) {
            val img = requireView().findViewById<LinearLayout>(R.id.mDotsLl).getChildAt(i) as ImageView
            if (i == posiition) {
                img.setImageResource(R.drawable.shape_banner_home_selected)
            } else {
                img.setImageResource(R.drawable.shape_banner_home_unselected)
            }
        }
    }

    /**
     * Fallback when none of the checked map apps is installed. It opens a web place search around
     * fixed coordinates in whatever app handles ACTION_VIEW for that URI.
     */
    private fun startMap(context: Context) {
        val uri = Uri.parse("http://api.map.baidu.com/place/search?query=宜昌博物馆&location=30.700185,111.303555&radius=1000&region=宜昌&output=html&src=webapp.baidu.openAPIdemo")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Builds a bottom dialog from l_dialog_map. convertView makes a row and its divider visible
     * only for each map app found installed. setOutCancel(false) stops outside taps from closing
     * it, so the user leaves through an option or cancel.
     */
    private fun showDialog() {
        NiceDialog.init()
                .setLayoutId(R.layout.l_dialog_map)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        // Each app is checked again here. Its row appears only if the app is
                        // installed when the dialog builds; rows are never hidden by this code,
                        // only shown.
                        if (AppUtil.isAppInstalled(_mActivity!!, "com.baidu.BaiduMap")){
                            holder.getView<View>(R.id.v1).visibility = View.VISIBLE
                            holder.getView<View>(R.id.t1).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.t1).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    startBaidu()
                                    // Closes the dialog after starting the map app, so it is gone
                                    // when the user comes back.
                                    dialog.dismiss()
                                }
                            })
                        }
                        if (AppUtil.isAppInstalled(_mActivity!!, "com.tencent.map")) {
                            holder.getView<View>(R.id.v2).visibility = View.VISIBLE
                            holder.getView<View>(R.id.t2).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.t2).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    startQQ()
                                    dialog.dismiss()
                                }

                            })
                        }
                        if (AppUtil.isAppInstalled(_mActivity!!, "com.autonavi.minimap")) {
                            holder.getView<View>(R.id.v3).visibility = View.VISIBLE
                            holder.getView<View>(R.id.t3).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.t3).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    startGaoDe()
                                    dialog.dismiss()
                                }
                            })
                        }
                        // Cancel closes the dialog without starting anything.
                        holder.getView<TextView>(R.id.cancle).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialog.dismiss()
                            }

                        })
                    }
                })
                .setOutCancel(false)
                .setDimAmount(0.7f)
                .setShowBottom(true)
                .setMargin(11)
                .show(fragmentManager)
    }

    /**
     * Starts a POI keyword search in the map app through its own URI scheme, using a VIEW action
     * and the DEFAULT category.
     */
    internal fun startGaoDe() {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.addCategory("android.intent.category.DEFAULT")
        intent.data = Uri.parse("androidamap://poi?sourceApplication=宜昌博物馆&keywords=宜昌博物馆")
        startActivity(intent)
    }

    /**
     * Builds a place-search URI in the map app's own scheme and hands it to startActivity.
     */
    internal fun startBaidu() {
        val intent = Intent()
        intent.data = Uri.parse("baidumap://map/place/search?query=宜昌博物馆&coord_type=gcj02&radius=10000000&src=com.navigation.demo")
        startActivity(intent)
    }

    /**
     * Builds a keyword search URI centred on the current location in the map app's scheme and
     * hands it to startActivity.
     */
    internal fun startQQ() {
        val intent = Intent()
        intent.data = Uri.parse("qqmap://map/search?keyword=宜昌博物馆&center=CurrentLocation&radius=10000000&referer=YOUR_QQMAP_KEY")
        startActivity(intent)
    }
}

/*
 * Shows one exhibition's details from the id passed under "exhibitionId". initUIData sets up the
 * image banner and a four-column exhibit grid, then requests the detail with
 * HttpHelper.exhibitionDetail. On success, the big image URLs go into datas and the banner. One
 * dot view per image is added to mDotsLl, and page selection recolours the dots through
 * changeTextAndDot. The text fields and the exhibit list are then filled. Tapping an exhibit
 * routes to "/map/DetailActivity" with its exhibit id. The request is tied to the activity
 * lifecycle, and failures appear as a toast.
 */
package com.calvonex.smart.module.search.ui

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.widget.NormalTitleBar
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitionDetail
import com.calvonex.smart.module.search.net.HttpHelper
import com.jaeger.library.StatusBarUtil
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_exhibition_detail.*
import org.jetbrains.anko.startActivity

class ExhibitionDetailActivity : BaseActivity() {

    /**
     * Holds the banner image URLs of the latest response; changeTextAndDot loops over its size, so
     * it is expected to match the number of dots in mDotsLl.
     */
    var datas = mutableListOf<String>()
    /**
     * Created on first use, which is when initUIData attaches it to the RecyclerView.
     */
    private val adapter: ExhibitAdapter by lazy { ExhibitAdapter() }


    override fun getLayoutId(): Int {

        return R.layout.activity_exhibition_detail
    }

    override fun initUIData() {
        ARouter.getInstance().inject(this)
        StatusBarUtil.setLightMode(this)

        NormalTitleBar.Builder(this).setTitle(getString(R.string.hall_info)).setLeftIcon(R.mipmap.ic_common_back).build()

        // The banner hands each image path to Glide, which center-crops it into the page's
        // ImageView.
        imgBanner.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                Glide.with(context).load(path).apply(RequestOptions().centerCrop()).into(imageView)
            }
        })
        imgBanner.isAutoPlay(false)
        val gridLayoutManager = GridLayoutManager(this, 4)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = adapter


        // A missing extra yields 0, and that id is still requested.
        val exhibitionId = intent.getIntExtra("exhibitionId", 0)

        fetchExhibitionDetail(exhibitionId)
    }

    private fun fetchExhibitionDetail(exhibitionId: Int) {
        HttpHelper.exhibitionDetail(exhibitionId).subscribe(HttpSubsciber(object : HttpCallback<ExhibitionDetail>() {
            override fun onSuccess(t: ExhibitionDetail) {
                // Clearing first means a repeated response replaces the images instead of
                // appending to them.
                datas.clear()
                datas.addAll(t.exhibition_info.big_imgs)
                imgBanner.setImages(datas)
                imgBanner.start()
                // For three images this adds dots 0, 1 and 2, with dot 0 drawn as selected.
                for (i in 0 until datas.size) {
                    newDot(i)
                }
                imgBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    // Selecting page 2 of four marks dot 2 selected and dots 0, 1 and 3
                    // unselected.
                    override fun onPageSelected(position: Int) {
                        changeTextAndDot(position)
                    }

                })

                tvName.text = t.exhibition_info.exhibition_name
                tvTime.text = t.exhibition_info.exhibition_date.toString()
                tvLoc.text = t.exhibition_info.exhibition_address.toString()
                tvIntro.text = getString(R.string.hall_detail)
                // The two full-width spaces act as a first-line indent for the description.
                etv.setContent("　　" +t.exhibition_info.desc)
                adapter.setNewData(t.exhibit_list)

                // The position from the click indexes t.exhibit_list, which is the same list
                // handed to the adapter, so index i matches the tapped cell.
                adapter.setOnItemClickListener { _, _, i ->
                    ARouter.getInstance().build("/map/DetailActivity")
                            .withInt("EXHIBIT_ID", t.exhibit_list[i].exhibit_id).withString("from","first").navigation()

                }


            }

            override fun onError(vararg msg: String) {
                // Shows the second string passed to onError.
                Toast.makeText(this@ExhibitionDetailActivity, msg[1], Toast.LENGTH_SHORT).show()
            }

        }, lifecycle))
    }

    /**
     * Dots are 16-pixel left-margined ImageViews; only index 0 starts with the selected shape.
     */
    private fun newDot(i: Int) {
        var n = ImageView(this)
        if (i == 0) {
            n.setImageResource(R.drawable.shape_banner_home_selected)
        } else {
            n.setImageResource(R.drawable.shape_banner_home_unselected)
        }
        var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = 16
        n.layoutParams = params
        mDotsLl.addView(n)
    }

    /**
     * Only the dots change here; every child up to datas.size is cast to ImageView.
     */
    fun changeTextAndDot(position: Int) {
        for (i in 0 until datas.size) {
            (mDotsLl.getChildAt(i) as ImageView).setImageResource(if (i == position)R.drawable.shape_banner_home_selected else R.drawable.shape_banner_home_unselected)
        }
    }

    companion object {
        /**
         * Passes the id under the same "exhibitionId" key that initUIData reads, through Anko's
         * startActivity.
         */
        fun open(context: Context, exhibitionId: Int) {
            context.startActivity<ExhibitionDetailActivity>("exhibitionId" to exhibitionId)
        }
    }
}

/*
 * A vertical LinearLayout that shows a text block cut to a fixed number of lines, plus a hint
 * label that expands or folds it with a height animation. The constructor reads the styled
 * attributes into fields, falling back to the companion defaults, then init() inflates
 * expand_text_view and sets the content view's height to the collapsed height. That height comes
 * from an offscreen TextView (copy) locked to minVisibleLines lines. The full height comes from
 * re-measuring the real content view at its current width. expand() flips flag, swaps the hint
 * text between the fold and expand strings, and uses a ValueAnimator to move the content view's
 * LayoutParams height between the two measured values.
 */
package com.calvonex.basic.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.calvonex.basic.R
import kotlin.math.max

/**
 * 自定义展开收起控件
 */
class ExpandTextView @JvmOverloads constructor(
    /**
     * 上下文对象
     */
    private val mContext: Context,
    /**
     * 属性集合
     */
    attrs: AttributeSet? = null,
    /**
     * 自定义属性
     */
    defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {
    //是否展开标识
    private var flag = false
    //内容文字
    private var content: String? = null
    //总体内容布局
    private var mContentView: TextView? = null
    //展开收起布局
    private var mHintView: TextView? = null
    //展开隐藏文字
    private var hintExpand: String? = null
    //收起隐藏文字
    private var hintFold: String? = null
    //内容文字的颜色
    private var textContentColor = 0
    //展开/收起文字颜色
    private var textHintColor = 0
    //最小显示行数
    private var minVisibleLines = 0
    //内容字体大小
    private var textContentSize = 0f
    //展开字体大小
    private var textHintSize = 0f
    //展开/收起动画耗时 默认500毫秒
    private var animationDuration = 0
    //用于测量最小显示行数高度的文本
    private var copy: TextView? = null

    /**
     * 直接继承自系统view类的构造方法
     * @param context
     */
    /**
     * 在layout布局的属性
     * @param context
     * @param attrs
     */
    /**
     * style中的属性
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    init {
        //垂直方向 纵向布局
        orientation = VERTICAL
        // Every value is copied into a field before recycle(), because init() and later clicks
        // read only those fields.
        val typedArray =
            mContext.obtainStyledAttributes(attrs, R.styleable.ExpandTextView)
        //获取内容文字
        content = typedArray.getString(R.styleable.ExpandTextView_textContent)
        //获取折叠文字
        hintFold = typedArray.getString(R.styleable.ExpandTextView_textHintFold)
        //获取展开文字
        hintExpand = typedArray.getString(R.styleable.ExpandTextView_textHintExpand)
        //获取内容文字颜色
        textContentColor = typedArray.getColor(
            R.styleable.ExpandTextView_textContentColor,
            DEFAULT_CONTENT_TEXT_COLOR
        )
        //获取展开/收起文字颜色
        textHintColor =
            typedArray.getColor(R.styleable.ExpandTextView_textHintColor, DEFAULT_HINT_TEXT_COLOR)
        //获取最小显示行数
        minVisibleLines =
            typedArray.getInt(R.styleable.ExpandTextView_minVisibleLines, DEFAULT_MIN_LINES)
        //获取内容字体大小
        textContentSize = typedArray.getDimension(
            R.styleable.ExpandTextView_textContentSize,
            sp2px(mContext, DEFAULT_CONTENT_TEXT_SIZE.toFloat()).toFloat()
        )
        //获取展开字体大小
        textHintSize = typedArray.getDimension(
            R.styleable.ExpandTextView_textHintSize,
            sp2px(mContext, DEFAULT_HINT_TEXT_SIZE.toFloat()).toFloat()
        )
        //获取动画时间
        animationDuration = typedArray.getInt(
            R.styleable.ExpandTextView_animationDuration,
            DEFAULT_ANIMATION_DURATION
        )
        typedArray.recycle()
        //初始化
        init()
    }

    /**
     * copy is created once and reused; setLines fixes its line count, so the result depends on
     * text size, the 6dp line spacing and minVisibleLines, not on the current content.
     */
    private val minMeasureHeight: Int
        get() {
            if (copy == null) {
                copy = TextView(mContext)
                copy!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textContentSize)
                copy!!.setLineSpacing(dp2px(mContext, 6f).toFloat(), 1f)
                copy!!.setLines(minVisibleLines)
            }
            val widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(mContentView!!.measuredWidth, MeasureSpec.EXACTLY)
            // AT_MOST 1000 caps the collapsed height at 1000 px.
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST)
            copy!!.layoutParams = mContentView!!.layoutParams
            copy!!.measure(widthMeasureSpec, heightMeasureSpec)
            return copy!!.measuredHeight
        }

    /**
     * Measures the real content view itself at its current width, so the result is the full text
     * height capped at 6000 px; this also overwrites the view's measured size until the next
     * layout pass.
     */
    private val maxMeasureHeight: Int
        get() {
            val widthMeasureSpec =
                MeasureSpec.makeMeasureSpec(mContentView!!.measuredWidth, MeasureSpec.EXACTLY)
            val heightMeasureSpec = MeasureSpec.makeMeasureSpec(6000, MeasureSpec.AT_MOST)
            mContentView!!.measure(widthMeasureSpec, heightMeasureSpec)

            return mContentView!!.measuredHeight
        }

    /**
     * 加载总体布局
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        //加载布局
        inflate(mContext, R.layout.expand_text_view, this)
        //获取总体内容布局
        mContentView = findViewById<TextView>(R.id.tv_content)
        //获取动作布局
        mHintView = findViewById<TextView>(R.id.tv_more_hint)
        //设置相关信息
        //文本
        mContentView!!.text = content
        //文本大小
        mContentView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textContentSize)
        //文本颜色
        mContentView!!.setTextColor(textContentColor)
        // Returning false leaves every touch to the TextView's normal handling.
        mContentView!!.setOnTouchListener { v, event ->
            // 不消费触摸事件
            false
        }

        //总体布局有相应操作
        mHintView!!.text = hintExpand
        mHintView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHintSize)
        mHintView!!.setTextColor(textHintColor)
        // Every click on the hint toggles between the expanded and folded states; see expand().
        mHintView!!.setOnClickListener { expand() }

        // The view starts collapsed, matching flag = false, so the first click expands it.
        val layoutParams = mContentView!!.layoutParams
        layoutParams.height = minMeasureHeight
        mContentView!!.layoutParams = layoutParams
    }

    /**
     * 给总内容赋值
     */
    fun setContent(content: String) {
        // Only the text changes; the height stays as it is, and the new full height is measured on
        // the next toggle.
        this.content = content
        mContentView!!.text = content
    }

    /**
     * 展开功能
     */
    private fun expand() {
        val start: Int
        val end: Int
        // flag is false while collapsed, so this branch expands.
        if (!flag) { // 展开
            flag = true
            // 最小高度值
            start = minMeasureHeight
            // 最大高度值
            end = max(maxMeasureHeight, start)
            mHintView!!.text = hintFold
        } else { // 折叠
            flag = false
            //最大高度值
            val maxHeight = maxMeasureHeight
            //最小高度值
            end = minMeasureHeight
            // The same clamp for folding, so start is never below end.
            start = max(maxHeight, end)
            mHintView!!.text = hintExpand
        }
        // A negative duration from XML is replaced once by 500 ms, and the field keeps the
        // corrected value.
        if (animationDuration < 0) {
            animationDuration = DEFAULT_ANIMATION_DURATION
        }
        //总体内容文字布局
        val layoutParams = mContentView!!.layoutParams
        //做值动画
        val valueAnimator = ValueAnimator.ofInt(start, end)
        //设置动画时间 毫秒
        valueAnimator.duration = animationDuration.toLong()
        //加速，减速插值器
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        //两个点中间动画效果
        valueAnimator.addUpdateListener { animation: ValueAnimator ->
            //获取当前点的值
            val currentValue = animation.animatedValue as Int
            // The same LayoutParams object is changed on every frame; assigning it back makes the
            // view lay itself out again at the new height.
            layoutParams.height = currentValue
            //总体内容文字布局
            mContentView!!.layoutParams = layoutParams
        }
        //开始动画
        valueAnimator.start()
    }

    /**
     * The size helpers truncate with toInt: at scaled density 2.0, 13sp gives 26 px, and 6dp at
     * density 1.5 gives 9 px.
     */
    companion object {
        //标签
        const val TAG = "ExpandTextView"

        //默认内容字体大小
        const val DEFAULT_CONTENT_TEXT_SIZE = 13

        //默认内容字体颜色 深灰半透明
        const val DEFAULT_CONTENT_TEXT_COLOR = 0x22323232

        //默认展开字体大小
        const val DEFAULT_HINT_TEXT_SIZE = 13

        //默认展开字体颜色
        const val DEFAULT_HINT_TEXT_COLOR = DEFAULT_CONTENT_TEXT_COLOR

        //默认动画持续时间
        const val DEFAULT_ANIMATION_DURATION = 500

        //默认最小显示行数
        const val DEFAULT_MIN_LINES = 3
        fun sp2px(context: Context, spVal: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, spVal,
                context.resources.displayMetrics
            ).toInt()
        }

        fun dp2px(context: Context, dpVal: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.resources.displayMetrics
            ).toInt()
        }
    }
}

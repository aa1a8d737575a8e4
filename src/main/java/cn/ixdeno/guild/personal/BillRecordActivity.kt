/*
 * Shows a paged list of wallet bill records with pull-to-refresh, load-more and a filter popup. On
 * create, the toolbar gets a filter button and the list and refresh header are wired up, and an
 * automatic refresh runs onRefreshBegin, which calls getRecords(true). The filter button loads the
 * condition lists once through getConditions and caches them. openScreenOption then lets the user
 * pick a direction and a month. Confirming stores both indices and triggers another refresh.
 * getRecords builds each request from the cached conditions and the chosen indices, and it uses
 * offset and nextOffset to keep paging consistent across success and failure.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.PopupWindow
import android.widget.TextView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.personal.adapter.SpreadRecordAdapter
import cn.ixdeno.guild.protocol.BasePageProtocol
import cn.ixdeno.guild.protocol.BillProtocol
import cn.ixdeno.guild.protocol.ConditionProtocol
import cn.ixdeno.guild.util.DensityUtil
import cn.ixdeno.guild.widget.DividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.trello.rxlifecycle2.android.ActivityEvent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import io.reactivex.functions.Consumer
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import `in`.srain.cube.views.ptr.header.MaterialHeader
import razerdp.basepopup.BasePopupWindow

/**
 * Implementing PtrHandler lets the PtrFrameLayout ask this activity whether a pull may start and
 * tell it when a refresh begins.
 */
class BillRecordActivity : BaseActivity(), PtrHandler {

    private var optionsWindow: PopupWindow? = null

    /**
     * Index into the month list of cacheConditions; it starts at 0 and changes only when the popup
     * is confirmed.
     */
    private var timeSelected: Int = 0

    /**
     * Index into the direction list of cacheConditions, kept the same way as timeSelected.
     */
    private var directionSelected: Int = 0

    /**
     * Null until the filter button is first tapped and the request succeeds. getRecords also reads
     * it, so requests made before that send empty strings for both filters.
     */
    private var cacheConditions: ConditionProtocol? = null

    private var spreadRecordAdapter: SpreadRecordAdapter? = null

    /**
     * Offset of the last page that loaded successfully; the next load-more asks for offset +
     * LIMIT.
     */
    private var offset: Int = 0

    /**
     * The adapter holds this same list instance, so rows are changed by mutating it in place and
     * then notifying the adapter. Replacing the field would detach it from the list.
     */
    private val showData: ArrayList<BillProtocol> = arrayListOf()

    /**
     * Offset of the request in flight. It becomes offset only on success and is reset to offset on
     * failure.
     */
    private var nextOffset: Int = offset

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_record)
        val toolBarOptions = NimToolBarOptions()
        toolBarOptions.titleString = "钱包明细"
        setToolBar(R.id.toolbar, toolBarOptions)
        val toolbar_right_textView = findViewById<TextView?>(R.id.toolbar_right_textView)
        if (toolbar_right_textView != null) {
            toolbar_right_textView.text = "筛选"
            toolbar_right_textView.visibility = View.VISIBLE
            toolbar_right_textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    getConditions()
                }
            })
        }
        initViews()

        // Posting with a 50 ms delay starts the first refresh after onCreate returns rather than
        // inside it. The refresh reaches getRecords(true) through onRefreshBegin.
        findViewById<PtrFrameLayout>(R.id.contentLayout).postDelayed(object : Runnable {
            override fun run() {
                findViewById<PtrFrameLayout>(R.id.contentLayout).autoRefresh(false)
            }
        }, 50)
    }

    private fun initViews() {
        findViewById<TextView>(R.id.conditionTextView).text = "全部"
        // The adapter is built over showData, so later changes to that list show up after
        // notifyDataSetChanged.
        spreadRecordAdapter = SpreadRecordAdapter(showData)
        // The adapter calls this when the list reaches its end and load-more is enabled,
        // requesting the page after the current offset.
        spreadRecordAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                getRecords(false)
            }

        }, findViewById<RecyclerView?>(R.id.contentRecyclerView))
        findViewById<RecyclerView>(R.id.contentRecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.contentRecyclerView).adapter = spreadRecordAdapter
        findViewById<RecyclerView>(R.id.contentRecyclerView).addItemDecoration(DividerDecoration(this, LinearLayoutManager.VERTICAL)
                .apply {
                    setDrawable(resources.getDrawable(R.drawable.divider_record))
                    setDividerHeight(DensityUtil.DimensionHelper.dpToPx(this@BillRecordActivity, 12f))
                })
        // A MaterialHeader coloured with the accent colour and padded 12 dp above and below serves
        // as the pull-to-refresh indicator.
        val materialHeader = MaterialHeader(this)
        materialHeader.setColorSchemeColors(intArrayOf(resources.getColor(R.color.colorAccent)))
        materialHeader.layoutParams = PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        materialHeader.setPadding(0, DensityUtil.DimensionHelper.dpToPx(this, 12f), 0, DensityUtil.DimensionHelper.dpToPx(this, 12f))
        // The header is linked to the frame, set as its header view and registered as a UI handler
        // so it follows the pull. setPtrHandler(this) routes refresh events to this activity.
        materialHeader.setPtrFrameLayout(findViewById<PtrFrameLayout?>(R.id.contentLayout))
        findViewById<PtrFrameLayout>(R.id.contentLayout).setHeaderView(materialHeader)
        findViewById<PtrFrameLayout>(R.id.contentLayout).addPtrUIHandler(materialHeader)
        findViewById<PtrFrameLayout>(R.id.contentLayout).setPtrHandler(this)
        // Stops a horizontal swipe from being read as a refresh pull.
        findViewById<PtrFrameLayout>(R.id.contentLayout).disableWhenHorizontalMove(true)
    }

    /**
     * Opens the filter popup at once when conditions are cached. Otherwise it shows a loading
     * indicator, fetches them, caches them and then opens the popup; on error only the loading
     * indicator is dismissed.
     */
    private fun getConditions() {
        if (cacheConditions != null) {
            openScreenOption(cacheConditions)
        } else {
            showLoading()

            // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so the
            // callbacks do not run on a dead activity.
            WalletRepository.getWalletRecordConditions()
                    .compose(bindUntilEvent<ConditionProtocol>(ActivityEvent.DESTROY))
                    .subscribe(object : Consumer<ConditionProtocol> {
                        override fun accept(protocol: ConditionProtocol) {
                            cacheConditions = protocol
                            dismissLoading()
                            openScreenOption(protocol)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(throwable: Throwable) {
                            dismissLoading()
                            handleError(throwable)
                        }

                    })
        }
    }

    /**
     * Builds a new full-screen popup on every call and anchors it to the app bar. The tag adapters
     * are filled from protocol's direction and months lists.
     */
    private fun openScreenOption(protocol: ConditionProtocol?) {
        object : BasePopupWindow(this@BillRecordActivity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
            override fun onCreatePopupView(): View {
                val contentView = createPopupById(R.layout.popupwindow_record_options)
                val directionTagFlowLayout = contentView.findViewById<TagFlowLayout?>(R.id.directionTagFlowLayout)
                val directionAdapter = object : TagAdapter<ConditionProtocol.DirectionBean>(protocol?.direction) {
                    override fun getView(parent: FlowLayout?, position: Int, t: ConditionProtocol.DirectionBean?): View {
                        val view = layoutInflater.inflate(R.layout.item_record_option, parent, false)
                        if (view is TextView) {
                            view.text = t?.name
                        }
                        return view
                    }

                }

                // Index 0 is preselected when nothing was chosen before. The selection is restored
                // from the fields, so reopening the popup keeps the last confirmed choice; a tap only
                // marks a choice, which the fields take on confirm.
                var directionChosen = directionSelected
                var timeChosen = timeSelected
                // Marks the stored direction index as selected before the adapter is attached, so
                // the layout draws it checked.
                directionAdapter.setSelectedList(*intArrayOf(directionSelected))
                directionTagFlowLayout?.adapter = directionAdapter
                directionTagFlowLayout?.setOnSelectListener(object : TagFlowLayout.OnSelectListener {
                    // The layout passes the set of selected positions; only the first is used, and
                    // an empty set after deselecting falls back to index 0.
                    override fun onSelected(set: Set<Int>) {
                        val iterator = set.iterator()
                        if (iterator.hasNext()) {
                            directionChosen = iterator.next()
                        } else {
                            directionChosen = 0
                        }
                    }

                })
                val timeTagFlowLayout = contentView.findViewById<TagFlowLayout?>(R.id.timeTagFlowLayout)
                val timeAdapter = object : TagAdapter<ConditionProtocol.MonthsBean>(protocol?.months) {
                    override fun getView(parent: FlowLayout?, position: Int, t: ConditionProtocol.MonthsBean?): View {
                        val view = layoutInflater.inflate(R.layout.item_record_option, parent, false)
                        if (view is TextView) {
                            view.text = t?.name
                        }
                        return view
                    }

                }
                timeAdapter.setSelectedList(*intArrayOf(timeSelected))
                timeTagFlowLayout?.adapter = timeAdapter
                timeTagFlowLayout?.setOnSelectListener(object : TagFlowLayout.OnSelectListener {
                    override fun onSelected(set: Set<Int>) {
                        val iterator = set.iterator()
                        if (iterator.hasNext()) {
                            timeChosen = iterator.next()
                        } else {
                            timeChosen = 0
                        }
                    }

                })

                contentView.findViewById<View?>(R.id.confirmButton)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Copying the chosen indices into the fields commits the choice;
                        // dismissing without confirming leaves the fields unchanged.
                        directionSelected = directionChosen
                        timeSelected = timeChosen
                        // The label joins the two chosen names with a middle dot; for example,
                        // names X and Y give "X·Y".
                        val direction = protocol?.direction?.get(directionSelected)?.name
                        val date = protocol?.months?.get(timeSelected)?.name
                        this@BillRecordActivity.findViewById<TextView>(R.id.conditionTextView).text = "$direction·$date"
                        getPopupWindow()?.dismiss()
                        // After the popup closes, the refresh is rerun with the new indices
                        // through onRefreshBegin, which restarts at offset 0.
                        this@BillRecordActivity.findViewById<PtrFrameLayout>(R.id.contentLayout).postDelayed(object : Runnable {
                            override fun run() {
                                this@BillRecordActivity.findViewById<PtrFrameLayout>(R.id.contentLayout).autoRefresh(false)
                            }
                        }, 50)
                    }
                })
                return contentView
            }

            override fun initAnimaView(): View {
                return getPopupWindowView().findViewById<View>(R.id.pop_layout)
            }

            override fun initShowAnimation(): Animation {
                val alphaAnimation = AlphaAnimation(0f, 1f)
                // With a zero duration, the popup appears without a visible fade.
                alphaAnimation.duration = 0
                alphaAnimation.interpolator = AccelerateInterpolator()
                return alphaAnimation
            }

            /**
             * Returning the popup's root view lets a tap on the popup close it.
             */
            override fun getClickToDismissView(): View? {
                return getPopupWindowView()
            }

        }.showPopupWindow(findViewById<AppBarLayout>(R.id.app_bar_layout))
    }

    /**
     * Loads one page of LIMIT records. A refresh (isRefresh true) replaces the list, and a
     * load-more appends to it.
     */
    private fun getRecords(isRefresh: Boolean) {
        // For example, with offset 20 a load-more requests offset 30, while a refresh always
        // requests offset 0.
        nextOffset = if (isRefresh) {
            0
        } else {
            offset + LIMIT
        }
        val conditions = cacheConditions
        // Converts the chosen direction's value to a string. It is null when conditions are not
        // loaded or the value is null, and the call below then sends an empty string.
        val direction = if (conditions?.direction?.get(directionSelected)?.value != null) "${conditions?.direction?.get(directionSelected)?.value}" else null
        WalletRepository.getWalletRecords(direction
                ?: "", conditions?.months?.get(timeSelected)?.value
                ?: "", nextOffset, LIMIT)
                .compose(bindUntilEvent<BasePageProtocol<BillProtocol>>(ActivityEvent.DESTROY))
                .subscribe(object : Consumer<BasePageProtocol<BillProtocol>> {
                    override fun accept(protocol: BasePageProtocol<BillProtocol>) {
                        offset = nextOffset
                        // An offset of 0 means the first page, so the old rows are dropped before
                        // the new ones are added.
                        if (offset == 0) {
                            showData.clear()
                        }

                        protocol.list?.let { showData.addAll(it) }

                        // loadMoreComplete ends the footer's loading state. Then, with LIMIT 10, a
                        // page of 10 keeps load-more on, a page of 7 turns it off, and a null list
                        // also turns it off because its size is null.
                        spreadRecordAdapter?.loadMoreComplete()
                        // a full page means there may be more to load
                        spreadRecordAdapter?.setEnableLoadMore(protocol.list?.size == LIMIT)
                        spreadRecordAdapter?.notifyDataSetChanged()
                        findViewById<PtrFrameLayout?>(R.id.contentLayout)?.refreshComplete()
                        // Shows the empty layout only when no rows remain after this page.
                        findViewById<View?>(R.id.dataEmptyLayout)?.visibility = if (showData.isEmpty()) View.VISIBLE else View.GONE
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        // Rolling back nextOffset keeps the next load-more aligned with the last
                        // good page. showData is left as it was, so the rows already shown remain.
                        nextOffset = offset
                        spreadRecordAdapter?.loadMoreComplete()

                        findViewById<PtrFrameLayout?>(R.id.contentLayout)?.refreshComplete()
                        findViewById<View?>(R.id.dataEmptyLayout)?.visibility = if (showData.isEmpty()) View.VISIBLE else View.GONE
                        handleError(throwable)
                    }

                })
    }

    /**
     * Called by the frame for both a user pull and autoRefresh.
     */
    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        getRecords(true)
    }

    /**
     * Checks the RecyclerView rather than the passed content view, so a pull starts only when the
     * list is scrolled to its top.
     */
    override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.contentRecyclerView), header)
    }

    companion object {
        /**
         * Page size, used both as the request limit and as the full-page test for enabling
         * load-more.
         */
        private const val LIMIT = 10

        /**
         * Starts this screen from any Context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, BillRecordActivity::class.java))
        }
    }
}

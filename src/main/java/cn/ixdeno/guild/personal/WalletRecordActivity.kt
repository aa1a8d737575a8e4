/*
 * Shows a paged list of wallet records, either withdrawals or recharges, chosen by an Intent extra
 * read in onCreate. Pulling down on contentLayout calls onRefreshBegin, which loads the first
 * page. Scrolling to the last row after a full page loads the next one. Both paths go through
 * getRecords, where isLoading allows one request at a time and offset/nextOffset track the page.
 * Results build up in showData, which the adapter reads, and tapping a row opens the detail screen
 * for that record.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.repository.WalletRepository
import cn.ixdeno.guild.personal.adapter.WalletRecordAdapter
import cn.ixdeno.guild.protocol.BasePageProtocol
import cn.ixdeno.guild.protocol.RecordProtocol
import cn.ixdeno.guild.util.DensityUtil
import cn.ixdeno.guild.util.EventBusUtils
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.trello.rxlifecycle2.android.ActivityEvent
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_wallet_record.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WalletRecordActivity : BaseActivity(), PtrHandler {

    /**
     * Start of the last page that loaded successfully; nextOffset is the start being requested and
     * is copied into offset only on success.
     */
    private var offset = 0
    private var nextOffset = 0
    private var isLoading = false
    /**
     * True only when the last response held exactly LIMIT items; a shorter page means there is
     * nothing more to fetch.
     */
    private var isLoadMore = false

    private var recordAdapter: WalletRecordAdapter? = null
    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private val showData = arrayListOf<RecordProtocol>()

    //接口类型
    private var type: Int = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_record)

        // A missing intent or extra falls back to withdraw records.
        type = intent?.getIntExtra(PARAMS_RECORD_TYPE, RECORD_TYPE_WITHDRAW)?:RECORD_TYPE_WITHDRAW

        setToolBar(R.id.toolbar, NimToolBarOptions().apply {
            titleString = when (type) {
                RECORD_TYPE_WITHDRAW -> "提现记录"
                RECORD_TYPE_RECHARGE -> "充值记录"
                else -> ""
            }
        })

        initViews()
        // Starts the first load by triggering the header's refresh after 50 ms, which reaches
        // getRecords(true) through onRefreshBegin.
        contentLayout.postDelayed({
            contentLayout.autoRefresh(false)
        }, 50)
    }

    private fun initViews() {
        recordAdapter = WalletRecordAdapter(showData,type)
        contentListView.setAdapter(recordAdapter)
        contentListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                when (scrollState) {
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE ->
                        if (view != null && view.lastVisiblePosition == view.count - 1 && isLoadMore) {
                            getRecords(false)
                        }
                }
            }
        })

        contentListView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val data = parent?.adapter?.getItem(position)
                data?.run {
                    if (this is RecordProtocol) {
                        // Any type other than recharge opens the detail screen in withdraw mode.
                        WalletRecordDetailActivity.start(this@WalletRecordActivity, this, if (type == RECORD_TYPE_RECHARGE) WalletRecordDetailActivity.TYPE_RECHARGE else WalletRecordDetailActivity.TYPE_WITHDRAW)
                    }
                }
            }
        })

        contentLayout.apply {
            val header = MaterialHeader(this@WalletRecordActivity)
            header.setColorSchemeColors(intArrayOf(this@WalletRecordActivity.resources.getColor(R.color.colorAccent)))
            header.layoutParams = PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            header.setPadding(0, DensityUtil.dp2px(this@WalletRecordActivity, 12f), 0, DensityUtil.dp2px(this@WalletRecordActivity, 12f))
            header.setPtrFrameLayout(this@WalletRecordActivity.contentLayout)

            setHeaderView(header)
            addPtrUIHandler(header)
            setPtrHandler(this@WalletRecordActivity)
            disableWhenHorizontalMove(true)
        }
    }

    private fun getRecords(isRefresh: Boolean) {
        if (!isLoading) {
            isLoading = true
            // Example: with offset 20, loading more requests offset 30, while a refresh always
            // requests 0.
            nextOffset = if (isRefresh) 0 else offset + LIMIT

            val observable = when (type) {
                RECORD_TYPE_WITHDRAW -> WalletRepository.getWithdrawRecords(beginDate = "", endDate = "", offset = nextOffset, limit = LIMIT)
                RECORD_TYPE_RECHARGE -> {
                    WalletRepository.getRechargeRecords(offset = nextOffset, limit = LIMIT)
                }
                else -> null
            }
            if (observable != null) {
                // The subscription is dropped on DESTROY, so neither callback runs against a
                // destroyed activity.
                observable.compose(bindUntilEvent<BasePageProtocol<RecordProtocol>>(ActivityEvent.DESTROY))
                        .subscribe({
                            offset = nextOffset
                            isLoading = false

                            val list = it.list
                            isLoadMore = list != null && list.size == LIMIT

                            // Offset 0 marks a refresh response, so old rows are replaced rather
                            // than appended.
                            if (offset == 0) {
                                showData.clear()
                            }

                            it.list?.run {
                                showData.addAll(this)
                            }

                            recordAdapter?.notifyDataSetChanged()
                            // The empty layout becomes the list's empty view only after a
                            // response, so it stays hidden during the first load.
                            contentListView.setEmptyView(findViewById<View>(R.id.dataEmptyLayout))
                            contentLayout?.refreshComplete()
                        },{
                            // Rolls the requested offset back, so the next attempt asks for the
                            // same page again.
                            nextOffset = offset
                            isLoading = false

                            contentListView.setEmptyView(findViewById<View>(R.id.dataEmptyLayout))
                            contentLayout?.refreshComplete()
                            // The refresh header is closed before the error is handed to
                            // handleError.
                            handleError(it)
                        })
            }

        }
    }


    override fun onRefreshBegin(frame: PtrFrameLayout?) {
        getRecords(true)
    }

    override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
        // A pull-to-refresh may start only while no records are shown; once the list has rows, the
        // gesture is ignored.
        return showData.isEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRechargeEvent(rechargeSuccessEvent: EventBusUtils.RechargeSuccessEvent) {
        // Closes this screen whenever a recharge-success event arrives on the main thread.
        finish()
    }

    companion object {

        /**
         * Page size sent with each request, and also the count that decides whether another page
         * may exist.
         */
        private const val LIMIT = 10

        const val RECORD_TYPE_WITHDRAW = 1
        const val RECORD_TYPE_RECHARGE = 2

        private val PARAMS_RECORD_TYPE = "params_record_type"

        /**
         * With a null context no activity is started.
         */
        fun start(context: Context?, recordType: Int = RECORD_TYPE_WITHDRAW) {
            Intent(context, WalletRecordActivity::class.java).apply {
                putExtra(PARAMS_RECORD_TYPE, recordType)
            }.run {
                context?.startActivity(this)
            }
        }
    }
}

/*
 * Shows the second level of a region picker: the sub-areas of the province passed in the intent.
 * Tapping an entry stores its name in UserProfileSettingActivity.city. If the entry has sub-areas
 * of its own, it opens RegionSelect3Activity with that entry; otherwise it posts a region-changed
 * event. The ChangeRegionEvent subscriber finishes this screen, so one posted event closes each
 * picker screen that receives it.
 */
package cn.ixdeno.guild.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.activity.UserProfileSettingActivity
import cn.ixdeno.guild.personal.adapter.Region2Adapter
import cn.ixdeno.guild.protocol.AreasProtocol
import cn.ixdeno.guild.util.DensityUtil
import cn.ixdeno.guild.util.EventBusUtils
import cn.ixdeno.guild.widget.DividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import kotlinx.android.synthetic.main.activity_region_select2.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegionSelect2Activity : BaseActivity() {
    private lateinit var regionAdapter: Region2Adapter
    /**
     * Filled once in onCreate before the adapter is built. The adapter is handed this same list.
     */
    private val data = ArrayList<AreasProtocol.ReturnListBean.SubAreaBeanX>()

    companion object {
        private const val PARAMS_PROVINCE = "params_province"

        // A null province is allowed and leaves the list empty.
        fun start(context: Context, returnListBean: AreasProtocol.ReturnListBean?) {
            val intent = Intent(context, RegionSelect2Activity::class.java)
            intent.putExtra(PARAMS_PROVINCE, returnListBean)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region_select2)
        // A missing intent or extra gives null, and the screen then shows no rows.
        val returnListBean = intent?.getParcelableExtra<AreasProtocol.ReturnListBean>(PARAMS_PROVINCE)
        returnListBean?.subArea?.let { data.addAll(it) }
        val nimToolBarOptions = NimToolBarOptions()
        nimToolBarOptions.titleString = "选择地区"
        setToolBar(R.id.toolbar, nimToolBarOptions)
        // Must run after setContentView, so that the synthetic contentRecyclerView can be found,
        // and after data is filled.
        initViews()
    }

    private fun initViews() {
        regionAdapter = Region2Adapter(data)
        contentRecyclerView.adapter = regionAdapter
        contentRecyclerView.isNestedScrollingEnabled = false
        contentRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val dividerDecoration = DividerDecoration(this, LinearLayoutManager.VERTICAL)
        dividerDecoration.setDrawable(resources.getDrawable(R.drawable.divider_record))
        // The divider width is 12 dp converted to pixels, for example 36 px at density 3.
        dividerDecoration.setWidth(DensityUtil.dpToPx(this, 12f))
        contentRecyclerView.addItemDecoration(dividerDecoration)
        contentRecyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val bean = adapter?.getItem(position)
                // The type check also skips a null item.
                if (bean is AreasProtocol.ReturnListBean.SubAreaBeanX) {
                    UserProfileSettingActivity.city = bean.name
                    val subArea = bean.subArea
                    // A null or empty sub-area list marks the city as the last level, so the
                    // choice ends here.
                    if (subArea != null && subArea.isNotEmpty()) {
                        RegionSelect3Activity.start(this@RegionSelect2Activity,bean)
                    } else {
                        EventBusUtils.postRegionChanged()
                    }
                }
            }
        })
    }

    /**
     * Closing on the event unwinds this screen once a final region has been picked here or on the
     * next level.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRegionEvent(changeRegionEvent: EventBusUtils.ChangeRegionEvent) {
        finish()
    }

}

/*
 * Shows the third level of the region picker: the sub-areas of the city passed in the intent,
 * using the same layout as the second level. Tapping an entry stores its name in
 * UserProfileSettingActivity.county and posts the region-changed event. Its subscriber here
 * finishes this screen, and RegionSelect2Activity's finishes that one. The click listener is a
 * nested class rather than an inner one, so it never touches the activity. It works only through
 * the adapter it receives and static fields.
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
import cn.ixdeno.guild.personal.adapter.Region3Adapter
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

class RegionSelect3Activity : BaseActivity() {
    private lateinit var regionAdapter: Region3Adapter
    /**
     * Filled once in onCreate and shared with the adapter built in initViews.
     */
    private val data = ArrayList<AreasProtocol.ReturnListBean.SubAreaBeanX.SubAreaBean>()

    companion object {
        private const val PARAMS_CITY = "params_city"

        // A null city is allowed and leaves the list empty.
        fun start(context: Context, subAreaBeanX: AreasProtocol.ReturnListBean.SubAreaBeanX?) {
            val intent = Intent(context, RegionSelect3Activity::class.java)
            intent.putExtra(PARAMS_CITY, subAreaBeanX)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the second level's layout, which is why the synthetic import refers to
        // activity_region_select2.
        setContentView(R.layout.activity_region_select2)
        val subAreaBeanX = intent?.getParcelableExtra<AreasProtocol.ReturnListBean.SubAreaBeanX>(PARAMS_CITY)
        // A missing intent, extra or sub-area list leaves data empty.
        subAreaBeanX?.subArea?.let { data.addAll(it) }
        val nimToolBarOptions = NimToolBarOptions()
        nimToolBarOptions.titleString = "选择地区"
        setToolBar(R.id.toolbar, nimToolBarOptions)
        initViews()
    }

    private fun initViews() {
        regionAdapter = Region3Adapter(data)
        contentRecyclerView.adapter = regionAdapter
        contentRecyclerView.isNestedScrollingEnabled = false
        contentRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val dividerDecoration = DividerDecoration(this, LinearLayoutManager.VERTICAL)
        dividerDecoration.setDrawable(resources.getDrawable(R.drawable.divider_record))
        // The divider width is 12 dp in pixels, for example 24 px at density 2.
        dividerDecoration.setWidth(DensityUtil.dpToPx(this, 12f))
        contentRecyclerView.addItemDecoration(dividerDecoration)
        contentRecyclerView.addOnItemTouchListener(ItemClickListener())
    }

    class ItemClickListener : OnItemClickListener() {
        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            val bean = adapter?.getItem(position)
            // Items of any other type, or null, are ignored, so no event is posted.
            if (bean is AreasProtocol.ReturnListBean.SubAreaBeanX.SubAreaBean) {
                UserProfileSettingActivity.county = bean.name
                // Every choice at this level is final, so the event is posted without checking for
                // deeper areas.
                EventBusUtils.postRegionChanged()
            }
        }

    }

    /**
     * Finishes this screen when the event arrives, including the one posted by its own click
     * listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRegionEvent(changeRegionEvent: EventBusUtils.ChangeRegionEvent) {
        finish()
    }


}

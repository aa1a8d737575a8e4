package cn.ixdeno.guild.personal

import a.a.aa
import a.a.y
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.activity.UserProfileSettingActivity
import cn.ixdeno.guild.repository.MemberRepository
import cn.ixdeno.guild.personal.adapter.RegionAdapter
import cn.ixdeno.guild.protocol.AreasProtocol
import cn.ixdeno.guild.util.DensityUtil
import cn.ixdeno.guild.util.ErrorReporter
import cn.ixdeno.guild.util.EventBusUtils
import cn.ixdeno.guild.util.PreferenceUtils
import cn.ixdeno.guild.utils.makeLongToast
import cn.ixdeno.guild.widget.DividerDecoration
import com.allen.library.SuperTextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.b.b.b_2
import com.google.gson.Gson
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import kotlinx.android.synthetic.main.activity_region_select.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegionSelectActivity : cn.ixdeno.guild.BaseActivity() {
    private var regionAdapter: RegionAdapter? = null
    private var aMapLocationClient: AMapLocationClient? = null
    private var locationProvince: String? = null
    private var locationCity: String? = null
    private var locationDistrict: String? = null

    private val data = ArrayList<AreasProtocol.ReturnListBean>()

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region_select)

        var options = NimToolBarOptions()
        options.titleString = "选择地区"
        setToolBar(R.id.toolbar, options)

        initViews()
        getAres()

        // Stays disabled until a fix arrives, so a tap can never write null province, city and
        // county.
        locationView.isEnabled = false
        locationView.setOnClickListener {
            // Choosing the located region sets all three levels at once, while a tap in the list
            // sets only the province.
            UserProfileSettingActivity.province = locationProvince
            UserProfileSettingActivity.city = locationCity
            UserProfileSettingActivity.county = locationDistrict

            // The posted event reaches onChangeRegionEvent, which closes this screen.
            EventBusUtils.post()
        }

        // Location only starts once the fine-location permission is granted; the request is
        // dropped when the activity is destroyed.
        b_2(this)
            .c("android.permission.ACCESS_FINE_LOCATION")
            .a(bindUntilEvent(com.trello.rxlifecycle2.a.a_2.DESTROY))
            .b({
                if (it) {
                    locationView.b("定位中")

                    val option = AMapLocationClientOption()
                    // 定位模式为高精度
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                    // 获取一次定位结束
                    option.setOnceLocation(true)
                    // 返回地址信息
                    option.setNeedAddress(true)
                    // HTTP timeout in milliseconds: 20000 ms is 20 s.
                    option.setHttpTimeOut(20000)
                    // 关闭缓存机制
                    option.setLocationCacheEnable(false)

                    // 初始化定位客户端
                    aMapLocationClient = AMapLocationClient(applicationContext)
                    // 指定定位参数
                    aMapLocationClient?.setLocationOption(option)
                    // 设置定位监听
                    aMapLocationClient?.setLocationListener { location ->
                        if (location != null && location.errorCode == 0) {
                            val province = location.province
                            val city = location.city
                            val district = location.district

                            locationProvince = province
                            locationCity = city
                            locationDistrict = district

                            // Only a location with error code 0 makes the located region
                            // selectable.
                            locationView.isEnabled = true
                            locationView.b("$province $city $district")
                        } else
                            locationView.b("定位失败")
                    }

                    // 启动定位
                    aMapLocationClient?.startLocation()
                } else {
                    locationView.b("定位失败")
                    makeLongToast(this, "请检查相关权限是否开启！")
                }
            }, {
                // An error in the permission request is shown the same as a denial, and is also
                // reported.
                locationView.b("定位失败")
                makeLongToast(this, "请检查相关权限是否开启！")
                ErrorReporter.report(applicationContext, it)
            })
    }

    /**
     * The client exists only if permission was granted, hence the null-safe calls.
     */
    override fun onDestroy() {
        super.onDestroy()

        aMapLocationClient?.stopLocation()
        aMapLocationClient?.onDestroy()
    }

    /**
     * Emits the cached areas first, if any, then the server's, so the list fills from the cache
     * and is then replaced by the fresh copy; each emission clears and refills the list.
     */
    private fun getAres() {
        y.a(
            // cached areas first, then the ones from the server
            y.a(aa<AreasProtocol> { subscriber ->
                try {
                    val cached = PreferenceUtils.prefString(this@RegionSelectActivity, "key_cache_areas", "")
                    if (cached.isNotBlank()) {
                        val areas = Gson().fromJson(cached, AreasProtocol::class.java)
                        subscriber.a(areas)
                    }
                } catch (p: Exception) {
                    // A corrupt cache is ignored; the finally block still completes the source, so
                    // the server request always follows.
                    return@aa
                } finally {
                    // Completing here in every path is what lets the concatenation move on to the
                    // server source, even when the cache is empty.
                    subscriber.v_()
                }
            })
                .c(a.a.m.a_2.b()),
            MemberRepository
                .instance
                .getAreas()
                .a(a.a.m.a_2.b())
                .g {
                    // Only a successful server response overwrites the cache, so a failed request
                    // leaves the last good copy in place.
                    PreferenceUtils.setPrefString(this@RegionSelectActivity, "key_cache_areas", Gson().toJson(it))
                }
        )
            .i(AreasProtocol())
            .a(bindUntilEvent(com.trello.rxlifecycle2.a.a_2.DESTROY))
            .a(a.a.a.b.a_2.a())
            .a({
                // Cleared before adding because the handler runs once per source; without it the
                // cached and server lists would be appended together.
                data.clear()

                // A response without a list leaves the adapter empty rather than failing.
                it.returnList?.let {
                    data.addAll(it)
                }

                regionAdapter?.notifyDataSetChanged()
            }, {
                handleError(it)
            })
    }

    private fun initViews() {
        regionAdapter = RegionAdapter(data)
        contentRecyclerView.adapter = regionAdapter
        contentRecyclerView.isNestedScrollingEnabled = false
        contentRecyclerView.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)

        val dividerDecoration = DividerDecoration(this, OrientationHelper.VERTICAL)
        dividerDecoration.setDrawable(resources.getDrawable(R.drawable.divider_record))
        dividerDecoration.setSize(DensityUtil.dp(this, 12f))
        contentRecyclerView.addItemDecoration(dividerDecoration)

        contentRecyclerView.addOnItemTouchListener(object : com.chad.library.a.a.d.c_2() {
            override fun a_(adapter: com.chad.library.a.a.c_2<*, *>?, view: View?, position: Int) {
                // Items that aren't region entries are ignored.
                adapter?.g(position)?.let {
                    if (it is AreasProtocol.ReturnListBean) {
                        UserProfileSettingActivity.province = it.name

                        // A province with sub-areas opens the next level; one without finishes the
                        // choice at once.
                        if (it.subArea?.isNotEmpty() == true) {
                            RegionSelect2Activity.start(this@RegionSelectActivity, it)
                        } else
                            EventBusUtils.post()
                    }
                }
            }
        })
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, RegionSelectActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The event carries no data; receiving it on the main thread just closes this screen,
     * whichever screen posted it.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRegionEvent(changeRegionEvent: EventBusUtils.ChangeRegionEvent) {
        finish()
    }
}

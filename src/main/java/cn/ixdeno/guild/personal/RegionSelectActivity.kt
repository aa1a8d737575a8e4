/*
 * Lets the user pick a region for the profile settings, either from an area list or from a single
 * device location fix, and writes the choice into the static province, city and county fields of
 * UserProfileSettingActivity. The area list is read from a preference cache and then fetched from
 * the server, and the newer result refills the list shown by RegionAdapter. Choosing a top-level
 * area with sub-areas opens RegionSelect2Activity; otherwise a region-changed event is posted, and
 * onChangeRegionEvent finishes the activity when that event is delivered. Location starts only
 * after the fine-location permission is granted, and onDestroy stops and releases the location
 * client.
 */
package cn.ixdeno.guild.personal

import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.contact.activity.UserProfileSettingActivity
import cn.ixdeno.guild.repository.MemberRepository
import cn.ixdeno.guild.personal.adapter.RegionAdapter
import cn.ixdeno.guild.protocol.AreasProtocol
import cn.ixdeno.guild.util.DensityUtil
import cn.ixdeno.guild.util.ErrorReporter
import cn.ixdeno.guild.util.EventBusUtils
import cn.ixdeno.guild.util.PreferenceUtils
import cn.ixdeno.guild.util.makeLongToast
import cn.ixdeno.guild.widget.DividerDecoration
import com.allen.library.SuperTextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.trello.rxlifecycle2.android.ActivityEvent
import com.google.gson.Gson
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import kotlinx.android.synthetic.main.activity_region_select.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegionSelectActivity : BaseActivity() {
    private var regionAdapter: RegionAdapter? = null
    private var aMapLocationClient: AMapLocationClient? = null
    private var locationProvince: String? = null
    private var locationCity: String? = null
    private var locationDistrict: String? = null

    /**
     * Backing list handed to RegionAdapter in initViews; getAreas clears and refills this same
     * instance and then notifies the adapter.
     */
    private val data = ArrayList<AreasProtocol.ReturnListBean>()

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region_select)

        var options = NimToolBarOptions()
        options.titleString = "选择地区"
        setToolBar(R.id.toolbar, options)

        // initViews creates the adapter over data, so the list results from getAreas have an
        // adapter to notify.
        initViews()
        getAreas()

        // Stays disabled until a successful fix fills the three location fields, so a click cannot
        // copy nulls into the profile fields.
        locationView.isEnabled = false
        locationView.setOnClickListener {
            UserProfileSettingActivity.province = locationProvince
            UserProfileSettingActivity.city = locationCity
            UserProfileSettingActivity.county = locationDistrict

            EventBusUtils.postRegionChanged()
        }

        // The permission result is bound to DESTROY, so the callback no longer runs after the
        // activity is destroyed.
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .compose(bindUntilEvent<Boolean>(ActivityEvent.DESTROY))
            .subscribe({
                if (it) {
                    locationView.setLeftString("定位中")

                    val option = AMapLocationClientOption()
                    // 定位模式为高精度
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                    // 获取一次定位结束
                    option.setOnceLocation(true)
                    // 返回地址信息
                    option.setNeedAddress(true)
                    // HTTP timeout of 20000 ms, i.e. 20 seconds.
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
                            // errorCode 0 is the only case treated as success; any other code, or
                            // a null location, shows the failure text and leaves locationView
                            // disabled.
                            val province = location.province
                            val city = location.city
                            val district = location.district

                            locationProvince = province
                            locationCity = city
                            locationDistrict = district

                            locationView.isEnabled = true
                            locationView.setLeftString("$province $city $district")
                        } else
                            locationView.setLeftString("定位失败")
                    }

                    // 启动定位
                    aMapLocationClient?.startLocation()
                } else {
                    // Denial gets the same failure text and toast as the error branch below, but
                    // nothing is reported.
                    locationView.setLeftString("定位失败")
                    makeLongToast("请检查相关权限是否开启！")
                }
            }, {
                locationView.setLeftString("定位失败")
                makeLongToast("请检查相关权限是否开启！")
                // Unlike a plain denial, an error in the permission stream is also sent to
                // ErrorReporter.
                ErrorReporter.report(applicationContext, it)
            })
    }

    override fun onDestroy() {
        super.onDestroy()

        // The client is null if permission was never granted, so both calls are skipped in that
        // case.
        aMapLocationClient?.stopLocation()
        aMapLocationClient?.onDestroy()
    }

    private fun getAreas() {
        // concat subscribes to the server request only after the cache source completes, so cached
        // areas are emitted first.
        Observable.concat(
            // cached areas first, then the ones from the server
            Observable.create(ObservableOnSubscribe<AreasProtocol> { subscriber ->
                try {
                    val cached = PreferenceUtils.getPrefString(this@RegionSelectActivity, PreferenceConstant.KEY_CACHE_AREAS, "")
                    if (cached.isNotBlank()) {
                        val areas = Gson().fromJson(cached, AreasProtocol::class.java)
                        subscriber.onNext(areas)
                    }
                } catch (e: Exception) {
                    // A parse failure emits nothing, but the finally block still completes the
                    // source, so concat moves on to the server request.
                    return@ObservableOnSubscribe
                } finally {
                    subscriber.onComplete()
                }
            })
                .subscribeOn(Schedulers.io()),
            MemberRepository
                .getAreas()
                .observeOn(Schedulers.io())
                .doOnNext {
                    // Each server result is saved as JSON on the io thread, so the next visit has
                    // a cached list to read.
                    PreferenceUtils.setPrefString(this@RegionSelectActivity, PreferenceConstant.KEY_CACHE_AREAS, Gson().toJson(it))
                }
        )
            .last(AreasProtocol())
            .compose(bindUntilEvent<AreasProtocol>(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.clear()

                // A null returnList leaves data empty after the clear.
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

        contentRecyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                adapter?.getItem(position)?.let {
                    if (it is AreasProtocol.ReturnListBean) {
                        // The province is stored before branching, so it is already set when
                        // RegionSelect2Activity opens or when the event is posted.
                        UserProfileSettingActivity.province = it.name

                        // A null subArea counts as empty and posts the event directly.
                        if (it.subArea?.isNotEmpty() == true) {
                            RegionSelect2Activity.start(this@RegionSelectActivity, it)
                        } else
                            EventBusUtils.postRegionChanged()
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

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeRegionEvent(changeRegionEvent: EventBusUtils.ChangeRegionEvent) {
        // Finishes the activity whenever a region-changed event arrives, whether it was posted
        // from this screen or elsewhere.
        finish()
    }
}

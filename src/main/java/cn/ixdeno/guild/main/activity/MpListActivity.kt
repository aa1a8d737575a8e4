/*
 * Shows a list of accounts and opens a one-to-one chat session with the account the user taps. On
 * creation it first emits any list cached as JSON in preferences, then requests the list from the
 * repository and writes each response back to that cache, so a saved list appears before the fresh
 * one replaces it. Both results land in showMps, which the adapter reads directly. Every update
 * therefore clears and refills that list, then notifies the adapter on the main thread.
 */
package cn.ixdeno.guild.main.activity

import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import cn.ixdeno.guild.BaseActivity
import cn.ixdeno.guild.R
import cn.ixdeno.guild.contact.PreferenceConstant
import cn.ixdeno.guild.repository.GuildRepository
import cn.ixdeno.guild.protocol.MpListProtocol
import cn.ixdeno.guild.protocol.NimAccountProtocol
import cn.ixdeno.guild.session.SessionHelper
import cn.ixdeno.guild.util.PreferenceUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions
import com.netease.nim.uikit.common.ui.imageview.HeadImageView
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_mp_list.*

/**
 * 服务号列表
 */
class MpListActivity : BaseActivity() {
    private var mpUserAdapter: MpUserAdapter? = null
    // Backing list shared by reference with the adapter; it is only changed on the main thread in
    // the subscriber below, each time followed by notifyDataSetChanged.
    private val showMps = ArrayList<NimAccountProtocol>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mp_list)
        val options = NimToolBarOptions()
        options.titleId = R.string.service_number
        setToolBar(R.id.toolbar, options)

        mpUserAdapter = MpUserAdapter(this, showMps)
        group_list.adapter = mpUserAdapter
        group_list.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            val result = parent.adapter.getItem(position) as? NimAccountProtocol
            if (result != null) {
                val account = result.getNimAccId()
                SessionHelper.startP2PSession(this@MpListActivity, account)
            }
        }
        // Emits at most one cached list and always completes, even when the cache is blank or
        // cannot be parsed, because concat waits for this completion before it subscribes to the
        // network request.
        val cacheObs = Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<MpListProtocol> ->
            try {
                val cacheResult = PreferenceUtils.getPrefString(this, PreferenceConstant.KEY_CACHE_SERVICE_LIST, "")
                // Blank means nothing is cached yet; returning here still runs finally, so the
                // stream completes without a value.
                if (cacheResult.isBlank()) {
                    return@ObservableOnSubscribe
                }
                emitter.onNext(Gson().fromJson(cacheResult, MpListProtocol::class.java))
            } catch (e: Exception) {
            } finally {
                emitter.onComplete()
            }
        }).subscribeOn(Schedulers.io())
        // Each network result is serialized back into preferences on an io thread before it
        // reaches the UI, refreshing the cache for the next launch.
        val requestObs = GuildRepository.getMpList().observeOn(Schedulers.io()).doOnNext {
            PreferenceUtils.setPrefString(this, PreferenceConstant.KEY_CACHE_SERVICE_LIST, Gson().toJson(it))
        }
        // Emissions stop when the activity is destroyed. With a cache hit the subscriber runs
        // twice, first with the cached list and then with the fresh one; if the request fails, the
        // cached list stays shown and handleError is called.
        Observable.concat(cacheObs, requestObs).compose(bindUntilEvent<MpListProtocol>(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe({
            showMps.clear()
            it.getUsers()?.let { users ->
                showMps.addAll(users)
            }
            mpUserAdapter?.notifyDataSetChanged()
            // Checked on each emission, so a cached list with no users and an empty response each
            // show the message.
            if (showMps.size == 0) {
                Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show()
            }
        }, {
            handleError(it)
        })
    }

    /**
     * 服务号列表适配器
     */
    private class MpUserAdapter(val context: Context, val mps: List<NimAccountProtocol>) : BaseAdapter() {

        /**
         * The default avatar is shown both while a photo loads and when loading fails.
         */
        private val requestOptions = RequestOptions()
                .optionalFitCenter()
                .placeholder(R.drawable.nim_avatar_default)
                .error(R.drawable.nim_avatar_default)

        override fun getItem(position: Int): NimAccountProtocol? {
            return mps.getOrNull(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return mps.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val convertView = LayoutInflater.from(context).inflate(R.layout.nim_contacts_item, null, false)
            val accountHeadLayout = convertView.findViewById<View>(R.id.head_layout)
            val accountHeadImage = convertView.findViewById<HeadImageView>(R.id.contacts_item_head)
            val accountNameText = convertView.findViewById<TextView>(R.id.contacts_item_name)
            val extendText = convertView.findViewById<TextView>(R.id.contacts_item_desc)
            // The description line is hidden, so each row shows only the avatar and nickname.
            extendText.visibility = View.GONE
            getItem(position)?.run {
                Glide.with(context).asBitmap()
                        .load(this.getPhoto())
                        .apply(requestOptions)
                        .into(accountHeadImage)
                accountNameText.text = this.getNickName()
            }
            return convertView
        }

    }

    companion object {
        fun start(context: Context?) {
            // Does nothing for a null context.
            if (context == null) return
            context.startActivity(Intent(context, MpListActivity::class.java))
        }
    }
}

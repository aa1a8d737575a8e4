package cn.ixdeno.guild.personal.adapter

import android.widget.TextView
import cn.ixdeno.guild.R
import cn.ixdeno.guild.protocol.AreasProtocol
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Region list rows (provinces): each row shows the area's name.
 */
class RegionAdapter(data: MutableList<AreasProtocol.ReturnListBean>) :
        AreaAdapter<AreasProtocol.ReturnListBean>(data, { it.name })

/**
 * Region list rows of any level: each row shows the name read from its area.
 */
open class AreaAdapter<T>(data: MutableList<T>, private val name: (T) -> String?) :
        BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_region, data) {

    // A null item sets null text without calling name; every level shares the item_region layout.
    override fun convert(helper: BaseViewHolder?, item: T?) {
        helper?.getView<TextView>(R.id.nameTextView)?.text = item?.let(name)
    }
}

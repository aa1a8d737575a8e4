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
        BaseQuickAdapter<AreasProtocol.ReturnListBean, BaseViewHolder>(R.layout.item_region, data) {

    override fun convert(helper: BaseViewHolder?, item: AreasProtocol.ReturnListBean?) {
        helper?.getView<TextView>(R.id.nameTextView)?.text = item?.name
    }
}

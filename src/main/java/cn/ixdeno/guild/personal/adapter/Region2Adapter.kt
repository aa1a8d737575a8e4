package cn.ixdeno.guild.personal.adapter

import android.widget.TextView
import cn.ixdeno.guild.R
import cn.ixdeno.guild.protocol.AreasProtocol
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Region list rows (cities of one province): each row shows the area's name.
 */
class Region2Adapter(data: MutableList<AreasProtocol.ReturnListBean.SubAreaBeanX>) :
        BaseQuickAdapter<AreasProtocol.ReturnListBean.SubAreaBeanX, BaseViewHolder>(R.layout.item_region, data) {

    override fun convert(helper: BaseViewHolder?, item: AreasProtocol.ReturnListBean.SubAreaBeanX?) {
        helper?.getView<TextView>(R.id.nameTextView)?.text = item?.name
    }
}

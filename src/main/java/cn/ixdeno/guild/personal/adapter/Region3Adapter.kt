package cn.ixdeno.guild.personal.adapter

import android.widget.TextView
import cn.ixdeno.guild.R
import cn.ixdeno.guild.protocol.AreasProtocol
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Region list rows (counties of one city): each row shows the area's name.
 */
class Region3Adapter(data: MutableList<AreasProtocol.ReturnListBean.SubAreaBeanX.SubAreaBean>) :
        BaseQuickAdapter<AreasProtocol.ReturnListBean.SubAreaBeanX.SubAreaBean, BaseViewHolder>(R.layout.item_region, data) {

    override fun convert(helper: BaseViewHolder?, item: AreasProtocol.ReturnListBean.SubAreaBeanX.SubAreaBean?) {
        helper?.getView<TextView>(R.id.nameTextView)?.text = item?.name
    }
}

package cn.ixdeno.guild.personal.adapter

import cn.ixdeno.guild.protocol.AreasProtocol

/**
 * Region list rows (cities of one province): each row shows the area's name.
 */
class Region2Adapter(data: MutableList<AreasProtocol.ReturnListBean.SubAreaBeanX>) :
        AreaAdapter<AreasProtocol.ReturnListBean.SubAreaBeanX>(data, { it.name })

package cn.ixdeno.guild.personal.adapter

import cn.ixdeno.guild.protocol.AreasProtocol

/**
 * Region list rows (counties of one city): each row shows the area's name.
 */
class Region3Adapter(data: MutableList<AreasProtocol.ReturnListBean.SubAreaBeanX.SubAreaBean>) :
        AreaAdapter<AreasProtocol.ReturnListBean.SubAreaBeanX.SubAreaBean>(data, { it.name })

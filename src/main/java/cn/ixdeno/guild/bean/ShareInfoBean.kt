package cn.ixdeno.guild.bean

/**
 * 分享的内容. type: "1" 文字, "2" 图片, "3" 网页.
 */
class ShareInfoBean {
    /**
     * All fields may be null; type is a string code, not a number.
     */
    var title: String? = null
    var content: String? = null
    var url: String? = null
    var imageUrl: String? = null
    var type: String? = null
}

/*
 * Shows a full-window share popup with two grids: one for share platforms and an optional one for
 * other actions. Each item carries a tag string. When an item is tapped, its tag is either mapped
 * to a SHARE_MEDIA constant and sent through a ShareAction built from shareInfoBean, or forwarded
 * to the caller's ItemClickListener. Share outcomes come back through the lazily created
 * umShareListener to the same listener. The listener is read only when a tap or callback happens,
 * so the caller may register it with setmItemClickListener at any point before the user taps.
 */
package cn.ixdeno.guild.widget

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import cn.ixdeno.guild.R
import cn.ixdeno.guild.bean.ShareInfoBean
import cn.ixdeno.guild.util.ErrorReporter
import cn.ixdeno.guild.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import razerdp.basepopup.BasePopupWindow

/**
 * MATCH_PARENT in both directions, so the popup covers the whole window.
 */
class SharePopupWindow(var activity: Activity, private val shareInfoBean: ShareInfoBean) : BasePopupWindow(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
    /**
     * Returning the root view lets BasePopupWindow dismiss the popup when the area around the
     * content is tapped.
     */
    override fun getClickToDismissView(): View? {
        return popupWindowView
    }

    /**
     * A fade from fully transparent to opaque, with a duration of 8 ms.
     */
    override fun initShowAnimation(): Animation {
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = 8L
        animation.interpolator = AccelerateInterpolator()
        return animation
    }

    override fun onCreatePopupView(): View {
        val contentView = createPopupById(R.layout.popupwindow_share)
        contentView.findViewById<View>(R.id.cancelView)?.setOnClickListener {
            dismiss()
        }
        // The second argument of each item is the label shown under its icon. The third is the tag
        // matched by the click handler below.
        val platformItems = ArrayList<ItemBean>()
        platformItems.add(ItemBean(R.drawable.image_share_inside, "发送给好友\n", "inside"))
        platformItems.add(ItemBean(R.drawable.image_share_weixin, "分享到\n微信好友", "weixin"))
        platformItems.add(ItemBean(R.drawable.image_share_weixin_circle, "分享到\n朋友圈", "weixin_circle"))
        platformItems.add(ItemBean(R.drawable.image_share_qq, "分享到\nQQ好友", "qq"))
        platformItems.add(ItemBean(R.drawable.image_share_qzone, "分享到\nQZONE", "qzone"))
        contentView.findViewById<RecyclerView>(R.id.platformRecyclerView)?.apply {
            adapter = ItemAdapter(platformItems)
            // Five columns, so all five platform items fit in one row.
            layoutManager = GridLayoutManager(activity, 5)
        }?.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Stays null for the "inside" tag and for any unknown tag, which skips the SDK
                // share block below.
                var shareMedia: SHARE_MEDIA? = null
                dismiss()
                when (val item = adapter?.getItem(position)) {
                    is ItemBean -> {
                        when (item.description) {
                            "inside" -> {
                                // The "inside" item is not shared through the SDK. Its tag is
                                // handed to the listener instead.
                                dismiss()
                                mItemClickListener?.itemClick(item.description)
                            }
                            "weixin" -> shareMedia = SHARE_MEDIA.WEIXIN
                            "qq" -> shareMedia = SHARE_MEDIA.QQ
                            "qzone" -> shareMedia = SHARE_MEDIA.QZONE
                            "weixin_circle" -> shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE
                        }
                        if (shareMedia != null) {
                            // Built for every share type, although only the image and web types
                            // use it. A null imageUrl becomes an empty string.
                            val image = UMImage(activity, shareInfoBean.imageUrl ?: "")
                            // The type selects the payload. "1" shares content as text, "2" shares
                            // the image, and "3" shares a web link built from url, title, content
                            // and the image as thumbnail. Any other type shares nothing, even
                            // though the popup has already been dismissed.
                            when (shareInfoBean.type) {
                                "1" -> {//文字
                                    ShareAction(activity).setPlatform(shareMedia).setCallback(umShareListener).withText(shareInfoBean.content ?: "").share()
                                }
                                "2" -> {//图片
                                    ShareAction(activity).setPlatform(shareMedia).setCallback(umShareListener).withMedia(image).share()
                                }
                                "3" -> {//网页
                                    val web = UMWeb(shareInfoBean.url ?: "", shareInfoBean.title ?: "", shareInfoBean.content ?: "", image)
                                    ShareAction(activity).setPlatform(shareMedia).setCallback(umShareListener).withMedia(web).share()
                                }
                            }
                        }
                    }
                }
            }
        })
        // The other-actions row is set up only when the layout contains it. It is then made
        // visible together with the lineView9 divider.
        val othersRV:RecyclerView? = contentView.findViewById(R.id.othersRecyclerView)
        if (othersRV != null) {
            (contentView.findViewById<View>(R.id.lineView9))?.visibility = View.VISIBLE
            othersRV.visibility = View.VISIBLE
            val otherItems = ArrayList<ItemBean>()
            otherItems.add(ItemBean(R.drawable.image_share_copy, "复制链接", "copy"))
            otherItems.add(ItemBean(R.drawable.image_share_refresh, "刷新", "refresh"))
            otherItems.add(ItemBean(R.drawable.image_share_browser, "在浏览器打开", "openWeb"))
            othersRV.adapter = ItemAdapter(otherItems)
            othersRV.layoutManager = GridLayoutManager(activity, 5)
            othersRV.addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    dismiss()
                    // When no listener is set, this click does nothing at all, including the
                    // openWeb action.
                    if (mItemClickListener != null) {
                        val item = adapter?.getItem(position)
                        if (item is ItemBean) {
                            // openWeb is handled here. The copy and refresh tags are forwarded to
                            // the listener for the caller to carry out.
                            if ("openWeb" == item.description) {
                                openUrl(shareInfoBean.url)
                            } else {
                                mItemClickListener?.itemClick(item.description)
                            }
                        }
                    }
                }
            })
        }
        return contentView
    }

    private fun openUrl(url: String?) {
        // Any exception, for example when no installed app can handle the link, is passed to
        // ErrorReporter instead of propagating.
        try {
            val uri = Uri.parse(url)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            activity.startActivity(intent)
        } catch (e: Exception) {
            ErrorReporter.report(activity,e)
        }
    }

    /**
     * Both click handlers and umShareListener read this field only when they run, so a listener
     * set after construction still receives events.
     */
    private var mItemClickListener: ItemClickListener? = null

    fun setmItemClickListener(mItemClickListener: ItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    /**
     * The animation is applied to the pop_layout child rather than to the whole full-window root.
     */
    override fun initAnimaView(): View? {
        return popupWindowView.findViewById(R.id.pop_layout)
    }

    /**
     * Lazy, so one listener object is created on the first share and reused for later shares.
     * Success calls shareResult(true), cancel calls shareCancel, and error calls
     * shareResult(false), each after showing a short toast. onStart does nothing.
     */
    private val umShareListener by lazy {
        object : UMShareListener {
            override fun onResult(platform: SHARE_MEDIA?) {
                ToastUtils.showShortToast(activity, "分享成功.")
                mItemClickListener?.shareResult(true)
            }

            override fun onCancel(platform: SHARE_MEDIA?) {
                ToastUtils.showShortToast(activity, "取消分享.")
                mItemClickListener?.shareCancel()
            }

            override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
                ToastUtils.showShortToast(activity, "分享失败.")
                mItemClickListener?.shareResult(false)
            }

            override fun onStart(platform: SHARE_MEDIA?) {

            }
        }
    }

    /**
     * resId is the icon drawable, content is the visible label, and description is the tag that
     * the click handlers match on.
     */
    private class ItemBean(val resId: Int?, val content: String?, val description: String?)

    private class ItemAdapter(data: List<ItemBean>) : BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.item_share, data) {
        /**
         * A null resId is passed to setImageResource as 0, and a null label is shown as empty
         * text.
         */
        override fun convert(helper: BaseViewHolder?, item: ItemBean?) {
            helper?.getView<ImageView>(R.id.contentImageView)?.apply {
                setImageResource(item?.resId ?: 0)
            }
            helper?.getView<TextView>(R.id.contentTextView)?.apply {
                text = item?.content ?: ""
            }
        }

    }

    /**
     * The callbacks the caller implements. itemClick receives the tags "inside", "copy" and
     * "refresh". The other two methods report the outcome of an SDK share.
     */
    interface ItemClickListener {
        fun shareCancel()
        fun itemClick(clickType: String?)

        fun shareResult(isSuccess: Boolean)
    }
}

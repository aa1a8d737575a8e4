/*
 * Shows each BillProtocol as an item_spread_record row through BaseQuickAdapter's convert
 * callback. Each bind writes the summary, date, signed amount and amount colour, so a recycled row
 * keeps nothing from its previous item.
 */
package cn.ixdeno.guild.personal.adapter

import android.graphics.Color
import android.widget.TextView
import cn.ixdeno.guild.R
import cn.ixdeno.guild.protocol.BillProtocol
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SpreadRecordAdapter(data: MutableList<BillProtocol>) :
        BaseQuickAdapter<BillProtocol, BaseViewHolder>(R.layout.item_spread_record, data) {

    override fun convert(helper: BaseViewHolder?, item: BillProtocol?) {
        val summaryView = helper?.getView<TextView>(R.id.summaryTextView)
        summaryView?.text = item?.changeName
        val dateView = helper?.getView<TextView>(R.id.dateTextView)
        dateView?.text = item?.createTime
        val amountView = helper?.getView<TextView>(R.id.amountTextView)
        // A null direction or amount becomes an empty string, so a direction of "-" with an amount
        // of "5.00" shows "-5.00", and a missing direction shows just "5.00".
        amountView?.text = (item?.direction ?: "") + (item?.changeAmount ?: "")
        // An invalid or missing color value sets the default text color, not a recycled row's
        try {
            amountView?.setTextColor(Color.parseColor(item?.colorValue))
        } catch (e: Exception) {
            amountView?.setTextColor(amountView.resources.getColor(R.color.text_main))
        }
    }
}

/*
 * Backs a sticky-header list of wallet records, where the constructor's type picks the withdraw or
 * recharge timestamp, wording and colours. getView binds one row, getHeaderId groups rows by
 * calendar month, and getHeaderView labels that month relative to now. All three read data by
 * position with no bounds check. A type matching neither constant sets only the row's status text
 * and dates headers from the current time.
 */
package cn.ixdeno.guild.personal.adapter

import android.graphics.Color
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cn.ixdeno.guild.R
import cn.ixdeno.guild.personal.WalletRecordActivity
import cn.ixdeno.guild.protocol.RecordProtocol
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter
import java.util.Calendar

class WalletRecordAdapter(var data: MutableList<RecordProtocol>,
                          private val type: Int) : BaseAdapter(),
        StickyListHeadersAdapter {

    companion object {

        /**
         * A pattern for Android's DateFormat.format, applied to millisecond timestamps with a
         * 24-hour clock.
         */
        private val DATE_FORMAT = "yyyy.MM.dd HH:mm:ss"

    }


    override fun getItem(position: Int): Any {

        return getRecord(position)

    }

    /**
     * Reuses the passed-in view and inflates only when it is null. Each branch sets the amount
     * colour and the status colour on every bind, so a recycled row never shows another record's
     * styling.
     */
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View? {

        var v = view

        if (v == null) {
            v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_wallet_record,
                    viewGroup, false)
        }

        val record = getRecord(position)

        val statusView = v?.findViewById<TextView>(R.id.statusTextView)
        statusView?.text = record.statusText

        when (type) {
            WalletRecordActivity.RECORD_TYPE_WITHDRAW -> {  //提现记录
                val amountView = v?.findViewById<TextView>(R.id.amountTextView)
                amountView?.setTextColor(Color.parseColor("#FF6600"))
                amountView?.text = record.amount

                val dateTextView = v?.findViewById<TextView>(R.id.dateTextView)
                dateTextView?.text = DateFormat.format(DATE_FORMAT, record.withdrawTime)

                val subTagTextView = v?.findViewById<TextView>(R.id.subTagTextView)
                subTagTextView?.text = "手续费：${record.fee}"

                // Status 0, statuses 1 and 2, status 5 and every other value each map to their own
                // colour resource.
                when(record.status){
                    0 -> {
                        statusView?.setTextColor(viewGroup.context.resources.getColor(R.color.record_text_color2))
                    }
                    1,2 -> {
                        statusView?.setTextColor(viewGroup.context.resources.getColor(R.color.record_text_color3))
                    }
                    5-> {
                        statusView?.setTextColor(viewGroup.context.resources.getColor(R.color.record_text_color4))
                    }
                    else -> {
                        statusView?.setTextColor(viewGroup.context.resources.getColor(R.color.record_text_color1))
                    }
                }
            }
            WalletRecordActivity.RECORD_TYPE_RECHARGE -> {  //充值记录
                val amountView = v?.findViewById<TextView>(R.id.amountTextView)
                amountView?.setTextColor(Color.parseColor("#333333"))
                amountView?.text = "+${record.amount}"

                val dateTextView = v?.findViewById<TextView>(R.id.dateTextView)
                dateTextView?.text = DateFormat.format(DATE_FORMAT, record.rechargeTime)

                val subTagTextView = v?.findViewById<TextView>(R.id.subTagTextView)
                // Only status 2 shows the paid amount. Every other status clears the sub tag so a
                // recycled row does not keep stale text.
                when(record.status){
                    2 -> {
                        statusView?.setTextColor(viewGroup.context.resources.getColor(R.color.record_text_color4))
                        subTagTextView?.text = "实付：${record.actualPayAmount ?: ""}"
                    }
                    else -> {
                        statusView?.setTextColor(viewGroup.context.resources.getColor(R.color.record_text_color2))
                        subTagTextView?.text = ""
                    }
                }

            }
        }

        return v

    }

    /**
     * Indexes data directly, so an out-of-range position throws IndexOutOfBoundsException.
     */
    fun getRecord(position: Int): RecordProtocol {
        return data[position]
    }

    /**
     * Returns the position as the id, so ids are not stable when data is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Rows sharing an id are shown under one header, so records should be sorted by the same
     * timestamp for months to form single groups.
     */
    override fun getHeaderId(position: Int): Long {


        val cal = Calendar.getInstance()
        when (type) {
            // For any other type, cal keeps the current time, so every row falls under the current
            // month.
            WalletRecordActivity.RECORD_TYPE_WITHDRAW -> cal.timeInMillis = data[position].withdrawTime
            WalletRecordActivity.RECORD_TYPE_RECHARGE -> cal.timeInMillis = data[position].rechargeTime
            else -> {}
        }

        // One header per calendar month
        return (cal.get(Calendar.YEAR) * 12L + cal.get(Calendar.MONTH))
    }

    override fun getHeaderView(position: Int, view: View?, viewGroup: ViewGroup): View? {
        var convertView = view
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_record_header, viewGroup, false)
        }
        // If the header layout's root is not a TextView, the label is skipped but the view is
        // still returned.
        val textView = convertView as? TextView
        val record = data[position]
        // The current time is the reference for the "this month" and "this year" checks.
        val cal = Calendar.getInstance()

        val calRecord = Calendar.getInstance()


        when (type) {
            WalletRecordActivity.RECORD_TYPE_WITHDRAW -> calRecord.timeInMillis = record.withdrawTime
            WalletRecordActivity.RECORD_TYPE_RECHARGE -> calRecord.timeInMillis = record.rechargeTime
            else -> {}
        }


        val isCurrentYear = calRecord.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
        // Month equality only matters together with the year check, which keeps the same month of
        // another year from reading as "本月".
        val isCurrentMonth = calRecord.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
        if (isCurrentYear && isCurrentMonth) {
            textView?.text = "本月"
        } else if (isCurrentYear) {
            // The zero-based month gets one added, so MONTH 2 shows "3月". Earlier years also show
            // the year, for example "2年3月" style text built from calRecord's YEAR.
            textView?.text = "" + (calRecord.get(Calendar.MONTH) + 1) + "月"
        } else {
            textView?.text = "" + calRecord.get(Calendar.YEAR) + "年" + (calRecord.get(Calendar.MONTH) + 1) + "月"
        }

        return convertView
    }
}

/*
 * Turns a ten-key on-screen keypad and a delete key into a six-box PIN entry shared by
 * pay-password screens. initViews connects each digit key to changeContent and the delete key to
 * clearLastDigit, and it masks the six boxes. The boxes' own text is the only state, so both
 * handlers find their position by checking which boxes are empty. Boxes fill left to right and
 * empty right to left, so the filled boxes always form an unbroken run from the left. Once the
 * sixth box holds a digit, the six digits are joined and passed to the subclass through
 * getContent.
 */
package cn.ixdeno.guild.personal.fragment

import android.os.Bundle
import android.text.InputType
import android.widget.ImageView
import android.widget.TextView
import cn.ixdeno.guild.BaseFragment
import cn.ixdeno.guild.R

abstract class PayPasswordBaseFragment : BaseFragment() {

    /**
     * Every lookup goes through view!!, so this must run after the layout is inflated. The layout
     * must also contain every id used here, or the calls throw.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.number0_textView).setOnClickListener {
            changeContent(0)
        }
        view!!.findViewById<TextView>(R.id.number1_textView).setOnClickListener {
            changeContent(1)
        }
        view!!.findViewById<TextView>(R.id.number2_textView).setOnClickListener {
            changeContent(2)
        }
        view!!.findViewById<TextView>(R.id.number3_textView).setOnClickListener {
            changeContent(3)
        }
        view!!.findViewById<TextView>(R.id.number4_textView).setOnClickListener {
            changeContent(4)
        }
        view!!.findViewById<TextView>(R.id.number5_textView).setOnClickListener {
            changeContent(5)
        }
        view!!.findViewById<TextView>(R.id.number6_textView).setOnClickListener {
            changeContent(6)
        }
        view!!.findViewById<TextView>(R.id.number7_textView).setOnClickListener {
            changeContent(7)
        }
        view!!.findViewById<TextView>(R.id.number8_textView).setOnClickListener {
            changeContent(8)
        }
        view!!.findViewById<TextView>(R.id.number9_textView).setOnClickListener {
            changeContent(9)
        }
        view!!.findViewById<ImageView>(R.id.delete_imageView).setOnClickListener {
            clearLastDigit()
        }

        // The password variation makes each box show a mask character instead of its digit, while
        // the real digit stays in the text for changeContent to read.
        view!!.findViewById<TextView>(R.id.number_textView1).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view!!.findViewById<TextView>(R.id.number_textView2).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view!!.findViewById<TextView>(R.id.number_textView3).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view!!.findViewById<TextView>(R.id.number_textView4).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view!!.findViewById<TextView>(R.id.number_textView5).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view!!.findViewById<TextView>(R.id.number_textView6).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    /**
     * Empties the rightmost filled box by checking box 6 down to box 1 and stopping at the first
     * non-empty one. With boxes 1 to 3 holding 4, 7 and 1, only box 3 is cleared. With every box
     * empty, nothing happens.
     */
    private fun clearLastDigit() {
        if (view!!.findViewById<TextView>(R.id.number_textView6).text!!.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView6).text = ""
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView5).text!!.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView5).text = ""
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView4).text!!.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView4).text = ""
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView3).text!!.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView3).text = ""
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView2).text!!.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView2).text = ""
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView1).text!!.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView1).text = ""
            return
        }
    }

    // Puts the digit into the first empty box; once the last box is reached, the full content is passed on
    private fun changeContent(number: Int) {

        // Each check returns right after filling a box, so only a press that reaches box 6 gets to
        // the join below. Pressing 5 with boxes 1 and 2 filled just sets box 3 to 5 and reports
        // nothing.
        if (view!!.findViewById<TextView>(R.id.number_textView1).text!!.isEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView1).text = number.toString()
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView2).text!!.isEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView2).text = number.toString()
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView3).text!!.isEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView3).text = number.toString()
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView4).text!!.isEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView4).text = number.toString()
            return
        }

        if (view!!.findViewById<TextView>(R.id.number_textView5).text!!.isEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView5).text = number.toString()
            return
        }

        // There is no return here, so filling box 6 falls through to the report. A press when all
        // six boxes are already filled skips this assignment as well and reports the same six
        // digits again.
        if (view!!.findViewById<TextView>(R.id.number_textView6).text!!.isEmpty()) {
            view!!.findViewById<TextView>(R.id.number_textView6).text = number.toString()
        }

        // Joins the boxes in order from 1 to 6, so boxes holding 1, 2, 3, 4, 5 and 6 give
        // "123456".
        val content = StringBuffer()
                .append(view!!.findViewById<TextView>(R.id.number_textView1).text)
                .append(view!!.findViewById<TextView>(R.id.number_textView2).text)
                .append(view!!.findViewById<TextView>(R.id.number_textView3).text)
                .append(view!!.findViewById<TextView>(R.id.number_textView4).text)
                .append(view!!.findViewById<TextView>(R.id.number_textView5).text)
                .append(view!!.findViewById<TextView>(R.id.number_textView6).text)
                .toString()

        getContent(content)
    }

    /**
     * Receives the six joined digits on each press that lands on or after the sixth box. The boxes
     * are not cleared afterwards.
     */
    abstract fun getContent(content: String)

    override fun onDestroyView() {

        super.onDestroyView()
    }
}

/*
 * Small UI helpers for password fields and the soft keyboard. One toggles a field between masked
 * and plain text while swapping the eye icon, one sets that icon to match the field's current
 * state without changing it, and one hides the keyboard.
 */
package cn.ixdeno.guild.util

import android.app.Activity
import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import cn.ixdeno.guild.R

object ViewHelper {
    fun showOrHidePassword(passwordEditText: EditText?, eyeImageView: ImageView?) {
        if (passwordEditText == null || eyeImageView == null) {
            return
        }
        // The cursor position is saved first because replacing the transformation method resets
        // the selection.
        val position = passwordEditText.selectionEnd
        val method = passwordEditText.transformationMethod
        // A masked field becomes plain text with the open eye, and a plain field becomes masked
        // with the closed eye; any other method leaves both the field and the icon unchanged.
        if (method is PasswordTransformationMethod) {
            eyeImageView.setImageResource(R.drawable.icon_eye_open)
            passwordEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else if (method is HideReturnsTransformationMethod) {
            eyeImageView.setImageResource(R.drawable.icon_eye_close)
            passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        try {
            // If the saved position is out of range, setSelection throws and the cursor goes to
            // the start instead.
            passwordEditText.setSelection(position)
        } catch (e: Exception) {
            passwordEditText.setSelection(0)
        }

    }

    fun initEdit(editText: EditText?, imageView: ImageView?) {
        if (editText == null || imageView == null) {
            return
        }
        // Uses the same icon mapping as the toggle above but only reads the state: closed eye for
        // masked, open eye for plain.
        val method = editText.transformationMethod
        if (method is PasswordTransformationMethod) {
            imageView.setImageResource(R.drawable.icon_eye_close)
        } else if (method is HideReturnsTransformationMethod) {
            imageView.setImageResource(R.drawable.icon_eye_open)
        }
    }

    /**
     * 隐藏键盘
     */
    fun hideSoftInput(editText: EditText, activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
        // The type check skips the call when the service is missing or is not an
        // InputMethodManager.
        if (imm is InputMethodManager) {
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }

    }
}

package cn.ixdeno.guild.util

import android.content.Context
import android.support.v4.app.Fragment

fun Context.makeShortToast(resId: Int) = ToastUtils.showShortToast(this, resId)

fun Context.makeShortToast(content: String?) = ToastUtils.showShortToast(this, content)

fun Context.makeLongToast(resId:Int) = ToastUtils.showLongToast(this, resId)

fun Context.makeLongToast(content: String?) = ToastUtils.showLongToast(this, content)

/**
 * Fragment overloads pass the fragment's context, which is null while the fragment is not
 * attached.
 */
fun Fragment.makeShortToast(resId: Int) = ToastUtils.showShortToast(context, resId)

fun Fragment.makeShortToast(content: String?) = ToastUtils.showShortToast(context, content)

fun Fragment.makeLongToast(resId:Int) = ToastUtils.showLongToast(context, resId)

fun Fragment.makeLongToast(content: String?) = ToastUtils.showLongToast(context, content)

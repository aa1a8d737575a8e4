/*
 * Answers three device-state checks from Android system services: whether the active network is
 * connected, whether that active network is Wi-Fi and available, and whether the GPS provider is
 * enabled. Each check takes a nullable context and falls back to false when the context is null or
 * the service cannot be cast. Any exception is passed to ErrorReporter before false is returned.
 */
package cn.ixdeno.guild.util

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager

/**
 * <p>
 * 获取网络相关信息
 */
object NetworkUtils {

    /**
     * <p>
     * 检测网络是否存在，和网络是否有效
     */
    fun isHaveInternet(context: Context?): Boolean {
        try {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
            // This type check also handles a null context, because the safe call above yields
            // null.
            if (connectivityManager is ConnectivityManager) {
                return connectivityManager.activeNetworkInfo?.isConnected ?: false
            }
        } catch (e: Exception) {
            ErrorReporter.report(context, e)
        }

        return false
    }

    /**
     * <p>
     * 检查网络，当网络无效时，无网络图需要显示
     */
    fun checkNetworkConnection(context: Context?): Boolean {
        try {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connectivityManager is ConnectivityManager) {
                val info = connectivityManager.activeNetworkInfo
                // A connected mobile or other non-Wi-Fi network falls through to false, so only
                // Wi-Fi counts here.
                if (info != null && info.type == ConnectivityManager.TYPE_WIFI) {
                    //wifi状态
                    return info.isAvailable
                }
            }
        } catch (e: Exception) {
            ErrorReporter.report(context, e)
        }

        return false

    }

    /**
     * 检测GPS是否开启
     */
    fun isGPSOpen(context: Context?): Boolean {
        try {
            val locationManager = context?.getSystemService(Context.LOCATION_SERVICE)
            if (locationManager is LocationManager) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }
        } catch (e: Exception) {
            ErrorReporter.report(context, e)
        }

        return false
    }

}

package com.ralderen.picture.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/** Device identifiers for an order's terminal_info; "" where the device won't give one. */
object MacUtil {
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
    } catch (e: Exception) {
        ""
    }

    @SuppressLint("HardwareIds")
    fun getMac(context: Context): String = try {
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.macAddress ?: ""
    } catch (e: Exception) {
        ""
    }

    @Suppress("DEPRECATION")
    fun getSerialNumber(): String = Build.SERIAL?.takeIf { it != Build.UNKNOWN } ?: ""

    /** An id made from the build's fixed properties, the same on every launch. */
    fun getUniquePsuedoID(): String =
        UUID.nameUUIDFromBytes(
            listOf(Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT)
                .joinToString("/").toByteArray()
        ).toString()

    /** The first IPv4 address of this device that isn't a loopback one. */
    fun getlocalIp(): String = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }
}

/*
 * Holds the bandwidth preference, device token, signature and nested per-service string settings.
 */
package uk.co.raldarel.hametv.core

data class DeviceConfig(
    val lowBandwidth: Boolean,
    val deviceToken: String,
    val signature: String,
    val services: Map<String, Map<String, String>> = emptyMap(),
)

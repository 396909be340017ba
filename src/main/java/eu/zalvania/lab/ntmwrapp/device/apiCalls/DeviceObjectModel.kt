package eu.zalvania.lab.ntmwrapp.device.apiCalls

/**
 * A device as the CRM answers with it. identifier fills {identifier} in the device paths.
 */
data class DeviceObjectModel(
    val identifier: String?,
    val token: String?,
    val clientName: String?,
    val deviceTypeID: Int
)

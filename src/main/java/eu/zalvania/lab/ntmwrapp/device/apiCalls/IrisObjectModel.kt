package eu.zalvania.lab.ntmwrapp.device.apiCalls

/**
 * The app settings that Iris answers with.
 */
data class IrisObjectModel(val appUrl: String?)

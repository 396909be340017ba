/*
 * Holds app-wide compile-time constants in one object: user-facing message strings, permission
 * request codes, shared-preferences names, a first-run key and service endpoints, so callers refer
 * to them by name.
 */
package eu.zalvania.lab.ntmwrapp.app

/**
 * Values here are compile-time constants; of them the audio player uses NOTIFICATION_ID alone.
 */
object Constants {
    const val MAIN_URL = "https://app-dev.example/"
    /**
     * AudioPlayerService uses this single id for both startForeground and notify, so each update
     * replaces the one media notification instead of adding another.
     */
    const val NOTIFICATION_ID = 1


    const val URL_ERROR_MSG = "Något gick fel. Försök att ladda om sidan eller prova igen lite senare."
    const val OPEN_SETTINGS_MSG = "Öppna inställningar"

    const val LOCATION_PERMISSION_TITLE = "Platsinformation"
    const val LOCATION_PERMISSION_MSG =
        "Nyhetsappen vill aktivera platstjänster för att kunna anpassa innehållet efter din position."

    const val NOTIFICATION_PERMISSION_TITLE = "Notifieringstillstånd krävs"
    const val NOTIFICATION_PERMISSION_MSG = "För att lyssna på Toppnyheter måste du tillåta aviseringar. Aktivera det i appinställningarna för att lyssna."
    const val NOTIFICATION_PERMISSION_ALLOWED_MSG = "Nu kan du spela Toppnyheter."

    const val NOTIFICATION_PERMISSION_DENIED_MSG = "Aviseringstillstånd nekad."

    /**
     * These two codes have the same values as REQUEST_PERMISSIONS_FINE_LOCATION and
     * REQUEST_PERMISSIONS_POST_NOTIFICATIONS, so a permission result carrying 1001 or 1002 matches
     * either name of its pair.
     */
    const val LOCATION_PERMISSION_REQUEST_CODE = 1001
    const val NOTIFICATION_PERMISSION_REQUEST_CODE = 1002

    const val LEAVING_APP_TITLE = "Öppna i webbläsaren"
    const val LEAVING_APP_MSG = "Vill du öppna denna länk i webbläsaren?"
    const val CANCEL = "Avbryt"

    const val E_paper_search_word = "etidning"

    /**
     * This is the name of the preferences file, while the two keys after it name entries stored
     * inside that file.
     */
    const val SHARED_PREFERENCES_KEY = "teknomedia.ntm.ntmwrapper.preferences"
    const val SHARED_PREFERENCES_LOCATION_PERMISSION_REQUESTED_KEY = "locationPermissionRequested"
    const val SHARED_PREFERENCES_NOTIFICATION_PERMISSION_REQUESTED_KEY =
        "notificationPermissionRequested"

    // Permission request codes
    const val REQUEST_PERMISSIONS_FINE_LOCATION = 1001
    const val REQUEST_PERMISSIONS_POST_NOTIFICATIONS = 1002

    const val GARLEREN_TOKEN = "YOUR_GARLEREN_TOKEN"

    // Show on first run constants
    const val FIRST_RUN_KEY = "isFirstRun"

    // Push-api url
    const val PUSH_READ_API = "https://push-api.example/api/v1/message/read"

    // CRM API
    const val CRM_API_URL = "https://crm-api.example/"

    // Iris-api url
    const val IRIS_API = "https://iris-api.example/api/v1/iris/app/settings/android/"
}

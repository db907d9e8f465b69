package za

import com.privorix.agent.R

/**
 * Backend environments and their base urls. [DEV]'s
 * baseUrl is set at runtime.
 */
enum class Environments(val nameId: Int, val shortName: String, var baseUrl: String) {
    /**
     * DEV starts with an empty baseUrl, so fromUrl can only match it after an ngrok url has set
     * its baseUrl.
     */
    DEV(R.string.dev_any_environment, "Dev", ""),
    STAGING(R.string.dev_stage_environment, "Staging", "https://staging.api.vendor-dev.example/api/v2"),
    STAGING_AUTH(R.string.dev_stage_environment, "Staging (Auth)", "https://auth.api.vendor-dev.example/api/v2"),
    POLAR_SOLAR(R.string.dev_polar_solar_environment, "Polar Solar", "https://demo.api.vendor-dev.example/api/v2"),
    LIVE(R.string.dev_live_environment, "Live", "https://api.vendor.example/api/v2");

    companion object {
        /**
         * A system property that names another API root, e.g. http://127.0.0.1:8080/api/v2 for the local stand-in
         * server. Runs and tests set it; it wins over every environment.
         */
        const val API_ENDPOINT_SETTING = "api.endpoint"

        val NGROK_API_URL_REGEX =
            """^https://[^/]+\.ngrok\.io/(api|api/v2)$""".toRegex()
        val DEV_URL_REGEX =
            """^https://[^/]+/+(api|api/v2)$""".toRegex()

        /**
         * Returns the [Environments] that the url passed in belongs to. This method
         * attempts to compare the passed in url against all available environments
         * in [Environments]. Returns null if url cannot be mapped to the current
         * environments
         */
        fun fromUrl(url: String): Environments? {
            if (NGROK_API_URL_REGEX.matches(url.trim())) {
                // An ngrok url maps to DEV, which takes it as its base url
                DEV.baseUrl = url
                return DEV
            }

            // entries follow declaration order, so once DEV's baseUrl is set it is tested first.
            // Matching is by substring, so a url with a longer path still matches.
            return entries.find {
                // Every string contains "", so an empty baseUrl must be skipped or it would match
                // any url.
                url.contains(it.baseUrl, ignoreCase = true) && it.baseUrl.isNotEmpty()
            }
        }
    }
}

package za;

public final class BuildConfig {
    public static final long ACTIVATOR_GOOGLE_CLOUD_PROJECT_NUMBER = 0L;
    public static final String API_ENDPOINT = "https://api.vendor.example/api/v2";
    public static final String APPLICATION_ID = "com.example.agent";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_SENTRY_REPORT = false;
    public static final String DEMO_API_ENDPOINT = "https://demo.api.vendor-dev.example/api/v2";
    public static final String FLAVOR = "prod";
    public static final Boolean ZENDEVAN_USE_ASSETS_LINKS = Boolean.valueOf(true);
    public static final String ZENDEVAN_APPLICATION_ID_DEV = "";
    public static final String ZENDEVAN_CLIENT_ID_DEV = "";
    public static final String ZENDEVAN_DOMAIN_DEV = "";
    public static final String ZENDEVAN_APPLICATION_ID_PROD = "YOUR_ZENDEVAN_APPLICATION_ID_PROD";
    public static final String ZENDEVAN_APPLICATION_ID_STAGING = "YOUR_ZENDEVAN_APPLICATION_ID_STAGING";
    public static final String ZENDEVAN_APPLICATION_ID_STAGING_AUTH = "YOUR_ZENDEVAN_APPLICATION_ID_STAGING_AUTH";
    public static final String ZENDEVAN_APPLICATION_ID_DEMO = "YOUR_ZENDEVAN_APPLICATION_ID_DEMO";
    public static final String ZENDEVAN_CLIENT_ID_STAGING = "YOUR_ZENDEVAN_CLIENT_ID_STAGING";
    public static final String ZENDEVAN_CLIENT_ID_PROD = "YOUR_ZENDEVAN_CLIENT_ID_PROD";
    public static final String ZENDEVAN_DOMAIN_STAGING = "auth.staging.vendor-dev.example";
    public static final String ZENDEVAN_DOMAIN_PROD = "auth.vendor.example";
    public static final boolean ZENDEVAN_ENABLE_OFFLINE_MODE = true;
    public static final int ZENDEVAN_NETWORK_MONITORING_INTERVAL_SECONDS = 10;
    public static final boolean IS_DEV_BUILD = false;
    public static final String PROD_API_ENDPOINT = "https://api.vendor.example/api/v2";
    public static final String SENTRY_KEY = "https://YOUR_SENTRY_PUBLIC_KEY@sentry.io/YOUR_SENTRY_PROJECT_ID?stacktrace.app.packages=za&timeout=35000&buffer.size=1000&buffer.flushtime=600000&buffer.shutdowntimeout=10000&async.queuesize=100&async.shutdowntimeout=10000";
    public static final String STG_API_ENDPOINT = "https://staging.api.vendor-dev.example/api/v2";
    public static final String STG_AUTH_API_ENDPOINT = "https://auth.api.vendor-dev.example/api/v2";
    public static final int VERSION_CODE = 30102;
    public static final String VERSION_NAME = "3.01.02.001.004";
}

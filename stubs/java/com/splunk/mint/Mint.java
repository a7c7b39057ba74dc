// Stand-in for the Splunk MINT crash-report SDK's com.splunk.mint.Mint: keeps the environment,
// application and API key it is given and sends nothing anywhere.
package com.splunk.mint;

import android.app.Application;

public class Mint {
    static String environment;
    static Application application;
    static String apiKey;

    public static void setApplicationEnvironment(String env) {
        environment = env;
    }

    public static void initAndStartSession(Application app, String key) {
        application = app;
        apiKey = key;
    }
}

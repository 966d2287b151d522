/*
 * Fixed web addresses the client opens: a base host and pages chosen by index.php query
 * parameters. SHARE ends in an empty id parameter, so callers append an id to it.
 */
package com.selnorio.client.constant;

public class Links {
    public static final String TOUCH_BASE_URL = "http://api.housing-app.example";

    public static final String XIEYI = "http://api.housing-app.example/index.php?m=touch&c=xieyi&a=pub";

    public static final String DONWLOAD = "http://api.housing-app.example/index.php?m=touch&c=download&api_key=client";
    public static final String ABOUT = "http://api.housing-app.example/index.php?m=touch&c=about";

    public static final String SHARE = "http://api.housing-app.example/index.php?m=touch&c=house&a=detail&id=";


}

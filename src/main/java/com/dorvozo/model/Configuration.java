/*
 * Names of three top-level database nodes that the services use as roots for references.
 */
package com.dorvozo.model;

public class Configuration {

    public static final String TABLE_TRACKER_LIST = "tracker_list";

    public static final String TABLE_TRACKER_DETAIL = "tracker_detail";

    public static final String TABLE_INSTALLATION = "installation";
}

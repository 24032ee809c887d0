/*
 * Static settings shared across the app: feature switches, a server path segment, a base web
 * address and a push sender id.
 */
package com.torsatix.lbapp;

public class Constants {

	public static final boolean LOGS_ENABLE = false;

	public static final boolean CRITTERCISM_ENABLE = true;

	public static final String WEBSERVER="api";

	public static String DOMAIN_NAME_PORT_80 = "http://www.shop.example/";

	public static final String GOOGLE_PUSH_ID = "YOUR_GCM_SENDER_ID";
}

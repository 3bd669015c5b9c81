/*
 * Stand-in for Play services' connection result (a device service, not rebuilt here): the
 * stand-in GoogleApiClient never fails to connect, so none is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}

// Stand-in for com.google.android.gms.common.api.Api of Google Play services, which can't be had
// here: the token that names an API to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}

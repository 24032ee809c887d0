// Stand-in for com.google.android.gms.common.api.Scope of Google Play services, which can't be
// had here: the token that names an OAuth scope to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public final class Scope {
}

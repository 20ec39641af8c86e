// Stand-in for Google Play services common (not available here): an API token for the client builder.
package com.google.android.gms.common.api;

public final class Api {
}

// Stand-in for com.google.android.gms.plus.Plus of Google Play services, which can't be had
// here. Google sign-in is not available: no client ever connects, so no person or account is
// ever signed in. (This package's R.java is the project's own file, not part of this stand-in.)
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api();

    public static final Scope SCOPE_PLUS_LOGIN = new Scope();

    public static final Account AccountApi = new Account();

    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class Account {

        private Account() {
        }

        /** Needs a connected client; no client connects here, so this always throws. */
        public String getAccountName(GoogleApiClient client) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }

        /** Needs a connected client; no client connects here, so this always throws. */
        public void clearDefaultAccount(GoogleApiClient client) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    public static final class People {

        private People() {
        }

        /** No one is signed in. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }
}

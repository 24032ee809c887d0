// Stand-in for com.google.android.gms.plus.model.people.Person of Google Play services, which
// can't be had here. Google sign-in is not available, so no person is ever produced; this is
// the type the app reads one through.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    String getBirthday();

    Name getName();

    interface Name {

        String getGivenName();

        String getFamilyName();
    }
}

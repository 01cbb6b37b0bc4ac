// Stand-in for Firebase App Check's AppCheckProviderFactory: the type of the factory that
// FirebaseAppCheck.installAppCheckProviderFactory takes.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}

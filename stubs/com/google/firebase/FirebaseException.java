// Stand-in for Firebase's FirebaseException: the base of the errors the sign-in stand-in reports.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}

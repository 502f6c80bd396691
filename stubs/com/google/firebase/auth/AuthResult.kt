// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.auth

/** The outcome of a sign-in. */
class AuthResult internal constructor(val user: FirebaseUser?)

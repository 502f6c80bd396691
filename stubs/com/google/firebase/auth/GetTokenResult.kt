// Stand-in for the Firebase SDK class (not the real SDK), kept to the members this app calls.
package com.google.firebase.auth

/** An ID token of the signed-in user. */
class GetTokenResult internal constructor(val token: String?)

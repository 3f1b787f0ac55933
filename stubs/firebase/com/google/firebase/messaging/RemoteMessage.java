/*
 * Stand-in for Firebase's received push message (stubs/, not Firebase's code): the app reads
 * nothing from it.
 */
package com.google.firebase.messaging;

public class RemoteMessage {
}

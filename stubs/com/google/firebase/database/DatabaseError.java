/*
 * Stand-in for the realtime database client (see FirebaseDatabase): the in-memory tree never
 * fails, so no instance is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {
}

// Stand-in for the Firebase Realtime Database's DatabaseError (see FirebaseDatabase); the in-memory
// tree never fails, so none is made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}

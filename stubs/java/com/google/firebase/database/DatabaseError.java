/*
 * No getCode here, unlike Firebase's DatabaseError.
 */
package com.google.firebase.database;

/**
 * Stand-in for a Firebase database error.
 */
public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}

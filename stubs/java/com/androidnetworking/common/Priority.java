// Stand-in for Fast Android Networking (not served by any registry here): request priorities.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH
}

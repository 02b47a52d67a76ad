// Stand-in for Firebase Remote Config: news that the server's values changed.
package com.google.firebase.remoteconfig;

public class ConfigUpdate {
}

/*
 * Subclasses FirebaseMessagingService without overrides, so the library's default handling
 * applies.
 */
package com.fennolor.lite.beentogether.Service;

import com.google.firebase.messaging.FirebaseMessagingService;

public class BeenTogetherFirebaseMessagingService extends FirebaseMessagingService {
}

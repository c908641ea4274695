package it.obratro.app.android.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Hands each received message on to handleRemoteMessage. */
abstract class BaseFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        handleRemoteMessage(remoteMessage)
    }

    abstract fun handleRemoteMessage(remoteMessage: RemoteMessage)
}

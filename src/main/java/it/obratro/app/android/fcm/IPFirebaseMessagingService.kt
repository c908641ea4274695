/*
 * Copies the data map of an incoming remote message into a Bundle and rebroadcasts it in-process
 * under a fixed action. createFilter gives receivers the matching filter to register with
 * LocalBroadcastManager.
 */
package it.obratro.app.android.fcm

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage

class IPFirebaseMessagingService : BaseFirebaseMessagingService() {
    override fun handleRemoteMessage(remoteMessage: RemoteMessage) {

        val intent = Intent("ACTION_NOTIFICATION_RECEIVED")
        val bundle = Bundle()
        // Each entry is copied as a string, so receivers read values with getString from the
        // "EXTRA" bundle.
        for (key in remoteMessage.data.keys) {
            bundle.putString(key, remoteMessage.data[key])
        }
        intent.putExtra("EXTRA", bundle)

        // Forward the message data to local receivers
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    companion object {
        fun createFilter(): IntentFilter {
            // This action string must stay identical to the one in handleRemoteMessage, or
            // registered receivers never get the broadcast.
            return IntentFilter("ACTION_NOTIFICATION_RECEIVED")
        }
    }
}

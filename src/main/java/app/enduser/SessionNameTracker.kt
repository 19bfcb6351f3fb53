package app.enduser

import android.content.Context
import com.rallaro.polaris.session.protocol.Messages.FromBackend
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Listens to messages from the backend about the session and publishes
 * changes of the customer name and the customer host name.
 */
class SessionNameTracker(@JvmField val context: Context) {
    @JvmField
    var customerName: String? = null
    @JvmField
    var customerHostName: String? = null
    @JvmField
    var customerNameSubject: PublishSubject<String> = PublishSubject.create()
    @JvmField
    var customerHostNameSubject: PublishSubject<String> = PublishSubject.create()

    /**
     * Called when a message is received from the backend. On a new connection the most
     * recent missed name change and the most recent missed client connection are replayed.
     */
    fun onBackendMessage(backendMessage: FromBackend) {
        // Only the last missed event of each type is replayed, in the order they arrived, so a
        // name change after the client connection replaces the client's name.
        if (backendMessage is FromBackend.ConnectToSessionAccepted) {
            val event = backendMessage.missedSessionEvents
            val mostRecentCustomerNameSEvent =
                event.lastOrNull { it is FromBackend.SessionEvent.CustomerNameChanged } as? FromBackend.SessionEvent.CustomerNameChanged
            val mostRecentClientConnectedSEvent =
                event.lastOrNull { it is FromBackend.SessionEvent.ClientConnected } as? FromBackend.SessionEvent.ClientConnected
            listOfNotNull(mostRecentCustomerNameSEvent, mostRecentClientConnectedSEvent)
                .sortedBy { event.lastIndexOf(it) }
                .forEach { onBackendMessage(it) }
        } else if (backendMessage is FromBackend.SessionEvent.ClientConnected) {
            // A blank name or host name from a client connection is ignored, so the previous value
            // stays.
            if (!backendMessage.clientInfo.customerName.isNullOrBlank()) {
                setCustomerName(backendMessage.clientInfo.customerName)
            }
            if (!backendMessage.clientInfo.customerHostName.isNullOrBlank()) {
                setCustomerHostName(backendMessage.clientInfo.customerHostName)
            }
        } else if (backendMessage is FromBackend.SessionEvent.CustomerNameChanged) {
            // A null name is ignored, but a blank one is still published.
            backendMessage.customerName?.let { setCustomerName(it) }
        } else if (backendMessage is FromBackend.SessionEvent.Closed || backendMessage is FromBackend.DetachedFromSession) {
            // Closing or detaching clears both values and completes both subjects.
            setCustomerName(null)
            setCustomerHostName(null)
        }
    }

    fun setCustomerHostName(customerHostName: String?) {
        this.customerHostName = customerHostName
        customerHostName?.let {
            customerHostNameSubject.onNext(it)
        } ?: run {
            customerHostNameSubject.onComplete()
            customerHostNameSubject = PublishSubject.create()
        }
    }

    fun setCustomerName(customerName: String?) {
        this.customerName = customerName
        customerName?.let {
            customerNameSubject.onNext(it)
        } ?: run {
            customerNameSubject.onComplete()
            customerNameSubject = PublishSubject.create()
        }
    }
}

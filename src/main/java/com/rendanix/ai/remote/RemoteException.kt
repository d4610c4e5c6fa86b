package com.rendanix.ai.remote

sealed class RemoteException(message: String) : Exception(message) {
    /** No host of the connection info answered; the message holds the failure hint and summary. */
    class NoRoute(message: String) : RemoteException(message)
}

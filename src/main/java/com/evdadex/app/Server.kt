/*
 * Holds one address and port pair, which Prefs stores as a history entry.
 */
package com.evdadex.app

data class Server(val ip: String, val port: Int)

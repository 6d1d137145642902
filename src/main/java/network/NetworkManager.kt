/*
 * Declares the NetworkManager type and an implementation with no members.
 */
package network

interface NetworkManager

class NetworkManagerImpl : NetworkManager

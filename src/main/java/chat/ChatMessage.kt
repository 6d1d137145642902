package chat

/**
 * One chat message as the list shows it; viewType 1 takes the layout with the avatar.
 */
data class ChatMessage(
    val text: String,
    val subtitle: String,
    val groupPosition: MessagePosition,
    val viewType: Int
)

/*
 * Turns a notification reply broadcast into a backend chat message, using the injected ChatSession
 * for the enabled check, the current chat id and the send.
 */
package com.rallaro.polaris.session

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import chat.ChatSession
import com.rallaro.polaris.session.protocol.Messages
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

// Sends the text of an inline notification reply as a chat message.
@AndroidEntryPoint(BroadcastReceiver::class)
class ReplyReceiver : Hilt_ReplyReceiver() {

  @Inject
  lateinit var session: ChatSession

  override fun onReceive(context: Context, intent: Intent) {
    // The Hilt base class injects session here, so this call must come before session is read.
    super.onReceive(context, intent)
    if (!session.isChatEnabled) return
    val remoteInput = RemoteInput.getResultsFromIntent(intent)
    // With no RemoteInput results or no text under this key, nothing is sent.
    val text = remoteInput?.getCharSequence("key_text_reply")?.toString() ?: return
    val chatId = session.chatId ?: return
    session.sendToBackend(Messages.ToBackend.SendChatMessage(chatId, text).message)
  }
}

/*
 * Request kinds carried by CommunicatorActivity.ConversationEvent; the three filter listeners send
 * ConversationEventGetConversation.
 */
package com.renmeno.mdc.communicator;

public enum ConversationEventType {
    ConversationEventGetConversation,
    ConversationEventRefreshUI
}

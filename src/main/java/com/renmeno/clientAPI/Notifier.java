package com.renmeno.clientAPI;

/**
 * The messaging engine's notices: status-bar notifications by id (a conversation's notification
 * opens it), the in-app new-message notice, and the message sound.
 */
public interface Notifier {
    void setEnabled(boolean enabled);
    boolean matches(android.support.v7.CellId current);
    void showNotification(int id, String text, int count, String conversationId) throws android.support.v7.AppException;
    void cancel(int id);
    void clearMessages();
    void showMessage(String conversationId, String text, boolean sound, boolean vibrate);
    void playSound() throws android.support.v7.AppException;
}

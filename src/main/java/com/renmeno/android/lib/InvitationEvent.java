package com.renmeno.android.lib;

/**
 * Outcomes of an invitation: one update and four error cases.
 */
public enum InvitationEvent {
  InvitationEventUpdate,
  InvitationEventErrorContactExists,
  InvitationEventErrorInviteExists,
  InvitationEventErrorUserDeleted,
  InvitationEventErrorNetwork
}

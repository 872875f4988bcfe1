package com.renmeno.mdc;

public final class MDActivity$MessagingTagResEvent {
  /**
   * Number for the messaging badge; zero or less hides it.
   */
  int count;

  public MDActivity$MessagingTagResEvent(int count) {
    this.count = count;
  }
}

/*
 * Value object for one notification filter, kept in lists by the filter view model and shown by
 * the filters adapter.
 */
package com.bratevik.androidtelegrambot.models;

import java.io.Serializable;

/**
 * A notification filter: an inclusion lets matching notifications through, an exception holds
 * them back. The text is a regular expression when regex is set.
 */
public class NotificationFilter implements Serializable {

  public enum Type { Inclusion, Exception }

  private String text;
  /**
   * The type is fixed at construction; text and regex can change in place.
   */
  private final Type type;
  private boolean regex;

  public NotificationFilter(String text, Type type, boolean regex) {
    this.text = text;
    this.type = type;
    this.regex = regex;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public Type getType() {
    return type;
  }

  /**
   * A plain flag; no matching is done in this class.
   */
  public boolean getRegex() {
    return regex;
  }

  public void setRegex(boolean regex) {
    this.regex = regex;
  }
}

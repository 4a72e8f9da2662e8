package com.oracle.webservices.api;

/**
 * How a client negotiates FastInfoset content with a service: not at all, by sending FastInfoset
 * at once (optimistic), or by asking for it and switching only after the service answers in it
 * (pessimistic).
 */
public enum FastInfosetContentNegotiationType {
  NONE,
  OPTIMISTIC,
  PESSIMISTIC
}

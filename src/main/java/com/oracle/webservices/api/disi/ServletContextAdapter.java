package com.oracle.webservices.api.disi;

import com.oracle.webservices.api.message.MessageContext;
import com.sun.xml.ws.api.message.Packet;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Moves servlet data into a request packet and response data back onto the servlet response.
 */
public interface ServletContextAdapter {

  /**
   * Puts the servlet objects of a request into the packet.
   *
   * @return the servlet response to answer on
   */
  HttpServletResponse adaptRequest(ServletContext context, HttpServletRequest request,
      HttpServletResponse response, Packet packet);

  /** Copies the response status and headers of the response context onto the servlet response. */
  void adaptResponse(ServletContext context, HttpServletResponse response,
      MessageContext responseContext) throws ServletException;
}

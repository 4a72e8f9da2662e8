/*
 * Passes each request and response packet through a filter that exchanges an application context
 * in one SOAP header, using the provider found once when the tube is built. A client tube asks the
 * provider for the header to send and adds it to the request. It then reads the context back from
 * the response. A server tube only reads the header from the request. Copies share the side flag
 * and the provider.
 */
package oracle.j2ee.ws.common.context;

import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stax.StAXSource;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.Headers;
import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.NextAction;
import com.sun.xml.ws.api.pipe.TubeCloner;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.helper.AbstractFilterTubeImpl;

/**
 * Propagates the application context of the {@link ContextProvider} in use: on the server it
 * takes the context from the request's header; on the client it adds the header to requests and
 * takes the context from responses. Without a provider the tube passes messages on unchanged.
 */
public class ContextTube extends AbstractFilterTubeImpl {
  private final boolean client;
  private final ContextProvider provider;

  public ContextTube(boolean client, Tube next) {
    super(next);
    this.client = client;
    // Looked up once per tube and reused by copies, so service loading is not repeated; null makes
    // every method pass packets on unchanged.
    this.provider = ContextInterceptor.loadContextProvider();
  }

  protected ContextTube(ContextTube that, TubeCloner cloner) {
    super(that, cloner);
    this.client = that.client;
    this.provider = that.provider;
  }

  @Override
  public ContextTube copy(TubeCloner cloner) {
    return new ContextTube(this, cloner);
  }

  @Override
  public NextAction processRequest(Packet request) {
    Message message = request.getMessage();
    if (provider != null && message != null) {
      if (client) {
        // The provider decides per request whether there is context to send; a null header leaves
        // the message as it was.
        Element header = provider.getContext(true);
        if (header != null) {
          message.getHeaders().add(Headers.create(header));
        }
      } else {
        readContext(message);
      }
    }
    return super.processRequest(request);
  }

  @Override
  public NextAction processResponse(Packet response) {
    // Only the client reads responses, because the server's responses carry no context back in
    // this tube.
    if (client && provider != null && response.getMessage() != null) {
      readContext(response.getMessage());
    }
    return super.processResponse(response);
  }

  private void readContext(Message message) {
    // The second argument marks the header as understood, so a mustUnderstand check later in the
    // tubeline does not fault on it.
    Header header = message.getHeaders().get(provider.getHeaderName(), true);
    if (header == null) {
      return;
    }
    try {
      DOMResult result = new DOMResult();
      // The identity transformer copies the header's StAX stream into a DOM tree for the provider.
      TransformerFactory.newInstance().newTransformer()
          .transform(new StAXSource(header.readHeader()), result);
      Node node = result.getNode();
      // A DOMResult created without a node receives a new Document, so its root element is what
      // the provider gets.
      Element element = node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
      provider.setContext(element, client);
    } catch (XMLStreamException | TransformerException e) {
      // Tube methods cannot throw checked exceptions, so read and transform failures are wrapped.
      throw new WebServiceException(e);
    }
  }
}
